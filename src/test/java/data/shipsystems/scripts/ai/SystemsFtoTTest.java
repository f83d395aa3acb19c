package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import data.scripts.TestSupport;
import data.scripts.plugins.AL_CombatPlugins;
import data.scripts.utils.AL.MyMath;
import data.shipsystems.scripts.AL_PurplePrincipleStats;
import data.shipsystems.scripts.AL_PurplePrincipleStats.PrincipleMode;
import org.junit.Before;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Damage;
import standin.Projectile;
import standin.Ship;
import standin.Weapon;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The ship systems AL_FluxManeuver to AL_TornLightStats entered as the host does: the .system file names the script, the
 * stand-in system runs apply through IN/ACTIVE/OUT and unapply at the end, in the stand-in battle.
 */
public class SystemsFtoTTest {
    private CombatEngine engine;

    @Before
    public void setUp() {
        TestSupport.host();
        engine = new CombatEngine();
        Global.setCombatEngine(engine);
        MyMath.RANDOM.setSeed(7);
    }

    /** A cruiser at (x, y) with the system (its AI off), in the battle. */
    private Ship ship(String systemId, int owner, float x, float y) {
        Ship s = new Ship("AL_test_Hull", HullSize.CRUISER, owner);
        if (systemId != null) s.setSystem(systemId).aiEnabled = false;
        s.location.set(x, y);
        engine.addShip(s);
        return s;
    }

    private void combatPlugins() {
        engine.addPlugin(new AL_CombatPlugins());
    }

    private static float mult(MutableStat stat, String id) {
        MutableStat.StatMod mod = stat.getMultMods().get(id);
        return mod == null ? 1f : mod.value;
    }

    private static float flat(MutableStat stat, String id) {
        MutableStat.StatMod mod = stat.getFlatMods().get(id);
        return mod == null ? 0f : mod.value;
    }

    private static float percent(MutableStat stat, String id) {
        MutableStat.StatMod mod = stat.getPercentMods().get(id);
        return mod == null ? 0f : mod.value;
    }

    private static boolean clean(MutableStat... stats) {
        for (MutableStat stat : stats) {
            if (!stat.getFlatMods().isEmpty() || !stat.getPercentMods().isEmpty() || !stat.getMultMods().isEmpty()) return false;
        }
        return true;
    }

    private Projectile enemyShot(Ship from, float x, float y, float vx, float vy, float damage) {
        Projectile p = new Projectile(from, null, null, new Vector2f(x, y), VectorUtils.getFacing(new Vector2f(vx, vy)));
        p.velocity = new Vector2f(vx, vy);
        p.damage = new Damage(DamageType.KINETIC, damage);
        engine.projectiles.add(p);
        return p;
    }

