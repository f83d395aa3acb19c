// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.intel;

/** Only its nested bounty result types are used. */
public class PersonBountyIntel extends BaseIntelPlugin {
    public enum BountyResultType {
        END_PLAYER_BOUNTY, END_PLAYER_NO_BOUNTY, END_PLAYER_NO_REWARD, END_OTHER, END_TIME
    }

    public static class BountyResult {
        public BountyResultType type;
        public int payment;
        public Object rep;

        public BountyResult(BountyResultType type, int payment, Object rep) {
            this.type = type;
            this.payment = payment;
            this.rep = rep;
        }
    }
}
