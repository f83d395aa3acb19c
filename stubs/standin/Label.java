// Stand-in for the game engine's text label: holds its text.
package standin;

import com.fs.starfarer.api.ui.LabelAPI;

import java.awt.Color;

public class Label implements LabelAPI {
    public final String text;

    public Label(String text) {
        this.text = text;
    }

    /** The format with each %s replaced by the next highlight, as the engine shows it. */
    public static String fill(String format, String... highlights) {
        StringBuilder out = new StringBuilder();
        int from = 0, next = 0;
        for (int at; (at = format.indexOf("%s", from)) >= 0 && highlights != null && next < highlights.length; from = at + 2) {
            out.append(format, from, at).append(highlights[next++]);
        }
        return out.append(format.substring(from)).toString().replace("%%", "%");
    }

    /**
     * Highlights are dropped in this stub, whereas the game colors each given substring of the
     * label's text.
     */
    @Override public void setHighlight(String... substrings) {}
    @Override public void setHighlightColors(Color... colors) {}
    @Override public String getText() { return text; }
    @Override public void italicize() {}
}
