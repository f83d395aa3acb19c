// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.intel.bar.events;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.intel.bar.PortsideBarEvent;

import java.util.Map;
import java.util.Random;

/** A bar event with a person made on regen from the person getters; options and text are the subclass's. */
public class BaseBarEventWithPerson implements PortsideBarEvent {
    protected long seed = new Random().nextLong();
    protected Random random;
    protected MarketAPI market;
    protected PersonAPI person;
    protected InteractionDialogAPI dialog;
    protected Map<String, MemoryAPI> memoryMap;
    protected boolean done;
    protected boolean noContinue;

    @Override
    public boolean shouldShowAtMarket(MarketAPI market) {
        return true;
    }

    @Override
    public void regen(MarketAPI market) {
        this.market = market;
        random = new Random(seed + market.getId().hashCode());
        // This stub makes a blank person and sets each field from the getters, including a null
        // portrait; the game draws a random person of that faction and gender using random.
        person = Global.getFactory().createPerson();
        person.setFaction(getPersonFaction());
        person.setGender(getPersonGender());
        person.setRankId(getPersonRank());
        person.setPostId(getPersonPost());
        person.setPortraitSprite(getPersonPortrait());
    }

    @Override
    public void addPromptAndOption(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        this.dialog = dialog;
        this.memoryMap = memoryMap;
    }

    @Override
    public void init(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        this.dialog = dialog;
        this.memoryMap = memoryMap;
        done = false;
        noContinue = false;
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
    }

    protected String getPersonFaction() {
        return "independent";
    }

    protected FullName.Gender getPersonGender() {
        return FullName.Gender.ANY;
    }

    protected String getPersonPortrait() {
        return null;
    }

    protected String getPersonPost() {
        return null;
    }

    protected String getPersonRank() {
        return null;
    }
}
