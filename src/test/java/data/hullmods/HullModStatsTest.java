/*
 * Checks each hull mod's own numbers and hooks: the stat changes made before ship creation, the
 * applicability answers, the description params, the tooltip sections, and the campaign scripts
 * that buff, strip or feed fleets as days pass. Stat tests call applyEffectsBeforeShipCreation on
 * the shared stats field, then read the modified values against base values the test sets, and a
 * worked number shows the size of each change. For the applicability and after-creation hooks,
 * ships are recorders that answer a fixed set of calls. The campaign tests start a new game
 * through TestSupport and advance its days so the mods' scripts run.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import data.scripts.TestSupport;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Ship;
import standin.ShipStats;
import standin.Tooltip;
import standin.Variant;

import java.util.ArrayList;
import java.util.Arrays;

import static data.scripts.TestSupport.hullMod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hull mods' stat, applicability, description and campaign hooks, entered from their hull_mods.csv rows. */
public class HullModStatsTest {
    /**
     * JUnit builds a new instance for every test method, so each test starts from a fresh
     * ShipStats; within one test, every apply call adds to this same object.
     */
    private final ShipStats stats = new ShipStats();

    @Before
    public void setUp() {
        TestSupport.host();
    }

    /**
     * Returns the same stats object it changed, so a test can chain one read onto the call and
     * then keep reading stats for the mod's other effects.
     */
    private ShipStats apply(String id, HullSize size) {
        hullMod(id).applyEffectsBeforeShipCreation(size, stats, id);
        return stats;
    }

    /**
     * Always answers getVariant and getHullSpec from the given variant, then appends the caller's
     * answers, which come as a method name followed by the value to return, e.g.
     * "getNumFighterBays", 0. The call list handed to the recorder is created here and not kept,
     * so no test inspects it.
     */
    private static ShipAPI ship(Variant variant, Object... answers) {
        Object[] all = new Object[answers.length + 4];
        all[0] = "getVariant";
        all[1] = variant;
        all[2] = "getHullSpec";
        all[3] = variant.getHullSpec();
        System.arraycopy(answers, 0, all, 4, answers.length);
        return TestSupport.recorder(ShipAPI.class, new ArrayList<>(), all);
    }

    /**
     * Mods go straight into hullMods, so a variant can hold mods its rules would reject.
     */
    private static Variant variant(String id, String... mods) {
        Variant variant = new Variant(id);
        for (String mod : mods) variant.hullMods.add(mod);
        return variant;
    }

    /**
     * The member joins the given fleet before it is returned, so the campaign scripts find it on
     * their next run.
     */
    private static FleetMember member(Fleet fleet, String variantId, String... mods) {
        FleetMember member = new FleetMember(variant(variantId, mods));
        fleet.addFleetMember(member);
        return member;
    }

    @Test
    public void everyRowMakesItsScript() throws Exception {
        // The row count is fixed at 30, so adding or removing a row in hull_mods.csv means
        // changing this number too.
        JSONArray rows = Global.getSettings().getMergedSpreadsheetDataForMod("id", "data/hullmods/hull_mods.csv", "approlight");
        assertEquals(30, rows.length());
        for (int i = 0; i < rows.length(); i++) {
            String id = rows.getJSONObject(i).getString("id");
            // Each row's script column must name the exact class that hullMod builds for its id.
            assertEquals(rows.getJSONObject(i).getString("script"), hullMod(id).getClass().getName());
        }
    }

