package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import data.scripts.TestSupport;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import standin.HullModSpec;
import standin.ShipStats;
import standin.Variant;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Hull mods entered as the host does: the hull_mods.csv row, the spec's effect, then the hook. */
public class HullModsTest {
    private final ShipStats stats = new ShipStats();

    @Before
    public void setUp() {
        TestSupport.host();
    }

    private static BaseHullMod effect(String id) {
        return ((HullModSpec) Global.getSettings().getHullModSpec(id)).getEffect();
    }

    private ShipAPI ship(String variantId, String... mods) {
        Variant variant = new Variant(variantId);
        for (String mod : mods) variant.hullMods.add(mod);
        return TestSupport.recorder(ShipAPI.class, new ArrayList<>(), "getVariant", variant,
                "getHullSpec", variant.getHullSpec(), "getMutableStats", stats);
    }

    private float apply(String id, String stat) {
        effect(id).applyEffectsBeforeShipCreation(HullSize.CRUISER, stats, id);
        return stats.stats.get(stat).getModifiedValue();
    }

    @Test
    public void everyRowMakesItsScriptOncePerId() throws Exception {
        JSONArray rows = Global.getSettings().getMergedSpreadsheetDataForMod("id", "data/hullmods/hull_mods.csv", "approlight");
        assertEquals(30, rows.length());
        for (int i = 0; i < rows.length(); i++) {
            String id = rows.getJSONObject(i).getString("id");
            assertEquals(rows.getJSONObject(i).getString("script"), effect(id).getClass().getName());
            assertEquals(effect(id), effect(id));
        }
    }

    @Test
    public void isomeriesCutEmpAndEnergyDamage() {
        assertEquals(0.75f, apply("BC_isomery", "EmpDamageTakenMult"), 1e-6f);
        assertEquals(0.9f, stats.getEnergyShieldDamageTakenMult().getModifiedValue(), 1e-6f);
        assertEquals("25%", effect("BC_isomery").getDescriptionParam(0, HullSize.CRUISER));
        assertEquals("10%", effect("BC_isomery").getDescriptionParam(1, HullSize.CRUISER));

        ShipStats il = new ShipStats();
        effect("IL_isomery").applyEffectsBeforeShipCreation(HullSize.CRUISER, il, "IL_isomery");
        assertEquals(2f, il.getCrewLossMult().getModifiedValue(), 1e-6f);
        assertEquals(0.9f, il.getEnergyDamageTakenMult().getModifiedValue(), 1e-6f);
        assertEquals("100%", effect("IL_isomery").getDescriptionParam(0, HullSize.CRUISER));
        assertEquals("50%", effect("IL_isomery").getDescriptionParam(1, HullSize.CRUISER));
        assertNull(effect("IL_isomery").getDescriptionParam(4, HullSize.CRUISER));
    }

    @Test
    public void higgsWorldDissipatesHardFlux() {
        assertEquals(0.15f, apply("al_higgsworld", "HardFluxDissipationFraction"), 1e-6f);
        assertEquals("mirror", effect("al_higgsworld").getDescriptionParam(3, HullSize.CRUISER));
        assertEquals("15%", effect("al_higgsworld").getDescriptionParam(6, HullSize.CRUISER));
    }

    @Test
    public void chainedModRaisesStatsAndChainFactors() {
        stats.getFluxCapacity().setBaseValue(1000f);
        assertEquals(1025f, apply("AL_chainedmod", "FluxCapacity"), 1e-3f);
        assertEquals(0.975f, stats.getArmorDamageTakenMult().getModifiedValue(), 1e-6f);
        ShipAPI ship = ship("AL_test_hull", "AL_chainedmod");
        assertEquals(1.2f, AL_BaseHullMod.getChainFactor(ship, true), 1e-6f);
        assertEquals(0.8f, AL_BaseHullMod.getChainFactor(ship, false), 1e-6f);
        assertEquals(1f, AL_BaseHullMod.getChainFactor(ship("AL_test_hull"), true), 1e-6f);
    }

    @Test
    public void setModsNeedAnAlHullAndNoOtherMemberOfTheirSet() {
        effect("AL_filteredphasecoating");
        assertEquals("Only for approlight ships", effect("AL_chainedmod").getUnapplicableReason(ship("other_hull")));
        assertEquals("Only one outside-set mod",
                effect("AL_chainedmod").getUnapplicableReason(ship("AL_test_hull", "AL_filteredphasecoating")));
        assertNull(effect("AL_chainedmod").getUnapplicableReason(ship("AL_test_hull", "AL_chainedmod")));
    }

    @Test
    public void plugForBossBuffsBossShips() {
        assertEquals(0.9f, apply("AL_plugforboss", "ShieldAbsorptionMult"), 1e-6f);
        assertEquals(1.1f, stats.getEnergyWeaponDamageMult().getModifiedValue(), 1e-6f);
        assertEquals(1100f, stats.getHullBonus().computeEffective(1000f), 1e-3f);
        stats.getSuppliesPerMonth().setBaseValue(100f);
        assertEquals(70f, stats.getSuppliesPerMonth().getModifiedValue(), 1e-3f);
    }

    @Test
    public void penetrationArmsShowsTheCorrosionCut() {
        assertEquals("20%", effect("AL_penetrationarms").getDescriptionParam(0, HullSize.CRUISER));
    }
}
