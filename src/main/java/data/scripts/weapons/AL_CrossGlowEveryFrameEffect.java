package data.scripts.weapons;

import com.fs.starfarer.api.GameState;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import data.hullmods.AL_Manarupya;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.advanced.MyCombatLayeredRenderingPlugin;

import java.awt.Color;

import org.dark.shaders.light.LightShader;
import org.dark.shaders.light.StandardLight;
import org.lazywizard.lazylib.FastTrig;
import org.lwjgl.util.vector.Vector2f;

/**
 * Adds a pulsing glow to a decorative weapon during combat. On the first advance in the combat
 * state it creates a LightRendering plugin tied to the ship and registers it with the engine. That
 * plugin owns a permanent light on the ship, eases an alpha level toward a sine pulse or a locked
 * target, scales the light's intensity with it, and draws the weapon's turret sprite additively at
 * that alpha. Colors follow the ship's mana data when present. lockLevel and unlockLevel reach the
 * plugin, so advance must have run in combat first.
 */
public class AL_CrossGlowEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

	private static final Color LIGHT_COLOR = new Color(100,20,255);

	/**
	 * Null until the first combat advance; created once per effect instance.
	 */
	private LightRendering plugin;

	public AL_CrossGlowEveryFrameEffect() {
	}

	@Override
	public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
		// Outside combat no plugin is made.
		if (Global.getCurrentState()!=GameState.COMBAT) return;

		if (plugin==null) {
			plugin = new LightRendering(weapon.getShip(),weapon);
			engine.addLayeredRenderingPlugin(plugin);
		}
	}

	public void lockLevel(float targetLevel) {
		// Throws NullPointerException if called before the plugin exists.
		plugin.lockLevel(targetLevel);
	}

	public void unlockLevel() {
		plugin.unlockLevel();
	}

	private static class LightRendering extends MyCombatLayeredRenderingPlugin<ShipAPI> {

		private StandardLight light;
		private float curAlphaLevel;
		/**
		 * Where curAlphaLevel is heading; recomputed from the pulse each frame unless locked.
		 */
		private float targetAlphaLevel;
		private boolean targetAlphaLevelLocked=false;
		private WeaponAPI decoWeapon;

		public LightRendering(ShipAPI ship,WeaponAPI decoWeapon) {
			setLinked(ship);
			// Attached to the ship with offset (21, 0); the starting intensity 3 is replaced on
			// the first advanceImpl by 1 + 4 * level.
			light = new StandardLight(decoWeapon.getLocation(),MyMath.ZERO,new Vector2f(21f,0),ship);
			light.setSize(50f);
			light.setIntensity(3f);
			light.setColor(LIGHT_COLOR);
			light.makePermanent();
			light.fadeIn(0.5f);

			LightShader.addLight(light);


			this.decoWeapon = decoWeapon;
		}

		@Override
		protected void advanceImpl(float amount) {
			// When the ship dies the plugin marks itself expired and removes the light.
			if (!linked.isAlive()) {
				expired=true;
				cleanup();
				return;
			}


			// Pulse between 0 and 1 with a period of pi seconds: at time 0 it is 0.5, and near
			// 0.785 s it peaks at 1.
			if (!targetAlphaLevelLocked) targetAlphaLevel = 0.5f+0.5f*(float)FastTrig.sin(Global.getCombatEngine().getTotalElapsedTime(false)*2f);
			// The level eases toward the target by a factor of 5 * amount per call and is clamped
			// to 0..1.
			curAlphaLevel = MyMath.clamp01(MyMath.lerpAndStopWhileClose(curAlphaLevel,targetAlphaLevel,5f*amount));

			// Intensity spans 1 to 5 as the level goes from 0 to 1.
			light.setIntensity(1f+4f*curAlphaLevel);


			// Without mana data the light keeps LIGHT_COLOR or the last color set.
			AL_Manarupya.ManaData data = DataUtils.getDataWithNull(AL_Manarupya.ManaData.CREATOR, linked);
			if (data!=null) light.setColor(data.getGlowColor());
		}

		@Override
		public void render(CombatEngineLayers layer, ViewportAPI viewport) {
			SpriteAPI s = decoWeapon.getSprite();
			// Looks up the turret sprite by name on every render and draws it over the weapon,
			// copying the weapon sprite's angle.
			SpriteAPI spriteCore = Global.getSettings().getSprite(decoWeapon.getSpec().getTurretSpriteName());

			AL_Manarupya.ManaData data = DataUtils.getDataWithNull(AL_Manarupya.ManaData.CREATOR, linked);
			if (data!=null) spriteCore.setColor(data.getGlowColor());
			// Alpha follows the eased level, so the glow pulses in step with the light.
			spriteCore.setAlphaMult(curAlphaLevel);

			spriteCore.setAdditiveBlend();
			spriteCore.setAngle(s.getAngle());

			spriteCore.renderAtCenter(decoWeapon.getLocation().x,decoWeapon.getLocation().y);
		}

		@Override
		public void init(CombatEntityAPI entity) {
			super.init(entity);
		}

		@Override
		public void cleanup() {
			// Turns the weapon's own sprite black as well as removing the light.
			decoWeapon.getSprite().setColor(Color.black);
			LightShader.removeLight(light);
		}

		public void lockLevel(float targetLevel) {
			// Freezes the pulse: advanceImpl stops recomputing the target and eases toward this
			// value instead.
			targetAlphaLevel = targetLevel;
			targetAlphaLevelLocked = true;
		}

		public void unlockLevel() {
			// The sine pulse takes over again on the next advanceImpl.
			targetAlphaLevelLocked = false;
		}
	}
}
