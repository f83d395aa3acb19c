// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;

public class SetStoryOption {
    /** Marks an option as costing story points; the stand-in dialog shows no such marks. */
    public static void set(InteractionDialogAPI dialog, int numPoints, Object optionId, String soundId, String bonusXPId, String logText) {
    }
}
