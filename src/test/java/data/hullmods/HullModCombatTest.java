/*
 * Checks each hull mod's combat effects by building cruisers with the mods, adding them to a
 * CombatEngine from TestSupport, advancing frames or seconds, and reading modified stats, flux,
 * hitpoints, projectile state and the engine's status strings. setUp gives every test a fresh
 * engine, and tests that need a host-started battle replace it with TestSupport.battle() before
 * creating any ship. Owner 0 is the player's side and owner 1 the enemy's. Shots are pushed
 * straight into engine.projectiles, while engine.hit and deliver apply damage to a ship directly
 * without flight.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.impl.hullmods.PhaseAnchor;
import data.scripts.TestSupport;
import data.scripts.plugins.AL_CombatPlugins;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Damage;
import standin.Missile;
import standin.Projectile;
import standin.Ship;
import standin.Weapon;
import standin.Wing;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static data.scripts.TestSupport.hullMod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The hull mods' combat hooks: ships built with the mods as the host does, run in the stand-in battle. */
public class HullModCombatTest {
    private CombatEngine engine;

    @Before
    public void setUp() {
        // A new engine per test keeps ships, projectiles and statuses from one test out of the
        // next.
        engine = TestSupport.engine();
    }

    /**
     * Every ship is a cruiser, and its mods are attached before it enters the engine; carrier()
     * keeps that same order.
     */
    private Ship ship(String variantId, int owner, String... mods) {
        Ship ship = new Ship(variantId, HullSize.CRUISER, owner);
        ship.addHullMods(mods);
        engine.addShip(ship);
        return ship;
    }

    /** An enemy shot of the damage at the point, flying with the velocity. */
    private Projectile shot(Ship source, float damage, Vector2f at, Vector2f velocity) {
        Projectile shot = new Projectile(source, null, null, at, 0f);
        // The damage is replaced with ENERGY of the given amount, which matters for mods such as
        // BC_isomery that treat energy differently.
        shot.damage = new Damage(DamageType.ENERGY, damage);
        shot.velocity = velocity;
        // Added straight to the projectile list so the next advance sees the shot without any
        // weapon firing it.
        engine.projectiles.add(shot);
        return shot;
    }

