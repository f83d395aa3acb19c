/*
 * Checks the rules the hull mods share on every ship: which variants may take a mod, how
 * energy-system and inside-set mods limit each other, how blocked mods are removed, how a chained
 * ship's description values are scaled, and which lines the tooltips add. Each test builds ships
 * with the ship helper and calls the mod objects that TestSupport.hullMod returns, then asserts on
 * their answers directly. setUp calls TestSupport.host before each test.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.Global;
import data.scripts.TestSupport;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import standin.HullModSpec;
import standin.Settings;
import standin.Ship;
import standin.Tooltip;

import java.util.Arrays;

import static data.scripts.TestSupport.hullMod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules AL_BaseHullMod and MyBaseHullMod give every hull mod: sets from tags, blocked mods, chain-scaled texts, tooltips. */
public class HullModRulesTest {
    @Before
    public void setUp() {
        TestSupport.host();
    }

    /**
     * Puts each mod id straight into the variant's hullMods list, without addHullMod, so a test
     * can place mods the applicability rules would refuse, conflicting ones included; every ship
     * built here is a cruiser.
     */
    private static Ship ship(String variantId, String... mods) {
        Ship ship = new Ship(variantId, HullSize.CRUISER, 0);
        for (String mod : mods) ship.variant.hullMods.add(mod);
        return ship;
    }

    @Test
    public void energySystemModsExcludeEachOtherAndInsideSetModsPairAtMost() {
        // The other_ variant is refused, while the AL_x_ variants below pass this check.
        assertEquals("Only for approlight ships", hullMod("AL_chainedmod").getUnapplicableReason(ship("other_Standard")));
        assertEquals("Only one energy-system mod", hullMod("AL_DeuStove").getUnapplicableReason(ship("AL_x_Standard", "al_dimensiongenerator")));
        // A mod already on the ship does not count against itself, so AL_DeuStove stays valid
        // beside the chained mod.
        assertNull(hullMod("AL_DeuStove").getUnapplicableReason(ship("AL_x_Standard", "AL_DeuStove", "AL_chainedmod")));
        // One inside-set mod already fitted leaves room for a second; with two fitted, a third one
        // fails.
        assertTrue(hullMod("al_antideuengine").isApplicableToShip(ship("AL_x_Standard", "al_multidimensionshield")));
        assertEquals("At most two inside-set mods",
                hullMod("al_antideuengine").getUnapplicableReason(ship("AL_x_Standard", "al_multidimensionshield", "AL_shadowblueprint")));
        // With four mods fitted and AL_DeuStove passed as the second argument, the count comes to
        // 2.
        assertEquals(2f, AL_BaseHullMod.getALHullModsCount(ship("AL_x_Standard", "AL_chainedmod", "al_antideuengine", "AL_DeuStove",
                "al_foodfactory").variant, "AL_DeuStove"), 0f);
    }

    @Test
    public void blockedModsAreStrippedOnlyFromShipsInTheRefitScreen() {
        Ship refit = ship("AL_x_Standard", "targetingunit", "al_glittertargetingcore");
        refit.variant.permaMods.add("targetingunit");
        // An original owner of -1 marks the refit-screen case; the battle ship below keeps the
        // default owner and so keeps its blocked mod.
        refit.originalOwner = -1;
        hullMod("al_glittertargetingcore").applyEffectsAfterShipCreation(refit, "al_glittertargetingcore");
        assertFalse(refit.variant.hasHullMod("targetingunit"));
        // Removal covers permaMods as well as the fitted list.
        assertFalse(refit.variant.permaMods.contains("targetingunit"));
        Ship battle = ship("AL_x_Standard", "targetingunit", "al_glittertargetingcore");
        hullMod("al_glittertargetingcore").applyEffectsAfterShipCreation(battle, "al_glittertargetingcore");
        assertTrue(battle.variant.hasHullMod("targetingunit"));
        // On the battle ship the block shows only as an unapplicable reason.
        assertTrue(hullMod("al_glittertargetingcore").getUnapplicableReason(battle).startsWith("Not compatible with"));
    }

