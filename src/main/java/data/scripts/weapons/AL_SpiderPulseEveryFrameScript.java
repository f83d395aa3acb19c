/*
 * Spawns two extra shard projectiles beside each new shot this weapon fires. Each frame, advance
 * walks the engine's projectile list, keeps only shots whose source is this weapon, and uses
 * recordedProjs to remember which shots and shards it has already handled. Because the shards are
 * also fired by this weapon, recording them is what stops them from getting shards of their own.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_SpiderPulseEveryFrameScript implements EveryFrameWeaponEffectPlugin {

    /**
     * Holds both the handled shots and the shards spawned for them. Each contains or remove call
     * scans the whole list.
     */
    private List<DamagingProjectileAPI> recordedProjs = new ArrayList();

    @Override
    public void advance(float amount, CombatEngineAPI engine,
                        WeaponAPI weapon) {
        Iterator iter = engine.getProjectiles().iterator();
        // Each new projectile of this weapon gets two flanking shards, at most three projectiles per frame
        int count = 3;
        while(iter.hasNext() && count>0){
            DamagingProjectileAPI proj = (DamagingProjectileAPI) iter.next();
            // Projectiles from other weapons are skipped and do not use up the count.
            if(proj.getWeapon()!=weapon) continue;
            if(!recordedProjs.contains(proj)){
                // Each shard sits 10 units from the shot, at the shot's facing plus or minus 100
                // degrees. For a facing of 0 that gives angles of 100 and -100, a little behind
                // the shot and to either side.
                Vector2f shardLoc1 = MathUtils.getPointOnCircumference(proj.getLocation(),10,proj.getFacing()+100);
                Vector2f shardLoc2 = MathUtils.getPointOnCircumference(proj.getLocation(),10,proj.getFacing()-100);
                CombatEntityAPI shard1 = engine.spawnProjectile(
                        weapon.getShip(),
                        weapon,
                        "AL_fake_spidershard",
                        shardLoc1,
                        proj.getFacing(),
                        weapon.getShip().getVelocity());
                CombatEntityAPI shard2 = engine.spawnProjectile(
                        weapon.getShip(),
                        weapon,
                        "AL_fake_spidershard",
                        shardLoc2,
                        proj.getFacing(),
                        weapon.getShip().getVelocity());
                recordedProjs.add(proj);
                // Both shards are recorded at once, so the next frame treats them as already
                // handled.
                recordedProjs.add((DamagingProjectileAPI)shard1);
                recordedProjs.add((DamagingProjectileAPI)shard2);
                --count;
            } else if(!engine.isEntityInPlay(proj)){
                // Once a recorded projectile has left play it is dropped, so the list does not
                // keep growing over the battle.
                recordedProjs.remove(proj);
            }

        }
    }
}
