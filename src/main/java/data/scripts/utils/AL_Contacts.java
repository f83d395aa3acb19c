/*
 * Registers a fixed set of story characters with the sector's important-people registry and places
 * some of them on markets. loadImportantPeople builds each person only when the registry has no
 * data under that person's id, so calling it again on an existing save leaves earlier people
 * untouched. Each new person is configured, checked out under a reason string, and added to the
 * registry. Some are then attached to a market through addPersonToTargetEntity, and each is given
 * a portrait through setPortrait. addPersonToTargetEntity looks up a named entity and falls back
 * to a random eligible approlight market when that entity does not exist.
 */
package data.scripts.utils;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PersonImportance;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.ImportantPeopleAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.ids.Commodities;
import com.fs.starfarer.api.impl.campaign.ids.Factions;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.impl.campaign.ids.Tags;
import com.fs.starfarer.api.impl.campaign.ids.Voices;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.campaign.dynastyseeker.AL_DynastySeekerManager;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.io.IOException;
import java.util.List;

public class AL_Contacts {
    /**
     * The guards in loadImportantPeople test these ids, so changing one makes an existing save
     * gain a second person under the new id.
     */
    public static final String ERROUS = "AL_ip_errous";
    public static final String MARKEDON = "AL_ip_markedon";
    public static final String JILL = "AL_ip_jill";
    public static final String SEEKER = "AL_ip_dynastySeeker";
    public static final String MEM_IS_JILL_HERE = "$AL_isJillHere";

    public static void loadImportantPeople() {
        ImportantPeopleAPI importantPeople = Global.getSector().getImportantPeople();

        if (importantPeople.getData(ERROUS) == null) {
            PersonAPI e = Global.getFactory().createPerson();
            e.setId(ERROUS);
            e.getName().setFirst("Errous");
            e.getName().setLast("");
            e.setAICoreId(Commodities.ALPHA_CORE);
            e.setFaction("approlight");
            e.setRankId(null);
            e.setPostId(Ranks.POST_UNKNOWN);
            e.setGender(FullName.Gender.ANY);
            e.setVoice(Voices.SCIENTIST);
            e.addTag(Tags.CONTACT_TRADE);
            e.setImportance(PersonImportance.MEDIUM);
            importantPeople.checkOutPerson(e, "sponsor");
            importantPeople.addPerson(e);
            // If no entity with id port_Julius exists, the person goes to a random approlight
            // market instead, or to no market if none qualifies.
            addPersonToTargetEntity("port_Julius", e);
            setPortrait(e, "graphics/portraits/credits/portraits_ai_errous.png");
        }

        if (importantPeople.getData(MARKEDON) == null) {
            PersonAPI e = Global.getFactory().createPerson();
            e.setId(MARKEDON);
            e.getName().setFirst("MarkeDon");
            e.getName().setLast("");
            e.setFaction("approlight");
            e.setRankId(Ranks.SPACE_ADMIRAL);
            e.setPostId(Ranks.POST_ADMINISTRATOR);
            e.setGender(FullName.Gender.MALE);
            e.setVoice(Voices.SOLDIER);
            e.addTag(Tags.CONTACT_MILITARY);
            e.setImportance(PersonImportance.HIGH);
            importantPeople.checkOutPerson(e, "sponsor");
            importantPeople.addPerson(e);
            addPersonToTargetEntity("port_Julius", e);
            setPortrait(e, "graphics/portraits/portraits_Approlight_m03.png");
        }

        // Unlike the first two people, Jill is registered but not placed on any market here, and
        // her rank and post use the custom id "jill".
        if (importantPeople.getData(JILL) == null) {
            PersonAPI e = Global.getFactory().createPerson();
            e.setId(JILL);
            e.getName().setFirst("Julianne");
            e.getName().setLast("Stingray");
            e.setFaction("approlight");
            e.setRankId("jill");
            e.setPostId("jill");
            e.setGender(FullName.Gender.FEMALE);
            e.setVoice(Voices.SPACER);
            e.addTag(Tags.CONTACT_TRADE);
            e.setImportance(PersonImportance.MEDIUM);
            importantPeople.checkOutPerson(e, "sponsor");
            importantPeople.addPerson(e);
            setPortrait(e, "graphics/portraits/credits/portraits_Jill.png");
        }

        // The seeker is neutral and gets no contact tag or importance. Its first name comes from
        // localized strings, and its own memory is flagged with $AL_dynastySeeker. It is checked
        // out under a separate reason and not placed on a market.
        if (importantPeople.getData(SEEKER) == null) {
            PersonAPI e = Global.getFactory().createPerson();
            e.setId(SEEKER);
            e.setFaction(Factions.NEUTRAL);
            e.setGender(FullName.Gender.MALE);
            e.setRankId(Ranks.CITIZEN);
            e.setPostId(Ranks.POST_SMUGGLER);
            e.getName().setFirst(AL_DynastySeekerManager.i18n.get("name"));
            e.getName().setLast("");
            e.getMemoryWithoutUpdate().set("$AL_dynastySeeker", true);
            importantPeople.checkOutPerson(e, "AL_seekerChecked");
            importantPeople.addPerson(e);
            setPortrait(e, SpriteUtils.getSpriteName("portraits", "portraits_DynastySeeker"));
        }
    }

    /**
     * The sprite path is assigned before the texture load, so if loading throws IOException the
     * exception is dropped and the person still keeps the path.
     */
    public static void setPortrait(PersonAPI person, String path) {
        person.setPortraitSprite(path);
        try {
            Global.getSettings().loadTexture(path);
        } catch (IOException e) {
        }
    }

    /**
     * Returns the market the person was added to, or null. The fallback runs only when the entity
     * id is not found; an entity that exists but has no market yields null and adds nothing.
     */
    public static MarketAPI addPersonToTargetEntity(String targetEntity, PersonAPI person) {
        SectorEntityToken entity = Global.getSector().getEntityById(targetEntity);
        MarketAPI market;
        if (entity != null) market = entity.getMarket();
        else market = getRandomApproLightMarket();
        if (market != null) {
            market.getCommDirectory().addPerson(person);
            market.addPerson(person);
        }
        return market;
    }

    /**
     * Only visible, in-economy approlight markets with a comm directory qualify. Each is added
     * with the picker's default weight, so the pick is uniform, and pick yields null when nothing
     * qualifies.
     */
    public static MarketAPI getRandomApproLightMarket() {
        List<MarketAPI> alMarkets = Misc.getFactionMarkets("approlight");
        WeightedRandomPicker<MarketAPI> targets = new WeightedRandomPicker<>();
        for (MarketAPI alMarket : alMarkets) {
            if (alMarket.isHidden()) continue;
            if (!alMarket.isInEconomy()) continue;
            if (alMarket.getCommDirectory() == null) continue;

            targets.add(alMarket);
        }
        return targets.pick();
    }
}
