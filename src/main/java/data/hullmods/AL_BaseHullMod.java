/*
 * Shared base for these hull mods. At init each mod reads its spec tags to pick one ModType and
 * records its id in a static per-type set; that set later drives install limits, tooltip icons and
 * colours. getUnapplicableReason first requires an AL_ hull id (unless a subclass turns that off),
 * then uses the recorded sets to reject conflicting mods of the same type. The modifiedParams
 * helpers render description values and append the unmodified value in brackets when a chain
 * factor, read from the ship's dynamic stats, changes the text. The map is static and shared, so
 * each set only holds ids of mods whose init has already run.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.advanced.MyBaseHullMod;
import data.scripts.utils.AL.string.DescriptionParams;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AL_BaseHullMod extends MyBaseHullMod {
    /**
     * Used both to build mod ids and icon paths and, in isALShip, to recognise AL hulls by their
     * hull id.
     */
    protected static final String AL_PREFIX = "AL_";
    /**
     * Keys of the two dynamic stats that AL_ChainedMod shifts flat and getChainFactor reads back.
     */
    protected static final String CHAIN_POSITIVE_MULT = AL_PREFIX + "cm_p";
    protected static final String CHAIN_NEGATIVE_MULT = AL_PREFIX + "cm_n";
    /**
     * i18n key for the "AL ship only" text; addALShipLimitPara uses the same key as a literal.
     */
    protected static final String NO_AL = "noal";

    protected static final String OUTSET_MOD_CHAIN_ID = AL_PREFIX + "chainedmod";
    protected static final String OUTSET_MOD_FILTERED_ID = AL_PREFIX + "filteredphasecoating";
    protected static final String OUTSET_MOD_BUFFER_ID = AL_PREFIX + "frequencybuffergrid";

    /**
     * NORMAL gets a set here, but init never adds to it because NORMAL's tag is null, so it stays
     * empty and never causes a conflict.
     */
    protected static final Map<ModType, Set<String>> MOD_TYPE_SET_MAP = new EnumMap<>(ModType.class);

    static {
        // All four sets are created up front so get() never returns null in init,
        // canInstallIfModTypeCorrect or getALHullModsCount.
        MOD_TYPE_SET_MAP.put(ModType.IN_SET, new HashSet<>());
        MOD_TYPE_SET_MAP.put(ModType.OUT_SET, new HashSet<>());
        MOD_TYPE_SET_MAP.put(ModType.SYSTEM_SET, new HashSet<>());
        MOD_TYPE_SET_MAP.put(ModType.NORMAL, new HashSet<>());
    }

    /**
     * Stays NORMAL unless one of the spec's tags matches a ModType tag.
     */
    protected ModType modType = ModType.NORMAL;

    @Override
    public void init(HullModSpecAPI spec) {
        super.init(spec);

        // Values are walked in declaration order and the loop stops at the first match, so a spec
        // tagged for several types takes IN_SET, then OUT_SET, then SYSTEM_SET.
        for (ModType set : ModType.values()) {
            if (set.tag != null && spec.hasTag(set.tag)) {
                // Mark as the conflict-able target
                modType = set;
                // A HashSet, so running init again for the same id adds no duplicate.
                MOD_TYPE_SET_MAP.get(set).add(getId());
                break;
            }
        }
    }

    /**
     * A null ship counts as not chained.
     */
    public static boolean isChainInstalled(ShipAPI ship) {
        return ship != null && isChainInstalled(ship.getVariant());
    }

    /**
     * The variant must be non-null.
     */
    public static boolean isChainInstalled(ShipVariantAPI variant) {
        return variant.hasHullMod(OUTSET_MOD_CHAIN_ID);
    }

    /**
     * Adds the chain icon block only when the chain mod is on the ship; the icon path is built
     * from the chain mod id.
     */
    private void addDescIfAffectedByChain(TooltipMakerAPI tooltip, ShipAPI ship, float pad) {
        if (isChainInstalled(ship)) {
            TooltipMakerAPI t = tooltip.beginImageWithText("graphics/hullmods/" + OUTSET_MOD_CHAIN_ID + ".png", 32f);
            t.setParaOrbitronLarge();
            t.addPara(i18n_get("chainTitle"), Misc.getHighlightColor(), 0f);
            t.setParaFontDefault();
            t.addPara(i18n_get("chainDes"), Misc.getGrayColor(), 0f);
            tooltip.addImageWithText(pad);
        }
    }

    /**
     * Equal strings return the original alone; otherwise, e.g. str "12" and original "10", it
     * gives "12" followed by the bracketed localized origin label and "10".
     */
    String newParam(String str, String original) {
        return str.equals(original) ? original : str + ALMisc.coveredInBracket(Constants.hullMod_i18n.format("origin") + original);
    }

    /**
     * Compares against the params' own rendered text, so an unchanged value prints once and a
     * changed one gets the old text in brackets via coverOldValue.
     */
    String modifiedParams(DescriptionParams params, String value) {
        String origin = params.toString();

        return value.contentEquals(origin) ? value : value + coverOldValue(origin);
    }

    String modifiedParams(int index, ShipAPI.HullSize size, String value) {
        return modifiedParams(createDescriptionsParams(index, size), value);
    }

    /**
     * The copy takes the chain factor as its multiplier and, when explicitValue is non-null, that
     * value; its text is then compared with the original params' text by modifiedParams.
     */
    protected String modifiedParamsByChainFactor(DescriptionParams params, Object explicitValue, ShipAPI ship, boolean positive) {
        float factor = getChainFactor(ship, positive);
        DescriptionParams copy;

        copy = DescriptionParams.copy(params).setMultiplier(factor);

        if (explicitValue != null) copy.setValue(explicitValue);

        return modifiedParams(params, copy.toString());
    }

    protected String modifiedParamsByChainFactor(DescriptionParams params, ShipAPI ship, boolean positive) {
        return modifiedParamsByChainFactor(params, null, ship, positive);
    }

    /**
     * Index-based overloads build the params with createDescriptionsParams and then follow the
     * same path.
     */
    protected String modifiedParamsByChainFactor(int index, ShipAPI.HullSize size, Object explicitValue, ShipAPI ship, boolean positive) {
        return modifiedParamsByChainFactor(createDescriptionsParams(index, size), explicitValue, ship, positive);
    }

    protected String modifiedParamsByChainFactor(int index, ShipAPI.HullSize size, ShipAPI ship, boolean positive) {
        return modifiedParamsByChainFactor(createDescriptionsParams(index, size), null, ship, positive);
    }

    protected String coverOldValue(String origin) {
        return ALMisc.coveredInBracket(Constants.hullMod_i18n.format("origin") + origin);
    }

    /**
     * Returns 1 when the ship is null or lacks the chain mod. Otherwise positive picks the
     * dynamic stat that AL_ChainedMod shifts by +0.2, and negative the one shifted by -0.2. On a
     * base of 1 that gives 1.2 and 0.8.
     */
    protected static float getChainFactor(ShipAPI ship, boolean positive) {
        if ((ship != null) && isChainInstalled(ship.getVariant())) {
            MutableShipStatsAPI stats = ship.getMutableStats();
            return positive ? stats.getDynamic().getValue(CHAIN_POSITIVE_MULT) : stats.getDynamic().getValue(CHAIN_NEGATIVE_MULT);
        } else return 1.0f;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // Checks run in order: AL hull requirement first, then type conflict, then the parent's
        // reason; isALShip needs a ship with a hull spec.
        if (mustBeInstalledOnALShip() && !isALShip(ship)) {
            FactionAPI appro = null;

            // The sector's own faction is preferred when a sector exists.
            if (Global.getSector() != null) appro = Global.getSector().getFaction("approlight");

            // the sector may not exist yet, so fall back to a freshly created faction
            if (appro == null) appro = Global.getSettings().createBaseFaction("approlight");

            String factionName = appro.getDisplayName();

            // The faction's display name fills the placeholder in the NO_AL text.
            return i18n_format(NO_AL, factionName);
        } else return !canInstallIfModTypeCorrect(ship) ? modTypeUnapplicableReason() : super.getUnapplicableReason(ship);
    }

    /**
     * Subclasses may return false to drop both the AL hull reason and the limit paragraph in the
     * tooltip.
     */
    protected boolean mustBeInstalledOnALShip() {
        return true;
    }

    /**
     * Sections go in order: AL limit note, incompatibility tips, type icon, then the chain note
     * only when filtered is true. The limit note is skipped only when the ship's hull has this mod
     * built in.
     */
    void addSupposedDescriptionSection(TooltipMakerAPI tooltip, ShipAPI ship, boolean filtered) {
        if (spec != null) {
            if (mustBeInstalledOnALShip() && (ship == null || ship.getHullSpec() == null ||
                    ship.getHullSpec() != null && !ship.getHullSpec().isBuiltInMod(spec.getId())))
                addALShipLimitPara(tooltip, ship);

            addNotCompatibleModTipsToTooltip(tooltip, ship, 5f);
            addSetIcon(tooltip, modType, 10f);

            if (filtered) addDescIfAffectedByChain(tooltip, ship, 10f);
        }
    }

    /**
     * Shows only for a null ship or an AL ship; the faction name is highlighted in the faction's
     * base UI colour.
     */
    public void addALShipLimitPara(TooltipMakerAPI tooltip, ShipAPI ship) {
        if (ship == null || isALShip(ship)) {
            tooltip.setParaFontVictor14();
            FactionAPI appro = Global.getSettings().createBaseFaction("approlight");
            String factionName = appro.getDisplayName();
            tooltip.addPara("*" + i18n_format("noal"), 10f,
                    Misc.getHighlightColor().darker(), appro.getBaseUIColor(), factionName);
            tooltip.setParaFontDefault();
        }
    }

    /**
     * A null id allows install. IN_SET tolerates one other IN_SET mod: one other gives a count of
     * 1 and passes, two others give 2 and fail. Other types fail on any other id from their set;
     * NORMAL always passes since its set is empty. The ship must be non-null.
     */
    protected boolean canInstallIfModTypeCorrect(ShipAPI ship) {
        String id = getId();

        if (id == null) return true;

        Collection<String> installedModIds = ship.getVariant().getHullMods();
        Set<String> conflictIds = MOD_TYPE_SET_MAP.get(modType);

        if (modType == ModType.IN_SET) {
            int installed = 0;

            for (String id_modded: installedModIds)
                if (!id_modded.contentEquals(id) && conflictIds.contains(id_modded))
                    installed++;

            return installed <= 1;
        } else {
            for (String id_modded: installedModIds)
                if (!id_modded.contentEquals(id) && conflictIds.contains(id_modded))
                    return false;

            return true;
        }
    }

    /**
     * Counts installed mods found in any type set, skipping the given ids. Example: two IN_SET
     * mods and one OUT_SET mod installed, with one IN_SET id passed, gives 2.
     */
    public static float getALHullModsCount(ShipVariantAPI variant, String... itsIds) {
        float count = 0;
        Collection<String> installedModIds = variant.getHullMods();
        List<String> exceptionIds = new ArrayList<>(Arrays.asList(itsIds));
        List<String> allIdsOfSet = new ArrayList<>();

        for (Set<String> e : MOD_TYPE_SET_MAP.values())
            allIdsOfSet.addAll(e);

        for (String id : installedModIds)
            if (allIdsOfSet.contains(id) && !exceptionIds.contains(id))
                count += 1;

        return count;
    }

    /**
     * Only reached when canInstallIfModTypeCorrect fails, which never happens for NORMAL, whose
     * i18n keys are null.
     */
    protected String modTypeUnapplicableReason() {
        return modType.getNoOtherReason();
    }

    public static boolean isALShip(ShipAPI ship) {
        return ship.getHullSpec().getHullId().startsWith(AL_PREFIX);
    }

    /**
     * NORMAL has no icon or text, so nothing is added for it.
     */
    protected static void addSetIcon(TooltipMakerAPI tooltip, ModType modType, float pad) {
        if (modType != ModType.NORMAL) {
            TooltipMakerAPI t = tooltip.beginImageWithText(modType.iconPath, 32f);
            t.setParaOrbitronLarge();
            t.addPara(modType.getName(), Misc.getHighlightColor(), 0f);
            t.setParaFontDefault();
            t.addPara(modType.getDesc(), Misc.getGrayColor(), 0f);
            tooltip.addImageWithText(pad);
        }
    }

    @Override
    public Color getBorderColor() {
        // Each set type gets its own translucent border (alpha 100); NORMAL keeps the parent's
        // colour.
        switch (modType) {
            case IN_SET:
                return new Color(146, 192, 255, 100);
            case OUT_SET:
                return new Color(255, 140, 0, 100);
            case SYSTEM_SET:
                return new Color(240, 28, 255, 100);
            default:
                return super.getBorderColor();
        }
    }

    @Override
    public Color getNameColor() {
        // Light tints per set type; NORMAL keeps the parent's name colour.
        switch (modType) {
            case IN_SET:
                return new Color(173, 210, 255);
            case OUT_SET:
                return new Color(255, 209, 173);
            case SYSTEM_SET:
                return new Color(235, 212, 255);
            default:
                return super.getNameColor();
        }
    }

    protected void addNoInteractionWithALModsTip(TooltipMakerAPI tooltip, float pad) {
        tooltip.addPara(i18n_get("no_interaction_with_AL_mods"), Misc.getGrayColor(), pad);
    }

    /**
     * Both i18n helpers read from Constants.hullMod_i18n.
     */
    protected static String i18n_get(String pathTo) {
        return Constants.hullMod_i18n.get(pathTo);
    }

    protected static String i18n_format(String pathTo, Object... object) {
        return Constants.hullMod_i18n.format(pathTo, object);
    }

    /**
     * Each constant holds the spec tag matched in init, the icon path and the i18n keys for name,
     * description and conflict reason; NORMAL holds nulls for all of them.
     */
    protected enum ModType {
        IN_SET("AL_in_set", "graphics/hullmods/" + AL_PREFIX + "insidesystem_icon.png", "alInsideSystem", "alIS_des", "noinside"),
        OUT_SET("AL_out_set", "graphics/hullmods/" + AL_PREFIX + "outsidesystem_icon.png", "alOutsideSystem", "alOS_des", "nooutside"),
        SYSTEM_SET("AL_system_set", "graphics/hullmods/" + AL_PREFIX + "energysystem_icon.png", "alEnergySystem", "alES_des", "nosystem"),
        NORMAL(null, null, null, null, null);

        final String tag;
        final String iconPath;
        final String i18n_nameKey;
        final String i18n_descKey;
        final String i18n_noOtherKey;

        public String getName() {
            return i18n_get(i18n_nameKey);
        }

        public String getDesc() {
            return i18n_get(i18n_descKey);
        }

        public String getNoOtherReason() {
            return i18n_get(i18n_noOtherKey);
        }

        ModType(String tag, String iconPath, String nameKey, String descKey, String noOtherKey) {
            this.tag = tag;
            this.iconPath = iconPath;

            i18n_nameKey = nameKey;
            i18n_descKey = descKey;
            i18n_noOtherKey = noOtherKey;
        }
    }
}
