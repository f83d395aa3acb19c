/*
 * Ship system that, while active, raises energy and ballistic range, slows the ship, slides
 * decorative armor plates away from a dedicated beam gun, and draws a glow. The first call to
 * updateVariables finds the plates and the gun by weapon id, records sprite sizes, and registers
 * the glow plugin. Each call also makes sure the damage listener is attached. Each activation
 * repairs the gun and clears its cooldown once. After the gun has fired and gone on cooldown,
 * apply issues the system command again. unapply removes the stat changes, cuts the system
 * cooldown to 10% if the gun never fired, and disables the gun.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import data.scripts.util.MagicAnim;
import data.scripts.utils.AL.Constants;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_OriginFluxStats extends BaseShipSystemScript {
	/**
	 * Range bonus in percent at full effect, scaled by effectLevel: for example, 0.5 gives +50%.
	 */
	public static final float RANGE_BONUS = 100f;
	/**
	 * These weapons are resolved once by updateVariables. gun is used without a null check, so the
	 * ship must mount a weapon with the id AL_deitygun.
	 */
	private WeaponAPI leftGunArmor, rightGunArmor, bottomGunArmor, gun;
	/**
	 * Unshifted sprite sizes are captured once, so each frame's center is computed from half the
	 * original size plus an offset.
	 */
	private float lGA_w, lGA_h, rGA_w, rGA_h, bGA_h;
	/**
	 * runOnce guards the one-time weapon scan for the script's lifetime. repairOnce guards the
	 * repair for one activation and is cleared in unapply.
	 */
	private boolean runOnce, repairOnce;
	/**
	 * Set when the gun fires during this activation. Read by apply and unapply, then cleared at
	 * the end of unapply.
	 */
	private boolean fireOnce = false;

	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		stats.getEnergyWeaponRangeBonus().modifyPercent(id, RANGE_BONUS * effectLevel);
		stats.getBallisticWeaponRangeBonus().modifyPercent(id, RANGE_BONUS * effectLevel);
		// At full effect, turn rate is ×0.5 and max speed is ×0.1.
		stats.getMaxTurnRate().modifyMult(id, 1f - 0.5f * effectLevel);
		stats.getMaxSpeed().modifyMult(id, 1f - 0.9f * effectLevel);

		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (ship != null) {
			// This must run before gun is touched, because the first call is what assigns it.
			updateVariables(ship);
			if (!repairOnce) {
				gun.repair();
				gun.setRemainingCooldownTo(0f);
				repairOnce = true;
			}

			// At smoothLevel 1, the right plate center shifts x by -27, the left by +27, and both
			// shift y by +20.
			float smoothLevel = MagicAnim.smooth(effectLevel);
			if (leftGunArmor != null && rightGunArmor != null && bottomGunArmor != null) {
				rightGunArmor.getSprite().setCenterX(rGA_w / 2f - 27f * smoothLevel);
				leftGunArmor.getSprite().setCenterX(lGA_w / 2f + 27f * smoothLevel);
				rightGunArmor.getSprite().setCenterY(rGA_h / 2f + 20f * smoothLevel);
				leftGunArmor.getSprite().setCenterY(lGA_h / 2f + 20f * smoothLevel);

				// The bottom plate moves only over the last 75% of the ramp. For example,
				// effectLevel 0.625 gives (0.625-0.25)/0.75 = 0.5 before smoothing.
				if (effectLevel > 0.25f) {
					float ef = MagicAnim.smooth((effectLevel - 0.25f) / 0.75f);
					bottomGunArmor.getSprite().setCenterY(bGA_h / 2f + 4f * ef);
				}
			}

			// While the beam fires, the system command is blocked, and the AI is told not to vent
			// or to cancel the system in order to vent.
			if (gun.isFiring()) {
				ship.blockCommandForOneFrame(ShipCommand.USE_SYSTEM);
				ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_VENT);
				ship.getAIFlags().removeFlag(ShipwideAIFlags.AIFlags.OK_TO_CANCEL_SYSTEM_USE_TO_VENT);
				fireOnce = true;
			} else {
				// This fires only after the gun has fired at least once in this activation and now
				// has cooldown left.
				if (gun.getCooldownRemaining() > 0 && fireOnce) ship.useSystem();
			}
		}
	}

	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
		repairOnce = false;
		stats.getEnergyWeaponRangeBonus().unmodify(id);
		stats.getBallisticWeaponRangeBonus().unmodify(id);
		stats.getMaxTurnRate().unmodify(id);
		stats.getMaxSpeed().unmodify(id);

		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (ship != null) {
			// If the gun didn't fire, cut the system cooldown to 10%.
			if (runOnce && !fireOnce) {
				// For example, a 20 s cooldown is cut to 2 s remaining. runOnce being set means
				// apply or unapply has already scanned the weapons.
				ship.getSystem().setCooldownRemaining(ship.getSystem().getCooldown() * 0.1f);
			}

			// This makes sure gun is resolved even if unapply runs before any apply with a ship.
			updateVariables(ship);
			fireOnce = false;
			// The gun stays disabled between activations until apply repairs it again.
			gun.disable(true);
		}
	}

	/**
	 * One-time scan keyed by weapon id. Weapons with other ids are ignored, and if an id repeats,
	 * the last match wins. The glow plugin is added once per script instance.
	 */
	private void updateVariables(ShipAPI ship) {
		if (!runOnce) {
			runOnce = true;

			for (WeaponAPI weapon : ship.getAllWeapons()) {
				switch (weapon.getId()) {
					case "AL_doctor_deco_left" -> {
						leftGunArmor = weapon;
						lGA_w = weapon.getSprite().getWidth();
						lGA_h = weapon.getSprite().getHeight();
					}
					case "AL_doctor_deco_right" -> {
						rightGunArmor = weapon;
						rGA_w = weapon.getSprite().getWidth();
						rGA_h = weapon.getSprite().getHeight();
					}
					case "AL_doctor_deco_bottom" -> {
						bottomGunArmor = weapon;
						bGA_h = weapon.getSprite().getHeight();
					}
					case "AL_deitygun" -> gun = weapon;
				}
			}
			Global.getCombatEngine().addLayeredRenderingPlugin(new DeityGunGlowPlugin(ship));
		}

		// The class check keeps repeated calls from stacking duplicate listeners.
		if (!ship.hasListenerOfClass(DeityGunDamageModifier.class)) {
			ship.addListener(new DeityGunDamageModifier());
		}
	}

	@Override
	public StatusData getStatusData(int index, State state, float effectLevel) {
		if (index == 0) {
			// The percent is truncated to an integer: effectLevel 0.755 shows 75%.
			return new StatusData(Constants.sys_i18n.get("orif0") + (int) (RANGE_BONUS * effectLevel) + "%", false);
		}
		return null;
	}

	/**
	 * Changes damage only for beams from AL_deitygun. Returning the key marks the change, and null
	 * means no change.
	 */
	private static class DeityGunDamageModifier implements DamageDealtModifier {
		public static final String DAMAGE_BONUS_KEY = "AL_deitygun_shield_damage_bonus";

		@Override
		public String modifyDamageDealt(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
			if (!(param instanceof BeamAPI beam)) return null;

			if (beam.getWeapon().getId().contentEquals("AL_deitygun")) {
				// Hulks and pieces take 50x damage; shield hits cancel out the target's shield efficiency.
				if (target instanceof ShipAPI targetShip) {
					if (targetShip.isHulk() || targetShip.isPiece()) {
						damage.getModifier().modifyMult(DAMAGE_BONUS_KEY, 50f);
						return DAMAGE_BONUS_KEY;
					} else if (shieldHit) {
						// The multiplier is the inverse of the target's shield damage taken ×
						// absorption × flux per damage. For example, 0.8 × 1 × 0.5 = 0.4 gives
						// ×2.5. It is applied only when above 1, so it never lowers damage.
						float mult = 1f / (targetShip.getMutableStats().getShieldDamageTakenMult().getModifiedValue()
								* targetShip.getMutableStats().getShieldAbsorptionMult().getModifiedValue()
								* targetShip.getHullSpec().getShieldSpec().getFluxPerDamageAbsorbed());
						if (mult > 1f) {
							damage.getModifier().modifyMult(DAMAGE_BONUS_KEY, mult);
							return DAMAGE_BONUS_KEY;
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Rendering plugin that keeps its inherited entity at the ship's position and expires once the
	 * ship is no longer alive.
	 */
	private static class DeityGunGlowPlugin extends BaseCombatLayeredRenderingPlugin {
		private ShipAPI ship;
		private boolean expired = false;

		public DeityGunGlowPlugin(ShipAPI ship) {
			this.ship = ship;
		}

		@Override
		public void advance(float amount) {
			if (!expired) {
				entity.getLocation().set(ship.getLocation());
				if (!ship.isAlive()) expired = true;
			}
		}

		@Override
		public void render(CombatEngineLayers layer, ViewportAPI viewport) {
			float level = ship.getSystem().getEffectLevel();
			// The glow appears only above effect level 0.5. Alpha goes from 0 at 0.5 to 1 at 1.0,
			// so 0.75 feeds 0.5 into smooth.
			if (level > 0.5) {
				float alpha = MagicAnim.smooth((level - 0.5f) / 0.5f);
				SpriteAPI sp = Global.getSettings().getSprite("fx", "AL_doctor_deco_glow");
				sp.setAlphaMult(alpha);
				sp.setAngle(ship.getFacing() - 90f);
				sp.setNormalBlend();
				// A negative radius puts the glow 15 units behind the ship's center, opposite its
				// facing.
				Vector2f p = MathUtils.getPointOnCircumference(ship.getLocation(), -15, ship.getFacing());
				sp.renderAtCenter(p.x, p.y);
				// Four more additive copies at 10% alpha are scattered within 5 units of that
				// point to give a flicker.
				sp.setAdditiveBlend();
				sp.setAlphaMult(alpha * 0.1f);
				for (int i = 0; i < 4; i++) {
					Vector2f l = MathUtils.getRandomPointInCircle(p, 5);
					sp.renderAtCenter(l.x, l.y);
				}
			}
		}

		@Override
		public boolean isExpired() {
			return expired;
		}
	}
}
