/*
 * Builds and holds the seeker's current trade offers. refreshEntryList() seeds a Random from the
 * player's name and the date to pick how many offers of each tier to make. Each TradeEntry then
 * rolls its own contents, weighted by the manager's privilege. Offers are looked up by option id,
 * and complete() swaps the player's prime parts for the offered cargo and raises the relation.
 */
package data.scripts.campaign.dynastyseeker;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;
import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.SalvageEntity;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.campaign.AL_ChaosCrackInteraction;
import data.scripts.utils.AL.ItemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.lazywizard.lazylib.MathUtils;

/**
 * Trade entry detail.
 */
public class AL_DynastySeekerTradeData {

    private List<TradeEntry> currentTradeEntryList;

    public AL_DynastySeekerTradeData() {
        this.currentTradeEntryList = new ArrayList<>();
    }

    /**
     * 从随机种子生成TradeEntry列表
     */
    public void refreshEntryList() {
        currentTradeEntryList.clear();

        //seed built by hash of player name & month*cycle
        final String playerName = Global.getSector().getPlayerPerson().getName().getFullName();
        // A given player name, month and cycle always give the same seed, so the offer counts
        // repeat within a month. Month 3 of cycle 206 adds 618 to the name's hash.
        final int timeTick = Global.getSector().getClock().getMonth() * Global.getSector().getClock().getCycle();
        final long seed = playerName.hashCode() + timeTick;
        Random random = new Random(seed);
        int tier1Count = 0;
        int tier2Count = 0;
        int tier3Count = 0;
        // Each tier count is 0 to 2, so totals range from 0 to 6. The loop redraws until the total
        // is at least 4.
        while (true) {
            tier1Count = random.nextInt(3);
            tier2Count = random.nextInt(3);
            tier3Count = random.nextInt(3);
            if (tier1Count + tier2Count + tier3Count < 4 || tier1Count + tier2Count + tier3Count > 7) {
                //lack of option to trade, or too much to trade
            } else break;
        }

        // Entries are added tier by tier, and indices restart for each tier, so ids such as
        // "ds_tier2:1" are unique. Only the counts come from the seed; each entry's contents use
        // unseeded randomness.
        for (int i = 0; i < tier1Count; i++)
            currentTradeEntryList.add(new TradeEntry(1, i));
        for (int i = 0; i < tier2Count; i++)
            currentTradeEntryList.add(new TradeEntry(2, i));
        for (int i = 0; i < tier3Count; i++)
            currentTradeEntryList.add(new TradeEntry(3, i));
    }

    /**
     * get current entry list for display
     */
    public List<TradeEntry> getEntryList() {
        return currentTradeEntryList;
    }

    public void clearEntryList() {
        currentTradeEntryList.clear();
    }

    /**
     * Returns null when no entry matches. optionID must not be null.
     */
    public TradeEntry getEntryByOptionID(final String optionID) {
        for (TradeEntry entry : currentTradeEntryList)
            if (optionID.equals(entry.optionID)) return entry;
        return null;
    }

    //utils
    public static List<String> getPrimePartsList() {
        // A new list is returned, so pickers can remove parts without changing the shared order.
        return new ArrayList<>(AL_ChaosCrackInteraction.getPrimePartsOrder());
    }

    //technical details
    public static class TradeEntry {
        int tier;//1-3 for display order usage

        SellType sellType;
        public CargoAPI sellCargo;
        public int buyQuantity;
        public String buyID;

        public String optionID;

        public boolean isCompleted = false;

        public TradeEntry(int tier, int index) {
            this.tier = tier;
            this.optionID = "ds_tier" + tier + ":" + index;
            init();
        }

