// Stand-in for the game engine's fleet member buff manager: holds the buffs by id and applies each to the member's stats.
package standin;

import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuffManager implements BuffManagerAPI {
    public final FleetMemberAPI member;
    public final Map<String, Buff> buffs = new LinkedHashMap<>();

    public BuffManager(FleetMemberAPI member) {
        this.member = member;
    }

    /** Adds the buff (replacing one of the same id) and applies it when the member has stats. */
    @Override
    public void addBuff(Buff buff) {
        buffs.put(buff.getId(), buff);
        if (member.getStats() != null) buff.apply(member);
    }

    @Override public void addBuffOnlyUpdateStat(Buff buff) { addBuff(buff); }
    @Override public Buff getBuff(String id) { return buffs.get(id); }
    @Override public void removeBuff(String id) { buffs.remove(id); }
}
