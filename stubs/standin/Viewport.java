// Stand-in for the game engine's viewport: a fixed screen-sized view; nothing is drawn.
package standin;

import com.fs.starfarer.api.combat.ViewportAPI;
import org.lwjgl.util.vector.Vector2f;

public class Viewport implements ViewportAPI {
    public float llx = -960f, lly = -540f, width = 1920f, height = 1080f, alphaMult = 1f;

    @Override public float getLLX() { return llx; }
    @Override public float getLLY() { return lly; }
    @Override public float getVisibleWidth() { return width; }
    @Override public float getVisibleHeight() { return height; }
    @Override public float getAlphaMult() { return alphaMult; }

    @Override
    public boolean isNearViewport(Vector2f point, float nearDistance) {
        return point.x >= llx - nearDistance && point.x <= llx + width + nearDistance
                && point.y >= lly - nearDistance && point.y <= lly + height + nearDistance;
    }

    @Override
    public void setCenter(Vector2f center) {
        llx = center.x - width / 2f;
        lly = center.y - height / 2f;
    }
}
