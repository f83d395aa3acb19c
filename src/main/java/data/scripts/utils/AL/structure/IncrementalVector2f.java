/*
 * Vector that moves linearly: each advance adds the per-unit-time deltas times the elapsed time,
 * so deltas (2, -1) over 0.5 shift it by (1, -0.5).
 */
package data.scripts.utils.AL.structure;

public class IncrementalVector2f extends DynamicVector2f {
    private float deltaX, deltaY;
    public IncrementalVector2f(float x, float y) {
        super(x, y);
    }

    public IncrementalVector2f setDelta(float deltaX, float deltaY) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        return this;
    }

    @Override
    public void advance(float delta) {
        x += deltaX * delta;
        y += deltaY * delta;
    }
}