    @Test
    public void chainedShipsShowScaledValuesWithTheOriginalBeside() {
        Ship chained = ship("AL_x_Standard", "AL_chainedmod");
        chained.addHullMod("AL_chainedmod");
        // The chain factor takes 45 to 36 (x0.8) and 150% to 180% (x1.2), and the unscaled value
        // follows in brackets.
        assertEquals("36(was 45)", hullMod("AL_DeuStove").getDescriptionParam(7, HullSize.CRUISER, chained));
        assertEquals("180%(was 150%)", hullMod("AL_DeuStove").getDescriptionParam(5, HullSize.CRUISER, chained));
        // Without the chained mod, or with no ship at all, the plain value comes back with no
        // bracket.
        assertEquals("45", hullMod("AL_DeuStove").getDescriptionParam(7, HullSize.CRUISER, ship("AL_x_Standard")));
        assertEquals("45", hullMod("AL_DeuStove").getDescriptionParam(7, HullSize.CRUISER, null));
        assertEquals("16(was 20)", hullMod("al_multidimensionshield").getDescriptionParam(4, HullSize.CRUISER, chained));
        assertEquals("12%(was 10%)", hullMod("AL_shadowblueprint").getDescriptionParam(0, HullSize.CRUISER, chained));
        // Each entry of a slash-separated list is scaled on its own: 20%/30%/40%/50% at x1.2 gives
        // 24%/36%/48%/60%.
        assertEquals("24%/36%/48%/60%(was 20%/30%/40%/50%)",
                hullMod("al_airrightequipment").getDescriptionParam(5, HullSize.CRUISER, chained));
    }

    @Test
    public void tooltipsNameTheShipLimitTheSetAndTheChain() {
        Tooltip tooltip = new Tooltip();
        Ship chained = ship("AL_x_Standard", "AL_chainedmod", "al_multidimensionshield");
        // The leading asterisk line states the ship restriction; the chain lines appear only
        // because the ship carries AL_chainedmod.
        hullMod("al_multidimensionshield").addPostDescriptionSection(tooltip, HullSize.CRUISER, chained, 400f, false);
        assertEquals(Arrays.asList("*Only for approlight ships", "Inside set", "At most two inside-set mods on one ship",
                "Chained", "Values below are scaled by the chain factor"), tooltip.lines);

        Tooltip chainTip = new Tooltip();
        hullMod("AL_chainedmod").addPostDescriptionSection(chainTip, HullSize.CRUISER, chained, 400f, false);
        // The chained mod itself is an outside-set mod and gets no chain lines.
        assertEquals(Arrays.asList("*Only for approlight ships", "Outside set", "Only one outside-set mod on one ship"), chainTip.lines);

        Tooltip other = new Tooltip();
        // On a non-approlight ship the restriction line becomes the "Not compatible with " text,
        // and no chain section is added.
        hullMod("al_antideuengine").addPostDescriptionSection(other, HullSize.CRUISER, ship("other_Standard"), 400f, false);
        assertEquals(Arrays.asList("*Not compatible with ", "Inside set", "At most two inside-set mods on one ship"), other.lines);
    }

    /** Each hull_mods.csv row's description takes every param its class gives, one %s each, and its sprite is an image. */
    @Test
    public void eachRowDescribesItsParamsAndHasAnIcon() throws Exception {
        Settings settings = (Settings) Global.getSettings();
        JSONArray rows = settings.getMergedSpreadsheetDataForMod("id", "data/hullmods/hull_mods.csv", "ApproLight");
        Ship chained = ship("AL_x_Standard", "AL_chainedmod");
        for (int i = 0; i < rows.length(); i++) {
            HullModSpec spec = (HullModSpec) settings.getHullModSpec(rows.getJSONObject(i).getString("id"));
            String text = spec.getDescription(HullSize.CRUISER, chained);
            // A param that was not filled would show up as an empty text or as "null".
            assertFalse(spec.id + ": " + text, text.isEmpty() || text.contains("null"));
            // Splitting on %s with limit -1 keeps trailing empty parts, so the part count minus
            // one is the number of placeholders; for example, "a %s b %s" gives three parts and
            // two placeholders, and param 2, one past the last, must be null.
            assertNull(spec.id, spec.getEffect().getDescriptionParam(spec.desc.split("%s", -1).length - 1, HullSize.CRUISER, chained));
            assertTrue(spec.id, settings.hasImage(spec.getSpriteName()));
        }
        // Both placeholders of the granary cargo module take 1000, and a null ship still yields
        // the full text.
        assertEquals("Cargo capacity +1000, fuel capacity -1000.",
                ((HullModSpec) settings.getHullModSpec("al_granarycargomodule")).getDescription(HullSize.CRUISER, null));
    }
}
