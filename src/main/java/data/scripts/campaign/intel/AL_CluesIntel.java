/*
 * Keeps a single intel entry that records the story clues the player has collected and shows them
 * in a filterable large description. The static helpers find the shared instance through the intel
 * manager, append a ClueInfo (id, source portrait, source name) at most once per id, and pick or
 * count the unrecorded clues of a group. Clue text and names come from AL_ClueData by id when
 * shown. addIntelIfNeeded() has to run before the other static helpers, which dereference
 * getInstance() without a null check. The transient prefix holds the chosen category button and
 * drives both the checkbox states and the clue filter each time the panel is rebuilt.
 */
package data.scripts.campaign.intel;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.campaign.clues.AL_ClueData;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.I18nUtils;
import data.scripts.utils.AL.structure.everyframe.WaitScript;
import data.scripts.utils.AL.uiframework.AL_BGPanelPlugin;
import data.scripts.utils.AL.uiframework.UIRect;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AL_CluesIntel extends BaseIntelPlugin {

    /**
     * Recorded clues in insertion order; only ids and a snapshot of the source person are kept.
     */
    private List<ClueInfo> recordedClueInfoList = new ArrayList<>();

    /**
     * Returns null until addIntelIfNeeded() has registered an instance.
     */
    public static AL_CluesIntel getInstance() {
        return (AL_CluesIntel) Global.getSector().getIntelManager().getFirstIntel(AL_CluesIntel.class);
    }

    /**
     * Linear scan by id: an id that is already recorded returns false with no change, otherwise
     * the person's portrait sprite name and name string are copied and appended. personAPI must be
     * non-null.
     */
    public static boolean addRecordedClue(String clueId, PersonAPI personAPI) {
        List<ClueInfo> clueInfoList = getInstance().recordedClueInfoList;
        for (ClueInfo clue : clueInfoList) {
            if (clue.clueId.contentEquals(clueId)) {
                return false;
            }
        }
        ClueInfo info = new ClueInfo(clueId, personAPI.getPortraitSprite(), personAPI.getNameString());
        clueInfoList.add(info);
        return true;
    }

    /**
     * Only ids known to AL_ClueData and not yet recorded print their paragraph and send an update;
     * the clue data becomes the list info param that createIntelInfo casts back.
     */
    public static boolean addRecordedClueAndUpdateIntel(String clueId, PersonAPI personAPI, TextPanelAPI text) {
        AL_ClueData data = AL_ClueData.getDataById(clueId);
        if (data != null) {
            if (addRecordedClue(clueId, personAPI)) {
                data.addPara(text);
                getInstance().sendUpdate(data, text);
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the recorded ids, then picks with equal weights among the group members not yet
     * recorded; returns null for an unknown group or when every member is recorded.
     */
    public static AL_ClueData getRandomClueData(String groupId) {
        List<ClueInfo> clueInfoList = getInstance().recordedClueInfoList;
        Set<String> record = new HashSet<>();
        for (ClueInfo clue : clueInfoList) {
            record.add(clue.clueId);
        }
        List<AL_ClueData> group = AL_ClueData.getClueGroupMap().get(groupId);
        if (group != null) {
            WeightedRandomPicker<AL_ClueData> unselectedClue = new WeightedRandomPicker<>();
            for (AL_ClueData data : group) {
                if (!record.contains(data.getId())) {
                    unselectedClue.add(data);
                }
            }
            return !unselectedClue.isEmpty() ? unselectedClue.pick() : null;
        }
        return null;
    }

    /**
     * True only when the group exists and has an unrecorded member; e.g. a group of 3 with 3
     * recorded gives finished 3 == size, so false, and an empty group gives 0 == 0, also false.
     */
    public static boolean isGroupAvailable(String groupId) {
        List<AL_ClueData> group = AL_ClueData.getClueGroupMap().get(groupId);
        if (group == null) {
            return false;
        }

        List<ClueInfo> clueInfoList = getInstance().recordedClueInfoList;
        Set<String> record = new HashSet<>();
        for (ClueInfo clue : clueInfoList) {
            record.add(clue.clueId);
        }

        int finished = 0;
        for (AL_ClueData data : group) {
            if (record.contains(data.getId())) {
                finished++;
            }
        }
        return finished != group.size();
    }

    public AL_CluesIntel() {
        super();
        setImportant(true);
    }

    /**
     * Creates and registers the intel only once; the message and confirm dialog are deferred
     * through a WaitScript callback with delay 1f and look the instance up again when they run.
     */
    public static void addIntelIfNeeded() {
        if (getInstance() == null) {
            AL_CluesIntel intel = new AL_CluesIntel();
            Global.getSector().getIntelManager().addIntel(intel);
            WaitScript.add(1f, false, new WaitScript.WaitScriptCallback() {
                @Override
                public void run() {
                    Global.getSector().getCampaignUI().addMessage(AL_CluesIntel.getInstance());
                    Global.getSector().getCampaignUI()
                            .showConfirmDialog(
                                    Constants.misc_i18n.get("loadingTip"),
                                    I18nUtils.getShort("confirm"),
                                    null, null, null);
                }
            });
        }

        // Runs on every call, so tips added to the "tips" group after the intel exists still get
        // recorded; known ids are skipped.
        updateTipClues();
    }

    /**
     * Every tip gets the same generated source person, whose name appears as the clue's source
     * line.
     */
    public static void updateTipClues() {
        PersonAPI tipsSource = Global.getFactory().createPerson();
        tipsSource.setName(new FullName("A.L TIPS", "", FullName.Gender.ANY));

        for (AL_ClueData tip : AL_ClueData.getClueGroupMap().get("tips")) {
            addRecordedClue(tip.getId(), tipsSource);
        }
    }

    @Override
    public boolean hasLargeDescription() {
        return true;
    }

    /**
     * Selected category or BTN_ALL; transient, so it is not saved, and a null value is reset to
     * BTN_ALL before drawing.
     */
    private transient String prefix = BTN_ALL;
    /**
     * Button id of the show-all checkbox and the prefix value that means no filter.
     */
    private final static String BTN_ALL = "all";

    @Override
    public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
        if (prefix == null) {
            prefix = BTN_ALL;
        }

        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        Color base = Misc.getBasePlayerColor();
        Color dark = Misc.getDarkPlayerColor();
        Color bright = Misc.getBrightPlayerColor();

        Color titleBGColor = new Color(44, 5, 116);

        float padding = 10f;
        float optionHeight = 32f;
        float initPadding = 0f;

        // Two splits give a title region and a content region, and the content is split again into
        // the options column and the clues column, each with a heading strip above its body.
        UIRect rootRect = new UIRect(0, 0, width, height);
        UIRect[] rects = rootRect.splitVertically(1, padding);

        UIRect contentRect = rects[1];
        UIRect[] rects2 = contentRect.splitHorizontally(2, padding);

        UIRect optionsRect = rects2[0];
        UIRect cluesRect = rects2[1];

        UIRect[] rects3 = optionsRect.splitVertically(1, 16 + 3);
        UIRect[] rects4 = cluesRect.splitVertically(1, 16 + 3);

        UIRect optionsHeadingRect = rects3[0];
        UIRect optionsSelectRect = rects3[1];
        UIRect cluesHeadingRect = rects4[0];
        UIRect cluesContentRect = rects4[1];

        {
            UIRect highLevelRegion = rects[0];
            TooltipMakerAPI tooltip = highLevelRegion.beginTooltip(panel, true);
            tooltip.setTitleOrbitronVeryLarge();
            tooltip.addTitle(Constants.intel_i18n.get("doc_title"));
            tooltip.addPara(Constants.intel_i18n.get("doc_desc"), padding);
            highLevelRegion.addTooltip();

            // The three backgrounds are created before any content tooltip: a half-alpha
            // hyperspace image behind the content, the faction image with scrolling scanlines
            // behind the clues, and an additive magenta atmosphere behind the options.
            AL_BGPanelPlugin bgPanelPlugin = new AL_BGPanelPlugin("graphics/backgrounds/hyperspace_bg_cool.jpg");
            bgPanelPlugin.setAlpha(0.5f);
            rects[1].createPanel(panel, bgPanelPlugin);

            AL_BGPanelPlugin bgPlugin = new AL_ClueBackgroundPanelPlugin("graphics/factions/approlight.png");
            bgPlugin.setAlpha(0.15f);
            rects2[1].createPanel(panel, bgPlugin);

            AL_BGPanelPlugin atmoBgPlugin = new AL_BGPanelPlugin("graphics/planets/atmosphere.png", false);
            atmoBgPlugin.setAdditive(true);
            atmoBgPlugin.setColor(Color.MAGENTA);
            atmoBgPlugin.setAngle(180f);
            atmoBgPlugin.setAlpha(0.2f);
            optionsRect.createPanel(panel, atmoBgPlugin);
        }

        {
            UIRect headingRect = optionsHeadingRect;
            TooltipMakerAPI tooltip = headingRect.beginTooltip(panel, false);
            tooltip.addSectionHeading("    " + Constants.intel_i18n.get("doc_options_heading"), base, titleBGColor, Alignment.LMID, 0f);
            headingRect.addTooltip();

            tooltip = optionsSelectRect.beginTooltip(panel, true);
            float optionPadding = 5f;
            float width2 = optionsSelectRect.getWidth() * 0.95f;
            // The show-all checkbox always comes first and is checked when the prefix is BTN_ALL.
            ButtonAPI button = tooltip.addAreaCheckbox(Constants.intel_i18n.get("doc_btn_all"), BTN_ALL, base, dark, bright, width2, optionHeight, optionPadding);
            button.setChecked(prefix.equals(BTN_ALL));

            // A category is the trimmed text before the first '#' of a recorded clue's name,
            // deduplicated in first-seen order; e.g. "Lore # Part 1" gives "Lore". A name made
            // only of '#' splits to an empty array and is skipped.
            Set<String> categories = new LinkedHashSet<>();
            for (ClueInfo info : recordedClueInfoList) {
                AL_ClueData clueData = AL_ClueData.getDataById(info.clueId);
                if (clueData != null) {
                    String[] split = clueData.getName().split("#");
                    if (split.length != 0) categories.add(split[0].trim());
                }
            }
            for (String option : categories) {
                button = tooltip.addAreaCheckbox(option, option, base, dark, h, optionsSelectRect.getWidth() * 0.95f, optionHeight, optionPadding);
                button.setChecked(prefix.equals(option));
            }
            // With no categories, button still holds the show-all checkbox, so that one is
            // disabled.
            if (categories.isEmpty()) {
                button.setEnabled(false);
            }

            optionsSelectRect.addTooltip();
        }

        {
            UIRect headingRect = cluesHeadingRect;
            TooltipMakerAPI tooltip = headingRect.beginTooltip(panel, false);
            // The heading shows the chosen category, or the localized show-all label.
            String optionString = !prefix.equals(BTN_ALL) ? prefix : Constants.intel_i18n.get("doc_btn_all");
            tooltip.addSectionHeading("    " + Constants.intel_i18n.get("doc_clues_heading") + " - " + optionString, base, titleBGColor, Alignment.LMID, 0f);
            headingRect.addTooltip();

            tooltip = cluesContentRect.beginTooltip(panel, true);
            List<AL_ClueData> filteredClues = new ArrayList<>();
            // Links each shown clue back to its record for the portrait and source name.
            Map<AL_ClueData, ClueInfo> clueDataMap = new HashMap<>();
            for (ClueInfo info : recordedClueInfoList) {
                AL_ClueData clueData = AL_ClueData.getDataById(info.clueId);
                if (clueData == null) continue;
                // The filter uses startsWith on the full name, so prefix "Lore" matches "Lore #
                // Part 1".
                if (prefix.equals(BTN_ALL) || clueData.getName().startsWith(prefix)) {
                    filteredClues.add(clueData);
                    clueDataMap.put(clueData, info);
                }
            }
            // Sorted by name in String natural order, which is case-sensitive.
            sortClues(filteredClues);
            boolean first = true;
            for (AL_ClueData clue : filteredClues) {
                ClueInfo info = clueDataMap.get(clue);
                // Each entry is the source portrait at 128 px beside the name, the clue paragraph
                // and the source line.
                TooltipMakerAPI subTooltip = tooltip.beginImageWithText(info.avatar, 128f);
                subTooltip.addPara(clue.getName(), h, initPadding);
                subTooltip.addSpacer(5f);
                clue.addPara(subTooltip);
                subTooltip.addPara(Constants.intel_i18n.get("doc_source") + info.name, g, 5f);

                // The first entry has no top gap; each later one gets optionHeight - 12 = 20 px.
                if (first) {
                    tooltip.addImageWithText(initPadding);
                    first = false;
                } else {
                    tooltip.addImageWithText(optionHeight - 12f);
                }
            }


            cluesContentRect.addTooltip();
        }

    }

    @Override
    public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
        // Every button id is a String (BTN_ALL or a category), so the cast holds; the choice is
        // stored before delegating so the rebuilt description uses it.
        prefix = (String) buttonId;
        super.buttonPressConfirmed(buttonId, ui);
    }

    @Override
    public void reportPlayerClickedOn() {
        // Opening the entry again resets the filter to show all.
        prefix = BTN_ALL;
    }

    /**
     * A null listInfoParam gives the general entry; otherwise it is the AL_ClueData sent by
     * addRecordedClueAndUpdateIntel, and its name is highlighted in the update text.
     */
    public void createIntelInfo(TooltipMakerAPI info, IntelInfoPlugin.ListInfoMode mode) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        Color tc = getTitleColor(mode);

        float opad = 3f;
        float pad = 10f;

        if (listInfoParam == null) {
            info.addTitle(Constants.intel_i18n.get("doc_title"));
            bullet(info);
            info.addPara(Constants.intel_i18n.get("doc_short_desc"), opad);
            unindent(info);
        } else {
            AL_ClueData data = (AL_ClueData) listInfoParam;

            info.addTitle(Constants.intel_i18n.get("doc_clue_title"));
            bullet(info);
            info.addPara(Constants.intel_i18n.get("doc_clue_content"), opad, h, data.getName(), Constants.intel_i18n.get("doc_title"));
            unindent(info);
        }
    }

    @Override
    public String getIcon() {
        return "graphics/icons/missions/AL_clues_intel.png";
    }

    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        // Adds the faction and story tags to whatever the base plugin returns.
        Set<String> tags = super.getIntelTags(map);
        tags.add("approlight");
        tags.add("Story");
        return tags;
    }

    /**
     * Orders clues by name so entries of one category sit together.
     */
    private static void sortClues(List<AL_ClueData> list) {
        Collections.sort(list, new Comparator<AL_ClueData>() {
            @Override
            public int compare(AL_ClueData clueData, AL_ClueData t1) {
                return clueData.getName().compareTo(t1.getName());
            }
        });
    }

    /**
     * Clue column background that draws horizontal scanline strips over the image, scrolling with
     * elapsed time.
     */
    private static class AL_ClueBackgroundPanelPlugin extends AL_BGPanelPlugin {

        /**
         * Grows by 10 per unit of advance amount; render only uses it modulo 12.
         */
        private float offset;
        /**
         * One sprite is reused for every strip, resized and moved before each render call.
         */
        private SpriteAPI scanlineSprite = Global.getSettings().getSprite("ui", "scanline21");

        public AL_ClueBackgroundPanelPlugin(String spritePath) {
            super(spritePath);
            scanlineSprite.setColor(Color.black);
        }

        @Override
        public void render(float alphaMult) {
            super.render(alphaMult);

            float height = position.getHeight();
            float size = 12f;
            // Shift in (-12, 0]: e.g. offset 25 gives -25 % 12 = -1, moving every strip down by 1
            // so the pattern repeats every 12 units.
            float offset2 = -offset % size;
            // Strips at 12-unit pitch cover the height; height 300 draws i = 0..24, which is 25
            // strips.
            for (int i = 0; i < height / size; i++) {
                // Each strip is 8 tall on a 12-unit pitch, leaving a 4-unit gap, at a fifth of the
                // panel's alpha.
                scanlineSprite.setAlphaMult(alphaMult * 0.2f);
                scanlineSprite.setSize(position.getWidth(), 8f);
                scanlineSprite.render(position.getX(), position.getY() + offset2 + i * size);
            }
        }

        @Override
        public void advance(float amount) {
            offset += 10 * amount;
        }

    }

    /**
     * Snapshot of one recorded clue: the id for data lookup plus the source's portrait sprite name
     * and display name at the moment it was recorded.
     */
    private static final class ClueInfo {
        String clueId;
        String avatar;
        String name;

        public ClueInfo(String clueId, String avatar, String name) {
            this.clueId = clueId;
            this.avatar = avatar;
            this.name = name;
        }
    }

}
