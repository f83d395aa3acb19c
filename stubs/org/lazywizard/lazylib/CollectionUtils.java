// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class CollectionUtils {
    public interface CollectionFilter<T> {
        boolean accept(T item);
    }

    /** A new list of the items the filter accepts, in their order. */
    public static <T> List<T> filter(List<T> items, CollectionFilter<T> filter) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (filter.accept(item)) result.add(item);
        }
        return result;
    }

    /** Orders entities by distance from a point, nearest first. */
    public static class SortEntitiesByDistance implements Comparator<CombatEntityAPI> {
        private final Vector2f origin;
        private final boolean useCollisionRadius;

        public SortEntitiesByDistance(Vector2f origin) {
            this(origin, true);
        }

        /** With {@code useCollisionRadius} the distance is measured to the entity's collision circle, else to its centre. */
        public SortEntitiesByDistance(Vector2f origin, boolean useCollisionRadius) {
            this.origin = origin;
            this.useCollisionRadius = useCollisionRadius;
        }

        @Override
        public int compare(CombatEntityAPI a, CombatEntityAPI b) {
            return Float.compare(distance(a), distance(b));
        }

        private float distance(CombatEntityAPI entity) {
            return useCollisionRadius ? MathUtils.getDistance(entity, origin) : MathUtils.getDistance(entity.getLocation(), origin);
        }
    }
}
