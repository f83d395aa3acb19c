// Stand-in for the game engine's tooltip: keeps the lines of text added to it, draws nothing.
package standin;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Tooltip implements TooltipMakerAPI {
    public final List<String> lines = new ArrayList<>();

    private LabelAPI add(String text) {
        lines.add(text);
        return new Label(text);
    }

    @Override public LabelAPI addPara(String format, float pad) { return add(Label.fill(format)); }
    @Override public LabelAPI addPara(String format, float pad, Color hl, String... highlights) { return add(Label.fill(format, highlights)); }
    @Override public LabelAPI addPara(String format, float pad, Color[] hl, String... highlights) { return add(Label.fill(format, highlights)); }
    @Override public LabelAPI addPara(String format, float pad, Color color, Color hl, String... highlights) { return add(Label.fill(format, highlights)); }
    @Override public LabelAPI addPara(String text, Color color, float pad) { return add(text); }
    @Override public LabelAPI addTitle(String text) { return add(text); }
    @Override public LabelAPI addSectionHeading(String text, Alignment align, float pad) { return add(text); }
    @Override public LabelAPI addSectionHeading(String text, Color textColor, Color bgColor, Alignment align, float pad) { return add(text); }
    @Override public void addSpacer(float height) {}
    @Override public void addImage(String spriteName, float width, float pad) {}
    @Override public void addImage(String spriteName, float width, float height, float pad) {}
    /**
     * Returns this same tooltip, so the text goes straight into lines, while the game gives a
     * separate section that addImageWithText then places beside the image.
     */
    @Override public TooltipMakerAPI beginImageWithText(String spriteName, float imageHeight) { return this; }
    @Override public void addImageWithText(float pad) {}
    @Override public ButtonAPI addAreaCheckbox(String text, Object data, Color base, Color bg, Color bright, float width, float height, float pad) {
        add(text);
        return new ButtonAPI() {
            @Override public void setChecked(boolean checked) {}
            @Override public void setEnabled(boolean enabled) {}
        };
    }
    @Override public void beginGrid(float itemWidth, int cols) {}
    @Override public Object addToGrid(int x, int y, String label, String value, Color valueColor) { return add(label + " " + value); }
    @Override public void addGrid(float pad) {}
    @Override public void beginTable(Color base, Color dark, Color bright, float itemHeight, Object... columns) {}
    /**
     * Rows and tables are discarded here, while the game draws them as a table.
     */
    @Override public void addRow(Object... data) {}
    @Override public void addTable(String emptyText, int andMore, float pad) {}
    /**
     * Ship lists, cargo and costs show nothing here, while the game draws their icons.
     */
    @Override public void addShipList(int cols, int rows, float iconSize, Color baseColor, List<FleetMemberAPI> ships, float pad) {}
    @Override public void showCargo(CargoAPI cargo, int max, boolean alwaysShowAll, float pad) {}
    @Override public void showCost(String title, boolean withAvailable, Color color, Color dark, float pad, String[] resources, int[] quantities) {}
    @Override public void setBulletedListMode(String bullet) {}
    @Override public void setParaFontDefault() {}
    @Override public void setParaFontOrbitron() {}
    @Override public void setParaFontVictor14() {}
    @Override public void setParaInsigniaLarge() {}
    @Override public void setParaOrbitronLarge() {}
    @Override public void setParaSmallInsignia() {}
    @Override public void setTitleOrbitronVeryLarge() {}
}
