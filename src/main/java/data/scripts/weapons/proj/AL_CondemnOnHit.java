/*
 * Handles hits from the Condemn projectile. Every hit throws a ring of purple explosions. A hull
 * hit additionally deals energy damage equal to 5% of the target's current hitpoints, along with a
 * flare and arcs that grow with that damage. On ships still above 20% hull, it attaches a fading
 * crack overlay. The nested renderer keeps the crack pinned to the ship as it moves and turns, and
 * removes itself once its alpha runs out.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import data.scripts.util.MagicLensFlare;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.advanced.MyCombatLayeredRenderingPlugin;
import data.scripts.utils.AL.visual.OpenGLUtils;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

//hit effect for Condemn
public class AL_CondemnOnHit implements OnHitEffectPlugin {

    /**
     * Fraction of the target's current hitpoints dealt as bonus damage: 0.05 of 20000 HP is 1000.
     */
    private static final float HITPOINTS_DAMAGE_FACTOR = 0.05f;
    private static final Color EXPLOSION_COLOR = new Color(150, 30, 255, 255);
    private static final Color CORE_COLOR = new Color(217, 177, 255, 255);
    private static final int NUM_PARTICLES = 25;
    private static final float EXPLOSION_RATE = 200f;
    private static final float EXPLOSION_SIZE = 30f;
    private static final float EXPLOSION_DURATION = 0.4f;

    @Override
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI target, Vector2f point, boolean shieldHit,
                      ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {

        float theta;

        // The ring runs on every hit, shield or hull, with explosions spaced 2π/NUM_PARTICLES
        // apart and moving outward at EXPLOSION_RATE.
        for (theta = 0.0F; theta < 2 * Math.PI; theta += Math.PI * 2 / NUM_PARTICLES) {
            engine.spawnExplosion(point, new Vector2f((float) Math.cos(theta) * EXPLOSION_RATE,
                            (float) Math.sin(theta) * EXPLOSION_RATE), EXPLOSION_COLOR, EXPLOSION_SIZE, EXPLOSION_DURATION);
        }
        if (!shieldHit) {

            float damageToDeal = target.getHitpoints() * HITPOINTS_DAMAGE_FACTOR;
            // Normalises the bonus damage to 0..1 against 2000, so 1000 damage gives 0.5 and
            // anything at or above 2000 caps at 1.
            float maxUsedHP = Math.min(damageToDeal / 2000f, 1.0F);
            engine.applyDamage(target, point, damageToDeal, DamageType.ENERGY, 0f, false, false, proj.getSource(), false);
                // The flare length grows from 300 to 800 with maxUsedHP; 0.5 gives 550.
                MagicLensFlare.createSharpFlare(engine, proj.getSource(), point, 10f, 300f + 500f * maxUsedHP, 0f, EXPLOSION_COLOR, CORE_COLOR);

                // Arc count scales with maxUsedHP: at 0.5 a roll of 4–6 becomes 2 or 3, while a
                // 1000-HP target (50 damage, 0.025) gets none.
                int numArcs = (int) (MathUtils.getRandomNumberInRange(4, 6) * maxUsedHP);
                for (int i = 0; i < numArcs; i++) {
                    engine.spawnEmpArcVisual(point, proj, MathUtils.getRandomPointInCircle(point, 80f),
                            null, MathUtils.getRandomNumberInRange(3f, 6f) * maxUsedHP + 2f, EXPLOSION_COLOR, CORE_COLOR);
                }

            // getHullLevel is read after applyDamage, so both the 0.2 threshold and the crack's
            // starting alpha reflect hull after this hit.
            if (target instanceof ShipAPI && target.getHullLevel() > 0.2f) {
                Global.getCombatEngine().addLayeredRenderingPlugin(new CondemnCrackRenderer((ShipAPI) target, point, target.getHullLevel()));
            }
        }
    }

    /**
     * Purple crack overlay tied to one ship. Its alpha starts at the ship's hull level and drops
     * by 2 per second, so it expires after hullLevel/2 seconds: at 0.8 that is 0.4 s.
     */
    private static class CondemnCrackRenderer extends MyCombatLayeredRenderingPlugin<ShipAPI> {

        private float curAlphaMult = 1f;

        private SpriteAPI crackSprite;
        private float renderAngle;
        /**
         * Facing seen on the previous frame; the change since then is added to renderAngle so the
         * crack turns with the ship.
         */
        private float lastShipFacing;
        /**
         * Hit point stored in the ship's frame through MyMath.toRelative, then converted back with
         * MyMath.toAbsolute at draw time, so the crack keeps up with the ship's current position.
         */
        private Vector2f relativePosition;

        public CondemnCrackRenderer(ShipAPI linked, Vector2f absPosition, float healthLeft) {
            super();
            setLinked(linked);
            layer = CombatEngineLayers.BELOW_PHASED_SHIPS_LAYER;

            crackSprite = Global.getSettings().getSprite("fx", "AL_crack");
            crackSprite.setAdditiveBlend();
            crackSprite.setColor(Constants.SOLID_PURPLE_1);
            // The sprite is never smaller than 256 and is larger for ships whose collision radius
            // exceeds that.
            float size = Math.max(linked.getCollisionRadius(), 256f);
            crackSprite.setSize(size, size);

            renderAngle = MyMath.getRandomAngle();
            relativePosition = MyMath.toRelative(linked, absPosition);
            lastShipFacing = linked.getFacing();

            curAlphaMult = healthLeft;
        }

        @Override
        protected void advanceImpl(float amount) {
            curAlphaMult -= 2f * amount;
            // Marking expired stops the overlay once alpha drops below zero. The facing update
            // below still runs on that final frame.
            if (curAlphaMult < 0.0f) {
                expired = true;
            }

            float curFacing = linked.getFacing();
            // Adding only the frame-to-frame delta keeps the random starting angle while following
            // the ship's turning; clampAngle holds the result in range.
            renderAngle = MathUtils.clampAngle(renderAngle + (curFacing - lastShipFacing));
            lastShipFacing = curFacing;
        }

        @Override
        public void render(CombatEngineLayers layer, ViewportAPI viewport) {
            // The ship sprite, plus any child module sprites, is passed as the mask and the crack
            // as the sprite; a new mask renderer is built every frame, so location is always
            // current.
            OpenGLUtils.renderMask(new OpenGLUtils.MaskRenderer() {
                private Vector2f location = linked.getLocation();

                @Override
                public void renderMask() {
                    linked.getSpriteAPI().renderAtCenter(location.x, location.y);
                    if (linked.isShipWithModules()) {
                        for (ShipAPI module : linked.getChildModulesCopy()) {
                            Vector2f loc = module.getLocation();
                            module.getSpriteAPI().renderAtCenter(loc.x, loc.y);
                        }
                    }
                }

                @Override
                public void renderSprite() {
                    Vector2f positionAbs = MyMath.toAbsolute(linked, relativePosition);
                    crackSprite.setAlphaMult(curAlphaMult);
                    crackSprite.setAngle(renderAngle);
                    crackSprite.renderAtCenter(positionAbs.x, positionAbs.y);
                }
            }, 0.3f);
        }
    }
}
