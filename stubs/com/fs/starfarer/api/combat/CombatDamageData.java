// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

/** The battle's damage records, per dealing fleet member. */
public interface CombatDamageData {
    interface DealtByData {
        void addHullDamage(FleetMemberAPI target, float damage);
    }

    DealtByData getDealtBy(FleetMemberAPI member);
}
