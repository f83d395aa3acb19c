/*
 * Sets the weapon's animation frame from cooldown progress. When the charge level first drops
 * after rising, it spawns a decorative projectile thrown sideways off the barrel. It also adds a
 * short-lived combat plugin that sparks EMP arc visuals around that projectile. lastChargeLevel
 * and fireFaked together limit this to once per charge cycle: the flag is set on the first
 * decrease and cleared as soon as charge rises again.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_PrecollimationEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

    private float lastChargeLevel = 0f;
    private boolean fireFaked = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // Fraction of cooldown left: 1 right after firing and 0 once ready.
        float cdPercent = weapon.getCooldownRemaining()/weapon.getCooldown();
        float frame = 0f;
        // The last image holds until the final 20% of cooldown, then the frame scales down. For
        // example, 10% left gives frame 0.5 and index (int)(0.5*9.9) = 4. The 9.9 caps the index
        // at 9 when frame is 1.
        if(cdPercent > 0.2f){
            frame = 1f;
        }
        else{
            frame = cdPercent/0.2f;
        }

        if(weapon.getAnimation() != null){
            weapon.getAnimation().setFrame((int)(frame*9.9f));
        }

        float chargeLevel = weapon.getChargeLevel();
        // A falling charge level marks the discharge; the flag blocks repeats while charge keeps
        // falling.
        if(!fireFaked && lastChargeLevel > chargeLevel){
            fireFaked = true;

            float shipFacing = weapon.getShip().getFacing();
            float curAngel = weapon.getCurrAngle();

            float projAngel;
            // The offset of 70–110 degrees goes to the side the weapon is rotated toward relative
            // to the ship's facing. A positive shortest rotation adds the offset, and any other
            // rotation subtracts it.
            if(MathUtils.getShortestRotation(shipFacing, curAngel) > 0f){
                projAngel = curAngel + MathUtils.getRandomNumberInRange(70f, 110f);
            }
            else{
                projAngel = curAngel - MathUtils.getRandomNumberInRange(70f, 110f);
            }

            // The velocity is a fresh copy of the ship's velocity, so the ship's own vector is not
            // handed to the projectile.
            CombatEntityAPI proj = engine.spawnProjectile(weapon.getShip(), null, "AL_fake_precollimation", weapon.getLocation(), projAngel, new Vector2f(weapon.getShip().getVelocity()));
            // The projectile keeps the barrel's facing while travelling along projAngel, so it
            // moves sideways while pointing down the barrel.
            proj.setFacing(curAngel);

            engine.addPlugin(new EveryFrameCombatPlugin() {

                private CombatEngineAPI engine;
                private float elapsed = 0f;

                @Override
                public void processInputPreCoreControls(float amount, List<InputEventAPI> events) {
                }

                @Override
                public void advance(float amount, List<InputEventAPI> events) {
                    // Paused frames do not advance the timer.
                    if(engine.isPaused()) return;

                    elapsed += amount;

                    // The plugin removes itself after 10 s or once the projectile leaves play, so
                    // it never outlives its projectile by more than that.
                    if(elapsed > 10f || !engine.isEntityInPlay(proj)){
                        engine.removePlugin(this);
                        return;
                    }

                    // t falls from 1 to 0 over 3 s. Per-frame arc chance is amount*3*t, and arc
                    // reach shrinks from 50 to 10 units. After 3 s no arcs spawn, but the plugin
                    // lingers until removal.
                    float t = 1f-elapsed/3f;
                    if(t > 0f) {
                        if (MyMath.rollChance(amount * 3f*t)) {
                            engine.spawnEmpArcVisual(MathUtils.getRandomPointInCircle(proj.getLocation(), 3f), proj, MathUtils.getRandomPointInCircle(proj.getLocation(), 10f + 40f*t), null, MathUtils.getRandomNumberInRange(4f, 8f), Constants.SOLID_PURPLE_1, Color.white);
                        }
                    }
                }

                @Override
                public void renderInWorldCoords(ViewportAPI viewport) {

                }

                @Override
                public void renderInUICoords(ViewportAPI viewport) {

                }

                @Override
                public void init(CombatEngineAPI engine) {
                    // advance reads this field, so it relies on the engine calling init first.
                    this.engine = engine;
                }
            });
        }
        // Any rise in charge rearms the spawn for the next discharge.
        if(chargeLevel > lastChargeLevel){
            fireFaked = false;
        }


        lastChargeLevel = chargeLevel;
    }
}