    @Test
    public void intensiveFluxUnitsTradeDissipationAgainstUpkeepByFlux() {
        Ship ship = ship("AL_x_Standard", 0, "al_intensivefluxunits");
        engine.advance(CombatEngine.FRAME);
        // AL_x_Standard dissipates 500 unmodified, as other tests here assume, so at zero flux the
        // mod gives 550 with shield upkeep unchanged, and at 8000 hard flux it gives 500 with
        // upkeep × 1.25.
        assertEquals(550f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertEquals(1f, ship.stats.getShieldUpkeepMult().getModifiedValue(), 1e-6f);
        ship.flux.currFlux = ship.flux.hardFlux = 8000f;
        engine.advance(CombatEngine.FRAME);
        assertEquals(500f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertEquals(1.25f, ship.stats.getShieldUpkeepMult().getModifiedValue(), 1e-6f);
    }

    @Test
    public void glitterTargetingCoreRaisesEnergyDamageWithFlux() {
        Ship ship = ship("AL_x_Standard", 0, "al_glittertargetingcore");
        engine.playerShip = ship;
        // Dissipation is zeroed so the hand-set 5000 flux survives the frame; at that flux the
        // energy mult is 1.075 and the status reports +7%.
        ship.stats.getFluxDissipation().setBaseValue(0f);
        ship.flux.currFlux = 5000f;
        engine.advance(CombatEngine.FRAME);
        assertEquals(1.075f, ship.stats.getEnergyWeaponDamageMult().getModifiedValue(), 1e-5f);
        assertEquals("Glitter Targeting Core: Energy damage +7%", engine.statuses.get("al_glittertargetingcore"));

        // A beam already firing deals the bonus of each frame.
        Weapon gun = ship.addWeapon("AL_respect");
        gun.fire();
        // At full flux the beam that is already firing deals 300 × 1.1 = 330, so the bonus reaches
        // 10% at the top and applies to beam damage frame by frame.
        ship.flux.currFlux = ship.getMaxFlux();
        engine.advance(CombatEngine.FRAME);
        assertEquals(300f * 1.1f, gun.beam.damage.getDamage(), 1e-3f);
    }

    @Test
    public void oathOfThunderHardensWithFluxAndArcsAtNearEnemies() {
        Ship ship = ship("AL_x_Standard", 0, "al_oathofthunder");
        Ship enemy = ship("other_Standard", 1);
        // The enemy sits 150 away. Both ships hold 10000 flux with no dissipation for two seconds,
        // after which the mod ship must take EMP × 0.5 and armor × 0.75, at least one EMP arc must
        // exist, and the enemy's armor must be below its effective base.
        enemy.location.set(150f, 0f);
        for (Ship s : new Ship[]{ship, enemy}) {
            s.stats.getFluxDissipation().setBaseValue(0f);
            s.flux.currFlux = 10000f;
        }
        engine.advanceSeconds(2f);
        assertEquals(0.5f, ship.stats.getEmpDamageTakenMult().getModifiedValue(), 1e-6f);
        assertEquals(0.75f, ship.stats.getArmorDamageTakenMult().getModifiedValue(), 1e-6f);
        assertFalse(engine.empArcs.isEmpty());
        assertTrue(enemy.armorGrid.getArmorValue() < enemy.stats.getArmorBonus().computeEffective(Ship.BASE_ARMOR));
    }

    @Test
    public void phaseAnchorDegradingHalvesTheAnchorsBoostOnlyWhilePhased() {
        Ship ship = ship("AL_phase_Standard", 0, "al_phaseanchordegrading");
        // The library PhaseAnchorScript is attached as a listener. While phased, dissipation is
        // 375 and missile rate of fire × 0.75; once unphased the values return to 500 and 1.
        ship.addListener(new PhaseAnchor.PhaseAnchorScript());
        ship.phased = true;
        engine.advance(CombatEngine.FRAME);
        assertEquals(375f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertEquals(0.75f, ship.stats.getMissileRoFMult().getModifiedValue(), 1e-6f);
        ship.phased = false;
        engine.advance(CombatEngine.FRAME);
        assertEquals(500f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertEquals(1f, ship.stats.getMissileRoFMult().getModifiedValue(), 1e-6f);
    }

    @Test
    public void primeShipSpeedsUpItsSideOnly() {
        Ship prime = ship("AL_prime_Standard", 0, "AL_primeship");
        Ship ally = ship("other_Standard", 0);
        Ship enemy = ship("other_Standard", 1);
        // All base speeds are 100: the prime ship and its owner-0 ally get +5% to 105, and the
        // owner-1 enemy stays at 100.
        for (Ship s : new Ship[]{prime, ally, enemy}) s.stats.getMaxSpeed().setBaseValue(100f);
        engine.advance(CombatEngine.FRAME);
        assertEquals(105f, prime.stats.getMaxSpeed().getModifiedValue(), 1e-3f);
        assertEquals(105f, ally.stats.getMaxSpeed().getModifiedValue(), 1e-3f);
        assertEquals(100f, enemy.stats.getMaxSpeed().getModifiedValue(), 1e-3f);
    }

    @Test
    public void ilIsomeryRollsDamageCutsOnceForShipsNotThePlayers() {
        Ship enemy = ship("IL_x_Standard", 1, "IL_isomery");
        Ship own = ship("IL_x_Standard", 0, "IL_isomery");
        engine.advance(CombatEngine.FRAME);
        // The enemy's hull cut is rolled somewhere in [0.75, 1] and its shield mult falls below 1.
        // A second frame must give exactly the same hull value, and the owner-0 ship gets no cut
        // at all.
        float hull = enemy.stats.getHullDamageTakenMult().getModifiedValue();
        assertTrue(hull >= 0.75f && hull <= 1f);
        assertTrue(enemy.stats.getShieldDamageTakenMult().getModifiedValue() < 1f);
        engine.advance(CombatEngine.FRAME);
        assertEquals(hull, enemy.stats.getHullDamageTakenMult().getModifiedValue(), 0f);
        assertEquals(1f, own.stats.getHullDamageTakenMult().getModifiedValue(), 0f);
    }

    /** A cruiser carrier with the wing, deployed with the mod into a battle the host starts. */
    private Ship carrier(String mod) throws Exception {
        // The engine is swapped for a battle before the carrier is built; the wing and 15 flux
        // capacitors are put on the variant before the mod is added.
        engine = TestSupport.battle();
        Ship carrier = new Ship("AL_carrier_Standard", HullSize.CRUISER, 0);
        carrier.variant.wings.add("AL_drone_wing");
        carrier.variant.numFluxCapacitors = 15;
        carrier.addHullMods(mod);
        engine.addShip(carrier);
        return carrier;
    }

    @Test
    public void contractBreakerLetsEachWingLaunchOneMoreFighter() throws Exception {
        Wing wing = (Wing) carrier("al_contractbreaker").getLaunchBaysCopy().get(0);
        // The stand-in wing spec's two fighters launched: one short of three.
        engine.advance(CombatEngine.FRAME);
        // One extra deployment is granted, with a limit of 3 and a 30-second duration, and the
        // mod's description parameter at index 2 for cruisers reads "30".
        assertEquals(1, wing.extraDeployments);
        assertEquals(3, wing.extraDeploymentLimit);
        assertEquals(30f, wing.extraDuration, 0f);
        assertEquals("30", hullMod("al_contractbreaker").getDescriptionParam(2, HullSize.CRUISER));
    }

    @Test
    public void airRightEquipmentBoostsItsLaunchedFightersAndMoreNearTheCarrier() throws Exception {
        Ship carrier = carrier("al_airrightequipment");
        engine.playerShip = carrier;
        List<ShipAPI> fighters = carrier.getAllWings().get(0).getWingMembers();
        // The first two members of the first wing are used, one moved near the carrier and one
        // kept far from it.
        Ship near = (Ship) fighters.get(0), far = (Ship) fighters.get(1);
        // Launched with (15 / 30)^1.5 * 40% more flux capacity by the carrier's default captain's 30 capacitors, 10% more damage to ships.
        assertEquals(10000f * (1f + (float) Math.pow(0.5, 1.5) * 0.4f), near.stats.getFluxCapacity().getModifiedValue(), 0.1f);
        assertEquals(1.1f, far.stats.getDamageToCapital().getModifiedValue(), 1e-6f);
        // Within 60% of the wing's 4000 range, half way to that edge.
        near.location.set(1200f, 0f);
        far.location.set(3000f, 0f);
        engine.advance(CombatEngine.FRAME);
        // The near fighter at 1200 of the 2400 limit gets × 1.125 against fighters and missiles,
        // while the far one at 3000 gets none; the status shows the 12.5% average as 12%.
        assertEquals(1.125f, near.stats.getDamageToFighters().getModifiedValue(), 1e-5f);
        assertEquals(1.125f, near.stats.getDamageToMissiles().getModifiedValue(), 1e-5f);
        assertEquals(1f, far.stats.getDamageToFighters().getModifiedValue(), 1e-6f);
        // This status is keyed by the hull mod object from hullMod, not by a string id as the
        // other statuses are.
        assertEquals("Near air control: Average bonus:12%", engine.statuses.get(hullMod("al_airrightequipment")));
    }

    @Test
    public void antiDeuEngineBoostsAfterFiveCoolSecondsThenCoolsDown() {
        Ship ship = ship("AL_x_Standard", 0, "al_antideuengine");
        ship.stats.getMaxSpeed().setBaseValue(100f);
        // After seven seconds speed is 130 and engine repair time × 0.25; three seconds later
        // speed is 115 and repair time normal, and it is still 115 twenty seconds after that.
        engine.advanceSeconds(7f);
        assertEquals(130f, ship.stats.getMaxSpeed().getModifiedValue(), 1e-3f);
        assertEquals(0.25f, ship.stats.getCombatEngineRepairTimeMult().getModifiedValue(), 1e-6f);
        engine.advanceSeconds(3f);
        assertEquals(115f, ship.stats.getMaxSpeed().getModifiedValue(), 1e-3f);
        assertEquals(1f, ship.stats.getCombatEngineRepairTimeMult().getModifiedValue(), 1e-6f);
        engine.advanceSeconds(20f);
        assertEquals(115f, ship.stats.getMaxSpeed().getModifiedValue(), 1e-3f);
    }

    @Test
    public void contractVowerEnhancesManeuverAndDissipationEveryTwelveSeconds() {
        Ship ship = ship("AL_x_Standard", 0, "AL_contractvower");
        ship.stats.getAcceleration().setBaseValue(100f);
        // Until twelve seconds dissipation stays at 500. At 13.5 s acceleration is 175 and
        // dissipation 750, and two seconds later both are back at 100 and 500.
        engine.advanceSeconds(11.9f);
        assertEquals(500f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        engine.advanceSeconds(1.6f);
        assertEquals(175f, ship.stats.getAcceleration().getModifiedValue(), 1e-3f);
        assertEquals(750f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        engine.advanceSeconds(2f);
        assertEquals(100f, ship.stats.getAcceleration().getModifiedValue(), 1e-3f);
        assertEquals(500f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
    }

    @Test
    public void deuStoveBuffersFluxForAiShipsAndThenCoolsDown() {
        // An owner-1 ship at 6000 hard flux turns the buffer on within 0.6 s, with dissipation
        // 1250 and hard-flux dissipation fraction 0.75; the buffer is off again by 2.7 s, and
        // refilling the flux then waiting 40 s still finds it inactive.
        Ship ship = ship("AL_x_Standard", 1, "AL_DeuStove");
        ship.flux.currFlux = ship.flux.hardFlux = 6000f;
        engine.advanceSeconds(0.6f);
        assertEquals(1250f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertEquals(0.75f, ship.stats.getHardFluxDissipationFraction().getModifiedValue(), 1e-6f);
        assertTrue(AL_DeuStove.isReactorBufferActive(ship));
        engine.advanceSeconds(2.1f);
        assertEquals(500f, ship.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        assertFalse(AL_DeuStove.isReactorBufferActive(ship));
        ship.flux.currFlux = ship.flux.hardFlux = 6000f;
        engine.advanceSeconds(40f);
        assertFalse(AL_DeuStove.isReactorBufferActive(ship));
    }

    @Test
    public void deuStoveAutoStartsThePlayersBufferPastHalfFlux() {
        // This is the player's ship with the auto mod and autopilot off. At 4000 flux the status
        // offers a manual start, while at 6000 the buffer starts on its own within 0.6 s and
        // shield upkeep drops to 0.
        Ship ship = ship("AL_x_Standard", 0, "AL_DeuStove", "AL_deustove_auto", "AL_chainedmod");
        engine.playerShip = ship;
        engine.uiAutopilotOn = false;
        ship.stats.getFluxDissipation().setBaseValue(0f);
        ship.flux.currFlux = 4000f;
        engine.advanceSeconds(1f);
        assertEquals("Reactor buffer: Ready: press V", engine.statuses.get("AL_DeuStove"));
        ship.flux.currFlux = 6000f;
        engine.advanceSeconds(0.6f);
        assertTrue(AL_DeuStove.isReactorBufferActive(ship));
        assertEquals(0f, ship.stats.getShieldUpkeepMult().getModifiedValue(), 1e-6f);
        engine.advanceSeconds(2.1f);
        // The status is passed as the failure message so a mismatch prints the real cooldown text.
        assertTrue(engine.statuses.get("AL_DeuStove"), engine.statuses.get("AL_DeuStove").startsWith("Reactor buffer: Cooling down: 35."));
    }

    @Test
    public void dimensionGeneratorTurnsAbsorbedShotsIntoHardFlux() {
        Ship ship = ship("AL_x_Standard", 0, "al_dimensiongenerator", "AL_chainedmod");
        Ship enemy = ship("other_Standard", 1);
        enemy.location.set(1000f, 0f);
        // The shot starts at (100, 0) moving −600 in x toward the ship. It must be removed, turned
        // into 200 hard flux, and leave hitpoints whole, while a shot flying away at +600 stays in
        // play.
        Projectile shot = shot(enemy, 200f, new Vector2f(100f, 0f), new Vector2f(-600f, 0f));
        engine.advance(CombatEngine.FRAME);
        assertFalse(engine.isEntityInPlay(shot));
        assertEquals(200f, ship.flux.hardFlux, 1e-3f);
        assertEquals(Ship.BASE_HITPOINTS, ship.hitpoints, 1e-3f);
        Projectile away = shot(enemy, 200f, new Vector2f(100f, 0f), new Vector2f(600f, 0f));
        engine.advance(CombatEngine.FRAME);
        assertTrue(engine.isEntityInPlay(away));
    }

    @Test
    public void filteredPhaseCoatingSoaksHitsAndRechargesInFifteenSecondsAtZeroFlux() {
        Ship ship = ship("AL_x_Standard", 0, "AL_filteredphasecoating");
        Ship enemy = ship("other_Standard", 1);
        engine.playerShip = ship;
        float armor = ship.armorGrid.getArmorValue();
        // The first 100-damage hit is absorbed entirely, leaving hitpoints and armor as they were,
        // so the buffer reads 750 − 100 = 650.
        engine.hit(shot(enemy, 100f, new Vector2f(), new Vector2f()), ship, new Vector2f());
        assertEquals(Ship.BASE_HITPOINTS, ship.hitpoints, 1e-3f);
        assertEquals(armor, ship.armorGrid.getArmorValue(), 1e-3f);
        engine.advance(CombatEngine.FRAME);
        assertTrue(engine.statuses.get("AL_filteredphasecoating"), engine.statuses.get("AL_filteredphasecoating").startsWith("Phase coating buffer: Buffer: 65"));
        // A 1000 hit exceeds the 650 left, so armor drops. At 14.8 s the buffer is still
        // recharging, and by 15.2 s it is back to the full 750.
        engine.hit(shot(enemy, 1000f, new Vector2f(), new Vector2f()), ship, new Vector2f());
        assertTrue(ship.armorGrid.getArmorValue() < armor);
        engine.advanceSeconds(14.8f);
        assertTrue(engine.statuses.get("AL_filteredphasecoating").startsWith("Phase coating buffer: Recharging: 9"));
        engine.advanceSeconds(0.4f);
        assertEquals("Phase coating buffer: Buffer: 750", engine.statuses.get("AL_filteredphasecoating"));
    }

    @Test
    public void frequencyBufferGridTakesHalfOfASoftFluxRiseAndReturnsMostOfItOverFiveSeconds() {
        Ship ship = ship("AL_x_Standard", 0, "AL_frequencybuffergrid");
        // Dissipation is zeroed and one frame runs before the rise, so the only flux change is the
        // 1000 soft flux added afterwards.
        ship.stats.getFluxDissipation().setBaseValue(0f);
        engine.advance(CombatEngine.FRAME);
        ship.flux.increaseFlux(1000f, false);
        engine.advance(CombatEngine.FRAME);
        // The next frame shows 500, half of the rise taken. After six more seconds flux sits
        // between 950 and 960, so 450 to 460 of the 500 have come back.
        assertEquals(500f, ship.flux.currFlux, 1e-3f);
        engine.advanceSeconds(6f);
        assertTrue(ship.flux.currFlux + " flux", ship.flux.currFlux > 950f && ship.flux.currFlux < 960f);
    }

    @Test
    public void multiDimensionShieldCutsDamageAfterHeavyHitsThenCoolsDown() throws Exception {
        engine = TestSupport.battle();
        Ship ship = ship("AL_x_Standard", 0, "al_multidimensionshield", "AL_chainedmod");
        Ship enemy = ship("other_Standard", 1);
        // A 700 hit leaves the mult at 1, while a further 100, making 800 in total, brings it to
        // 0.25 until it lapses about four seconds later; the threshold therefore lies above 700
        // and at or below 800.
        engine.hit(shot(enemy, 700f, new Vector2f(), new Vector2f()), ship, new Vector2f());
        engine.advance(CombatEngine.FRAME);
        assertEquals(1f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-6f);
        engine.hit(shot(enemy, 100f, new Vector2f(), new Vector2f()), ship, new Vector2f());
        engine.advance(CombatEngine.FRAME);
        assertEquals(0.25f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-6f);
        engine.advanceSeconds(4.1f);
        assertEquals(1f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-6f);
        // This 800 hit lands inside the cooldown and triggers nothing, and it is not counted once
        // the cooldown ends; only a fresh 800 afterwards cuts damage again.
        engine.hit(shot(enemy, 800f, new Vector2f(), new Vector2f()), ship, new Vector2f());
        engine.advanceSeconds(15.7f);
        assertEquals(1f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-6f);
        // the chained cooldown (16 s) ends, and damage taken before it no longer counts
        engine.advanceSeconds(0.3f);
        assertEquals(1f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-6f);
        engine.hit(shot(enemy, 800f, new Vector2f(), new Vector2f()), ship, new Vector2f());
        engine.advance(CombatEngine.FRAME);
        assertEquals(0.25f, ship.stats.getHullDamageTakenMult().getModifiedValue(), 1e-6f);
    }

    @Test
    public void isomeryCutsEnergyDamageOnArmorHullAndShieldsOnly() throws Exception {
        engine = TestSupport.battle();
        Ship plain = ship("AL_x_Standard", 0), isomery = ship("AL_x_Standard", 0, "BC_isomery");
        Ship enemy = ship("other_Standard", 1);
        for (Ship ship : new Ship[]{plain, isomery}) {
            // Each ship takes 3000 energy damage with shields down, then 1000 energy damage with
            // shields up.
            engine.hit(shot(enemy, 3000f, new Vector2f(), new Vector2f()), ship, new Vector2f());
            ship.shield.on = true;
            engine.hit(shot(enemy, 1000f, new Vector2f(), new Vector2f()), ship, new Vector2f());
        }
        // The plain ship loses 2000 hitpoints and the BC_isomery ship 1700, which is 15% less; its
        // shield hit makes 900 hard flux instead of 1000.
        assertEquals(Ship.BASE_HITPOINTS - 2000f, plain.hitpoints, 1e-2f);
        assertEquals(Ship.BASE_HITPOINTS - 1700f, isomery.hitpoints, 1e-2f);
        assertEquals(900f, isomery.flux.hardFlux, 1e-2f);
        Damage kinetic = new Damage(DamageType.KINETIC, 1000f);
        // 1000 kinetic on the shield adds 2000 hard flux, the same as without the mod, because
        // kinetic damage is not cut.
        engine.deliver(null, enemy, isomery, kinetic, 1f, new Vector2f(), false);
        assertEquals(900f + 2000f, isomery.flux.hardFlux, 1e-2f);
    }

    @Test
    public void brainAiPullsEnemyShotsAndPushesMissilesWhileItsSystemIsIdle() {
        Ship ship = ship("AL_brain_Standard", 0, "AL_brainAI");
        Ship enemy = ship("other_Standard", 1);
        // The enemy shot starts at (500, 0) moving along y and gains −10 x velocity in one frame,
        // while the mod ship's own shot at the same spot keeps 0.
        Projectile shot = shot(enemy, 100f, new Vector2f(500f, 0f), new Vector2f(0f, 600f));
        engine.advance(CombatEngine.FRAME);
        assertEquals(-10f, shot.velocity.x, 1e-2f);
        Projectile own = shot(ship, 100f, new Vector2f(500f, 0f), new Vector2f(0f, 600f));
        // An enemy missile at (−500, 0) also ends at −10 x velocity, which moves it away from the
        // ship's side rather than toward it.
        Missile missile = new Missile(enemy, null, null, new Vector2f(-500f, 0f), 90f);
        missile.velocity = new Vector2f(0f, 600f);
        engine.projectiles.add(missile);
        engine.advance(CombatEngine.FRAME);
        assertEquals(0f, own.velocity.x, 0f);
        assertEquals(-10f, missile.velocity.x, 1e-2f);
    }

    @Test
    public void granaryModulesSwapTheHullSprite() {
        Ship ship = ship("AL_granary_Standard", 0, "al_granaryfuelmodule");
        assertEquals("AL_alts/AL_granary_fuel", ship.sprite.getName());
    }

    @Test
    public void shadowBluePrintCopiesSomeShotsAndBoostsCostlyOnesInstead() {
        Ship ship = ship("AL_x_Standard", 0);
        Weapon gun = ship.addWeapon("AL_pulsecannon");
        // The mod is added after the weapon is mounted. Each of 300 frames fires once, and
        // projectiles tagged with CHECK_DUPLICATED_KEY count as copies.
        ship.addHullMod("AL_shadowblueprint");
        Set<DamagingProjectileAPI> copies = new HashSet<>();
        int shots = 300;
        for (int i = 0; i < shots; i++) {
            gun.fire();
            engine.advance(CombatEngine.FRAME);
            // A Set is used because projectiles stay in the list across frames and would otherwise
            // be counted more than once.
            for (DamagingProjectileAPI p : engine.projectiles) if (Boolean.TRUE.equals(p.getCustomData().get(AL_ShadowBluePrint.CHECK_DUPLICATED_KEY))) copies.add(p);
        }
        // Between 6 and 79 copies are expected from the 300 shots, and every copy deals 300.
        assertTrue(copies.size() + " copies", copies.size() > 5 && copies.size() < 80);
        for (DamagingProjectileAPI copy : copies) assertEquals(300f, copy.getDamageAmount(), 1e-3f);

        // With a flux cost of 1000 per shot, more than 5 of 300 shots must carry a damage modifier
        // above 1, and no copy may ever be boosted.
        gun.fluxCost = 1000f;
        int boosted = 0;
        for (int i = 0; i < shots; i++) {
            DamagingProjectileAPI shot = gun.fire();
            engine.advance(CombatEngine.FRAME);
            if (shot.getDamage().getModifier().getModifiedValue() > 1f) boosted++;
        }
        assertTrue(boosted + " boosted", boosted > 5);
        for (DamagingProjectileAPI p : engine.projectiles) assertFalse(copies.contains(p) && p.getDamage().getModifier().getModifiedValue() > 1f);
    }

    @Test
    public void manarupyaWeakensNearEnemiesBonusesByDistance() {
        // The combat plugin is added first; the owner-1 mana ship weakens the player's target
        // placed 1120 away.
        engine.addPlugin(new AL_CombatPlugins());
        ship("AL_mana_Standard", 1, "al_manarupya");
        Ship target = ship("other_Standard", 0);
        engine.playerShip = target;
        target.location.set(1120f, 0f);
        target.stats.getArmorDamageTakenMult().modifyMult("skill", 0.5f);
        target.stats.getHullCombatRepairRatePercentPerSecond().setBaseValue(1f);
        target.stats.getHullCombatRepairRatePercentPerSecond().modifyPercent("skill", 50f);
        engine.advanceSeconds(0.5f);
        // 1000 from its edge the nerf is 0.4: a 50% cut keeps 30%, a +50% bonus keeps +30%
        assertEquals(0.7f, target.stats.getArmorDamageTakenMult().getModifiedValue(), 1e-5f);
        assertEquals(1.3f, target.stats.getHullCombatRepairRatePercentPerSecond().getModifiedValue(), 1e-5f);
        assertEquals("Mana tattoo: Defense bonuses -40%", engine.statuses.get("AL_mana_nerfdefense"));
        // At 2500 away the target is out of reach, and the 0.5 armor mult returns within 0.1 s.
        target.location.set(2500f, 0f);
        engine.advanceSeconds(0.1f);
        assertEquals(0.5f, target.stats.getArmorDamageTakenMult().getModifiedValue(), 1e-6f);
    }

    @Test
    public void manarupyaSystemPullsNearEnemiesUnlessTheyRushAtIt() {
        engine.addPlugin(new AL_CombatPlugins());
        Ship mana = new Ship("AL_mana_Standard", HullSize.CRUISER, 1);
        mana.setSystem("al_fluxmaneuver");
        mana.addHullMod("al_manarupya");
        engine.addShip(mana);
        Ship rushing = ship("other_Standard", 0), passing = ship("other_Standard", 0);
        // One enemy heads straight at the caster at 300 and keeps exactly −300 y velocity; the
        // other moves sideways and must gain positive y, toward the caster.
        rushing.location.set(0f, 1120f);
        rushing.velocity.set(0f, -300f);
        passing.location.set(0f, -1120f);
        passing.velocity.set(300f, 0f);
        mana.useSystem();
        engine.advanceSeconds(0.5f);
        assertEquals(-300f, rushing.velocity.y, 1e-3f);
        assertTrue(passing.velocity.y + " toward the caster", passing.velocity.y > 0.1f);
    }
}
