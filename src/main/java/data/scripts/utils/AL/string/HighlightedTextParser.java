/*
 * Turns text containing markers of the form @[...] into a format string with %s placeholders, plus
 * index-aligned arrays of highlight strings and their colors. These are then fed to a tooltip or
 * text panel paragraph. A marker may begin with a parenthesised color spec, which
 * convertStringToColor resolves from comma-separated RGBA components, a hex code or a name.
 * Markers that are exactly "%s" can be filled in order from override strings. dropFormat merges
 * the highlights into plain text, after which the first addPara overloads emit an unhighlighted
 * paragraph.
 */
package data.scripts.utils.AL.string;

import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class HighlightedTextParser {

    /**
     * The reluctant group stops at the first ']', so several markers on one line stay separate,
     * but a marker's text cannot itself contain ']'.
     */
    private static final Pattern PARSE_PATTERN = Pattern.compile("@\\[(.*?)]");

    private String formatted;
    private String[] highlights;
    private Color[] highlightColors;

    public HighlightedTextParser(String text, String... highlightOverride) {
        Matcher m = PARSE_PATTERN.matcher(text);
        List<String> hl = new ArrayList<>();
        List<Color> hlc = new ArrayList<>();
        Color color;
        // Counts override strings already used; it advances only when a marker's value equals
        // "%s".
        int index = 0;

        while (m.find()) {
            String value = m.group(1);
            color = Misc.getHighlightColor();

            // check for highlight color
            if (value.startsWith("(")) {
                int colorEndIndex = value.indexOf(")");
                // The color prefix is taken only if at least one character sits inside the
                // parentheses and at least one follows them. For example, "(red)5%" gives red and
                // the value "5%", while "(red)" alone, or an unresolvable color, keeps the whole
                // text as the value with the default highlight color.
                if (colorEndIndex > 1 && colorEndIndex != value.length() - 1) {
                    Color c = convertStringToColor(value.substring(1, colorEndIndex));
                    if (c != null) {
                        color = c;
                        value = value.substring(colorEndIndex + 1);
                    }
                }
            }


            // With two "@[%s]" markers and overrides "A", "B", the highlights become A and B; "%s"
            // markers beyond the supplied overrides stay as the literal "%s".
            if (highlightOverride != null && index < highlightOverride.length && value.contentEquals("%s")) {
                value = highlightOverride[index++];
            }

            hl.add(value);
            hlc.add(color);
        }

        // Every marker becomes %s, so the nth placeholder lines up with the nth entry of
        // highlights and highlightColors.
        formatted = m.replaceAll("%s");
        highlights = hl.toArray(new String[0]);
        highlightColors = hlc.toArray(new Color[0]);
        m.reset();
    }

    public static HighlightedTextParser parse(String text, @Nullable String... highlightOverride) {
        return new HighlightedTextParser(text, highlightOverride);
    }

    public void dropFormat() {
        // Substitutes the highlights into their placeholders; nulling both arrays sends later
        // addPara calls down the plain-text branch.
        formatted = String.format(formatted, (Object[]) highlights);
        highlights = null;
        highlightColors = null;
    }

    public LabelAPI addPara(TooltipMakerAPI tooltip, float pad) {
        if (highlights != null) {
            // The color array gives each highlight its own color, as parsed from its marker.
            return highlightColors != null ?
                    tooltip.addPara(formatted, pad, highlightColors, highlights) :
                    tooltip.addPara(formatted, pad, Misc.getHighlightColor(), highlights);
        } else
            return tooltip.addPara(formatted, pad);
    }

    public LabelAPI addPara(TooltipMakerAPI tooltip, float pad, Color color, Color hl) {
        // Uses one highlight color for every highlight, so colors parsed from markers are ignored
        // here.
        return tooltip.addPara(formatted, pad, color, hl, highlights);
    }

    public static LabelAPI addPara(TooltipMakerAPI tooltip, float pad, String text, String... highlightOverride) {
        return new HighlightedTextParser(text, highlightOverride).addPara(tooltip, pad);
    }



    public LabelAPI addPara(TextPanelAPI text) {
        if (highlights != null) {
            // The text panel call takes a single color, so per-highlight colors are applied
            // afterwards on the returned label.
            LabelAPI l = text.addPara(formatted, Misc.getHighlightColor(), highlights);
            if (highlightColors != null) l.setHighlightColors(highlightColors);
            return l;
        } else
            return text.addPara(formatted);
    }

    public static LabelAPI addPara(TextPanelAPI text, String input, String... highlightOverride) {
        return new HighlightedTextParser(input, highlightOverride).addPara(text);
    }

    /**
     * Returns null for null input or anything it cannot resolve, which the constructor treats as
     * "no color prefix".
     */
    public static @Nullable Color convertStringToColor(@Nullable String value) {
        if (value == null)
            return null;

        // if parameter contains ","
        if (value.contains(",")) {
            StringTokenizer str = new StringTokenizer(value, ",");

            // R G B A
            int[] rgba = {255, 255, 255, 255};

            try {
                for (int i = 0; str.hasMoreTokens() && i < rgba.length; i++) {
                    rgba[i] = new Integer(str.nextToken().trim());
                }

                return new Color(rgba[0], rgba[1], rgba[2], rgba[3]);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        // if parameter is hexidecimal code
        try {
            // Accepts decoded forms such as "#FF8800" or "0xFF8800"; a failed decode falls through
            // to the name lookup.
            return Color.decode(value);
        } catch (NumberFormatException nfe) {}

        // try getting color by name
        switch (value.toLowerCase()) {
            case "positive": return Misc.getPositiveHighlightColor();
            case "negative": return Misc.getNegativeHighlightColor();
            case "highlight": return Misc.getHighlightColor();
            case "player": return Misc.getBasePlayerColor();
            case "darkplayer": return Misc.getDarkPlayerColor();
            case "brightplayer": return Misc.getBrightPlayerColor();
            case "gray": return Misc.getGrayColor();
            case "red": return Color.RED;
            case "yellow": return Color.YELLOW;
            case "black": return Color.BLACK;
            case "blue": return Color.BLUE;
            case "cyan": case "aqua": return Color.CYAN;
            case "darkgray": return Color.DARK_GRAY;
            case "lightgray": case "silver": return Color.LIGHT_GRAY;
            case "green": case "lime": return Color.GREEN;
            case "magenta": case "fuchsia": return Color.MAGENTA;
            case "orange": return Color.ORANGE;
            case "pink": return Color.PINK;
            case "white": return Color.WHITE;
            case "maroon": return new Color(128, 0, 0);
            case "purple": return new Color(128, 0, 128);
            case "navy": return new Color(0, 0, 128);
            case "teal": return new Color(0, 128, 128);
            case "olive": return new Color(128, 128, 0);

            default: return null;
        }
    }
}
