/*
 * Exercises the string helpers. The highlight parser turns @[...] markers into %s placeholders on
 * a recording TextPanelAPI and then colours them. Colours parse from comma lists and hex codes.
 * DescriptionParams formats plain, percentage and per-hull-size values. An i18n section returns
 * [NULL] for unknown keys, and it reads its strings only after the Host's settings are loaded.
 */
package data.scripts.utils.AL.string;

import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.util.Misc;
import data.scripts.TestSupport;
import org.junit.Test;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class StringTest {

    @Test
    public void highlightMarkersBecomePlaceholdersWithTheirColors() {
        List<Object[]> calls = new ArrayList<>();
        TextPanelAPI panel = TestSupport.recorder(TextPanelAPI.class, calls);
        // Trace: "(positive)" picks the positive highlight colour and is removed from the text.
        // The bare %s marker is filled from the trailing argument "5". "(nocolor)" is not treated
        // as a tag, so it stays in the text with the default highlight colour.
        HighlightedTextParser.addPara(panel, "Gain @[(positive)+10%] and @[%s], not @[(nocolor)x]", "5");
        // The recorder stores each call as {method name, argument array}. In addPara's arguments,
        // index 0 is the format string and index 2 the array of highlight strings.
        Object[] addPara = (Object[]) calls.get(0)[1];
        assertEquals("Gain %s and %s, not %s", addPara[0]);
        assertArrayEquals(new String[]{"+10%", "5", "(nocolor)x"}, (String[]) addPara[2]);
        // The per-marker colors are set on the label afterwards.
        Object[] colors = (Object[]) ((Object[]) calls.get(1)[1])[0];
        assertArrayEquals(new Color[]{Misc.getPositiveHighlightColor(), Misc.getHighlightColor(), Misc.getHighlightColor()}, colors);
    }

    @Test
    public void colorsParseFromListsAndCodes() {
        assertEquals(new Color(10, 20, 30, 255), HighlightedTextParser.convertStringToColor("10,20,30"));
        assertEquals(new Color(0x00ff00), HighlightedTextParser.convertStringToColor("#00ff00"));
    }

    @Test
    public void descriptionParamsFormatValuesAndHullSizes() {
        assertEquals("25%", DescriptionParams.build(0.25f).setMultiplier(100f).setPercentage().toString());
        // 0.125 prints as 0.13, so the default format shows two decimals and rounds the half up.
        assertEquals("0.13", DescriptionParams.build(0.125f).toString());
        Map<HullSize, Float> piecewise = new EnumMap<>(HullSize.class);
        piecewise.put(HullSize.CAPITAL_SHIP, 40f);
        piecewise.put(HullSize.FRIGATE, 10f);
        // Frigate comes before capital because EnumMap iterates in HullSize declaration order, not
        // insertion order. With no multiplier, setPercentage only appends the sign to 10 and 40.
        assertEquals("10%/40%", DescriptionParams.build(piecewise).setPercentage().toString());
    }

    @Test
    public void i18nFallsBackToNullMarkerOnMissingKeys() {
        // Called only for its side effect of loading the settings from which the section reads its
        // strings.
        TestSupport.host();
        I18nUtils.I18nSection shorts = new I18nUtils.I18nSection("AL_short");
        assertEquals("Leave", shorts.get("leave"));
        assertEquals("[NULL]", shorts.get("missing"));
        assertEquals("[NULL]", shorts.format("missing", 1));
    }
}
