// Stand-in for the game engine's battle: two sides of fleets; autoresolved through the campaign plugins' pick.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.impl.campaign.BattleAutoresolverPluginImpl;
import com.fs.starfarer.api.impl.campaign.FleetEncounterContext;
import com.fs.starfarer.api.impl.campaign.FleetInteractionDialogPluginImpl.FIDConfig;
import com.fs.starfarer.api.impl.campaign.FleetInteractionDialogPluginImpl.FIDConfigGen;
import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.SalvageEntity;
import com.fs.starfarer.api.util.Misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Battle implements BattleAPI {
    public final List<CampaignFleetAPI> one, two;

    public Battle(List<CampaignFleetAPI> one, List<CampaignFleetAPI> two) {
        this.one = one;
        this.two = two;
    }

    /**
     * The host's autoresolve: the first campaign plugin that picks an autoresolver resolves the battle (else the base
     * one); a battle the player's side won is looted; then the fleets' listeners, the listener manager's fleet listeners (of each fleet) and the sector's listeners hear of it;
     * last, the fleets other than the player's that the battle left empty are despawned, with the battle as the param.
     */
    public BattleAutoresolverPlugin autoresolve() {
        BattleAutoresolverPlugin resolver = new BattleAutoresolverPluginImpl(this);
        for (CampaignPlugin plugin : ((Sector) Global.getSector()).plugins) {
            PluginPick<BattleAutoresolverPlugin> pick = plugin.pickBattleAutoresolverPlugin(this);
            if (pick != null) {
                resolver = pick.plugin;
                break;
            }
        }
        resolver.resolve();
        CampaignFleetAPI winner = resolver.getContext().getWinner();
        if (winner != null && isOnPlayerSide(winner)) loot((FleetEncounterContext) resolver.getContext());
        for (CampaignFleetAPI fleet : getBothSides()) {
            for (FleetEventListener listener : ((Fleet) fleet).fleetListeners()) listener.reportBattleOccurred(fleet, winner, this);
        }
        Events.tell(listener -> listener.reportBattleFinished(winner, this));
        for (CampaignFleetAPI fleet : getBothSides()) {
            if (fleet.isEmpty() && !fleet.isPlayerFleet()) ((Fleet) fleet).despawn(CampaignEventListener.FleetDespawnReason.DESTROYED_BY_BATTLE, this);
        }
        return resolver;
    }

    /**
     * The player's salvage: each beaten fleet's drops are rolled, and its interaction config (memory "$fidConifgGen")
     * has its delegate add to them; the listeners hear of the loot, then it goes to the player's cargo.
     */
    private void loot(FleetEncounterContext context) {
        CargoAPI salvage = Global.getFactory().createCargo(true);
        for (CampaignFleetAPI fleet : getNonPlayerSide()) {
            salvage.addAll(SalvageEntity.generateSalvage(new Random(Misc.getSalvageSeed(fleet)), 1f, 1f, 1f, 1f, ((Fleet) fleet).dropValue, ((Fleet) fleet).dropRandom));
            if (!(fleet.getMemoryWithoutUpdate().get("$fidConifgGen") instanceof FIDConfigGen gen)) continue;
            FIDConfig config = gen.createConfig();
            if (config.delegate != null) config.delegate.postPlayerSalvageGeneration(new Dialog(fleet, null), context, salvage);
        }
        Events.tell(listener -> listener.reportEncounterLootGenerated(context, salvage));
        Global.getSector().getPlayerFleet().getCargo().addAll(salvage);
    }

    @Override
    public List<CampaignFleetAPI> getBothSides() {
        List<CampaignFleetAPI> all = new ArrayList<>(one);
        all.addAll(two);
        return all;
    }

    /** The side's first fleet stands for the whole side. */
    @Override
    public CampaignFleetAPI getCombinedFor(CampaignFleetAPI fleet) {
        // Only the side's first fleet comes back, unlike the game, whose combined fleet holds the
        // ships of every fleet on that side.
        List<CampaignFleetAPI> side = getSideFor(fleet);
        return side == null || side.isEmpty() ? null : side.get(0);
    }

    /** The side without the player's fleet, or null when the player is not in the battle. */
    @Override
    public List<CampaignFleetAPI> getNonPlayerSide() {
        if (!isPlayerInvolved()) return null;
        return isOnPlayerSide(one.isEmpty() ? null : one.get(0)) ? two : one;
    }

    @Override
    public List<CampaignFleetAPI> getSideFor(CampaignFleetAPI fleet) {
        return one.contains(fleet) ? one : two.contains(fleet) ? two : null;
    }

    @Override public boolean isInvolved(CampaignFleetAPI fleet) { return getSideFor(fleet) != null; }
    @Override public boolean isOnPlayerSide(CampaignFleetAPI fleet) { return getSideFor(fleet) != null && getSideFor(fleet).contains(Global.getSector().getPlayerFleet()); }
    @Override public boolean isPlayerInvolved() { return isInvolved(Global.getSector().getPlayerFleet()); }
    @Override public boolean onPlayerSide(CampaignFleetAPI fleet) { return isOnPlayerSide(fleet); }
}
