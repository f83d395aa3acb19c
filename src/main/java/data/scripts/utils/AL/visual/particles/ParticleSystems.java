/*
 * Holds six shared particle systems, each built once at class load with its own sprite, capacity
 * and render layer, and drives them together. advance steps every system, collects the particles
 * of systems whose default gravity flag is on, then advances each current ParticleGravityField,
 * lets it push those particles' location and velocity, and removes expired fields. render passes
 * the layer to every system and field, and cleanUp clears every system. addCleanUpScriptInCampaign
 * runs that cleanup through a WaitScript callback.
 */
package data.scripts.utils.AL.visual.particles;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ViewportAPI;

import data.scripts.utils.AL.structure.everyframe.WaitScript;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ParticleSystems {

    /**
     * Capacity 400 on the lower particle layer; excluded from gravity fields by default.
     */
    public static final ParticleSystem RING1 = new ParticleSystem(SpriteUtils.getFxSprite("AL_ring1")
            , 400
            , CombatEngineLayers.ABOVE_PARTICLES_LOWER).setNotAffectedByGravityFieldDefault();

    /**
     * Keeps the gravity default, so among the six it is the only system whose particles advance
     * hands to gravity fields.
     */
    public static final ParticleSystem SMOOTH_SQ = new ParticleSystem(SpriteUtils.getFxSprite("AL_smooth_sq_64")
            , 2000
            , CombatEngineLayers.ABOVE_PARTICLES_LOWER);

    /**
     * Sheet of 2 columns by 4 rows, so each particle picks one of 8 cells.
     */
    public static final ParticleSystem LIGHTNING = new SheetSpriteParticleSystem(SpriteUtils.getFxSprite("AL_sheet_lightning")
            , 400
            , CombatEngineLayers.ABOVE_PARTICLES
            , 2
            , 4)
            .setNotAffectedByGravityFieldDefault();
    /**
     * 2 by 2 sheet, giving 4 cells.
     */
    public static final ParticleSystem LIGHTNING_SPARK = new SheetSpriteParticleSystem(SpriteUtils.getFxSprite("AL_sheet_spark")
            , 400
            , CombatEngineLayers.ABOVE_PARTICLES
            , 2
            , 2).setNotAffectedByGravityFieldDefault();

    /**
     * 4 by 4 sheet, giving 16 cells, with the largest capacity alongside SMOOTH_SQ.
     */
    public static final ParticleSystem FIERY = new SheetSpriteParticleSystem(SpriteUtils.getFxSprite("AL_sheet_fiery_corrosion")
            , 2000
            , CombatEngineLayers.ABOVE_PARTICLES
            , 4
            , 4).setNotAffectedByGravityFieldDefault();

    /**
     * 3 by 3 sheet, giving 9 cells.
     */
    public static final ParticleSystem SMOKE = new SheetSpriteParticleSystem(SpriteUtils.getFxSprite("AL_sheet_smoke")
            , 1000
            , CombatEngineLayers.ABOVE_PARTICLES_LOWER
            , 3
            , 3).setNotAffectedByGravityFieldDefault();

    /**
     * Only systems listed here are advanced, rendered and cleaned up by the static methods; a new
     * system must be added here too.
     */
    private static final ParticleSystem[] SYSTEMS = {RING1, SMOOTH_SQ, LIGHTNING, LIGHTNING_SPARK, FIERY, SMOKE};

    public static void advance(float amount) {
        // Rebuilt on every call, after each system's own advance has already removed dead
        // particles.
        List<ParticleData> particlesAffectedByForce = new ArrayList<>();
        for (ParticleSystem system : SYSTEMS) {
            system.advance(amount);
            if (system.affectByGravityFieldDefault()) {
                particlesAffectedByForce.addAll(system.getParticles());
            }
        }

        ListIterator<ParticleGravityField> fitr = ParticleGravityField.getCurrentFields().listIterator();
        while (fitr.hasNext()) {
            ParticleGravityField field = fitr.next();
            field.advance(amount);
            for (ParticleData particle : particlesAffectedByForce) {
                // Both the field's check and the particle's own flag must pass;
                // AL_ChopFireEveryFrameEffect turns the flag off on its SMOOTH_SQ particles, so
                // fields skip them.
                if (field.couldApplyForce(particle) && particle.affectedByGravityField) {
                    field.applyForce(amount, particle.loc, particle.vel);
                }
            }

            // A field that has just expired still pushed particles this frame before it is
            // removed.
            if (field.isExpired()) {
                fitr.remove();
            }
        }
    }

    public static void render(CombatEngineLayers layer, ViewportAPI viewport) {
        for (ParticleSystem system : SYSTEMS) {
            system.render(viewport, layer);
        }
        // Fields render after all systems within the same call.
        for (ParticleGravityField field : ParticleGravityField.getCurrentFields()) {
            field.render(layer, viewport);
        }
    }

    public static void cleanUp() {
        for (ParticleSystem system : SYSTEMS) {
            system.cleanUp();
        }
    }

    public static void addCleanUpScriptInCampaign() {
        // Hands cleanUp to WaitScript as a callback rather than calling it right away.
        WaitScript.add(0.1f, true, new WaitScript.WaitScriptCallback() {
            @Override
            public void run() {
                ParticleSystems.cleanUp();
            }
        });
    }
}
