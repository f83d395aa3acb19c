// Stand-in for the game engine's planet: an entity with a spec whose shield values are held.
package standin;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.PlanetSpecAPI;

import java.awt.Color;

public class Planet extends Entity implements PlanetAPI, PlanetSpecAPI {
    public String shieldTexture;
    public float shieldThickness;
    public Color shieldColor;

    public Planet(String id, String name, String type) {
        super(id, name, type, null);
    }

    @Override public PlanetSpecAPI getSpec() { return this; }
    /**
     * Empty here; the game applies the changed shield values to the planet's look.
     */
    @Override public void applySpecChanges() { }
    @Override public void setShieldTexture(String texture) { shieldTexture = texture; }
    @Override public void setShieldThickness(float thickness) { shieldThickness = thickness; }
    @Override public void setShieldColor(Color color) { shieldColor = color; }
}
