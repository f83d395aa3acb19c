/*
 * Increases acceleration, deceleration and turning up to ninefold, lets the zero-flux boost stay
 * on at any flux level, and scales the dynamic stat AL_MDTimeMultiplier by 0.33. It also adds
 * purple jitter and occasional green negative nebula puffs as visuals. unapply removes each stat
 * modifier under the same id.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_CrossDimenStats extends BaseShipSystemScript {

  private static final Color JITTER_COLOR = new Color(150, 50, 255, 255);

  @Override
  public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
    // Together these allow the zero-flux boost regardless of current flux.
    stats.getAllowZeroFluxAtAnyLevel().modifyFlat(id, 1f);
    stats.getZeroFluxMinimumFluxLevel().modifyFlat(id, 1f);
    // +800% at full effect makes the stat 9x its base value; at effectLevel 0.5 it is +400%, or
    // 5x.
    stats.getAcceleration().modifyPercent(id, 800 * effectLevel);
    stats.getDeceleration().modifyPercent(id, 800 * effectLevel);
    stats.getMaxTurnRate().modifyPercent(id, 800f * effectLevel);
    stats.getTurnAcceleration().modifyPercent(id, 800f * effectLevel);
    // Unlike the others, this multiplier is a fixed 0.33 regardless of effectLevel.
    stats.getDynamic().getStat("AL_MDTimeMultiplier").modifyMult(id, 0.33f);

    CombatEntityAPI ship = stats.getEntity();
    if (ship instanceof ShipAPI) {
      ((ShipAPI) ship).setCircularJitter(true);
      ((ShipAPI) ship).setJitterUnder(id, JITTER_COLOR, effectLevel * 0.5f, 8, 50f);
      // Particles spawn only on calls where the roll succeeds, so they do not appear every frame.
      if (MyMath.rollChance(0.2f)) {
        float mid = ship.getCollisionRadius();
        Vector2f loc = MathUtils.getRandomPointInCircle(ship.getLocation(), mid);
        Vector2f vel = MathUtils.getRandomPointInCircle(ship.getVelocity(), mid * 0.1f);
        float size = MathUtils.getRandomNumberInRange(mid * 0.8f, mid * 1.2f);
        float rampUp = 0.5f;
        float fullBright = 0;
        // At full effect the duration is 1 to 1.5 seconds; at zero effect it is 0.5 seconds.
        float dur = 0.5f + MathUtils.getRandomNumberInRange(0.5f, 1f) * effectLevel;
        Color color = ALMisc.getRandomBlendColor(new Color(0xE1FFD5), new Color(0x5EFF1F));
        Global.getCombatEngine().addNegativeNebulaParticle(loc, vel, size, 2f, rampUp, fullBright, dur, color);
      }
    }
  }

  @Override
  public void unapply(MutableShipStatsAPI stats, String id) {
    stats.getAllowZeroFluxAtAnyLevel().unmodify(id);
    stats.getZeroFluxMinimumFluxLevel().unmodify(id);
    stats.getAcceleration().unmodify(id);
    stats.getDeceleration().unmodify(id);
    stats.getMaxTurnRate().unmodify(id);
    stats.getTurnAcceleration().unmodify(id);
    stats.getDynamic().getStat("AL_MDTimeMultiplier").unmodify(id);
  }

  @Override
  public StatusData getStatusData(int index, State state, float effectLevel) {
    if (index == 0) {
      return new StatusData(Constants.sys_i18n.get("cdm_0"), false);
    }
    if (index == 1) {
      return new StatusData(Constants.sys_i18n.get("cdm_1"), false);
    }
    if (index == 2) {
      return new StatusData(Constants.sys_i18n.get("cdm_2"), false);
    }
    // Any index above 2 ends the status list.
    return null;
  }
}
