// Stand-in for the game engine's hull spec: the stand-in makes hulls from ids, with no stats of their own.
package standin;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HullSpec implements ShipHullSpecAPI {
    public final String hullId;
    public ShipAPI.HullSize hullSize = ShipAPI.HullSize.CRUISER;
    public float baseValue = 100000f;
    /** What a combat ship of this hull starts with (the stand-in Ship copies them into its stats). */
    public float fluxCapacity = 10000f, fluxDissipation = 500f, fluxPerDamageAbsorbed = 1f;
    public final Set<String> tags = new HashSet<>(), builtInMods = new HashSet<>();
    public final EnumSet<ShipTypeHints> hints = EnumSet.noneOf(ShipTypeHints.class);
    public final List<WeaponSlotAPI> slots = new ArrayList<>();

    public HullSpec(String hullId) {
        this.hullId = hullId;
    }

    @Override public String getHullId() { return hullId; }
    /**
     * The id doubles as display name, base hull and designation here, unlike the game, which reads
     * them from the hull's data. A skin therefore reports itself as its own base hull.
     */
    @Override public String getHullName() { return hullId; }
    @Override public String getBaseHullId() { return hullId; }
    @Override public ShipAPI.HullSize getHullSize() { return hullSize; }
    /**
     * A path built from the id rather than read from the hull's data as the game does.
     */
    @Override public String getSpriteName() { return "graphics/ships/" + hullId + ".png"; }
    @Override public float getFluxCapacity() { return fluxCapacity; }
    @Override public float getFluxDissipation() { return fluxDissipation; }
    @Override public ShieldSpecAPI getShieldSpec() { return () -> fluxPerDamageAbsorbed; }
    @Override public List<WeaponSlotAPI> getAllWeaponSlotsCopy() { return new ArrayList<>(slots); }
    @Override public boolean isBuiltInMod(String modId) { return builtInMods.contains(modId); }
    @Override public EnumSet<ShipTypeHints> getHints() { return hints; }
    @Override public boolean hasTag(String tag) { return tags.contains(tag); }
    @Override public float getBaseValue() { return baseValue; }
    /**
     * One fixed manufacturer for every hull.
     */
    @Override public String getManufacturer() { return "ApproLight"; }
    @Override public String getNameWithDesignationWithDashClass() { return hullId; }
}
