// Stand-in for the game engine's damage: a base amount and type, scaled by the modifier stat.
package standin;

import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;

public class Damage implements DamageAPI {
    public DamageType type;
    public float baseDamage, fluxComponent, dpsDuration;
    public boolean dps;
    public final MutableStat modifier = new MutableStat(1f);
    public MutableShipStatsAPI stats;

    public Damage(DamageType type, float baseDamage) {
        this.type = type;
        this.baseDamage = baseDamage;
    }

    @Override public DamageType getType() { return type; }
    @Override public float getBaseDamage() { return baseDamage; }
    @Override public float getDamage() { return baseDamage * modifier.getModifiedValue(); }
    @Override public float getMultiplier() { return modifier.getModifiedValue(); }
    @Override public float getFluxComponent() { return fluxComponent; }
    @Override public boolean isDps() { return dps; }
    @Override public float getDpsDuration() { return dpsDuration; }
    @Override public MutableStat getModifier() { return modifier; }
    @Override public MutableShipStatsAPI getStats() { return stats; }
}
