// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.combat.BattleCreationContext;

/** Only its nested config types are used. */
public class FleetInteractionDialogPluginImpl {
    public interface FIDConfigGen {
        FIDConfig createConfig();
    }

    /**
     * This stub declares two callbacks, while the game's delegate declares more, such as
     * notifyLeave.
     */
    public interface FIDDelegate {
        void postPlayerSalvageGeneration(InteractionDialogAPI dialog, FleetEncounterContext context, CargoAPI salvage);

        void battleContextCreated(InteractionDialogAPI dialog, BattleCreationContext bcc);
    }

    public static class BaseFIDDelegate implements FIDDelegate {
        @Override
        public void postPlayerSalvageGeneration(InteractionDialogAPI dialog, FleetEncounterContext context, CargoAPI salvage) {
        }

        @Override
        public void battleContextCreated(InteractionDialogAPI dialog, BattleCreationContext bcc) {
        }
    }

    public static class FIDConfig {
        public boolean showTransponderStatus = true;
        public FIDDelegate delegate;
    }
}
