// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Intel that runs as a script until it ends; ending waits a few days before it is ended. UI members draw nothing. */
public class BaseIntelPlugin implements IntelInfoPlugin, EveryFrameScript {
    public static final float DAYS_BEFORE_ENDED = 3f;

    public static class ArrowData {
        public SectorEntityToken from;
        public SectorEntityToken to;
        public Color color;

        public ArrowData(SectorEntityToken from, SectorEntityToken to) {
            this.from = from;
            this.to = to;
        }
    }

    protected Object listInfoParam;
    protected Boolean important;
    protected boolean ending;
    protected boolean ended;
    protected float endingTimeRemaining;

    @Override
    public void advance(float amount) {
        if (ended) return;
        if (ending) {
            endingTimeRemaining -= Global.getSector().getClock().convertToDays(amount);
            if (endingTimeRemaining <= 0f) {
                ended = true;
                notifyEnded();
            }
            return;
        }
        advanceImpl(amount);
    }

    protected void advanceImpl(float amount) {
    }

    @Override
    public boolean isDone() {
        return ended;
    }

    @Override
    public boolean runWhilePaused() {
        return false;
    }

    public boolean isEnding() {
        return ending;
    }

    public boolean isEnded() {
        return ended;
    }

    public void endAfterDelay() {
        if (ending) return;
        ending = true;
        endingTimeRemaining = DAYS_BEFORE_ENDED;
        notifyEnding();
    }

    public void endImmediately() {
        if (!ending) {
            ending = true;
            notifyEnding();
        }
        endingTimeRemaining = 0f;
        if (!ended) {
            ended = true;
            notifyEnded();
        }
    }

    protected void notifyEnding() {
    }

    protected void notifyEnded() {
    }

    public void setImportant(Boolean important) {
        this.important = important;
    }

    public Object getListInfoParam() {
        return listInfoParam;
    }

    /**
     * Shows nothing in this stub; the real method posts the update to the player as a message.
     */
    public void sendUpdate(Object listInfoParam, TextPanelAPI textPanel) {
    }

    /**
     * Sends nothing here, where the real method shows the update when the player has this intel.
     */
    public void sendUpdateIfPlayerHasIntel(Object listInfoParam, boolean onlyIfImportant) {
    }

    public void reportPlayerClickedOn() {
    }

    public boolean callEvent(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        return true;
    }

    public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
    }

    protected String getName() {
        return getClass().getSimpleName();
    }

    public String getSmallDescriptionTitle() {
        return getName();
    }

    public String getSortString() {
        return getName();
    }

    public String getIcon() {
        return null;
    }

    public Set<String> getIntelTags(SectorMapAPI map) {
        return new LinkedHashSet<>();
    }

    public SectorEntityToken getMapLocation(SectorMapAPI map) {
        return null;
    }

    public List<ArrowData> getArrowData(SectorMapAPI map) {
        return null;
    }

    public boolean hasLargeDescription() {
        return false;
    }

    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
    }

    protected void addBulletPoints(TooltipMakerAPI info, ListInfoMode mode) {
    }

    public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
    }

    public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
    }

    public FactionAPI getFactionForUIColors() {
        return Global.getSector().getPlayerFaction();
    }

    public Color getTitleColor(ListInfoMode mode) {
        return ending ? Misc.getGrayColor() : Misc.getBasePlayerColor();
    }

    protected Color getBulletColorForMode(ListInfoMode mode) {
        return Misc.getGrayColor();
    }

    protected void bullet(TooltipMakerAPI info) {
    }

    protected void unindent(TooltipMakerAPI info) {
    }

    protected void addDays(TooltipMakerAPI info, String after, float days) {
    }

    protected void addDays(TooltipMakerAPI info, String after, float days, Color c) {
    }
}