    @Test
    public void isomeriesCutEmpAndEnergyDamage() {
        // An EMP damage taken multiplier of 0.75 is the 25% cut in param 0, and 0.9 on energy
        // shield damage is the 10% in param 1.
        assertEquals(0.75f, apply("BC_isomery", HullSize.CRUISER).getEmpDamageTakenMult().getModifiedValue(), 1e-6f);
        assertEquals(0.9f, stats.getEnergyShieldDamageTakenMult().getModifiedValue(), 1e-6f);
        assertEquals("25%", hullMod("BC_isomery").getDescriptionParam(0, HullSize.CRUISER));
        assertEquals("10%", hullMod("BC_isomery").getDescriptionParam(1, HullSize.CRUISER));

        ShipStats il = new ShipStats();
        hullMod("IL_isomery").applyEffectsBeforeShipCreation(HullSize.CRUISER, il, "IL_isomery");
        // A crew loss multiplier of 2 is the 100% of param 0.
        assertEquals(2f, il.getCrewLossMult().getModifiedValue(), 1e-6f);
        assertEquals(0.9f, il.getEnergyDamageTakenMult().getModifiedValue(), 1e-6f);
        assertEquals("100%", hullMod("IL_isomery").getDescriptionParam(0, HullSize.CRUISER));
        assertEquals("50%", hullMod("IL_isomery").getDescriptionParam(1, HullSize.CRUISER));
        // Asking for a param past the ones the mod gives returns null.
        assertNull(hullMod("IL_isomery").getDescriptionParam(4, HullSize.CRUISER));
    }

    @Test
    public void higgsWorldDissipatesHardFlux() {
        // A fraction of 0.15 matches the 15% in param 6.
        assertEquals(0.15f, apply("al_higgsworld", HullSize.CRUISER).getHardFluxDissipationFraction().getModifiedValue(), 1e-6f);
        assertEquals("mirror", hullMod("al_higgsworld").getDescriptionParam(3, HullSize.CRUISER));
        assertEquals("15%", hullMod("al_higgsworld").getDescriptionParam(6, HullSize.CRUISER));
    }

    @Test
    public void chainedModRaisesFluxCapacityAndCutsArmorDamage() {
        stats.getFluxCapacity().setBaseValue(1000f);
        // From a base of 1000, a flux capacity of 1025 is +2.5%, and armor damage taken falls by
        // the same 2.5% to 0.975.
        assertEquals(1025f, apply("AL_chainedmod", HullSize.CRUISER).getFluxCapacity().getModifiedValue(), 1e-3f);
        assertEquals(0.975f, stats.getArmorDamageTakenMult().getModifiedValue(), 1e-6f);
    }

    @Test
    public void penetrationArmsShowsTheCorrosionCut() {
        assertEquals("20%", hullMod("AL_penetrationarms").getDescriptionParam(0, HullSize.CRUISER));
    }

    @Test
    public void granaryModulesTradeFuelAndCargoOnGranaryHullsOnly() {
        // computeEffective(0) reads only the flat part: +1000 cargo and -1000 fuel, with the fuel
        // module giving the reverse.
        assertEquals(1000f, apply("al_granarycargomodule", HullSize.CRUISER).getCargoMod().computeEffective(0f), 1e-3f);
        assertEquals(-1000f, stats.getFuelMod().computeEffective(0f), 1e-3f);
        ShipStats fuel = new ShipStats();
        hullMod("al_granaryfuelmodule").applyEffectsBeforeShipCreation(HullSize.CRUISER, fuel, "al_granaryfuelmodule");
        assertEquals(1000f, fuel.getFuelMod().computeEffective(0f), 1e-3f);
        assertEquals(-1000f, fuel.getCargoMod().computeEffective(0f), 1e-3f);
        // Applicability follows the hull: the granary variant passes and the brain variant fails.
        assertTrue(hullMod("al_granarycargomodule").isApplicableToShip(ship(variant("AL_granary_Standard"))));
        assertFalse(hullMod("al_granaryfuelmodule").isApplicableToShip(ship(variant("AL_brain_Standard"))));
        assertEquals("1000", hullMod("al_granaryfuelmodule").getDescriptionParam(1, HullSize.CRUISER));
    }

    @Test
    public void amRefiningFactoryDescribesFuelPerHullSize() {
        BaseHullMod mod = hullMod("AL_amrefiningfactory");
        assertEquals("1/2/4/8", mod.getDescriptionParam(0, HullSize.CRUISER));
        assertEquals("sustained_burn", mod.getDescriptionParam(1, HullSize.CRUISER));
        assertEquals("5%", mod.getDescriptionParam(2, HullSize.CRUISER));
        assertEquals("20%", mod.getDescriptionParam(3, HullSize.CRUISER));
    }

