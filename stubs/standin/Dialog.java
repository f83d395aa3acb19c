// Stand-in for the game engine's interaction dialog: a target, a plugin, text and option panels and the memory map.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoPickerListener;
import com.fs.starfarer.api.campaign.FleetMemberPickerListener;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.VisualPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dialog implements InteractionDialogAPI {
    public final SectorEntityToken target;
    public final InteractionDialogPlugin plugin;
    public final TextPanel text = new TextPanel();
    public final OptionPanel options = new OptionPanel();
    public final VisualPanel visual = new VisualPanel();
    /** "local" is the target's memory, "global" the sector's; rule runners may add more. */
    public final Map<String, MemoryAPI> memoryMap = new HashMap<>();
    public boolean dismissed;
    public Object escapeOption;
    /** The picker last shown, for a test to answer. */
    public CargoAPI pickerCargo;
    public CargoPickerListener cargoPicker;
    public List<FleetMemberAPI> memberPool;
    public FleetMemberPickerListener memberPicker;

    public Dialog(SectorEntityToken target, InteractionDialogPlugin plugin) {
        this.target = target;
        this.plugin = plugin;
        if (target != null) memoryMap.put("local", target.getMemoryWithoutUpdate());
        if (Global.getSector() != null) memoryMap.put("global", Global.getSector().getMemoryWithoutUpdate());
    }

    /** The host's interaction: the first campaign plugin that picks a dialog for the target opens it; null if none does. */
    public static Dialog interact(SectorEntityToken target) {
        for (CampaignPlugin campaignPlugin : ((Sector) Global.getSector()).plugins) {
            PluginPick<InteractionDialogPlugin> pick = campaignPlugin.pickInteractionDialogPlugin(target);
            if (pick != null) return new Dialog(target, pick.plugin).open();
        }
        return null;
    }

    /** Opens the dialog as the host does: the sector pauses and the campaign UI shows the dialog, then the plugin's init. */
    public Dialog open() {
        showing(true);
        if (plugin != null) plugin.init(this);
        return this;
    }

    private static void showing(boolean showing) {
        Sector sector = (Sector) Global.getSector();
        sector.paused = showing;
        if (sector.campaignUI instanceof CampaignUI ui) ui.showingDialog = showing;
    }

    /** Selects an option as the player's click does: the plugin's optionSelected with the option's text and data. */
    public void choose(Object optionData) {
        if (!options.options.containsKey(optionData)) throw new IllegalStateException("no option " + optionData + " in " + options.options.keySet());
        if (options.disabled.contains(optionData)) throw new IllegalStateException("option " + optionData + " is disabled");
        plugin.optionSelected(options.options.get(optionData), optionData);
    }

    /** Selects the option showing this text. */
    public void chooseByText(String text) {
        for (Map.Entry<Object, String> option : options.options.entrySet()) {
            if (option.getValue().equals(text)) {
                choose(option.getKey());
                return;
            }
        }
        throw new IllegalStateException("no option " + text + " in " + options.options.values());
    }

    /** Closing the dialog unpauses the sector. */
    @Override
    public void dismiss() {
        dismissed = true;
        showing(false);
    }

    @Override public SectorEntityToken getInteractionTarget() { return target; }
    @Override public OptionPanelAPI getOptionPanel() { return options; }
    @Override public TextPanelAPI getTextPanel() { return text; }
    @Override public VisualPanelAPI getVisualPanel() { return visual; }
    /**
     * Only the option id is stored; the text is ignored, and pressing escape does nothing here. In
     * the game, pressing escape selects this option.
     */
    @Override public void setOptionOnEscape(String text, Object optionId) { escapeOption = optionId; }

    @Override
    public void showCargoPickerDialog(String title, String okText, String cancelText, boolean small, float textPanelWidth, CargoAPI cargo, CargoPickerListener listener) {
        // The game shows a cargo picker and calls the listener when the player picks or cancels.
        // This stub shows nothing and ignores the title, button texts and sizes, so the listener
        // runs only when a test calls it.
        pickerCargo = cargo;
        cargoPicker = listener;
    }

    @Override
    public void showFleetMemberPickerDialog(String title, String okText, String cancelText, int rows, int cols, float iconSize, boolean canPickNotReady, boolean canPickMultiple, List<FleetMemberAPI> pool, FleetMemberPickerListener listener) {
        // The game shows a fleet member picker; this stub only records the pool and listener,
        // ignoring the layout and the canPickNotReady and canPickMultiple flags.
        memberPool = pool;
        memberPicker = listener;
    }
}
