// Stand-in for the game engine's dialog text panel: keeps the paragraphs added to it.
package standin;

import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TextPanel implements TextPanelAPI {
    public final List<String> paras = new ArrayList<>();
    private Tooltip tooltip;

    private LabelAPI add(String text) {
        paras.add(text);
        return new Label(text);
    }

    /** All paragraphs, one a line. */
    public String all() {
        return String.join("\n", paras);
    }

    @Override public LabelAPI addPara(String text) { return add(text); }
    @Override public LabelAPI addPara(String format, Color hl, String... highlights) { return add(Label.fill(format, highlights)); }
    @Override public LabelAPI addParagraph(String text) { return add(text); }
    @Override public LabelAPI addParagraph(String text, Color color) { return add(text); }

    @Override
    public LabelAPI appendToLastParagraph(String text) {
        if (paras.isEmpty()) return add(text);
        paras.set(paras.size() - 1, paras.get(paras.size() - 1) + text);
        return new Label(paras.get(paras.size() - 1));
    }

    @Override
    public TooltipMakerAPI beginTooltip() {
        return tooltip = new Tooltip();
    }

    @Override
    public void addTooltip() {
        if (tooltip != null) paras.addAll(tooltip.lines);
        tooltip = null;
    }

    @Override public void clear() { paras.clear(); }
    /**
     * Both highlight methods do nothing, while the game colors the given text in the last
     * paragraph.
     */
    @Override public void highlightFirstInLastPara(String text, Color color) {}
    @Override public void highlightInLastPara(Color color, String... highlights) {}
    @Override public void setFontInsignia() {}
    @Override public void setFontSmallInsignia() {}
}
