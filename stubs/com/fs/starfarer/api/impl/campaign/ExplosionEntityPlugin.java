// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** An explosion whose particles age and fade; the shockwave grows at its speed for its duration. */
public class ExplosionEntityPlugin extends BaseCustomEntityPlugin {
    public enum ExplosionFleetDamage {
        NONE, LOW, MEDIUM, HIGH, EXTREME
    }

    public static class ExplosionParams {
        public Color color;
        public LocationAPI where;
        public Vector2f loc;
        public float radius;
        public float durationMult;
        public ExplosionFleetDamage damage = ExplosionFleetDamage.MEDIUM;

        public ExplosionParams(Color color, LocationAPI where, Vector2f loc, float radius, float durationMult) {
            this.color = color;
            this.where = where;
            this.loc = loc;
            this.radius = radius;
            this.durationMult = durationMult;
        }
    }

    public static class ParticleData {
        public Color color;
        public float size;
        public float maxDur;
        public float maxScale;
        public float elapsed;
        public float scale = 1f;
        public float angle;
        public float swImpact;
        public Vector2f offset = new Vector2f();
        public Vector2f vel = new Vector2f();

        public ParticleData(Color color, float size, float maxDur, float maxScale) {
            this.color = color;
            this.size = size;
            this.maxDur = maxDur;
            this.maxScale = maxScale;
        }

        public void setOffset(float direction, float minDist, float maxDist) {
            float dist = minDist + (maxDist - minDist) * (float) Math.random();
            double rad = Math.toRadians(direction);
            offset.set((float) Math.cos(rad) * dist, (float) Math.sin(rad) * dist);
        }

        public void advance(float amount) {
            elapsed += amount;
            scale = 1f + (maxScale - 1f) * Math.min(1f, elapsed / maxDur);
            offset.x += vel.x * amount;
            offset.y += vel.y * amount;
        }

        public float getBrightness() {
            return Math.max(0f, 1f - elapsed / maxDur);
        }
    }

    protected ExplosionParams params;
    protected final List<ParticleData> particles = new ArrayList<>();
    protected SpriteAPI sprite;
    protected float maxParticleSize;
    protected float shockwaveAccel, shockwaveDuration, shockwaveRadius, shockwaveSpeed, shockwaveWidth;
    protected float elapsed;

    /**
     * Unlike the game's explosion, this advance never damages fleets inside the radius by the
     * params' damage level; with no init here, the particle list starts empty and nothing is
     * drawn.
     */
    @Override
    public void advance(float amount) {
        elapsed += amount;
        if (elapsed < shockwaveDuration) {
            shockwaveRadius += shockwaveSpeed * amount;
            shockwaveSpeed = Math.max(0f, shockwaveSpeed - shockwaveAccel * amount);
        }
        particles.removeIf(p -> {
            p.advance(amount);
            return p.elapsed >= p.maxDur;
        });
    }
}
