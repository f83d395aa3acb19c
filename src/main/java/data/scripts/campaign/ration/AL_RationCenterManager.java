/*
 * Keeps the ration center's state in the sector's persistent data, so it lives in the save. That
 * state is the center's stock cargo, the comm contact that represents it on approlight markets,
 * and a monthly allowance for buying gil with credits. Gil values come from credit values divided
 * by a fixed rate, and pickRandomLocked draws ship contracts for hulls not yet stocked. The
 * exchange quota resets lazily whenever the balance is read or spent in a new month.
 */
package data.scripts.campaign.ration;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.I18nUtils;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * use getInstance() to get the instance stored in the sector's persistent data. Holds the ration
 * center's stock, the player's card and the monthly credit exchange quota.
 */
public class AL_RationCenterManager {

    /**
     * Key of the manager in the sector's persistent data.
     */
    private static final String SECTOR_KEY = "AL_rcm";
    public static final I18nUtils.I18nSection ration_i18n = new I18nUtils.I18nSection("AL_ration");

    private static final String PERSON_ID = "AL_rationCenter";
    /**
     * Special item id of ship contracts; their data is a hull id.
     */
    private static final String CONTRACT_ID = "AL_ship_contract";
    /** Credits one gil is worth, both for pricing goods and for buying gil. */
    private static final float CREDITS_PER_GIL = 100f;
    /** Gil the player may buy with credits each month. */
    private static final float MONTHLY_EXCHANGE = 1000f;

    public AL_RationCardData cardData;

    /**
     * Created with unlimited stacks, and empty when the manager is new.
     */
    private final CargoAPI cargo = Global.getFactory().createCargo(true);
    private PersonAPI person;
    private float exchanged = 0f;
    /**
     * -1 matches no real month, so the first quota read or spend resets exchanged.
     */
    private int exchangeMonth = -1;

    /**
     * Creates the manager and stores it on first use; every later call returns that same object.
     */
    public static AL_RationCenterManager getInstance() {
        Map<String, Object> sectorData = Global.getSector().getPersistentData();
        if (sectorData.containsKey(SECTOR_KEY)) {
            return (AL_RationCenterManager) sectorData.get(SECTOR_KEY);
        } else {
            AL_RationCenterManager manager = new AL_RationCenterManager();
            sectorData.put(SECTOR_KEY, manager);
            return manager;
        }
    }

    /**
     * Puts the ration center contact on approlight markets while the player has them open.
     */
    public static void tryAddRationCenterToMarket(MarketAPI market) {
        // Only markets of Constants.FACTION_AL get the contact; getPerson creates it on first use.
        if (!market.getFactionId().equals(Constants.FACTION_AL)) return;
        PersonAPI person = getInstance().getPerson();
        market.getCommDirectory().addPerson(person);
    }

    public static void removeRationCenterFromMarket(MarketAPI market) {
        // Reads the field directly so removal never creates the contact; nothing is done if it was
        // never made.
        PersonAPI person = getInstance().person;
        if (person == null) return;
        market.getCommDirectory().removePerson(person);
    }

    private PersonAPI getPerson() {
        if (person == null) {
            person = Global.getFactory().createPerson();
            person.setId(PERSON_ID);
            person.setFaction(Constants.FACTION_AL);
            person.getName().setFirst(ration_i18n.get("person_name"));
            // The last name is blank so only the localized first name shows.
            person.getName().setLast("");
            person.setPortraitSprite(SpriteUtils.getSpriteName("portraits", "portraits_RationCenter"));
        }
        return person;
    }

    /**
     * The center's stock. Goods missing from it are locked until a hunt reward adds them.
     */
    public CargoAPI getRationCenterCargo() {
        return cargo;
    }

    public AL_RationCardData getCard() {
        return AL_RationCardData.getCurCardData();
    }

    /**
     * Ship contracts are priced by their hull, other stacks by their base value.
     */
    public float calculateTotalGil(CargoAPI cargo) {
        float credits = 0f;
        for (CargoStackAPI stack : cargo.getStacksCopy()) {
            SpecialItemData data = stack.getSpecialDataIfSpecial();
            // A contract is valued at its hull's base value, anything else at its per-unit base
            // value. A contract for a hull worth 50,000 credits gives 500 gil; 10 units worth 200
            // each give 20 gil.
            float value = data != null && data.getId().equals(CONTRACT_ID)
                    ? Global.getSettings().getHullSpec(data.getData()).getBaseValue() : stack.getBaseValuePerUnit();
            credits += value * stack.getSize();
        }
        return credits / CREDITS_PER_GIL;
    }

    public static String getGilString(float gil) {
        // Formats with the game's digit grouping, e.g. 12345 as 12,345, inside the localized gil
        // text.
        return ration_i18n.format("gil", Misc.getWithDGS(gil));
    }

    /**
     * Contracts for approlight hulls that the center does not offer yet. The same random gives the
     * same pick.
     */
    public static CargoAPI pickRandomLocked(Random random, int count) {
        CargoAPI stock = getInstance().cargo;
        List<String> hullIds = new ArrayList<>();
        for (String hullId : Global.getSector().getFaction(Constants.FACTION_AL).getKnownShips()) {
            // Known hulls with at least one contract already in stock are excluded.
            if (stock.getQuantity(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData(CONTRACT_ID, hullId)) <= 0) {
                hullIds.add(hullId);
            }
        }
        Collections.shuffle(hullIds, random);
        CargoAPI locked = Global.getFactory().createCargo(true);
        // With 8 eligible hulls and count 3, this takes the first 3 after shuffling; a count above
        // 8 returns all 8, and a negative count makes subList throw.
        for (String hullId : hullIds.subList(0, Math.min(count, hullIds.size()))) {
            locked.addSpecial(new SpecialItemData(CONTRACT_ID, hullId), 1);
        }
        return locked;
    }

    public float getCreditsByRate(float gil) {
        // Inverse of the rate in calculateTotalGil: 5 gil is 500 credits.
        return gil * CREDITS_PER_GIL;
    }

    public float getExchangeBalance() {
        refreshExchange();
        // subtractExchange does not clamp, so spending past the quota makes this negative until
        // the month changes.
        return MONTHLY_EXCHANGE - exchanged;
    }

    public void subtractExchange(float gil) {
        refreshExchange();
        exchanged += gil;
    }

    /**
     * The quota refills when the month changes.
     */
    private void refreshExchange() {
        CampaignClockAPI clock = Global.getSector().getClock();
        // A single index for cycle and month, e.g. cycle 206, month 3 gives 2475, so a change of
        // either resets the quota.
        int month = clock.getCycle() * 12 + clock.getMonth();
        if (month != exchangeMonth) {
            exchangeMonth = month;
            exchanged = 0f;
        }
    }
}
