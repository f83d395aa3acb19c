// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.awt.Color;
import java.util.List;

public interface TooltipMakerAPI {
    LabelAPI addPara(String format, float pad);

    LabelAPI addPara(String format, float pad, Color hl, String... highlights);

    LabelAPI addPara(String format, float pad, Color[] hl, String... highlights);

    LabelAPI addPara(String format, float pad, Color color, Color hl, String... highlights);

    LabelAPI addPara(String text, Color color, float pad);

    LabelAPI addTitle(String text);

    LabelAPI addSectionHeading(String text, Alignment align, float pad);

    LabelAPI addSectionHeading(String text, Color textColor, Color bgColor, Alignment align, float pad);

    void addSpacer(float height);

    void addImage(String spriteName, float width, float pad);

    void addImage(String spriteName, float width, float height, float pad);

    TooltipMakerAPI beginImageWithText(String spriteName, float imageHeight);

    void addImageWithText(float pad);

    ButtonAPI addAreaCheckbox(String text, Object data, Color base, Color bg, Color bright, float width, float height, float pad);

    void beginGrid(float itemWidth, int cols);

    Object addToGrid(int x, int y, String label, String value, Color valueColor);

    void addGrid(float pad);

    void beginTable(Color base, Color dark, Color bright, float itemHeight, Object... columns);

    void addRow(Object... data);

    void addTable(String emptyText, int andMore, float pad);

    void addShipList(int cols, int rows, float iconSize, Color baseColor, List<FleetMemberAPI> ships, float pad);

    void showCargo(CargoAPI cargo, int max, boolean alwaysShowAll, float pad);

    void showCost(String title, boolean withAvailable, Color color, Color dark, float pad, String[] resources, int[] quantities);

    void setBulletedListMode(String bullet);

    void setParaFontDefault();

    void setParaFontOrbitron();

    void setParaFontVictor14();

    void setParaInsigniaLarge();

    void setParaOrbitronLarge();

    void setParaSmallInsignia();

    void setTitleOrbitronVeryLarge();
}
