// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.procgen;

import java.util.ArrayList;
import java.util.List;

/** Only its drop data is used. */
public class SalvageEntityGenDataSpec {
    /** A drop: a named group of the host's drop tables, or its own weighted entries, rolled a number of times. */
    public static class DropData {
        public static class Entry {
            public final String commodityId;
            public final String specialItemId;
            public final float weight;

            public Entry(String commodityId, String specialItemId, float weight) {
                this.commodityId = commodityId;
                this.specialItemId = specialItemId;
                this.weight = weight;
            }
        }

        public String group;
        public int chances = -1;
        public int value = -1;
        public final List<Entry> entries = new ArrayList<>();

        public void addCommodity(String commodityId, float weight) {
            entries.add(new Entry(commodityId, null, weight));
        }

        public void addSpecialItem(String itemId, float weight) {
            entries.add(new Entry(null, itemId, weight));
        }

        public void addNothing(float weight) {
            entries.add(new Entry(null, null, weight));
        }
    }
}
