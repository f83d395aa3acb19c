/*
 * Pulls particle velocities toward a point for a limited time, or pushes them away once flipped.
 * The point is either fixed or follows a combat entity until that entity expires. Active fields
 * are kept in a list in the combat engine's custom data under ENGINE_KEY. Each applyForce call
 * adds one step of force to the given velocity. Lifetime counts up in advance unless the field is
 * frozen, and an optional list can restrict which particles the field affects.
 */
package data.scripts.utils.AL.visual.particles;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ViewportAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class ParticleGravityField {
    public static final String ENGINE_KEY = "AL_particleGravityFields";

    // If bound entity exists, will use it.
    private CombatEntityAPI boundEntity;
    private Vector2f loc;
    /**
     * elapsed counts up toward duration. minRange is an inner radius inside which no force
     * applies.
     */
    private float force, range, minRange, duration, elapsed;
    private boolean flipped, frozen;
    private List<ParticleData> particlesLimitationList = null;

    public ParticleGravityField(CombatEntityAPI boundEntity, float force, float range, float minRange, float duration) {
        this.boundEntity = boundEntity;
        this.force = force;
        this.range = range;
        this.minRange = minRange;
        this.duration = duration;
        flipped = false;
    }

    public ParticleGravityField(Vector2f loc, float force, float range, float minRange, float duration) {
        this.loc = loc;
        this.force = force;
        this.range = range;
        this.minRange = minRange;
        this.duration = duration;
        flipped = false;
    }

    public ParticleGravityField(Vector2f loc, float force, float range, float duration) {
        this(loc, force, range, 0f, duration);
    }

    public ParticleGravityField(CombatEntityAPI boundEntity, float force, float range, float duration) {
        this(boundEntity, force, range, 0f, duration);
    }

    /**
     * Once the field has expired, nothing changes. While frozen, elapsed stops growing, so the
     * field never expires unless forceExpire is called.
     */
    public void advance(float amount) {
        if (isExpired()) return;
        if (!frozen)
            elapsed += amount;
    }

    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
    }

    // Set up the limitation.
    // Null : Affect all particles.
    // Empty list : This means no particle will affect.
    public ParticleGravityField setOnlyAffectTheseParticles(List<ParticleData> particles) {
        this.particlesLimitationList = particles;
        return this;
    }

    /**
     * Membership is checked with List.contains, and ParticleData does not override equals, so only
     * the same instances match.
     */
    public boolean couldApplyForce(ParticleData particleData) {
        if (particlesLimitationList == null) return true;
        return !particlesLimitationList.isEmpty() && particlesLimitationList.contains(particleData);
    }

    /**
     * Positions beyond range, or at or inside minRange, are skipped; with range 500 and minRange
     * 100, a distance of 80 gives a negative ratio. The speed gain is force * 100 * amount /
     * coeff, capped at 1250, and is added along the unit direction. With coeff 100, force 50 and
     * amount 0.02, it adds 1.
     */
    public void applyForce(float amount, float coeff, Vector2f loc, Vector2f vel) {
        Vector2f center = getForceLoc();
        float dist = MathUtils.getDistance(loc, center);
        if (dist > range || (dist - minRange) / (range - minRange) <= 0f) return;
        // Force scale 100 by default.
        float finalForce = Math.min(1250f, force * 100f * amount / coeff); // Speed gain is capped.
        Vector2f dirVel;
        // When flipped, the direction points from the center to the particle, pushing it outward;
        // otherwise it points toward the center.
        if (flipped)
            dirVel = VectorUtils.getDirectionalVector(center, loc);
        else
            dirVel = VectorUtils.getDirectionalVector(loc, center);

        dirVel.scale(finalForce);
        Vector2f.add(vel, dirVel, vel);
    }

    public void applyForce(float amount, Vector2f loc, Vector2f vel) {
        applyForce(amount, 100f, loc, vel);
    }

    // Stop its lifetime before itself expire.
    public void freeze() {
        this.frozen = true;
    }

    /**
     * This works even when frozen, because isExpired compares elapsed with duration directly.
     */
    public void forceExpire() {
        this.elapsed = duration;
    }

    public void setFlipped() {
        flipped = true;
    }

    /**
     * Refreshes loc from the bound entity while that entity has not expired. After it expires, the
     * last copied location stays in use.
     */
    public Vector2f getForceLoc() {
        if (boundEntity != null && !boundEntity.isExpired())
            loc = new Vector2f(boundEntity.getLocation());
        return loc;
    }

    public boolean isExpired() {
        return elapsed >= duration;
    }

    @SuppressWarnings("unchecked")
    public static List<ParticleGravityField> getCurrentFields() {
        Map<String, Object> map = Global.getCombatEngine().getCustomData();
        List<ParticleGravityField> particleGravityFieldList = (List<ParticleGravityField>) map.get(ENGINE_KEY);
        if (particleGravityFieldList == null) {
            particleGravityFieldList = new ArrayList<>();
            map.put(ENGINE_KEY, particleGravityFieldList);
        }
        return particleGravityFieldList;
    }

    public static void addGravityField(ParticleGravityField field) {
        getCurrentFields().add(field);
    }
}
