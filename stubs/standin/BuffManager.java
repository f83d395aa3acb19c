// Stand-in for the game engine's fleet member buff manager: holds the buffs by id, applies each to the member's stats, counts them down and undoes them.
package standin;

import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuffManager implements BuffManagerAPI {
    public final FleetMemberAPI member;
    public final Map<String, Buff> buffs = new LinkedHashMap<>();

    public BuffManager(FleetMemberAPI member) {
        this.member = member;
    }

    /** Adds the buff (replacing one of the same id) and applies it to the member's stats. */
    @Override
    public void addBuff(Buff buff) {
        removeBuff(buff.getId());
        buffs.put(buff.getId(), buff);
        buff.apply(member);
    }

    /** Drops the buff and the modifiers it made on the member's stats (under its id). */
    @Override
    public void removeBuff(String id) {
        if (buffs.remove(id) == null || !(member.getStats() instanceof ShipStats stats)) return;
        List<Object> all = new ArrayList<>(stats.stats.values());
        all.addAll(stats.bonuses.values());
        all.addAll(stats.dynamic.stats.values());
        all.addAll(stats.dynamic.mods.values());
        for (Object stat : all) {
            if (stat instanceof MutableStat mutable) mutable.unmodify(id);
            else ((StatBonus) stat).unmodify(id);
        }
    }

    /** Advances each buff by the days passed and drops the expired ones. */
    public void advance(float days) {
        for (Buff buff : new ArrayList<>(buffs.values())) {
            buff.advance(days);
            if (buff.isExpired()) removeBuff(buff.getId());
        }
    }

    @Override public void addBuffOnlyUpdateStat(Buff buff) { addBuff(buff); }
    @Override public Buff getBuff(String id) { return buffs.get(id); }
}