    @Test
    public void glitterTargetingCoreExtendsRangesBySize() {
        apply("al_glittertargetingcore", HullSize.CRUISER);
        // The cruiser's ballistic range goes from 1000 to 1250, the 25% that is third of the four
        // per-size values in param 0; energy range reaches 1500.
        assertEquals(1250f, stats.getBallisticWeaponRangeBonus().computeEffective(1000f), 1e-3f);
        assertEquals(1500f, stats.getEnergyWeaponRangeBonus().computeEffective(1000f), 1e-3f);
        assertEquals("5%/10%/25%/40%", hullMod("al_glittertargetingcore").getDescriptionParam(0, HullSize.CRUISER));
    }

    @Test
    public void antiDeuEngineAddsSpeedAndManeuverBySize() {
        apply("al_antideuengine", HullSize.FRIGATE);
        // The base values are set after apply, so the bonuses act as modifiers read against
        // whatever base is present: for a frigate, 100 becomes 125 speed and 120 turn
        // acceleration.
        stats.getMaxSpeed().setBaseValue(100f);
        stats.getTurnAcceleration().setBaseValue(100f);
        assertEquals(125f, stats.getMaxSpeed().getModifiedValue(), 1e-3f);
        assertEquals(120f, stats.getTurnAcceleration().getModifiedValue(), 1e-3f);
        // The frigate's 25 is the first per-size value and matches the +25 speed above.
        assertEquals("25/20/15/10", hullMod("al_antideuengine").getDescriptionParam(0, HullSize.FRIGATE));
        assertEquals("25", hullMod("al_antideuengine").getDescriptionParam(7, HullSize.FRIGATE));
    }

    @Test
    public void oathOfThunderCutsAmmoAndRateOfFire() {
        apply("al_oathofthunder", HullSize.CRUISER);
        // Missile ammo of 100 becomes 75, and the ballistic rate of fire multiplier drops to 0.75.
        assertEquals(75f, stats.getMissileAmmoBonus().computeEffective(100f), 1e-3f);
        assertEquals(0.75f, stats.getBallisticRoFMult().getModifiedValue(), 1e-6f);
        assertEquals("50%", hullMod("al_oathofthunder").getDescriptionParam(2, HullSize.CRUISER));
    }

    @Test
    public void phaseAnchorDegradingShortensLongRange() {
        apply("al_phaseanchordegrading", HullSize.CRUISER);
        // Past a range of 800, weapon range is multiplied by 0.25.
        assertEquals(800f, stats.getWeaponRangeThreshold().getModifiedValue(), 1e-3f);
        assertEquals(0.25f, stats.getWeaponRangeMultPastThreshold().getModifiedValue(), 1e-6f);
        assertEquals("Phase Anchor", hullMod("al_phaseanchordegrading").getDescriptionParam(1, HullSize.CRUISER));
    }

    @Test
    public void brainAiCutsShieldDamageByVentsAndCapacitors() {
        Variant variant = variant("AL_brain_attack_Standard");
        variant.numFluxVents = 30;
        variant.numFluxCapacitors = 10;
        // The stats' entity is the recorder ship, and that is how the mod reaches the variant's
        // vents and capacitors.
        stats.entity = ship(variant);
        apply("AL_brainAI", HullSize.CRUISER);
        assertEquals(0.78f, stats.getShieldDamageTakenMult().getModifiedValue(), 1e-5f);
        variant = variant("AL_brain_Standard");
        variant.numFluxVents = 10;
        ShipStats other = new ShipStats();
        other.entity = ship(variant);
        hullMod("AL_brainAI").applyEffectsBeforeShipCreation(HullSize.CRUISER, other, "AL_brainAI");
        // 10 vents and no capacitors give 0.95, which is 10 times the 0.5% of param 5; the attack
        // hull above, with 30 vents and 10 capacitors, reaches 0.78.
        assertEquals(0.95f, other.getShieldDamageTakenMult().getModifiedValue(), 1e-5f);
        assertEquals("0.5%", hullMod("AL_brainAI").getDescriptionParam(5, HullSize.CRUISER));
        assertEquals("AL_brain_attack/AL_klistamanas", hullMod("AL_brainAI").getDescriptionParam(7, HullSize.CRUISER));
    }

