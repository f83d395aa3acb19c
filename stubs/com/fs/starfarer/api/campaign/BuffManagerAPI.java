// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

public interface BuffManagerAPI {
    interface Buff {
        void apply(FleetMemberAPI member);

        String getId();

        boolean isExpired();

        void advance(float days);
    }

    void addBuff(Buff buff);

    void addBuffOnlyUpdateStat(Buff buff);

    Buff getBuff(String id);

    void removeBuff(String id);
}
