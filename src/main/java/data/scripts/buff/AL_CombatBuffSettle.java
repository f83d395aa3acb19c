/*
 * Concrete weapon debuffs built on AL_BaseCombatBuff. Each class carries a FACTORY with its buff
 * id, which callers pass to AL_CombatBuffManager.applyBuff, and each sets its own durations and
 * stat multipliers.
 */
package data.scripts.buff;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Buffs settled by weapons, each used through its FACTORY.
 */
public final class AL_CombatBuffSettle {

    private AL_CombatBuffSettle() {
    }

    /**
     * Crossfire of two or more explode beams on one ship: its shield takes more damage, more for
     * each ship firing such a beam at it.
     */
    public static class AL_ExplodeBeamBuff extends AL_BaseCombatBuff {
        /**
         * Each create makes a new buff and binds it to target via createBuff.
         */
        public static final AL_ICombatBuffFactory FACTORY = new AL_ICombatBuffFactory() {
            @Override
            public AL_ICombatBuff create(ShipAPI source, ShipAPI target) {
                return new AL_ExplodeBeamBuff().createBuff(source, target);
            }

            @Override
            public String getBuffId() {
                return "AL_explodebeam_buff";
            }
        };

        /**
         * +10% shield damage taken per source, up to 3 sources (+30%).
         */
        public static final float SHIELD_DAMAGE_TAKEN_PER_STACK = 0.1f;
        public static final int MAX_STACKS = 3;

        @Override
        public AL_ICombatBuffFactory getFactory() {
            return FACTORY;
        }

        /**
         * The stacks are the sources still within this time, so the buff ends with the last one.
         */
        @Override
        public float getActiveDuration() {
            return 1f;
        }

        @Override
        public void applyBuffs(String id, MutableShipStatsAPI stats, int stacks, float effectLevel, boolean isPlayerShip) {
            // There is no charge-in, so the level is 1 while any source remains. Two sources give
            // 1 + 0.1 × 2 = 1.2, five sources are capped at 3 for 1.3, and a single source already
            // gives 1.1. With no charge-down, the level drops to 0 a second after the last
            // source's last application and the buff expires.
            apply(stats.getShieldDamageTakenMult()).modifyMult(id, 1f + SHIELD_DAMAGE_TAKEN_PER_STACK * Math.min(stacks, MAX_STACKS) * effectLevel);
        }
    }

    /**
     * Sustained Dying Blaze fire burns the armor: armor damage taken rises to +20% over 1 s.
     */
    public static class AL_DyingBlazeBeamBuff extends AL_BaseCombatBuff {
        public static final AL_ICombatBuffFactory FACTORY = new AL_ICombatBuffFactory() {
            @Override
            public AL_ICombatBuff create(ShipAPI source, ShipAPI target) {
                return new AL_DyingBlazeBeamBuff().createBuff(source, target);
            }

            @Override
            public String getBuffId() {
                return "AL_dyingblaze_buff";
            }
        };

        /**
         * This is the bonus at full level; the stack count is ignored, so several burning ships
         * give the same +20%.
         */
        public static final float ARMOR_DAMAGE_TAKEN_BONUS = 0.2f;

        @Override
        public AL_ICombatBuffFactory getFactory() {
            return FACTORY;
        }

        @Override
        public float getActiveDuration() {
            // A source must reapply within 1 s to keep the level rising or full; after that it
            // charges down over 1 s.
            return 1f;
        }

        @Override
        public float getChargeInDuration() {
            return 1f;
        }

        @Override
        public float getChargeDownDuration() {
            return 1f;
        }

        @Override
        public void applyBuffs(String id, MutableShipStatsAPI stats, int stacks, float effectLevel, boolean isPlayerShip) {
            // At level 0.5, halfway through charge-in or charge-down, armor damage taken is
            // multiplied by 1.1.
            apply(stats.getArmorDamageTakenMult()).modifyMult(id, 1f + ARMOR_DAMAGE_TAKEN_BONUS * effectLevel);
        }
    }

    /**
     * A Thunder hit shakes the ship: its acceleration and turning drop by 30% for 2 s, then
     * recover over 1 s.
     */
    public static class AL_ThunderHitBuff extends AL_BaseCombatBuff {
        public static final AL_ICombatBuffFactory FACTORY = new AL_ICombatBuffFactory() {
            @Override
            public AL_ICombatBuff create(ShipAPI source, ShipAPI target) {
                return new AL_ThunderHitBuff().createBuff(source, target);
            }

            @Override
            public String getBuffId() {
                return "AL_thunderhit_buff";
            }
        };

        public static final float MANEUVER_REDUCTION = 0.3f;

        @Override
        public AL_ICombatBuffFactory getFactory() {
            return FACTORY;
        }

        @Override
        public float getActiveDuration() {
            // Each hit resets the 2 s, so repeated hits hold the slow; the level is full from the
            // first hit because there is no charge-in.
            return 2f;
        }

        @Override
        public float getChargeDownDuration() {
            return 1f;
        }

        @Override
        public void applyBuffs(String id, MutableShipStatsAPI stats, int stacks, float effectLevel, boolean isPlayerShip) {
            // Full level gives 0.7; halfway through the 1 s recovery it is 1 − 0.3 × 0.5 = 0.85.
            // Stacks from several launching ships do not deepen it.
            float mult = 1f - MANEUVER_REDUCTION * effectLevel;
            apply(stats.getAcceleration()).modifyMult(id, mult);
            apply(stats.getDeceleration()).modifyMult(id, mult);
            apply(stats.getMaxTurnRate()).modifyMult(id, mult);
            apply(stats.getTurnAcceleration()).modifyMult(id, mult);
        }
    }
}
