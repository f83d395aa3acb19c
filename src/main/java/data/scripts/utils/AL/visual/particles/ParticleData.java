/*
 * Holds one sprite particle's state and steps it frame by frame. advance moves the fader, grows,
 * spins and moves the particle, adds any offset from a bound location tracker, and reports whether
 * the particle should be removed. render then draws it with the given sprite, plus an optional
 * enlarged glow pass. setParticleData refills the object so it can be reused.
 */
package data.scripts.utils.AL.visual.particles;

import com.fs.starfarer.api.graphics.SpriteAPI;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.structure.DynamicVector2f;
import data.scripts.utils.AL.structure.fader.Fader;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ParticleData {
    protected Vector2f loc, vel, size;
    protected DynamicVector2f growth;
    protected float angle, spin, alphaMult;
    protected Fader fader;
    protected Color color;
    protected boolean isAdditive, affectedByGravityField;
    protected BindingLocTracker<?> bindingLocTracker;

    protected float curAlphaMult;

    protected ParticleGlow glow;

    /**
     * loc and vel are copied, and a null vel is treated as MyMath.ZERO. size and growth are kept
     * by reference, and advance changes them in place. Alpha stays 0 until the first advance.
     */
    public void setParticleData(Vector2f loc, Vector2f vel, Vector2f size, DynamicVector2f growth, float angle, float spin, float alphaMult, Fader fader, Color color, boolean isAdditive) {
        this.loc = new Vector2f(loc);
        if (vel == null)
            vel = MyMath.ZERO;
        this.vel = new Vector2f(vel);
        this.size = size;
        this.growth = growth;
        this.angle = angle;
        this.spin = spin;
        this.alphaMult = alphaMult;
        this.fader = fader;
        this.color = color;
        this.isAdditive = isAdditive;
        this.curAlphaMult = 0f;
        this.affectedByGravityField = true;
        this.bindingLocTracker = null;
    }

    /**
     * Returns false only when this particle should be removed.
     */
    public boolean advance(float amount) {
        // Expiry is checked before anything changes, so a particle whose size reached zero or less
        // on the previous step is removed on this one.
        fader.advance(amount);
        if (fader.shouldExpire() || size.x <= 0 || size.y <= 0)
            return false;

        curAlphaMult = fader.getCurBrightness() * alphaMult;
        growth.advance(amount);
        // Growth is per second: growth (10,0) with amount 0.5 adds 5 to the width.
        size.translate(growth.x * amount, growth.y * amount);
        angle += spin * amount;

        Vector2f scaledVel = new Vector2f(vel);
        scaledVel.scale(amount);
        Vector2f.add(loc, scaledVel, loc);

        // The tracker offset is the anchor's movement since the last step, so the particle keeps
        // its own drift and also follows the anchor.
        if (bindingLocTracker != null) {
            bindingLocTracker.advance(amount);
            Vector2f currentOffset = bindingLocTracker.getCurrentOffset();
            if (!currentOffset.equals(MyMath.ZERO))
                Vector2f.add(loc, currentOffset, loc);
        }

        return true;
    }

    public void render(SpriteAPI sprite) {
        if (isAdditive)
            sprite.setAdditiveBlend();
        else
            sprite.setNormalBlend();
        sprite.setSize(size.x, size.y);
        sprite.setAngle(angle);
        sprite.setAlphaMult(curAlphaMult);
        sprite.setColor(color);
        sprite.renderAtCenter(loc.x, loc.y);
        // The glow pass keeps the blend mode and, when overrideColor is null, the particle's
        // color. It draws at the size and alpha scaled by the glow multipliers.
        if (glow != null) {
            sprite.setSize(size.x * glow.sizeMultiplier, size.y * glow.sizeMultiplier);
            sprite.setAngle(angle);
            sprite.setAlphaMult(curAlphaMult * glow.alphaMultiplier);
            if (glow.overrideColor != null)
                sprite.setColor(glow.overrideColor);
            sprite.renderAtCenter(loc.x, loc.y);
        }
    }

    public void bindLoc(BindingLocTracker<?> bindingLocTracker) {
        this.bindingLocTracker = bindingLocTracker;
    }

    public ParticleData setAffectedByGravityField(boolean affectedByGravityField) {
        this.affectedByGravityField = affectedByGravityField;
        return this;
    }

    public ParticleData setGlow(ParticleGlow glow) {
        this.glow = glow;
        return this;
    }
}