        private void init() {
            //randomly create the entry, weighted by tier and privilege
            float pvl = AL_DynastySeekerManager.getInstance().getPrivilege();
            WeightedRandomPicker<SellType> picker = new WeightedRandomPicker<>();

            if (tier == 1) {
                // With privilege 0.5, tier 1 weighs prime exchange at 2 and AI cores at 3, so
                // prime exchange has a 40% chance.
                picker.add(SellType.PRIME_EXCHANGE, 2f);
                picker.add(SellType.AI_CORE, 2f+2f*pvl);
            } else if (tier == 2) {
                picker.add(SellType.PRIME_EXCHANGE, 2f);
                picker.add(SellType.AI_CORE, 4f-2f*pvl);
                picker.add(SellType.BP, 4f+2f*pvl);
            } else if (tier == 3) {
                picker.add(SellType.AI_CORE,2f-2f*pvl);
                picker.add(SellType.BP,6f+2f*pvl);
            }

            sellType = picker.pick();
            switch (sellType) {
                case PRIME_EXCHANGE: {
                    WeightedRandomPicker<String> primePartsListPicker = new WeightedRandomPicker<>();
                    primePartsListPicker.addAll(getPrimePartsList());

                    // pickAndRemove is called twice, so the part asked for and the part given
                    // differ.
                    this.buyID = primePartsListPicker.pickAndRemove();
                    this.buyQuantity = MathUtils.getRandomNumberInRange(1, 3);
                    this.sellCargo = Global.getFactory().createCargo(true);

                    int amountAdd = MathUtils.getRandomNumberInRange(2, 3);
                    // The chance of a bonus of 1 or 2 parts equals the privilege.
                    if (Math.random()<pvl) amountAdd += MathUtils.getRandomNumberInRange(1,2);
                    this.sellCargo.addCommodity(primePartsListPicker.pickAndRemove(), amountAdd);
                }
                break;
                case AI_CORE: {
                    WeightedRandomPicker<String> primePartsListPicker = new WeightedRandomPicker<>();
                    primePartsListPicker.addAll(getPrimePartsList());

                    this.buyID = primePartsListPicker.pick();
                    this.buyQuantity = MathUtils.getRandomNumberInRange(2, 4);

                    WeightedRandomPicker<String> coreTypePicker = new WeightedRandomPicker<>();
                    coreTypePicker.add("beta_core", 1f);
                    // At privilege 0 an alpha core is picked 90% of the time, and at privilege 1
                    // about 95% of the time.
                    coreTypePicker.add("alpha_core", 9f+9f*pvl);

                    String coreId = coreTypePicker.pick();
                    // The roll of 1 to 3 plus 3 times the privilege is truncated. With privilege
                    // 0.5 and a roll of 2, 3.5 becomes 3 alpha cores, or 6 if the core is beta.
                    int amountAdd = (int) (MathUtils.getRandomNumberInRange(1, 3)+3*pvl);
                    if (coreId.equals("beta_core")) amountAdd *= 2;

                    this.sellCargo = Global.getFactory().createCargo(true);
                    this.sellCargo.addCommodity(coreId, amountAdd);
                }
                break;
                case BP: {
                    SalvageEntityGenDataSpec.DropData dropData = new SalvageEntityGenDataSpec.DropData();
                    dropData.group = "blueprints_guaranteed";
                    dropData.chances = 1;
                    List<SalvageEntityGenDataSpec.DropData> dropList = new ArrayList<>();
                    dropList.add(dropData);

                    // One roll on the guaranteed-blueprint drop group makes the offered cargo.
                    sellCargo = SalvageEntity.generateSalvage(new Random(), 1, 1, 1, null, dropList);
                    ItemUtils.tweakSpecialItem(sellCargo);//do tweak if necessary

                    WeightedRandomPicker<String> primePartsListPicker = new WeightedRandomPicker<>();
                    primePartsListPicker.addAll(getPrimePartsList());
                    this.buyID = primePartsListPicker.pick();
                    this.buyQuantity = MathUtils.getRandomNumberInRange(3, 4);
                    // With chance equal to the privilege, the price drops by 1 or 2. A price of 3
                    // can fall to 1.
                    if (Math.random()<pvl) this.buyQuantity -= MathUtils.getRandomNumberInRange(1,2);
                }
                break;
            }

        }

        public boolean isValid() {
            // Offers with an empty cargo, for example a blueprint roll that yields nothing, should
            // not be shown.
            return !sellCargo.isEmpty();
        }

        /**
         * Marks the offer as done without moving any cargo.
         */
        public void complete() {
            isCompleted = true;
        }

        /**
         * Expects couldBuy(transferCargo) and isValid() to hold. Only the first stack of sellCargo
         * is handed over, and get(0) fails on an empty cargo.
         */
        public void complete(CargoAPI transferCargo, TextPanelAPI text) {
            isCompleted = true;
            transferCargo.removeCommodity(buyID, buyQuantity);
            AddRemoveCommodity.addCommodityLossText(buyID, buyQuantity, text);

            CargoStackAPI sellStack = sellCargo.getStacksCopy().get(0);
            transferCargo.addFromStack(sellStack);
            AddRemoveCommodity.addStackGainText(sellStack, text);

            //add rel up
            AL_DynastySeekerManager.getInstance().increaseRelationShipWithSeeker();
        }

        public boolean couldBuy(CargoAPI cargo) {
            return cargo.getCommodityQuantity(buyID) >= buyQuantity;
        }

        public enum SellType {
            PRIME_EXCHANGE,//switch one prime parts to another
            AI_CORE,//buy with corresponding prime parts, give AI cores
            BP//give blueprint for corresponding prime parts
        }

    }
}
