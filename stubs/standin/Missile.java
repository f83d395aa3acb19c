// Stand-in for the game engine's missile: a projectile with an AI advanced each frame, flight time and engine commands.
package standin;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.MissileSpecAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class Missile extends Projectile implements MissileAPI {
    public MissileAIPlugin ai;
    public final EngineController engineController = new EngineController();
    public final List<ShipCommand> commands = new ArrayList<>();
    public final List<ShipAPI> damagedAlready = new ArrayList<>();
    public float flightTime, maxFlightTime = MAX_LIFE, maxSpeed = 500f, acceleration = 500f, maxTurnRate = 180f,
            eccmChanceOverride = -1f, fadeDuration;
    public boolean fizzling, mirv, flamedOut, noMineFFConcerns;
    public int empResistance;
    public String weaponSpecId;

    public Missile(ShipAPI source, WeaponAPI weapon, ProjectileSpec spec, Vector2f point, float angle) {
        super(source, weapon, spec, point, angle);
        if (weapon != null) maxSpeed = ((WeaponSpec) weapon.getSpec()).speed;
    }

    /** One frame of flight: the AI, its turn and acceleration commands, then the clock; past the flight time it fizzles. */
    public void advance(float amount) {
        if (ai != null) ai.advance(amount);
        if (engineController.isTurningLeft()) facing += maxTurnRate * amount;
        if (engineController.isTurningRight()) facing -= maxTurnRate * amount;
        if (engineController.isAccelerating()) {
            double rad = Math.toRadians(facing);
            velocity.x += (float) Math.cos(rad) * acceleration * amount;
            velocity.y += (float) Math.sin(rad) * acceleration * amount;
            if (velocity.length() > maxSpeed) velocity.scale(maxSpeed / velocity.length());
        }
        flightTime += amount;
        fizzling = flightTime > maxFlightTime;
        engineController.endFrame();
    }

    @Override public boolean isSpent() { return flightTime > maxFlightTime; }
    @Override public MissileSpecAPI getSpec() { return spec; }
    @Override public void setWeaponSpec(String weaponId) { weaponSpecId = weaponId; }
    @Override public void setMissileAI(MissileAIPlugin ai) { this.ai = ai; }
    @Override public ShipEngineControllerAPI getEngineController() { return engineController; }

    @Override
    public void giveCommand(ShipCommand command) {
        commands.add(command);
        engineController.commands.add(command);
    }

    @Override public float getAcceleration() { return acceleration; }
    @Override public float getMaxSpeed() { return maxSpeed; }
    @Override public float getMaxTurnRate() { return maxTurnRate; }
    @Override public float getMaxFlightTime() { return maxFlightTime; }
    @Override public void setMaxFlightTime(float maxFlightTime) { this.maxFlightTime = maxFlightTime; }
    @Override public void setFlightTime(float flightTime) { this.flightTime = flightTime; }
    @Override public boolean isFizzling() { return fizzling; }
    @Override public boolean isMirv() { return mirv; }
    /**
     * Only sets the flag: advance still turns and accelerates afterwards, unlike the game, where a
     * flamed-out missile loses engine power.
     */
    @Override public void flameOut() { flamedOut = true; }
    /**
     * Only records the duration, whereas the game fades the missile out and back in over it.
     */
    @Override public void fadeOutThenIn(float duration) { fadeDuration = duration; }
    @Override public void setEmpResistance(int empResistance) { this.empResistance = empResistance; }
    @Override public void setEccmChanceOverride(float eccmChance) { eccmChanceOverride = eccmChance; }
    @Override public void setNoMineFFConcerns(boolean noMineFFConcerns) { this.noMineFFConcerns = noMineFFConcerns; }
    @Override public void addDamagedAlready(ShipAPI ship) { damagedAlready.add(ship); }
    @Override public EnumSet<CombatEngineLayers> getActiveLayers() { return EnumSet.noneOf(CombatEngineLayers.class); }
}
