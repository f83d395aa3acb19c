// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;

/** Only its nested value types are used. */
public class CoreReputationPlugin {
    /**
     * This stub's enum holds only CUSTOM, while the game's lists many other reputation actions
     * besides it.
     */
    public enum RepActions {
        CUSTOM
    }

    public static class CustomRepImpact {
        public float delta;
        public RepLevel limit;
        public RepLevel requireAtBest;
        public RepLevel requireAtWorst;
    }

    public static class RepActionEnvelope {
        public RepActions action;
        public Object param;
        public CommMessageAPI message;
        public TextPanelAPI textPanel;
        public boolean addMessageOnlyIfImportant;

        public RepActionEnvelope(RepActions action, Object param, CommMessageAPI message, TextPanelAPI textPanel, boolean addMessageOnlyIfImportant) {
            this.action = action;
            this.param = param;
            this.message = message;
            this.textPanel = textPanel;
            this.addMessageOnlyIfImportant = addMessageOnlyIfImportant;
        }

        public RepActionEnvelope(RepActions action, Object param, CommMessageAPI message, boolean addMessageOnlyIfImportant) {
            this(action, param, message, null, addMessageOnlyIfImportant);
        }
    }
}
