package data.scripts.utils.AL.structure;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/** A general dynamic vector class. Override {@code advance()} to implement dynamic behavior */
@SuppressWarnings("unused")
public class DynamicVector2f extends Vector2f {
    /**
     * Copies the components of src.
     */
    public DynamicVector2f(ReadableVector2f src) {
        super(src);
    }
    public DynamicVector2f(float x, float y) {
        super(x, y);
    }

    /** Update this dynamic vector 2f upon the time elapsed.
     * @param delta Time elapsed. */
    public void advance(float delta) {}
}
