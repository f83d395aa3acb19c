/*
 * Loads story clues from a mod spreadsheet into a shared map keyed by group, and renders a clue's
 * text as highlighted paragraphs. loadClues() must run before getDataById() or getClueGroupMap()
 * can find anything. Each loaded row becomes one instance, whose content is split into
 * blank-line-separated paragraphs, each with its own HighlightedTextParser. The two addPara
 * overloads draw those parsers in order, either into a tooltip or into a text panel.
 */
package data.scripts.campaign.clues;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import data.scripts.utils.AL.string.HighlightedTextParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//we need to parse the data from csv
//addPara from special syntax
public class AL_ClueData {

    public static final float MEM_EXPIRE_DAYS = 30;
    public static final String MEM_CLUE_GROUP = "$ALClueGroup";
    public static final String FINISHED = "Finished";
    /**
     * Keyed by the row's group, with clues kept in spreadsheet row order; loadClues() empties and
     * refills it.
     */
    private static final Map<String, List<AL_ClueData>> CLUE_GROUP_MAP;//用于遍历所有剧情线索的分支

    static {
        CLUE_GROUP_MAP = new HashMap<>();
    }

    public static Map<String, List<AL_ClueData>> getClueGroupMap() {
        return CLUE_GROUP_MAP;
    }

    /**
     * Scans every group in turn and returns the first clue whose id matches, or null. id must not
     * be null, because contentEquals(null) throws.
     */
    public static AL_ClueData getDataById(String id) {
        for (List<AL_ClueData> list : CLUE_GROUP_MAP.values()) {
            for (AL_ClueData data : list) {
                if (data.getId().contentEquals(id)) return data;
            }
        }
        return null;
    }

    private String id, name, group;

    public AL_ClueData(String id, String name, String group, String content) {
        this.id = id;
        this.name = name;
        this.group = group;
        // Content such as "A\n\nB" gives two paragraphs; empty content gives a single empty
        // paragraph.
        String[] paragraphs = content.trim().split("\n\n");
        parser = new HighlightedTextParser[paragraphs.length];
        for (int i = 0; i < paragraphs.length; i++) {
            parser[i] = new HighlightedTextParser(paragraphs[i]);
        }
    }

    public static void loadClues() {
        JSONArray array;
        try {
            // Cleared first so that calling this again does not add duplicate entries.
            CLUE_GROUP_MAP.clear();
            array = Global.getSettings().getMergedSpreadsheetDataForMod("id", "data/strings/AL_clues.csv", "ApproLight");

            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                String id = row.optString("id");
                // optString returns "" when the column is missing, so rows without an id are
                // skipped.
                if (id != null && !id.isEmpty()) {
                    String name = row.optString("name");
                    // Rows without a group column are placed under "nothing".
                    String group = row.optString("group", "nothing");
                    String content = row.optString("content");

                    //核心pair
                    AL_ClueData tempData = new AL_ClueData(
                            id, name, group, content
                    );

                    //塞入group-List
                    List<AL_ClueData> groupList = CLUE_GROUP_MAP.get(group);
                    if (groupList == null) {
                        groupList = new ArrayList<>();
                        CLUE_GROUP_MAP.put(group, groupList);
                    }
                    groupList.add(tempData);
                }
            }

        } catch (Exception e) {//For debug
            e.printStackTrace();
        }
    }


    // one parser per paragraph, paragraphs are split by blank lines
    private HighlightedTextParser[] parser;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public void addPara(TooltipMakerAPI api) {
        api.setParaFontDefault();
        for (int i = 0; i < parser.length; i++) {
            // The first paragraph gets no top padding and each later one gets 10.
            parser[i].addPara(api, i == 0 ? 0 : 10f);
        }
    }

    public void addPara(TextPanelAPI api) {
        for (HighlightedTextParser p : parser) {
            p.addPara(api);
        }
    }
}
