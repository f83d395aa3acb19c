// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

public interface InteractionDialogAPI {
    void dismiss();

    SectorEntityToken getInteractionTarget();

    OptionPanelAPI getOptionPanel();

    TextPanelAPI getTextPanel();

    VisualPanelAPI getVisualPanel();

    void setOptionOnEscape(String text, Object optionId);

    void showCargoPickerDialog(String title, String okText, String cancelText, boolean small, float textPanelWidth, CargoAPI cargo, CargoPickerListener listener);

    void showFleetMemberPickerDialog(String title, String okText, String cancelText, int rows, int cols, float iconSize, boolean canPickNotReady, boolean canPickMultiple, List<FleetMemberAPI> pool, FleetMemberPickerListener listener);
}