    @Test
    public void fluxManeuverDoublesDissipationAndRaisesMobilityUntilUnapply() {
        Ship s = ship("al_fluxmaneuver", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(1000f, s.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertEquals(100f, flat(s.stats.getMaxSpeed(), "al_fluxmaneuver"), 0f);
        assertEquals(1000f, percent(s.stats.getAcceleration(), "al_fluxmaneuver"), 1e-3f);
        assertEquals("Flux dissipation increase by 100%", s.system.script.getStatusData(0, State.ACTIVE, 1f).text);
        engine.advanceSeconds(3f);
        assertEquals(State.COOLDOWN, s.system.state);
        assertEquals(500f, s.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertTrue(clean(s.stats.getMaxSpeed(), s.stats.getAcceleration(), s.stats.getDeceleration(),
                s.stats.getMaxTurnRate(), s.stats.getTurnAcceleration()));
    }

    @Test
    public void fluxTransferArrayPushesFluxIntoTheEnemyTargetAndRefusesWithoutOne() {
        Ship s = ship("al_fluxtransferarraystats", 0, 0, 0);
        Ship enemy = ship(null, 1, 600, 0);
        s.stats.getFluxDissipation().setBaseValue(0f);
        enemy.stats.getFluxDissipation().setBaseValue(0f);
        s.flux.increaseFlux(1000f, true);
        s.flux.increaseFlux(2000f, false);
        s.mouseTarget = null;

        engine.advance(CombatEngine.FRAME);
        assertEquals("No targets", s.system.script.getInfoText(s.system, s));
        s.useSystem();
        assertEquals(State.IDLE, s.system.state);

        s.shipTarget = enemy;
        engine.advance(CombatEngine.FRAME);
        assertEquals("Ready", s.system.script.getInfoText(s.system, s));
        s.useSystem();
        assertEquals(2, s.system.ammo);
        engine.advanceSeconds(2f);
        assertEquals(0f, s.flux.getCurrFlux(), 1e-2f);
        assertEquals(3000f, enemy.flux.getCurrFlux(), 1e-2f);
        assertEquals(1000f, enemy.flux.getHardFlux(), 1e-2f);

        enemy.location.set(900, 0);
        engine.advanceSeconds(1f);
        assertEquals("Out of range", s.system.script.getInfoText(s.system, s));
    }

    @Test
    public void freezingWatchBoostsDamageAndSlowsTheEnemyByTheBuffUntilBothEnd() {
        combatPlugins();
        Ship s = ship("al_freezingwatchstats", 0, 0, 0);
        Ship enemy = ship(null, 1, 400, 0);
        enemy.stats.getMaxSpeed().setBaseValue(100f);
        s.useSystem();
        engine.advanceSeconds(4.5f);
        assertEquals(1.25f, mult(s.stats.getDamageToFrigates(), "al_freezingwatchstats"), 1e-5f);
        assertEquals(1.25f, mult(s.stats.getDamageToDestroyers(), "al_freezingwatchstats"), 1e-5f);
        // One source fills a third of the slow, which is 50% at full.
        assertEquals(100f * (1f - 0.5f / 3f), enemy.stats.getMaxSpeed().getModifiedValue(), 0.1f);
        assertEquals("Slows enemies by up to 50%", s.system.script.getStatusData(0, State.ACTIVE, 1f).text);

        engine.advanceSeconds(6f);
        assertEquals(State.COOLDOWN, s.system.state);
        assertTrue(clean(s.stats.getDamageToFrigates(), s.stats.getDamageToDestroyers()));
        assertEquals(100f, enemy.stats.getMaxSpeed().getModifiedValue(), 0f);
        assertTrue(clean(enemy.stats.getAcceleration(), enemy.stats.getMaxTurnRate()));
    }

    @Test
    public void glowFluxJammerStopsTheShipThenTurnsShotsAroundAndHitsEnemiesOnce() {
        Ship s = ship("al_glowfluxjammerstats", 0, 0, 0);
        Ship enemy = ship(null, 1, 0, 400);
        enemy.shield.toggleOn();
        enemy.shield.facing = 270f;
        Projectile shot = enemyShot(enemy, 500, 0, -100, 0, 100f);
        s.useSystem();
        engine.advanceSeconds(0.8f);
        assertEquals(0f, mult(s.stats.getMaxSpeed(), "al_glowfluxjammerstats"), 0f);
        assertEquals(0f, mult(s.stats.getArmorDamageTakenMult(), "al_glowfluxjammerstats"), 0f);
        assertEquals(1, shot.getOwner());

        engine.advanceSeconds(0.3f);
        assertEquals(State.OUT, s.system.state);
        assertEquals(0, shot.getOwner());
        assertSame(s, shot.getSource());
        assertEquals(100f, shot.getVelocity().x, 1e-3f);
        // 15% of its 10000 flux capacity, capped at 1000 kinetic: 2000 hard flux on its shield.
        assertEquals(2000f, enemy.flux.getHardFlux(), 1e-2f);
        engine.advanceSeconds(0.1f);
        assertEquals(2000f, enemy.flux.getHardFlux(), 1e-2f);

        engine.advanceSeconds(0.5f);
        assertTrue(clean(s.stats.getMaxSpeed(), s.stats.getAcceleration(), s.stats.getDeceleration(), s.stats.getArmorDamageTakenMult()));
    }

    @Test
    public void godsWillDriverCapturesShotsAtTheHullAndSendsThemFromTheFieldEdgeAtAnEnemy() {
        Ship s = ship("al_godswilldriverstats", 0, 0, 0);
        Ship enemy = ship(null, 1, 0, 600);
        Projectile shot = enemyShot(enemy, 60, 0, 0, -50, 100f);
        shot.collisionClass = CollisionClass.NONE;
        s.useSystem();
        // Inside the collision radius the capture is certain, on the first pass.
        for (int i = 0; i < 7 && shot.getOwner() != 0; i++) engine.advance(CombatEngine.FRAME);
        assertEquals(0, shot.getOwner());
        assertSame(s, shot.getSource());
        assertEquals(50f, shot.getVelocity().length(), 1e-2f);
        assertEquals(240f, MathUtils.getDistance(s.getLocation(), shot.getLocation()), 1f);
        float toEnemy = VectorUtils.getAngle(shot.getLocation(), enemy.getLocation());
        assertTrue(Math.abs(MathUtils.getShortestRotation(VectorUtils.getFacing(shot.getVelocity()), toEnemy)) < 16f);

        engine.advanceSeconds(0.5f);
        assertEquals(2.5f, mult(s.stats.getMaxSpeed(), "al_godswilldriverstats"), 1e-5f);
        assertEquals(500f, percent(s.stats.getMaxTurnRate(), "al_godswilldriverstats"), 1e-3f);
        engine.advanceSeconds(3.5f);
        assertTrue(clean(s.stats.getMaxSpeed(), s.stats.getAcceleration(), s.stats.getMaxTurnRate()));
        assertFalse(engine.customData.containsKey("al_godswilldriverstats_" + s.getId()));
    }

    @Test
    public void lapDriftPhasesTheShipWhileDriftingAndGivesItsShieldBack() {
        Ship s = ship("al_lapdriftstats", 0, 0, 0);
        s.shield.toggleOn();
        s.useSystem();
        engine.advanceSeconds(0.15f);
        assertTrue(s.isPhased());
        assertFalse(s.shield.isOn());
        assertEquals(600f, flat(s.stats.getAcceleration(), "al_lapdriftstats"), 0f);
        assertEquals(200f, percent(s.stats.getDeceleration(), "al_lapdriftstats"), 0f);
        assertTrue(percent(s.stats.getTimeMult(), "al_lapdriftstats") > 150f);

        // At full effect the curves sum to 0: the drift is over.
        engine.advanceSeconds(0.3f);
        assertEquals(State.ACTIVE, s.system.state);
        assertFalse(s.isPhased());
        assertTrue(s.shield.isOn());
        engine.advanceSeconds(1f);
        assertFalse(s.isPhased());
        assertTrue(clean(s.stats.getTimeMult(), s.stats.getMaxSpeed(), s.stats.getAcceleration(), s.stats.getFluxDissipation()));
    }

    @Test
    public void originFluxReadiesTheDeityGunAndCutsItsCooldownWhenItEndsUnfired() {
        Ship s = ship("al_originfluxstats", 0, 0, 0);
        Weapon gun = s.addWeapon("AL_deitygun");
        Weapon left = s.addWeapon("AL_doctor_deco_left");
        s.addWeapon("AL_doctor_deco_right");
        s.addWeapon("AL_doctor_deco_bottom");
        gun.disable(false);
        gun.cooldownRemaining = 5f;
        float leftCenter = left.sprite.getWidth() / 2f;

        s.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertFalse(gun.isDisabled());
        assertEquals(0f, gun.getCooldownRemaining(), 0f);
        assertTrue(s.hasListenerOfClass(DamageDealtModifier.class));
        engine.advanceSeconds(2.5f);
        assertEquals(State.ACTIVE, s.system.state);
        assertEquals(100f, s.stats.getEnergyWeaponRangeBonus().getPercentMod(), 1e-3f);
        assertEquals(0.1f, mult(s.stats.getMaxSpeed(), "al_originfluxstats"), 1e-5f);
        assertEquals(leftCenter + 27f, left.sprite.getCenterX(), 1e-3f);
        assertEquals("Weapon range +100%", s.system.script.getStatusData(0, State.ACTIVE, 1f).text);

        s.useSystem();
        engine.advanceSeconds(1.1f);
        assertEquals(State.COOLDOWN, s.system.state);
        assertEquals(2f, s.system.getCooldownRemaining(), 0.15f);
        assertTrue(gun.isDisabled());
        assertEquals(0f, s.stats.getEnergyWeaponRangeBonus().getPercentMod(), 0f);
    }

    @Test
    public void parsecDisplacerRestoresHullAndArmorFromAboutASecondBefore() {
        combatPlugins();
        Ship s = ship("al_parsecdisplacerstats", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(25f);
        assertEquals(State.IDLE, s.system.state);

        s.hitpoints = 4000f;
        float cell = s.armorGrid.getArmorValue(2, 2);
        s.armorGrid.setArmorValue(2, 2, 0f);
        s.useSystem();
        engine.advanceSeconds(0.6f);
        assertEquals(s.maxHitpoints, s.hitpoints, 0f);
        assertEquals(cell, s.armorGrid.getArmorValue(2, 2), 0f);
    }

    @Test
    public void pressurizedDriverTakesSpeedFromLiveModulesAndTurnsOnALostSide() {
        Ship s = ship("al_pressurizeddriverstats", 0, 0, 0);
        Ship left = new Ship("AL_driver_left_Hull", HullSize.DESTROYER, 0);
        left.alive = false;
        s.childModules.add(left);
        s.childModules.add(new Ship("AL_driver_right_Hull", HullSize.DESTROYER, 0));
        s.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(70f, flat(s.stats.getMaxSpeed(), "al_pressurizeddriverstats"), 1e-4f);
        assertEquals(70f, flat(s.stats.getAcceleration(), "al_pressurizeddriverstats"), 1e-4f);
        assertTrue(s.getAngularVelocity() > 0f);
        assertEquals("Max speed +70", s.system.script.getStatusData(0, State.ACTIVE, 1f).text);
        engine.advanceSeconds(5f);
        assertTrue(clean(s.stats.getMaxSpeed(), s.stats.getAcceleration()));
    }

    private Ship fighter(Ship carrier, WingRole role, boolean leader, boolean returning) {
        Ship f = new Ship("AL_test_wing", HullSize.FIGHTER, carrier.getOwner());
        f.wing = TestSupport.recorder(FighterWingAPI.class, new ArrayList<>(), "getSourceShip", carrier, "getRole", role,
                "getLeader", leader ? f : null, "isReturning", returning);
        f.wingLeader = leader ? f : null;
        engine.addShip(f);
        return f;
    }

    @Test
    public void purplePrincipleSwitchesModesAndBuffsOnlyThatModesCraftWhileIdle() {
        Ship carrier = ship("al_purpleprinciplestats", 0, 0, 0);
        Ship leader = fighter(carrier, WingRole.FIGHTER, true, false);
        Ship bomber = fighter(carrier, WingRole.BOMBER, true, false);
        Ship returning = fighter(carrier, WingRole.BOMBER, false, true);
        engine.advance(CombatEngine.FRAME);
        assertSame(PrincipleMode.STRIKE, AL_PurplePrincipleStats.getMode(carrier));

        carrier.useSystem();
        engine.advanceSeconds(1.6f);
        assertEquals(State.IDLE, carrier.system.state);
        assertSame(PrincipleMode.BOMB, AL_PurplePrincipleStats.getMode(carrier));
        assertEquals("BOMB", carrier.system.script.getInfoText(carrier.system, carrier));
        assertEquals(25f, percent(bomber.stats.getMaxSpeed(), "al_purpleprinciplestats"), 1e-3f);
        assertEquals(100f, percent(returning.stats.getTurnAcceleration(), "al_purpleprinciplestats"), 1e-3f);
        assertTrue(clean(leader.stats.getMaxSpeed(), leader.stats.getEnergyWeaponDamageMult()));

        carrier.useSystem();
        engine.advanceSeconds(1.6f);
        assertSame(PrincipleMode.STRIKE, AL_PurplePrincipleStats.getMode(carrier));
        assertEquals(1.33f, mult(leader.stats.getEnergyWeaponDamageMult(), "al_purpleprinciplestats"), 1e-4f);
        assertEquals("1.3x fighter damage", carrier.system.script.getStatusData(0, State.IDLE, 0f).text);
        assertTrue(clean(bomber.stats.getMaxSpeed(), returning.stats.getTurnAcceleration()));

        // While active (and so while overloaded or venting) the buffs are off.
        carrier.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertTrue(clean(leader.stats.getEnergyWeaponDamageMult()));
    }

    @Test
    public void separationOfObsessionCutsDamageTakenAndKeepsTheShieldUp() {
        Ship s = ship("al_separationofobsessionstats", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(0.1f, mult(s.stats.getHullDamageTakenMult(), "al_separationofobsessionstats"), 1e-5f);
        assertEquals(0.1f, mult(s.stats.getShieldDamageTakenMult(), "al_separationofobsessionstats"), 1e-5f);
        assertTrue(s.shield.isOn());
        assertTrue(s.aiFlags.hasFlag(ShipwideAIFlags.AIFlags.KEEP_SHIELDS_ON));
        engine.advanceSeconds(4f);
        assertTrue(clean(s.stats.getHullDamageTakenMult(), s.stats.getArmorDamageTakenMult(), s.stats.getEmpDamageTakenMult(),
                s.stats.getShieldDamageTakenMult(), s.stats.getShieldUnfoldRateMult()));
        assertTrue(s.shield.isOn());
    }

    @Test
    public void spaceTimeEchoBuildsMirrorsSlowsTheBattleClockAndGivesItBack() {
        combatPlugins();
        Ship s = new Ship("AL_boss_higgs_Hull", HullSize.CAPITAL_SHIP, 0);
        s.setSystem("al_spacetimeechostats");
        engine.addShip(s);
        engine.playerShip = s;
        engine.advanceSeconds(0.1f);

        s.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(State.ACTIVE, s.system.state);
        String status = s.system.script.getStatusData(0, State.ACTIVE, 1f).text;
        int mirrors = Integer.parseInt(status.substring(0, status.indexOf(' ')));
        assertTrue(mirrors >= 3);
        assertEquals(10f * mirrors, s.stats.getEffectiveArmorBonus().getPercentMod(), 1e-3f);
        assertEquals(2f, s.stats.getTimeMult().getModifiedValue(), 1e-5f);
        assertEquals(0.5f, engine.getTimeMult().getModifiedValue(), 1e-5f);

        engine.advanceSeconds(6f);
        assertEquals(State.COOLDOWN, s.system.state);
        assertEquals(0f, s.stats.getEffectiveArmorBonus().getPercentMod(), 0f);
        assertEquals(1f, s.stats.getTimeMult().getModifiedValue(), 0f);
        assertEquals(1f, engine.getTimeMult().getModifiedValue(), 0f);
    }

    @Test
    public void spaceTimeEchoDoesNothingForAShipWithoutMirrors() {
        Ship s = ship("al_spacetimeechostats", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(State.ACTIVE, s.system.state);
        assertTrue(clean(s.stats.getTimeMult(), s.stats.getFluxDissipation()));
    }

    @Test
    public void thresholdAvoidDriverHalvesDamageTakenAtOnceWhileMobilityRamps() {
        Ship s = ship("al_thresholdavoiddriver", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(0.1f);
        float level = s.system.effectLevel;
        assertTrue(level > 0f && level < 1f);
        assertEquals(0.5f, mult(s.stats.getHullDamageTakenMult(), "al_thresholdavoiddriver"), 0f);
        assertEquals(0.5f, mult(s.stats.getEmpDamageTakenMult(), "al_thresholdavoiddriver"), 0f);
        assertEquals(20f * level, percent(s.stats.getMaxSpeed(), "al_thresholdavoiddriver"), 1e-3f);
        assertEquals("-50% damage taken", s.system.script.getStatusData(0, State.IN, level).text);
        engine.advanceSeconds(4f);
        assertTrue(clean(s.stats.getHullDamageTakenMult(), s.stats.getArmorDamageTakenMult(), s.stats.getEmpDamageTakenMult(),
                s.stats.getMaxSpeed(), s.stats.getMaxTurnRate()));
    }

    @Test
    public void tornLightIgnoresEnergyDamageAddsOneTrailAndDropsItWithTheShip() {
        Ship s = ship("al_tornlightstats", 0, 0, 0);
        int plugins = engine.plugins.size();
        s.useSystem();
        engine.advanceSeconds(0.5f);
        assertEquals(plugins + 1, engine.plugins.size());
        assertEquals(0f, mult(s.stats.getEnergyDamageTakenMult(), "al_tornlightstats"), 0f);
        assertEquals(450f, flat(s.stats.getMaxSpeed(), "al_tornlightstats"), 1e-3f);
        assertEquals(2000f, flat(s.stats.getAcceleration(), "al_tornlightstats"), 1e-3f);
        assertEquals(0.8f, s.extraAlphaMult, 1e-5f);

        engine.advanceSeconds(1.8f);
        assertEquals(State.OUT, s.system.state);
        assertEquals(0f, flat(s.stats.getAcceleration(), "al_tornlightstats"), 0f);
        assertTrue(flat(s.stats.getDeceleration(), "al_tornlightstats") > 0f);
        engine.advanceSeconds(0.5f);
        assertTrue(clean(s.stats.getEnergyDamageTakenMult(), s.stats.getMaxSpeed(), s.stats.getDeceleration()));
        assertEquals(1f, s.extraAlphaMult, 0f);

        s.alive = false;
        engine.advance(CombatEngine.FRAME);
        assertEquals(plugins, engine.plugins.size());
    }
}
