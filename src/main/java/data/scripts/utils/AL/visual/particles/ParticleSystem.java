/*
 * Keeps a bounded pool of ParticleData that all share one sprite and one render layer. The
 * addParticle and addFlickerParticle overloads fetch an object from the pool, pick a fader
 * (full-duration or flicker) and fill it in. advance must run every frame to age particles and
 * drop those whose own advance reports false. render draws the survivors only when asked for this
 * system's layer. The affectedByGravityField flag is not read here; ParticleSystems reads it to
 * decide which systems' particles gravity fields may push.
 */
package data.scripts.utils.AL.visual.particles;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import data.scripts.utils.AL.structure.DynamicVector2f;
import data.scripts.utils.AL.structure.fader.Fader;
import data.scripts.utils.AL.structure.fader.FlickerFader;
import data.scripts.utils.AL.structure.fader.FullDurationFader;
import data.scripts.utils.AL.structure.pool.SimpleObjectPool;

import java.awt.Color;
import java.util.LinkedList;
import java.util.ListIterator;

import org.lwjgl.util.vector.Vector2f;

public class ParticleSystem extends SimpleObjectPool<ParticleData> {

    /**
     * Shared by every particle: render hands this one sprite to each particle in turn.
     */
    private SpriteAPI particleSprite;
    protected CombatEngineLayers renderLayer;
    /**
     * System-wide default, true unless setNotAffectedByGravityFieldDefault is called; each
     * particle also has its own flag, and ParticleSystems requires both before a field pushes it.
     */
    protected boolean affectedByGravityField = true;

    /**
     * 注意：请一定要指定好合理的maxSize
     */
    public ParticleSystem(SpriteAPI particleSprite, int maxSize, CombatEngineLayers renderLayer) {
        this.particleSprite = particleSprite;
        // The inherited maxSize field is set directly from the argument, with no check for zero or
        // negative values here.
        this.maxSize = maxSize;
        this.renderLayer = renderLayer;
    }

    public ParticleData addParticle(Vector2f loc, Vector2f vel, Vector2f size, Vector2f growth, float angle, float angularVelocity, float alpha, Fader fader, Color color, boolean isAdditive) {
        // fetchObject may give null; then nothing is filled in and null is returned, so callers
        // must handle a null result.
        ParticleData particle = fetchObject();
        if (particle != null) {
            // A DynamicVector2f growth is passed on as is; a plain Vector2f is wrapped in a new
            // DynamicVector2f first, so setParticleData always receives the dynamic type.
            if (growth instanceof DynamicVector2f) {
                particle.setParticleData(loc, vel, size, (DynamicVector2f) growth, angle, angularVelocity, alpha, fader, color, isAdditive);
            } else {
                particle.setParticleData(loc, vel, size, new DynamicVector2f(growth), angle, angularVelocity, alpha, fader, color, isAdditive);
            }
        }
        return particle;
    }

    public ParticleData addParticle(Vector2f loc, Vector2f vel, Vector2f size, Vector2f growth, float angle, float angularVelocity, float alpha, float fadeInSeconds, float fullDurationSeconds, float fadeOutSeconds, Color color, boolean isAdditive) {
        // Wraps the three timings in a FullDurationFader and defers to the Fader overload.
        return addParticle(loc, vel, size, growth, angle, angularVelocity, alpha, new FullDurationFader(fadeInSeconds, fullDurationSeconds, fadeOutSeconds), color, isAdditive);
    }

    public ParticleData addParticle(Vector2f loc, Vector2f vel, float size, float growth, float angle, float angularVelocity, float alpha, float fadeInSeconds, float fullDurationSeconds, float fadeOutSeconds, Color color, boolean isAdditive) {
        // One scalar is used for both axes: size 10 gives a 10 by 10 particle and growth 3 gives
        // (3, 3).
        return addParticle(loc, vel, new Vector2f(size, size), new DynamicVector2f(growth, growth), angle, angularVelocity, alpha, fadeInSeconds, fullDurationSeconds, fadeOutSeconds, color, isAdditive);
    }

    public ParticleData addParticle(Vector2f loc, Vector2f vel, float size, float growth, float alpha, float fadeInSeconds, float fullDurationSeconds, float fadeOutSeconds, Color color, boolean isAdditive) {
        // Shortcut with no rotation: angle and angular velocity are both 0.
        return addParticle(loc, vel, size, growth, 0, 0, alpha, fadeInSeconds, fullDurationSeconds, fadeOutSeconds, color, isAdditive);
    }

    public ParticleData addFlickerParticle(Vector2f loc, Vector2f vel, Vector2f size, Vector2f growth, float angle, float angularVelocity, float alpha, float duration, Color color, boolean isAdditive) {
        // Same as the Fader overload, but with a FlickerFader built from duration.
        return addParticle(loc, vel, size, growth, angle, angularVelocity, alpha, new FlickerFader(duration), color, isAdditive);
    }

    public ParticleData addFlickerParticle(Vector2f loc, Vector2f vel, float size, float growth, float angle, float angularVelocity, float alpha, float duration, Color color, boolean isAdditive) {
        // Scalar size and growth become equal-axis vectors, as in the scalar addParticle overload.
        return addFlickerParticle(loc, vel, new Vector2f(size, size), new DynamicVector2f(growth, growth), angle, angularVelocity, alpha, duration, color, isAdditive);
    }

    /**
     * 粒子系统的运行需要时间来增加，因此必须每帧advance
     */
    public void advance(float amount) {
        // Iterator removal drops a particle from the live list as soon as its advance returns
        // false, so it is neither rendered nor collected for gravity fields afterwards.
        ListIterator<ParticleData> it = objects.listIterator();
        while (it.hasNext()) {
            ParticleData particle = it.next();
            if (!particle.advance(amount)) {
                it.remove();
            }
        }
    }


    public void render(ViewportAPI viewport, CombatEngineLayers layer) {
        //每帧尽量少做判断，且match部分不应该包含太多逻辑处理
        if (renderLayer == layer) {
            for (ParticleData particle : objects) {
                // The cull radius passed is the squared length of size: a 10 by 10 particle passes
                // 200.
                if (viewport.isNearViewport(particle.loc, particle.size.lengthSquared())) {
                    particle.render(particleSprite);
                }
            }
        }
    }

    /**
     * Returns the live list itself, not a copy; changes made through it change what this system
     * advances and renders.
     */
    public LinkedList<ParticleData> getParticles() {
        return objects;
    }

    @Override
    protected ParticleData createObject() {
        return new ParticleData();
    }

    /**
     * Returns this so it can be chained onto the constructor in static field initializers.
     */
    public ParticleSystem setNotAffectedByGravityFieldDefault() {
        this.affectedByGravityField = false;
        return this;
    }

    /**
     * 存在各种个别粒子不需要设定的可能性，要做到完全统一管理是很难的
     * 因此存在这样的接口
     */
    public boolean affectByGravityFieldDefault() {
        return affectedByGravityField;
    }
}
