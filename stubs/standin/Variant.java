// Stand-in for the game engine's ship variant: made from its id; the hull id is the id without its last "_" part.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Variant implements ShipVariantAPI {
    public final String variantId;
    public final ShipHullSpecAPI hullSpec;
    public final Set<String> hullMods = new LinkedHashSet<>(), permaMods = new LinkedHashSet<>();
    public VariantSource source;
    public String originalVariant;
    public int numFluxCapacitors, numFluxVents;
    /** Fitted weapons: slot id to weapon id, and the slots. */
    public final Map<String, String> weaponIds = new LinkedHashMap<>();
    public final Map<String, WeaponSlotAPI> slots = new LinkedHashMap<>();
    /** The wing ids given to the variant, one per fighter bay. */
    public final List<String> wings = new ArrayList<>();

    public Variant(String variantId) {
        this.variantId = variantId;
        int cut = variantId.lastIndexOf('_');
        hullSpec = Global.getSettings().getHullSpec(cut > 0 ? variantId.substring(0, cut) : variantId);
    }

    @Override
    public ShipVariantAPI clone() {
        // Unlike the game's clone, which copies the whole variant, this copy keeps only the
        // id-derived hull, the hull mods, perma-mods and wings; fitted weapons, slots, flux vents
        // and capacitors, source and original variant id are left at their defaults.
        Variant copy = new Variant(variantId);
        copy.hullMods.addAll(hullMods);
        copy.permaMods.addAll(permaMods);
        copy.wings.addAll(wings);
        return copy;
    }

    @Override public ShipHullSpecAPI getHullSpec() { return hullSpec; }
    @Override public Collection<String> getHullMods() { return hullMods; }
    @Override public boolean hasHullMod(String id) { return hullMods.contains(id); }
    @Override public void addPermaMod(String id) { hullMods.add(id); permaMods.add(id); }
    @Override public void removeMod(String id) { hullMods.remove(id); }
    @Override public void removePermaMod(String id) { hullMods.remove(id); permaMods.remove(id); }
    @Override public int getNumFluxCapacitors() { return numFluxCapacitors; }
    @Override public int getNumFluxVents() { return numFluxVents; }
    @Override public List<String> getFittedWeaponSlots() { return new ArrayList<>(weaponIds.keySet()); }
    @Override public WeaponSlotAPI getSlot(String slotId) { return slots.get(slotId); }
    @Override public WeaponSpecAPI getWeaponSpec(String slotId) { return weaponIds.containsKey(slotId) ? Global.getSettings().getWeaponSpec(weaponIds.get(slotId)) : null; }
    @Override public List<String> getWings() { return wings; }
    @Override public FighterWingSpecAPI getWing(int index) { return index < wings.size() ? Global.getSettings().getFighterWingSpec(wings.get(index)) : null; }
    @Override public void setSource(VariantSource source) { this.source = source; }
    @Override public void setOriginalVariant(String variantId) { originalVariant = variantId; }
}
