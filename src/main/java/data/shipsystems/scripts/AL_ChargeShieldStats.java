/*
 * Ship system that builds up charge while the shield absorbs hits, then releases it as a cone of
 * EMP arcs in front of the shield. While the system is active, apply lowers shield damage taken
 * and unfold rate. A damage listener on the ship adds up the base damage landing on its shield and
 * turns it into a strength factor. At full effect level the discharge scales its visuals, arc
 * damage and push force by that factor and by how narrow the shield is. An ArcDisplayer rendering
 * plugin follows the ship and draws two tinted strips along the edges of the strike zone. unapply
 * restores the stats, removes the listener and expires the plugin, so each activation starts again
 * from zero stored damage.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.structure.DynamicVector2f;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;

public class AL_ChargeShieldStats extends BaseShipSystemScript {

    /**
     * Reach of the discharge from the shield center: the entity search radius, the distortion
     * size, the visual arc length, the EMP arc max range and the strip length drawn by
     * ArcDisplayer.
     */
    public static final float EMP_ARC_RANGE = 1000f;
    /**
     * Damage of one discharge arc before the distance, strength, shield-width, fighter and phase
     * multipliers are applied.
     */
    public static final float BASE_DAMAGE = 6000f;
    /**
     * Created in apply and cleared in unapply. It stays null when the ship already carries a
     * listener of this class, and apply then falls back to strength 0.5.
     */
    private DamageDealtToShieldListener listener;
    private ArcDisplayer displayer;
    /**
     * Texture id of the hint sprite, shared by every instance. It is -1 until the first
     * ArcDisplayer loads it, and render draws nothing while it is -1.
     */
    private static int TEX_ID = -1;

    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (ship != null) {
            // Checked by class, so repeated apply calls during one activation do not stack
            // listeners on the ship.
            if (!ship.hasListenerOfClass(DamageDealtToShieldListener.class)) {
                listener = new DamageDealtToShieldListener(ship);
                ship.addListener(listener);
            }

            // Made once per activation. unapply expires and clears it, so the next activation
            // registers a fresh plugin.
            if (displayer == null) {
                displayer = new ArcDisplayer(ship);
                engine.addLayeredRenderingPlugin(displayer);
            }

            // At effectLevel 1 both multipliers reach 0.1, so the shield takes a tenth of normal
            // damage and unfolds at a tenth of normal speed. At 0.5 they are 0.55.
            stats.getShieldDamageTakenMult().modifyMult(id, 1f - 0.9f * effectLevel);
            stats.getShieldUnfoldRateMult().modifyMult(id, 1f - 0.9f * effectLevel);

            ShieldAPI shield = ship.getShield();
            float arcSize = shield.getActiveArc();
            float facing = shield.getFacing();
            float radius = shield.getRadius();
            // Narrower active shields give bigger effects: a fully raised shield gives 0.2, a
            // half-raised one 0.6, and a nearly folded one approaches 1. It scales particle size,
            // arc thickness, damage and force.
            float radiusMult = 1f - shield.getActiveArc() / shield.getArc() * 0.8f;
            // Ranges from 0.5 to 1.5, following the curve in getStrengthFactor.
            float strength = listener == null ? 0.5f : listener.getStrengthFactor();

            Vector2f loc = shield.getLocation();
            // Charge-up phase: the jitter grows with effect level, and the shield toggle is
            // blocked each frame so the shield cannot be dropped while charging.
            if (state == State.IN) {
                ship.setCircularJitter(true);
                ship.setJitter(id, Constants.SOLID_LIGHT_BLUE_0, effectLevel, 20, (60f - 30f * effectLevel) * strength);
                ship.blockCommandForOneFrame(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK);
                // One pass per 30 degrees of active arc, rounded up. For 100 degrees, i runs from
                // 0 to 3, which is four passes.
                for (int i = 0; i < arcSize / 30f; i++) {

                    // At effectLevel 0 the spawn distance is 1.44 to 2.25 shield radii. At full
                    // charge it narrows to 1.2 to 1.5 radii.
                    float distance = MathUtils.getRandomNumberInRange(radius * 1.2f * (1.2f - 0.2f * effectLevel), radius * 1.5f * (1.5f - 0.5f * effectLevel));
                    float randomAngle = MathUtils.getRandomNumberInRange(facing - arcSize / 2f, facing + arcSize / 2f);
                    Vector2f point = MathUtils.getPointOnCircumference(loc, distance, randomAngle);
                    // Points from the spawn point to a spot just inside the shield edge at the
                    // same angle. Dividing by life below makes each particle reach that spot as it
                    // expires, so the particles are drawn into the shield.
                    Vector2f velocity = Vector2f.sub(MathUtils.getPointOnCircumference(loc, MathUtils.getRandomNumberInRange(radius * 0.9f, radius), randomAngle), point, null);

                    // Lifetime is 0.3 to 0.5 s at the start of charging and is halved at full
                    // charge.
                    float life = MathUtils.getRandomNumberInRange(0.3f, 0.5f) * (1f - 0.5f * effectLevel);
                    velocity.scale(1f / life);
                    if (MyMath.roll()) {
                        // A wide faint glow and a small bright core share the same path and life,
                        // and both have alpha scaled by effect level.
                        engine.addSmoothParticle(
                                point,
                                velocity,
                                MathUtils.getRandomNumberInRange(32f, 48f) * radiusMult,
                                1f,
                                0.5f,
                                life,
                                new Color(MathUtils.getRandomNumberInRange(100, 150), MathUtils.getRandomNumberInRange(150, 255), 255, (int) (MathUtils.getRandomNumberInRange(120, 150) * effectLevel))
                        );
                        engine.addSmoothParticle(
                                point,
                                velocity,
                                MathUtils.getRandomNumberInRange(6f, 8f) * radiusMult,
                                1f,
                                0.5f,
                                life,
                                new Color(MathUtils.getRandomNumberInRange(100, 150), MathUtils.getRandomNumberInRange(150, 255), 255, (int) (MathUtils.getRandomNumberInRange(220, 255) * effectLevel))
                        );
                    }
                }
            }

            // Discharge block; it runs on each apply call where effectLevel is exactly 1.
            if (effectLevel == 1) {
                RippleDistortion distort = new RippleDistortion();
                float time = 0.3f;
                distort.setLocation(loc);
                // Covers the active arc widened by 20% and offset by 180 degrees, with soft edges
                // a tenth of the arc wide.
                distort.setArc(facing - arcSize * 1.2f / 2f + 180f, facing + arcSize * 1.2f / 2f + 180f);
                distort.setArcAttenuationWidth(arcSize * 0.1f);
                distort.setFrameRate(45f / time);
                distort.setSize(EMP_ARC_RANGE);
                distort.setIntensity(250f * radiusMult * strength);
                distort.fadeInSize(time);
                distort.fadeInIntensity(time);
                DistortionShader.addDistortion(distort);
                // Pitch falls and volume rises with strength: both are 1.25 at strength 0.5, while
                // pitch is 0.75 and volume 1.75 at 1.5. The last argument, a vector of length
                // EMP_ARC_RANGE along the facing, is the sound's velocity.
                Global.getSoundPlayer().playSound("AL_chargeshield_explode", 1.5f - 0.5f * strength, 1f + 0.5f * strength, loc, MathUtils.getPointOnCircumference(null, EMP_ARC_RANGE, facing));

                // Starting step for the fan. For a 90-degree active arc the passes fall at 0, 10,
                // 20, 30 and 40 degrees, giving ten visual arcs in all.
                float coneIncrement = 5f;
                for (float degree = 0; degree < arcSize / 2f; degree += coneIncrement) {
                    // mult is -1 and then +1, mirroring each angle about the facing. At degree 0
                    // both values give the facing itself, so the center line gets two arcs.
                    for (int mult = -1; mult < 2; mult += 2) {
                        float curAngle = facing + mult * degree;
                        Vector2f startingPoint = MathUtils.getPointOnCircumference(loc, radius, curAngle);

                        float dist = MathUtils.getRandomNumberInRange(EMP_ARC_RANGE * 0.8f, EMP_ARC_RANGE * 1.2f);
                        Vector2f endingPoint = MathUtils.getPointOnCircumference(startingPoint, dist, curAngle);
                        // The nebula puff lands within coneIncrement of the arc's start on the
                        // shield edge, so the center pair scatters 5 units and later pairs 10. The
                        // puff size scales with the step as well.
                        Vector2f dest = MathUtils.getRandomPointInCircle(startingPoint, coneIncrement);

                        Vector2f vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(90f, 180f) * radiusMult, curAngle + MathUtils.getRandomNumberInRange(-30f, 30f));
                        // Visual only: this arc deals no damage. Damage comes from the spawnEmpArc
                        // calls in the entity loop.
                        engine.spawnEmpArcVisual(
                                startingPoint,
                                ship,
                                endingPoint, null,
                                getRandomArcThickness(radiusMult),
                                ALMisc.getRandomBlendColor(Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_PURPLE_0),
                                Constants.SOLID_LIGHT_BLUE_0
                        ).setSingleFlickerMode();

                        Global.getCombatEngine().addNebulaParticle(
                                dest,
                                vel,
                                MathUtils.getRandomNumberInRange(coneIncrement * 8f, coneIncrement * 15f) * radiusMult,
                                2f,
                                0.5f,
                                0f,
                                MathUtils.getRandomNumberInRange(0.4f, 0.8f),
                                ALMisc.getRandomBlendColor(Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_PURPLE_0));
                        // The bound is drawn again on every loop test, so the spark count per arc
                        // varies between calls.
                        for (int i = 0; i < MathUtils.getRandomNumberInRange(1, 2); i++) {
                            ParticleSystems.LIGHTNING_SPARK.addFlickerParticle(
                                    MathUtils.getRandomPointOnLine(startingPoint, endingPoint),
                                    MyMath.ZERO,
                                    MathUtils.getRandomNumberInRange(200f, 300f),
                                    0f,
                                    MyMath.getRandomAngle(),
                                    0f,
                                    MathUtils.getRandomNumberInRange(0.3f, 1f),
                                    1.5f,
                                    Constants.SOLID_SLATE_BLUE_0,
                                    true
                            );
                        }

                        // A quarter of the arcs also get an anamorphic flare at their start point.
                        if (MyMath.rollChance(0.25f)) {
                            LensFlare.addAnamorphicFlare(startingPoint,
                                    (MathUtils.getRandomNumberInRange(10f, 20f)),
                                    (MathUtils.getRandomNumberInRange(100, 150f)),
                                    0,
                                    Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_PURPLE_0);
                        }
                    }
                    // after the center line, the step between arcs widens
                    if (degree == 0f) {
                        coneIncrement *= 2f;
                    }
                }

                // The streak count scales with strength: 15 at 0.5, 30 at 1.0 and 45 at 1.5. Each
                // streak starts between the shield edge and EMP_ARC_RANGE beyond it and flies
                // outward along its angle.
                for (int i = 0; i < Math.round(30f * strength); i++) {
                    float randomAngle = MathUtils.getRandomNumberInRange(facing - arcSize * 0.5f, facing + arcSize * 0.5f);
                    Vector2f startingPoint = MathUtils.getPointOnCircumference(loc, radius + MathUtils.getRandomNumberInRange(0, EMP_ARC_RANGE), randomAngle);
                    Vector2f velocity = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(200f, 600f) * radiusMult, randomAngle);
                    float baseLife = MathUtils.getRandomNumberInRange(0.1F, 0.2F);
                    float maxLife = MathUtils.getRandomNumberInRange(0.2F, 0.3F);
                    float width = MathUtils.getRandomNumberInRange(6F, 12F);
                    float alpha = MathUtils.getRandomNumberInRange(0.6F, 0.8F);
                    // The streak is 12 to 20 times longer than it is wide and faces its velocity.
                    // The second call adds a round glow eight widths across on the same path.
                    DynamicVector2f size = new DynamicVector2f(width * MathUtils.getRandomNumberInRange(12F, 20F), width);
                    Color color = ALMisc.getRandomBlendColor(Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_PURPLE_0);

                    ParticleSystems.SMOOTH_SQ.addParticle(
                            startingPoint, velocity,
                            size, new Vector2f(),
                            VectorUtils.getFacing(velocity), 0f, alpha,
                            baseLife, 0f, maxLife,
                            color, true
                    ).setAffectedByGravityField(false);
                    ParticleSystems.SMOOTH_SQ.addParticle(
                            startingPoint, velocity,
                            width * 8f, 0f, alpha * 0.6f,
                            baseLife, 0f, maxLife,
                            color, true
                    ).setAffectedByGravityField(false);
                }

                // Damage and push scale with both stored charge and shield narrowness.
                float damageMult = strength * radiusMult;
                List<CombatEntityAPI> entities = CombatUtils.getEntitiesWithinRange(loc, EMP_ARC_RANGE);
                for (CombatEntityAPI e : entities) {
                    // Only entities of another owner whose location lies inside the shield's
                    // active arc are struck. Everything else in range, allies included, is
                    // ignored.
                    if (!OwnerUtils.isSameOwner(e, ship) && shield.isWithinArc(e.getLocation())) {
                        float angle = VectorUtils.getAngle(loc, e.getLocation());
                        Vector2f point = MathUtils.getPointOnCircumference(loc, radius, angle);
                        // Falloff is quadratic in distance with a floor of 0.5. At 500 units it is
                        // 1 - 0.25 = 0.75, and from about 707 units outward the floor applies.
                        float multByDistance = (float) Math.max(0.5, 1f - MyMath.pow(MathUtils.getDistance(e.getLocation(), loc) / EMP_ARC_RANGE, 2f));
                        // Example: with strength 1, a half-raised shield (radiusMult 0.6) and a
                        // target 500 units away, damage is 6000 * 0.75 * 0.6 = 2700.
                        float dam = BASE_DAMAGE * multByDistance * damageMult;
                        // Fighters take half damage and phased ships a quarter. A phased fighter
                        // gets both cuts and takes an eighth.
                        if (e instanceof ShipAPI) {
                            if (((ShipAPI) e).isFighter()) {
                                dam /= 2f;
                            }
                            if (((ShipAPI) e).isPhased()) {
                                dam /= 4f;
                            }
                        }

                        // The arc starts on the shield edge facing the target, deals ENERGY damage
                        // with zero EMP, and is limited to EMP_ARC_RANGE.
                        engine.spawnEmpArc(
                                ship,
                                point, ship,
                                e,
                                DamageType.ENERGY,
                                dam,
                                0f,
                                EMP_ARC_RANGE,
                                null,
                                getRandomArcThickness(radiusMult),
                                ALMisc.getRandomBlendColor(Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_PURPLE_0),
                                Constants.SOLID_LIGHT_BLUE_0
                        );

                        // Pushes the target away from the shield center using the same multipliers
                        // as damage: 2500 * 0.75 * 0.6 = 1125 in the example above.
                        CombatUtils.applyForce(e, angle, 2500f * multByDistance * damageMult);
                    }
                }

            }

        }
    }

    /**
     * Thickness is 20 to 40, scaled down as the shield widens.
     */
    private float getRandomArcThickness(float radiusMult) {
        return MathUtils.getRandomNumberInRange(20f, 40f) * radiusMult;
    }

    /**
     * Dropping the listener discards stored shield damage, so the next activation begins at
     * strength 0.5. Marking the displayer expired lets the engine drop the plugin.
     */
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getShieldDamageTakenMult().unmodify(id);
        stats.getShieldUnfoldRateMult().unmodify(id);
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (ship != null) {
            ship.removeListenerOfClass(DamageDealtToShieldListener.class);
            listener = null;
            if (displayer != null) {
                displayer.isExpired = true;
            }
            displayer = null;
        }
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // i18n
        if (index == 0) {
            // Shows strength truncated to two decimals: 1.237 becomes (int) 123.7 = 123, then
            // 1.23. Without a listener it reports 0.5.
            return new StatusData(Constants.sys_i18n.get("cs_0") + ":" + (int) ((listener == null ? 0.5 : listener.getStrengthFactor()) * 100.0) / 100f, false);
        }
        return null;
    }

    @Override
    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
        // Requires a shield that is raised and spread over more than 5 degrees, because the
        // discharge cone is the active arc.
        return ship.getShield() == null ? false : ship.getShield().isOn() && ship.getShield().getActiveArc() > 5f;
    }

    /**
     * Marks the two edges of the discharge cone with textured strips in the owning side's color.
     * The alpha flashes to full at discharge, then eases toward a level that drops as the shield
     * widens.
     */
    private static class ArcDisplayer extends BaseCombatLayeredRenderingPlugin {
        private ShipAPI ship;
        /**
         * curAlphaMult is the drawn value and eases toward targetAlphaMult each frame. The target
         * is only updated while the system is active.
         */
        private float targetAlphaMult;
        private float curAlphaMult;
        private boolean isExpired = false;
        /**
         * RGB components in 0 to 1. Alpha is supplied separately at draw time.
         */
        private float[] color;
        /**
         * Owner seen on the previous frame; a change recolors the strips.
         */
        private int previousOwner;

        public ArcDisplayer(ShipAPI ship) {
            this.ship = ship;
            // Each new displayer reloads the shared texture id.
            TEX_ID = Global.getSettings().getSprite("fx", "AL_keter_systemhint").getTextureId();
            previousOwner = ship.getOwner();
            changeHintColor();
        }

        @Override
        public boolean isExpired() {
            return isExpired;
        }

        public void advance(float amount) {
            super.advance(amount);

            // Keeps the plugin entity on the ship so the engine's culling with getRenderRadius
            // follows it.
            entity.getLocation().set(ship.getLocation());
            
            if(ship.getOwner() != previousOwner){
                previousOwner = ship.getOwner();
                changeHintColor();
            }

            if (ship.getSystem().isActive()) {
                float mult = 1f;
                ShieldAPI shield = ship.getShield();
                if (shield != null) {
                    // The strips fade as the shield opens: a half-raised shield gives 0.5 and a
                    // fully raised one gives 0.
                    mult = 1f - shield.getActiveArc() / shield.getArc();
                }
                float effectLevel = ship.getSystem().getEffectLevel();
                // At full charge with a half-raised shield the target is 1 * 0.6 * 0.5 = 0.3.
                targetAlphaMult = effectLevel * 0.6f * mult;
                // On the discharge frame the strips snap to full opacity, then ease back to the
                // target.
                if (effectLevel == 1f) {
                    curAlphaMult = 1f;
                }
            }

            // The easing rate scales with frame time, so fading takes about the same real time at
            // any frame rate.
            curAlphaMult = MyMath.lerp(curAlphaMult, targetAlphaMult, 10f * amount);
        }
        
        private void changeHintColor(){
            // Blue for the player's side, red otherwise.
            if(OwnerUtils.isOnPlayerSide(ship)){
                color = new Color(100, 162, 255).getRGBColorComponents(null);
            }else{
                color = new Color(255, 70, 64).getRGBColorComponents(null);
            }
        }

        public float getRenderRadius() {
            // Covers the ship, the full strip length and a 200-unit margin.
            return ship.getCollisionRadius() + EMP_ARC_RANGE + 200f;
        }

        public void render(CombatEngineLayers layer, ViewportAPI view) {
            super.render(layer, view);
            if (TEX_ID != -1) {
                ShieldAPI shield = ship.getShield();
                // Drawing happens in world units around the shield center. The outer push and pop
                // pair restores the matrix afterwards.
                Vector2f loc = ship.getShieldCenterEvenIfNoShield();
                glPushMatrix();
                glTranslatef(loc.x, loc.y, 0);
                glEnable(GL_TEXTURE_2D);
                glEnable(GL_POLYGON_SMOOTH);
                glEnable(GL_BLEND);
                glBindTexture(GL_TEXTURE_2D, TEX_ID);

                // Standard alpha blending, so curAlphaMult controls the strips' opacity.
                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                glHint(GL_POLYGON_SMOOTH_HINT, GL_NICEST);

                float shieldRad = ship.getShieldRadiusEvenIfNoShield();
                float outRad = shieldRad + EMP_ARC_RANGE;
                glPushMatrix();
                // Rotates the x axis onto one edge of the active arc (facing plus half the arc).
                // The quad then runs from the shield rim to outRad along x and extends toward
                // negative y, into the arc.
                glRotatef(shield.getFacing() + shield.getActiveArc() / 2f, 0f, 0f, 1f);
                glBegin(GL_TRIANGLE_STRIP);
                {
                    glColor4f(color[0], color[1], color[2], curAlphaMult);
                    // Each strip is 1000 units long and 995 wide.
                    float range = outRad - shieldRad - 5f;
                    // u runs across the strip and v runs from the rim to the outer end.
                    glTexCoord2f(0, 0);
                    glVertex2f(shieldRad, 0);
                    glTexCoord2f(1, 0);
                    glVertex2f(shieldRad, -range);
                    glTexCoord2f(0, 1);
                    glVertex2f(outRad, 0);
                    glTexCoord2f(1, 1);
                    glVertex2f(outRad, -range);
                }
                glEnd();
                glPopMatrix();

                glPushMatrix();
                // Mirror edge at facing minus half the arc; here the quad extends toward positive
                // y, again into the arc.
                glRotatef(shield.getFacing() - shield.getActiveArc() / 2f, 0f, 0f, 1f);
                glBegin(GL_TRIANGLE_STRIP);
                {
                    glColor4f(color[0], color[1], color[2], curAlphaMult);
                    float range = outRad - shieldRad - 5f;
                    glTexCoord2f(0, 0);
                    glVertex2f(shieldRad, 0);
                    glTexCoord2f(1, 0);
                    glVertex2f(shieldRad, range);
                    glTexCoord2f(0, 1);
                    glVertex2f(outRad, 0);
                    glTexCoord2f(1, 1);
                    glVertex2f(outRad, range);
                }
                glEnd();
                glPopMatrix();
                glPopMatrix();
            }
        }

    }

    /**
     * Adds up the damage landing on one ship's shield during an activation and maps the total to
     * the discharge strength.
     */
    private static class DamageDealtToShieldListener implements DamageTakenModifier {

        private ShipAPI ship;
        protected float damageStorage;

        public DamageDealtToShieldListener(ShipAPI ship) {
            this.ship = ship;
            damageStorage = 0f;
        }

        @Override
        public String modifyDamageTaken(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {

            // Only hits on this ship's shield count. The amount recorded is the base damage
            // reported by DamageAPI.
            if (shieldHit && target == ship) {

                // Damage-over-time hits are multiplied by their duration to give a total for the
                // hit.
                if (damage.isDps()) {
                    damageStorage += damage.getBaseDamage() * damage.getDpsDuration();
                } else {
                    damageStorage += damage.getBaseDamage();
                }

            }
            // Returns no modifier id; the damage itself is left unchanged.
            return null;
        }

        public float getStrengthFactor() {
            // Below 500 stored damage the factor rises from 0.5 at zero to 0.75 at 250. From 500
            // it follows 1 + d / 6000: 500 gives about 1.08, 1500 gives 1.25, and it caps at 1.5
            // from 3000 on.
            return damageStorage < 500f ? 0.5f * (1f + damageStorage / 500f) : Math.min(1.5f, 1f + 0.5f * (damageStorage / 3000f));
        }
    }
}
