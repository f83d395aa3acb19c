/*
 * A base for hull mods that keeps a set of incompatible hull mod ids, filled by subclasses through
 * setNotCompatible. When the ship is built, removeBlockedMod strips those ids from the variant.
 * isApplicableToShip and getUnapplicableReason call a ship unfit while any blocked mod is
 * installed, and give a localized reason that lists the display names. The tooltip helpers add an
 * incompatibility line and a section that opens in full only while F1 is held. Description
 * parameters come from createDescriptionsParams, which returns null unless a subclass overrides
 * it.
 */
package data.scripts.utils.AL.advanced;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.DescriptionParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.input.Keyboard;

public abstract class MyBaseHullMod extends BaseHullMod {

    /**
     * Icon drawn beside the "press F1" hint in isExpandable.
     */
    protected final static String DETAILED_SPRITE_PATH = "graphics/hullmods/AL_detailed_hullmod.png";

    /**
     * 会自动删除的不兼容的插件
     */
    private Set<String> BLOCKED_HULLMODS = new LinkedHashSet<>();

    /**
     * The LinkedHashSet drops duplicate ids and keeps insertion order, which sets the order of
     * names in reasons and tooltips.
     */
    protected void setNotCompatible(String... notCompatible) {
        BLOCKED_HULLMODS.addAll(Arrays.asList(notCompatible));
    }

    /**
     * Returns the live set itself, so changes made by a caller change which mods this hull mod
     * blocks.
     */
    public Collection<String> getBlockedHullMods() {
        return BLOCKED_HULLMODS;
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        removeBlockedMod(ship);
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Applicable exactly when the reason is null, so a subclass that overrides
        // getUnapplicableReason also changes applicability.
        return getUnapplicableReason(ship) == null;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // A null ship or a null variant counts as having no conflict here, so the reason is null.
        if (hasNotCompatibleMod(ship)) return getNotCompatibleReason();
        else return null;
    }

    public void addNotCompatibleModTipsToTooltip(TooltipMakerAPI tooltip, ShipAPI ship, float pad) {
        // The warning paragraph is added only when something is blocked and the ship has none of
        // those mods.
        if (!BLOCKED_HULLMODS.isEmpty() && !hasNotCompatibleMod(ship)) addNotCompatibleModPara(tooltip, pad);
    }

    protected String getId() {
        // Falls back to getDefaultId when no spec is set; that returns null unless a subclass
        // overrides it.
        return this.spec != null ? this.spec.getId() : getDefaultId();
    }

    protected String getDefaultId() {
        return null;
    }


    /**
     * 获取不兼容mod的名字
     */
    public String getBlockedNames() {
        List<String> modNames = new ArrayList<>();
        for (String s : BLOCKED_HULLMODS) {
            // Ids with no loaded spec are skipped, so they never show up among the names.
            HullModSpecAPI spec = Global.getSettings().getHullModSpec(s);
            if (spec != null) modNames.add(spec.getDisplayName());
        }
        return Misc.getAndJoined(modNames);
    }

    /**
     * 移除不兼容的hullmod
     */
    public void removeBlockedMod(ShipAPI ship) {
        // Only ships whose original owner is -1 are changed; on all others the blocked mods stay.
        if (ship.getOriginalOwner() == -1) {
            for (String s : BLOCKED_HULLMODS) {
                if (ship.getVariant().getHullMods().contains(s)) {
                    ship.getVariant().removeMod(s);
                    // Both the normal and the permanent entry are removed, so a mod is cleared
                    // whichever way it was installed.
                    ship.getVariant().removePermaMod(s);
                    // The sound plays once for each removed mod, so two removed mods play it
                    // twice.
                    Global.getSoundPlayer().playUISound("cr_allied_warning", 1f, 1f);
                }
            }
        }
    }

    /**
     * 判断飞船是否拥有与将要安装模块不兼容的模块
     */
    public boolean hasNotCompatibleMod(ShipAPI ship) {
        if (ship != null && ship.getVariant() != null) {
            for (String hullMod : BLOCKED_HULLMODS) {
                if (ship.getVariant().hasHullMod(hullMod)) return true;
            }
        } else return false;
        return false;
    }

    /**
     * 返回模组不兼容的原因
     */
    public String getNotCompatibleReason() {
        List<String> modNames = new ArrayList<>();
        for (String hullMod : BLOCKED_HULLMODS) {
            HullModSpecAPI spec = Global.getSettings().getHullModSpec(hullMod);
            if (spec != null) modNames.add(spec.getDisplayName());
        }
        // The names are gathered the same way as in getBlockedNames and joined into the
        // "notCompatibleWith" message.
        return Constants.hullMod_i18n.format("notCompatibleWith", Misc.getAndJoined(modNames));
    }

    /**
     * 在tooltip中添加指出与之不兼容的模组的tips
     */
    public void addNotCompatibleModPara(TooltipMakerAPI tooltip, float pad) {
        // The paragraph font is switched here and reset below, so later paragraphs keep the
        // default font.
        tooltip.setParaFontVictor14();
        String modName = getBlockedNames();
        // The joined names go to addPara as highlight text: they are drawn in the highlight colour
        // and the rest in a darker shade of it.
        tooltip.addPara("*" + Constants.hullMod_i18n.format("notCompatibleWith"), pad, Misc.getHighlightColor().darker(), Misc.getHighlightColor(), modName);
        tooltip.setParaFontDefault();
    }

    /**
     * 是否展开tooltip
     */
    protected boolean isExpandable(TooltipMakerAPI tooltip) {
        // Reads F1 while the tooltip is being built, so what the tooltip shows depends on that
        // moment.
        boolean isF1 = Keyboard.isKeyDown(Keyboard.KEY_F1);
        if (!isF1) {
            // Without F1 it adds a 32-pixel icon, a title with "F1" highlighted and a grey hint,
            // then returns false.
            TooltipMakerAPI tip = tooltip.beginImageWithText(DETAILED_SPRITE_PATH, 32);
            tip.setParaOrbitronLarge();
            tip.addPara(Constants.hullMod_i18n.get("detailed_check_title"), 0, Misc.getBasePlayerColor(), Misc.getHighlightColor(), "F1");
            tip.setParaFontDefault();
            tip.addPara(Constants.hullMod_i18n.get("detailed_check_desc"), Misc.getGrayColor(), 0);
            tooltip.addImageWithText(10);
        } else {
            // With F1 it adds a centred heading and returns true, so the caller can append the
            // detailed text below it.
            tooltip.addSectionHeading(Constants.hullMod_i18n.get("detailed_title"), Alignment.MID, 10);
        }
        return isF1;
    }

    /**
     * 动态描述文本参数
     */
    public DescriptionParams createDescriptionsParams(final int index, final ShipAPI.HullSize hullSize) {
        // Returning null here makes getDescriptionParam return null for every index.
        return null;
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        DescriptionParams params = createDescriptionsParams(index, hullSize);
        return params == null ? null : params.toString();
    }
}
