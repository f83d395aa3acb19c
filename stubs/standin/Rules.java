// Stand-in for the game engine's rules: fires the rows of data/campaign/rules.csv in a dialog.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.impl.campaign.rulecmd.BaseCommandPlugin;
import com.fs.starfarer.api.util.Misc;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A row: id, trigger, conditions (a line each: a command, "$var" or "$var == value", "!" negates),
 * script (a line each: a command or "$var = value"), text, options (a line each: "optionId:text").
 * A command is the simple name of a class in the rule command package with its params split on
 * spaces. Talking to a person, "local" is the person's memory, holding their $id; "entity" is the
 * target's memory and "market" its market's.
 */
public class Rules implements InteractionDialogPlugin {
    public static final String COMMAND_PACKAGE = "com.fs.starfarer.api.impl.campaign.rulecmd.";

    private Dialog dialog;

    /** Opening the dialog fires PopulateOptions. */
    @Override
    public void init(InteractionDialogAPI dialog) {
        this.dialog = (Dialog) dialog;
        SectorEntityToken target = dialog.getInteractionTarget();
        // Only the entity, local and market memories are filled in here, while the game's dialogs
        // also provide others such as global, player and faction.
        getMemoryMap().put("entity", target.getMemoryWithoutUpdate());
        if (target.getActivePerson() != null) {
            getMemoryMap().put("local", target.getActivePerson().getMemoryWithoutUpdate());
            getMemoryMap().get("local").set("$id", target.getActivePerson().getId());
        }
        if (target.getMarket() != null) getMemoryMap().put("market", target.getMarket().getMemoryWithoutUpdate());
        fire(null, dialog, getMemoryMap(), "PopulateOptions", true);
    }

    /** Selecting an option sets $option and fires DialogOptionSelected. */
    @Override
    public void optionSelected(String optionText, Object optionData) {
        getMemoryMap().get("local").set("$option", optionData, 0);
        fire(null, dialog, getMemoryMap(), "DialogOptionSelected", false);
    }

    /**
     * Runs every row of the trigger whose conditions hold, or only the one with the most conditions; true if any ran. When a
     * row that runs has options, the shown options are cleared first.
     */
    public static boolean fire(String ruleId, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap, String trigger, boolean all) {
        List<JSONObject> rows = new ArrayList<>();
        try {
            // Only this mod's rules.csv is read here, while the game merges the rules of every
            // enabled mod with its own.
            JSONArray table = Global.getSettings().getMergedSpreadsheetDataForMod("id", "data/campaign/rules.csv", "ApproLight");
            for (int i = 0; i < table.length(); i++) {
                JSONObject row = table.getJSONObject(i);
                if (!row.optString("trigger").equals(trigger)) continue;
                boolean holds = true;
                for (String line : lines(row, "conditions")) holds = holds && condition(row.optString("id"), line, dialog, memoryMap);
                if (holds) rows.add(row);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (!all) rows.sort((a, b) -> lines(b, "conditions").size() - lines(a, "conditions").size());
        List<JSONObject> fired = all ? rows : rows.subList(0, Math.min(1, rows.size()));
        if (fired.stream().anyMatch(row -> !lines(row, "options").isEmpty())) dialog.getOptionPanel().clearOptions();
        for (JSONObject row : fired) run(row, dialog, memoryMap);
        return !rows.isEmpty();
    }

    private static List<String> lines(JSONObject row, String column) {
        List<String> lines = new ArrayList<>();
        for (String line : row.optString(column).split("\n")) if (!line.trim().isEmpty()) lines.add(line.trim());
        return lines;
    }

    private static boolean condition(String ruleId, String line, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        if (line.startsWith("!")) return !condition(ruleId, line.substring(1), dialog, memoryMap);
        if (!line.startsWith("$")) return command(ruleId, line, dialog, memoryMap);
        // Only a bare variable or == is understood here, while the game's rule conditions also
        // compare with operators such as >, < and >=.
        String[] parts = line.split("\\s*==\\s*");
        Misc.VarAndMemory var = new Misc.Token(parts[0]).getVarNameAndMemory(memoryMap);
        Object value = var.memory == null ? null : var.memory.get(var.name);
        return parts.length > 1 ? String.valueOf(value).equals(parts[1]) : value != null && !Boolean.FALSE.equals(value);
    }

    /** Shows the text, adds the options and runs the script lines. */
    private static void run(JSONObject row, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        String ruleId = row.optString("id");
        if (!row.optString("text").trim().isEmpty()) dialog.getTextPanel().addPara(row.optString("text").trim());
        for (String option : lines(row, "options")) {
            String[] parts = option.split(":", 2);
            dialog.getOptionPanel().addOption(parts[1], parts[0]);
        }
        for (String line : lines(row, "script")) {
            String[] assignment = line.split("\\s+=\\s+", 2);
            if (assignment.length == 2 && line.startsWith("$")) {
                Misc.VarAndMemory var = new Misc.Token(assignment[0]).getVarNameAndMemory(memoryMap);
                var.memory.set(var.name, value(assignment[1]));
            } else {
                command(ruleId, line, dialog, memoryMap);
            }
        }
    }

    private static Object value(String text) {
        if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /** Runs execute on the command class named by the line's first word, with the other words as params. */
    public static boolean command(String ruleId, String line, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        List<String> words = Arrays.asList(line.trim().split("\\s+"));
        List<Misc.Token> params = new ArrayList<>();
        for (String word : words.subList(1, words.size())) params.add(new Misc.Token(word));
        try {
            BaseCommandPlugin command = (BaseCommandPlugin) Class.forName(COMMAND_PACKAGE + words.get(0)).getDeclaredConstructor().newInstance();
            return command.execute(ruleId, dialog, params, memoryMap);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("No rule command " + words.get(0), e);
        }
    }

    @Override public void optionMousedOver(String optionText, Object optionData) {}
    @Override public void advance(float amount) {}
    @Override public void backFromEngagement(EngagementResultAPI battleResult) {}
    @Override public Object getContext() { return null; }
    @Override public Map<String, MemoryAPI> getMemoryMap() { return dialog.memoryMap; }
}