    @Test
    public void airRightEquipmentNeedsFighterBays() {
        Variant variant = variant("AL_carrier_Standard", "al_airrightequipment");
        // The recorder answers the fighter bay count: 0 bays gives the reason, and 2 bays gives
        // null.
        assertEquals("Needs fighter bays", hullMod("al_airrightequipment").getUnapplicableReason(ship(variant, "getNumFighterBays", 0)));
        assertNull(hullMod("al_airrightequipment").getUnapplicableReason(ship(variant, "getNumFighterBays", 2)));
    }

    @Test
    public void deuStoveAutoLeavesShipsWithoutTheStove() {
        BaseHullMod auto = hullMod("AL_deustove_auto");
        Variant alone = variant("AL_brain_Standard", "AL_deustove_auto");
        // Without AL_DeuStove, the auto mod removes itself from the variant in
        // applyEffectsAfterShipCreation; with it, the auto mod stays.
        auto.applyEffectsAfterShipCreation(ship(alone), "AL_deustove_auto");
        assertFalse(alone.hasHullMod("AL_deustove_auto"));
        Variant paired = variant("AL_brain_Standard", "AL_DeuStove", "AL_deustove_auto");
        auto.applyEffectsAfterShipCreation(ship(paired), "AL_deustove_auto");
        assertTrue(paired.hasHullMod("AL_deustove_auto"));
        assertFalse(auto.isApplicableToShip(ship(alone)));
        assertEquals("Reactor buffer", auto.getDescriptionParam(0, HullSize.CRUISER));
        assertEquals("50%", auto.getDescriptionParam(1, HullSize.CRUISER));
    }

    @Test
    public void spaceTimeRejectionCutsElectronicWarfareOfThePlayersShipsOnly() {
        ShipStats enemy = new ShipStats();
        // Each ship answers getMutableStats with its own stats and getOwner with its side; only
        // the owner-0 ship gets -100 on electronic_warfare_flat, while the owner-1 ship's stats
        // stay at 0.
        hullMod("al_spacetimerejection").applyEffectsAfterShipCreation(ship(variant("AL_x_Standard"), "getMutableStats", stats, "getOwner", 0), "al_spacetimerejection");
        hullMod("al_spacetimerejection").applyEffectsAfterShipCreation(ship(variant("AL_x_Standard"), "getMutableStats", enemy, "getOwner", 1), "al_spacetimerejection");
        assertEquals(-100f, stats.getDynamic().getMod("electronic_warfare_flat").computeEffective(0f), 1e-3f);
        assertEquals(0f, enemy.getDynamic().getMod("electronic_warfare_flat").computeEffective(0f), 1e-3f);
        assertEquals("100%", hullMod("al_spacetimerejection").getDescriptionParam(0, HullSize.CRUISER));
    }

    @Test
    public void foodFactoryMakesFoodForThePlayersFleetOnceADay() {
        Host host = TestSupport.newGame();
        Fleet fleet = (Fleet) host.sector.getPlayerFleet();
        member(fleet, "AL_granary_Standard", "al_foodfactory");
        // 0.9 days stay inside the first day, so no food is made; the next 0.2 days cross the day
        // boundary.
        host.advanceDays(0.9f);
        assertEquals(0f, fleet.cargo.getCommodityQuantity("food"), 1e-6f);
        host.advanceDays(0.2f);
        float food = fleet.cargo.getCommodityQuantity("food");
        // Only bounds are checked: from 2 × 0.7 = 1.4 up to 8 × 0.7 = 5.6.
        assertTrue(food + " food", food >= 2f * 0.7f && food <= 8f * 0.7f);
        assertEquals("2", hullMod("al_foodfactory").getDescriptionParam(0, HullSize.CRUISER));
    }

