// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/** Picks an item at random, each item as likely as its weight; empty pickers pick null. */
public class WeightedRandomPicker<T> {
    private final List<T> items = new ArrayList<>();
    private final List<Float> weights = new ArrayList<>();
    private final Random random = new Random();

    public void add(T item) {
        add(item, 1f);
    }

    public void add(T item, float weight) {
        items.add(item);
        weights.add(weight);
    }

    public void addAll(Collection<T> items) {
        for (T item : items) add(item);
    }

    /** The weight of the first entry equal to the item, 0 if there is none. */
    public float getWeight(T item) {
        int index = items.indexOf(item);
        return index < 0 ? 0f : weights.get(index);
    }

    /** Removes the first entry equal to the item. */
    public void remove(T item) {
        int index = items.indexOf(item);
        if (index < 0) return;
        items.remove(index);
        weights.remove(index);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public T pick() {
        int index = pickIndex();
        return index < 0 ? null : items.get(index);
    }

    public T pickAndRemove() {
        int index = pickIndex();
        if (index < 0) return null;
        weights.remove(index);
        return items.remove(index);
    }

    private int pickIndex() {
        if (items.isEmpty()) return -1;
        float total = 0f;
        for (float weight : weights) total += weight;
        float roll = random.nextFloat() * total;
        for (int i = 0; i < items.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0f) return i;
        }
        return items.size() - 1;
    }
}
