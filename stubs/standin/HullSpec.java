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
    public final Set<String> tags = new HashSet<>(), builtInMods = new HashSet<>();
    public final EnumSet<ShipTypeHints> hints = EnumSet.noneOf(ShipTypeHints.class);

    public HullSpec(String hullId) {
        this.hullId = hullId;
    }

    @Override public String getHullId() { return hullId; }
    @Override public String getHullName() { return hullId; }
    @Override public String getBaseHullId() { return hullId; }
    @Override public ShipAPI.HullSize getHullSize() { return hullSize; }
    @Override public String getSpriteName() { return "graphics/ships/" + hullId + ".png"; }
    @Override public float getFluxCapacity() { return 0f; }
    @Override public float getFluxDissipation() { return 0f; }
    @Override public ShieldSpecAPI getShieldSpec() { return null; }
    @Override public List<WeaponSlotAPI> getAllWeaponSlotsCopy() { return new ArrayList<>(); }
    @Override public boolean isBuiltInMod(String modId) { return builtInMods.contains(modId); }
    @Override public EnumSet<ShipTypeHints> getHints() { return hints; }
    @Override public boolean hasTag(String tag) { return tags.contains(tag); }
    @Override public float getBaseValue() { return baseValue; }
    @Override public String getManufacturer() { return "ApproLight"; }
    @Override public String getNameWithDesignationWithDashClass() { return hullId; }
}