    @Test
    public void plugForBossLeavesPlayerShipsAndBuffsMissileDamage() {
        Host host = TestSupport.newGame();
        FleetMember own = member((Fleet) host.sector.getPlayerFleet(), "AL_boss_Standard", "AL_plugforboss");
        FleetMember boss = member(TestSupport.fleet("approlight", 0), "AL_boss_Standard", "AL_plugforboss");
        // After a tenth of a day the mod is gone from the player's member and still on the other
        // fleet's boss.
        host.advanceDays(0.1f);
        assertFalse(own.getVariant().hasHullMod("AL_plugforboss"));
        assertTrue(boss.getVariant().hasHullMod("AL_plugforboss"));
        apply("AL_plugforboss", HullSize.CAPITAL_SHIP);
        // On a capital ship, missile damage rises by 10% to 1.1.
        assertEquals(1.1f, stats.getMissileWeaponDamageMult().getModifiedValue(), 1e-6f);
    }

    @Test
    public void primeShipsBuffTheWholePlayerFleetPerPrimeHull() {
        stats.getSuppliesPerMonth().setBaseValue(100f);
        // From a base of 100 supplies per month the mod gives 150, a 50% rise on the prime ship
        // itself.
        assertEquals(150f, apply("AL_primeship", HullSize.CRUISER).getSuppliesPerMonth().getModifiedValue(), 1e-3f);
        Host host = TestSupport.newGame();
        Fleet fleet = (Fleet) host.sector.getPlayerFleet();
        member(fleet, "AL_primeA_Standard", "AL_primeship");
        member(fleet, "AL_primeA_Standard", "AL_primeship");
        member(fleet, "AL_primeB_Standard", "AL_primeship");
        FleetMember escort = member(fleet, "AL_escort_Standard");
        // The escort's max burn is set to 9 before the sync, so the checks below show the burn
        // change reaches only the prime member.
        escort.stats.getMaxBurnLevel().setBaseValue(9f);
        // Every member gets a flux dissipation base of 100, so the 5% fleet buff reads as 105.
        for (FleetMemberAPI member : fleet.members) member.getStats().getFluxDissipation().setBaseValue(100f);
        FleetMember stranger = member(TestSupport.fleet("approlight", 0), "AL_primeA_Standard", "AL_primeship");
        host.advanceDays(0.1f);
        for (FleetMember member : new FleetMember[]{escort, (FleetMember) fleet.members.get(0)}) {
            // The escort and a prime ship both get the same fleet buff: hull 1000 becomes 1050 and
            // dissipation 100 becomes 105.
            assertEquals(1050f, member.stats.getHullBonus().computeEffective(1000f), 1e-3f);
            assertEquals(105f, member.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
        }
        assertEquals(1f, ((FleetMember) fleet.members.get(0)).stats.getMaxBurnLevel().getModifiedValue(), 1e-6f);
        assertEquals(9f, escort.stats.getMaxBurnLevel().getModifiedValue(), 1e-6f);
        // A prime ship in a fleet other than the player's gives no buff even to itself.
        assertNull(stranger.getBuffManager().getBuff("AL_primeShipCampaignBuff"));

        // With the prime ships gone, the next sync takes the buff off the escort.
        for (FleetMemberAPI member : fleet.getMembersListCopy()) if (member != escort) fleet.removeFleetMember(member);
        host.advanceDays(0.1f);
        assertEquals(1000f, escort.stats.getHullBonus().computeEffective(1000f), 1e-3f);
        assertEquals(100f, escort.stats.getFluxDissipation().getModifiedValue(), 1e-3f);
    }

    @Test
    public void repairFactoryBuffsTheOtherShipsOfItsFleetInThePlayersLocation() {
        stats.getZeroFluxSpeedBoost().setBaseValue(50f);
        // A zero-flux speed boost of 50 drops to 5 on the factory ship itself.
        assertEquals(5f, apply("AL_repairFactory", HullSize.CRUISER).getZeroFluxSpeedBoost().getModifiedValue(), 1e-4f);
        // The factory hull itself is refused by isApplicableToShip.
        assertFalse(hullMod("AL_repairFactory").isApplicableToShip(ship(variant("AL_repairfactory_Standard"))));
        Host host = TestSupport.newGame();
        Fleet fleet = TestSupport.fleet("approlight", 0);
        FleetMember factory = member(fleet, "AL_repairfactory_Standard", "AL_repairFactory");
        FleetMember other = member(fleet, "AL_brain_Standard");
        other.stats.getBaseCRRecoveryRatePercentPerDay().setBaseValue(100f);
        // While the player fleet is in another location, no buff is given.
        host.advanceDays(0.1f);
        assertNull(other.getBuffManager().getBuff("AL_repairFactory"));

        // Moving the player fleet into the factory fleet's location is what lets the next step
        // apply the buff.
        fleet.getContainingLocation().addEntity(host.sector.getPlayerFleet());
        host.advanceDays(0.1f);
        assertNull(factory.getBuffManager().getBuff("AL_repairFactory"));
        // Only the other ship gains: CR recovery 100 becomes 200 and hull 100 becomes 103, while
        // the factory gets no buff of its own.
        assertEquals(200f, other.stats.getBaseCRRecoveryRatePercentPerDay().getModifiedValue(), 1e-3f);
        assertEquals(103f, other.stats.getHullBonus().computeEffective(100f), 1e-3f);
        // Mothballed, the factory stops renewing the buff, which runs out after its 0.1 days.
        factory.mothballed = true;
        // 0.2 days is longer than the 0.1-day buff, so the buff lapses with no renewal.
        host.advanceDays(0.2f);
        assertNull(other.getBuffManager().getBuff("AL_repairFactory"));
        assertEquals(100f, other.stats.getBaseCRRecoveryRatePercentPerDay().getModifiedValue(), 1e-3f);
    }

    @Test
    public void tooltipsAddEachModsOwnSections() {
        Ship ship = new Ship("AL_x_Standard", HullSize.CRUISER, 0);
        ship.addHullMod("AL_chainedmod");
        Tooltip deu = new Tooltip();
        hullMod("AL_DeuStove").addPostDescriptionSection(deu, HullSize.CRUISER, ship, 400f, false);
        // A chained ship with AL_DeuStove shows the unlocked synergy lines and never the locked
        // one.
        assertTrue(deu.lines.toString(), deu.lines.containsAll(Arrays.asList("Energy system set", "Chained", "Synergies unlocked",
                "Chained Mod", "Reactor buffer: shield upkeep x0 while active")));
        assertFalse(deu.lines.contains("Synergies locked"));

        Tooltip mana = new Tooltip();
        hullMod("al_manarupya").addPostDescriptionSection(mana, HullSize.CRUISER, ship, 400f, false);
        assertEquals("Enemies near the ship lose part of their bonuses.", mana.lines.get(0));
        // Each reduction applied to enemies near the ship is listed at 80%.
        assertTrue(mana.lines.containsAll(Arrays.asList("Defense bonuses - 80%", "Flux bonuses - 80%")));

        Tooltip il = new Tooltip();
        hullMod("IL_isomery").addPostDescriptionSection(il, HullSize.CRUISER, ship, 400f, false);
        assertEquals(Arrays.asList("Drawbacks", "Ships not owned by the player take up to 25% less damage"), il.lines);

        Tooltip vow = new Tooltip();
        // Only this tooltip is built with the final flag set to true.
        hullMod("AL_contractvower").addPostDescriptionSection(vow, HullSize.CRUISER, ship, 400f, true);
        assertEquals(Arrays.asList("The vow holds.", "Does not interact with other approlight mods"), vow.lines);
    }
}
