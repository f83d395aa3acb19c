// Stand-in for the game engine's fighter wing spec: made from its id, its fighters of the variant with that id.
package standin;

import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WingRole;

import java.util.HashSet;
import java.util.Set;

public class WingSpec implements FighterWingSpecAPI {
    public final String wingId;
    public final Variant variant;
    public final Set<String> tags = new HashSet<>();
    public WingRole role = WingRole.FIGHTER;
    public int numFighters = 2;
    /** How far from its carrier the wing engages. */
    public float range = 4000f;

    public WingSpec(String wingId) {
        this.wingId = wingId;
        // The variant shares the wing's id here, while the game takes the variant id from the
        // wing's own data.
        variant = new Variant(wingId);
    }

    @Override public String getWingName() { return wingId; }
    @Override public int getNumFighters() { return numFighters; }
    @Override public ShipVariantAPI getVariant() { return variant; }
    @Override public boolean hasTag(String tag) { return tags.contains(tag); }
}
