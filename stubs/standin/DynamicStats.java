// Stand-in for the game engine's dynamic stats: a stat and a bonus per id, made when first asked for.
package standin;

import com.fs.starfarer.api.combat.DynamicStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;

import java.util.HashMap;
import java.util.Map;

public class DynamicStats implements DynamicStatsAPI {
    public final Map<String, StatBonus> mods = new HashMap<>();
    public final Map<String, MutableStat> stats = new HashMap<>();

    @Override public StatBonus getMod(String id) { return mods.computeIfAbsent(id, k -> new StatBonus()); }
    @Override public MutableStat getStat(String id) { return stats.computeIfAbsent(id, k -> new MutableStat(1f)); }
    @Override public float getValue(String id) { return getStat(id).getModifiedValue(); }
}
