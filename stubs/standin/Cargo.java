// Stand-in for the game engine's cargo: stacks of commodities, weapons, fighter chips and special items, and credits.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.SpecialItemSpecAPI;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.util.MutableValue;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Cargo implements CargoAPI {
    public static final float CAPACITY = 1000f;

    public final List<Stack> stacks = new ArrayList<>();
    public final MutableValue credits = new MutableValue(0f);
    public FleetDataAPI mothballedShips;

    public static class Stack implements CargoStackAPI {
        public final CargoItemType type;
        public final Object data;
        public float size;
        private BaseSpecialItemPlugin plugin;

        public Stack(CargoItemType type, Object data, float size) {
            this.type = type;
            this.data = data;
            this.size = size;
        }

        /** A commodity's base_price in data/campaign/commodities.csv, an item's in special_items.csv; 0 otherwise. */
        @Override public float getBaseValuePerUnit() {
            if (isSpecialStack()) return getSpecialItemSpecIfSpecial() == null ? 0f : getSpecialItemSpecIfSpecial().getBasePrice();
            JSONObject row = isCommodityStack() ? Market.row("data/campaign/commodities.csv", (String) data) : null;
            // Weapon and fighter chip stacks give 0 here, unlike the game, which prices them from
            // their specs.
            return row == null ? 0f : (float) row.optDouble("base_price", 0);
        }
        @Override public String getCommodityId() { return type == CargoItemType.RESOURCES ? (String) data : null; }
        @Override public Object getData() { return data; }
        /**
         * Gives the raw id or data, not the spec's display name the game shows.
         */
        @Override public String getDisplayName() { return data instanceof SpecialItemData ? ((SpecialItemData) data).getId() : String.valueOf(data); }
        @Override public float getSize() { return size; }
        @Override public void setSize(float size) { this.size = size; }
        @Override public SpecialItemData getSpecialDataIfSpecial() { return type == CargoItemType.SPECIAL ? (SpecialItemData) data : null; }
        @Override public SpecialItemSpecAPI getSpecialItemSpecIfSpecial() { return type == CargoItemType.SPECIAL ? ((Settings) Global.getSettings()).getSpecialItemSpec(((SpecialItemData) data).getId()) : null; }

        /** The item's plugin, created from its spec for this stack on first use, as the host does; not a member the mod calls. */
        public BaseSpecialItemPlugin getPlugin() {
            if (plugin == null) plugin = ((SpecialItemSpec) getSpecialItemSpecIfSpecial()).createPlugin(this);
            return plugin;
        }
        @Override public CargoItemType getType() { return type; }
        @Override public boolean isCommodityStack() { return type == CargoItemType.RESOURCES; }
        @Override public boolean isSpecialStack() { return type == CargoItemType.SPECIAL; }
    }

    /** Adds to the stack of that type and data, making it if needed; a stack that drops to 0 is removed. */
    public void add(CargoItemType type, Object data, float quantity) {
        for (Stack stack : stacks) {
            if (stack.type == type && Objects.equals(stack.data, data)) {
                stack.size += quantity;
                removeEmptyStacks();
                return;
            }
        }
        if (quantity > 0) stacks.add(new Stack(type, data, quantity));
    }

    @Override
    public float getQuantity(CargoItemType type, Object data) {
        float quantity = 0f;
        for (Stack stack : stacks) {
            if (stack.type == type && Objects.equals(stack.data, data)) quantity += stack.size;
        }
        return quantity;
    }

    @Override
    public float getSpaceLeft() {
        float used = 0f;
        for (Stack stack : stacks) used += stack.size;
        // Every unit of every stack, fuel included, counts against a fixed 1000, unlike the game,
        // where space comes from the fleet's cargo capacity and fuel is held apart.
        return CAPACITY - used;
    }

    @Override
    public CargoAPI createCopy() {
        Cargo copy = new Cargo();
        copy.addAll(this);
        return copy;
    }

    @Override
    public void addAll(CargoAPI other) {
        for (CargoStackAPI stack : other.getStacksCopy()) addFromStack(stack);
    }

    @Override
    public void removeAll(CargoAPI other) {
        for (CargoStackAPI stack : other.getStacksCopy()) add(stack.getType(), stack.getData(), -stack.getSize());
    }

    @Override public void addCommodity(String id, float quantity) { add(CargoItemType.RESOURCES, id, quantity); }
    @Override public void addFromStack(CargoStackAPI stack) { add(stack.getType(), stack.getData(), stack.getSize()); }
    @Override public void addFuel(float quantity) { addCommodity("fuel", quantity); }
    @Override public void addSpecial(SpecialItemData data, float quantity) { add(CargoItemType.SPECIAL, data, quantity); }
    @Override public void addSupplies(float quantity) { addCommodity("supplies", quantity); }
    @Override public void addWeapons(String id, int count) { add(CargoItemType.WEAPONS, id, count); }
    @Override public void clear() { stacks.clear(); }
    @Override public float getCommodityQuantity(String id) { return getQuantity(CargoItemType.RESOURCES, id); }
    @Override public MutableValue getCredits() { return credits; }
    @Override public FleetDataAPI getMothballedShips() { return mothballedShips; }
    @Override public int getNumWeapons(String id) { return (int) getQuantity(CargoItemType.WEAPONS, id); }
    @Override public List<CargoStackAPI> getStacksCopy() { return new ArrayList<>(stacks); }
    @Override public float getSupplies() { return getCommodityQuantity("supplies"); }
    @Override public boolean isEmpty() { return stacks.isEmpty(); }
    @Override public void removeCommodity(String id, float quantity) { add(CargoItemType.RESOURCES, id, -quantity); }
    @Override public void removeEmptyStacks() { stacks.removeIf(stack -> stack.size <= 0f); }
    @Override public void removeItems(CargoItemType type, Object data, float quantity) { add(type, data, -quantity); }
    @Override public void removeStack(CargoStackAPI stack) { stacks.remove(stack); }
    /**
     * Leaves the stacks in the order they were added, unlike the game, which sorts them.
     */
    @Override public void sort() { }
}
