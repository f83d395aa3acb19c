/*
 * A hull modification that gives the ship a damage-triggered defensive skill. A listener attached
 * after ship creation adds the hull, shield and armor damage the ship takes into a TimeValueQueuer
 * built with THRESHOLD_TIME. The skill's activation check needs that total to exceed 750 while the
 * ship is alive. Once active, hull, shield and armor damage taken are multiplied by 0.25, and a
 * sound loops. The cooldown given to the skill is scaled by the chain factor, and the dynamic stat
 * under TIME_MULT_KEY scales time in the active and cooldown states. A layered rendering plugin
 * draws three rotating additive spheres around the ship, faded by the skill's effect level.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.combat.listeners.DamageListener;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.DescriptionParams;
import data.scripts.utils.AL.structure.ActiveSkill;
import data.scripts.utils.AL.structure.TimeValueQueuer;

import org.lazywizard.lazylib.FastTrig;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.glu.Sphere;
import org.lwjgl.util.vector.Vector2f;

public class AL_MultiDimensionShield extends AL_BaseHullMod {
    private static final float THRESHOLD_TIME = 2f;
    /**
     * Both values are in seconds; the cooldown is multiplied by getChainFactor before it reaches
     * the skill.
     */
    private static final float ACTIVE_DURATION = 4f, COOL_DOWN_DURATION = 20f;
    /**
     * Dynamic stat key read by getTimeMultiplier. ACTIVE uses its value and COOL_DOWN uses the
     * reciprocal, so a value of 2 gives multipliers of 2 and 0.5.
     */
    public static final String TIME_MULT_KEY = "AL_MDTimeMultiplier";

    @Override
    public DescriptionParams createDescriptionsParams(int index, HullSize size) {
        if (index == 0) {
            return DescriptionParams.build(THRESHOLD_TIME);
        } else if (index == 1) {
            // 750 and 75% are literals matching the activation threshold in checkIfActivate and
            // the 0.25 damage-taken multiplier, which is a 75% reduction.
            return DescriptionParams.build(750);
        } else if (index == 2) {
            return DescriptionParams.build(75).setPercentage();
        } else if (index == 3) {
            return DescriptionParams.build(ACTIVE_DURATION);
        } else if (index == 4) {
            return DescriptionParams.build(COOL_DOWN_DURATION);
        } else {
            return super.createDescriptionsParams(index, size);
        }
    }

    @Override
    public String getDescriptionParam(int index, HullSize size, ShipAPI ship) {
        // Index 4 is the cooldown, reformatted with the same chain factor that scales the cooldown
        // passed to the listener.
        if (index == 4) {
            return modifiedParamsByChainFactor(index, size, ship, false);
        } else {
            return super.getDescriptionParam(index, size, ship);
        }
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        super.applyEffectsAfterShipCreation(ship, id);
        // Each call creates and attaches a new listener, which owns its own skill state and render
        // plugin.
        ship.addListener(new DimensionShieldListener(ship, ACTIVE_DURATION, COOL_DOWN_DURATION * getChainFactor(ship, false)));
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize size, ShipAPI ship, float width, boolean isForModSpec) {
        addSupposedDescriptionSection(tooltip, ship, true);
    }

    /**
     * Receives damage reports and per-frame advance calls for one ship. It feeds damage to the
     * skill and keeps the animation state that the inner render plugin reads.
     */
    private static class DimensionShieldListener implements DamageListener, AdvanceableListener {
        private ShipAPI ship;
        private MDShieldSkill shieldSkill;
        private float elapsed = 0f;
        /**
         * One radius per sphere layer, recomputed on every advance.
         */
        private float[] radius = new float[3];
        private float basicRadius = 0f;
        private int textureID;
        private DimensionShieldRenderPlugin renderPlugin;

        public DimensionShieldListener(ShipAPI ship, float activeDuration, float cooldownDuration) {
            this.ship = ship;
            this.shieldSkill = new MDShieldSkill(ship, activeDuration, cooldownDuration);
            // Example: a collision radius of 100 gives a base of 130, which the sine wobble of ±8%
            // moves between 119.6 and 140.4.
            basicRadius = ship.getCollisionRadius() * 1.3f;
            textureID = Global.getSettings().getSprite("graphics/planets/atmosphere2.png").getTextureId();
        }

        @Override
        public void reportDamageApplied(Object source, CombatEntityAPI target, ApplyDamageResultAPI result) {
            // Only damage dealt to this listener's own ship counts towards the trigger.
            if (target == ship) {
                shieldSkill.addDamage(result.getDamageToHull() + result.getDamageToShields() + result.getTotalDamageToArmor());
            }
        }

        @Override
        public void advance(float amount) {
            final CombatEngineAPI combatEngineAPI = Global.getCombatEngine();
            // The plugin is created and registered on the first advance; the null check keeps it
            // to one plugin per listener.
            if (renderPlugin == null) {
                renderPlugin = new DimensionShieldRenderPlugin();
                combatEngineAPI.addLayeredRenderingPlugin(renderPlugin);
            }
            elapsed += amount;
            for (int i = 0; i < 3; i++) {
                // Each layer's sine phase is offset by 0.3 per index, so the three spheres pulse
                // slightly out of step.
                radius[i] = (float) (basicRadius * (1 + FastTrig.sin(elapsed + (i * 0.3f)) * 0.08f));
            }
            shieldSkill.advance(amount, ship);
        }

        private class DimensionShieldRenderPlugin extends BaseCombatLayeredRenderingPlugin {
            @Override
            public void advance(float amount) {
                // Moves the plugin's entity onto the ship every frame so the spheres follow it.
                entity.getLocation().set(ship.getLocation());
            }

            @Override
            public void render(CombatEngineLayers layer, ViewportAPI viewport) {
                float effectLevel = shieldSkill.getEffectLevel();
                // Nothing is drawn while the effect level is zero.
                if (effectLevel != 0) {
                    final Vector2f loc = entity.getLocation();
                    // The matrix push and pop, together with the paired enable and disable calls,
                    // keep this drawing's transform and GL state from leaking into later
                    // rendering.
                    GL11.glPushMatrix();
                    GL11.glTranslatef(loc.x, loc.y, 0.01f);
                    GL11.glEnable(GL11.GL_BLEND);
                    GL11.glEnable(GL11.GL_TEXTURE_2D);
                    Sphere s = new Sphere();
                    s.setTextureFlag(true);
                    s.setDrawStyle(GLU.GLU_FILL);
                    s.setNormals(GLU.GLU_SMOOTH);
                    s.setOrientation(GLU.GLU_OUTSIDE);
                    GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
                    // SRC_ALPHA with ONE gives additive blending, so the layers brighten what lies
                    // behind them.
                    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
                    GL11.glEnable(GL11.GL_CULL_FACE);
                    for (int i = 0; i < 3; i++) {
                        // Layer colors run from (150,50,255) to (230,130,255). Alpha is 255 ×
                        // viewport alpha × (0.08 + 0.03·i) × effect level, e.g. about 20 for layer
                        // 0 at full effect and full viewport alpha.
                        GL11.glColor4ub((byte) (150 + 40 * i), (byte) (50 + 40 * i), (byte) (0xff), (byte) (255 * viewport.getAlphaMult() * (0.08f + i * 0.03f) * effectLevel));
                        // No matrix is pushed per layer, so each layer's rotations stack on top of
                        // the previous layer's.
                        GL11.glRotatef((elapsed + i * 1.5f) * 90f, 1.0f, 0.0f, 0.0f);
                        GL11.glRotatef((elapsed + i * 1.5f) * 60f, 0.0f, 1.0f, 0.0f);
                        GL11.glRotatef((elapsed + i * 1.5f) * 30f, 0.0f, 0.0f, 1.0f);
                        // Layer scales are 1.05, 1.00 and 0.95 of the animated radius, drawn with
                        // 32 slices and 32 stacks.
                        s.draw(radius[i] * (1.05f - i * 0.05f), 32, 32);
                    }
                    GL11.glDisable(GL11.GL_CULL_FACE);
                    GL11.glDisable(GL11.GL_TEXTURE_2D);
                    GL11.glDisable(GL11.GL_BLEND);
                    GL11.glPopMatrix();
                }
            }
        }
    }

    /**
     * An ActiveSkill whose hooks gate activation on the queued damage total, apply and remove the
     * damage-taken multipliers, clear the queue on restore and show status for the player.
     */
    private final static class MDShieldSkill extends ActiveSkill {
        private TimeValueQueuer queuer = new TimeValueQueuer(THRESHOLD_TIME);
        private final static String ID = "AL_mdshieldskill";

        public MDShieldSkill(ShipAPI ship, float activeDuration, float cooldownDuration) {
            super(ship, activeDuration, cooldownDuration);
        }

        @Override
        protected boolean checkIfActivate() {
            // The total must be strictly greater than 750, and a dead ship never triggers the
            // skill.
            return ship.isAlive() && queuer.getTotal() > 750f;
        }

        private void addDamage(float dmg) {
            // Zero or negative amounts are not recorded.
            if (dmg > 0) {
                queuer.addValueToLast(dmg);
            }
        }

        @Override
        protected void advanceImpl(float amount, SkillState state, float stateEffectLevel) {
            // The queue advances in every state, not just while idle.
            queuer.advance(amount);
            if (state == SkillState.ACTIVE) {
                // The loop sound plays only during ACTIVE.
                Global.getSoundPlayer().playLoop("AL_mdshield_loop", ship, 1f, 1f, ship.getLocation(), ship.getVelocity(), 0.1f, 0.4f);
            }
        }

        @Override
        protected float getTimeMultiplier(SkillState state) {
            switch (state) {
                case ACTIVE:
                    return ship.getMutableStats().getDynamic().getValue(TIME_MULT_KEY);
                case COOL_DOWN:
                    return 1 / ship.getMutableStats().getDynamic().getValue(TIME_MULT_KEY);
                default:
                    return super.getTimeMultiplier(state);

            }
        }

        @Override
        protected void activateImpl() {
            MutableShipStatsAPI stats = ship.getMutableStats();
            // All three multipliers use the same ID, so deactivateImpl removes exactly these
            // modifiers.
            stats.getHullDamageTakenMult().modifyMult(ID, 0.25f);
            stats.getShieldDamageTakenMult().modifyMult(ID, 0.25f);
            stats.getArmorDamageTakenMult().modifyMult(ID, 0.25f);
            Global.getSoundPlayer().playSound("AL_mdshield_activate", 1f, 1f, ship.getLocation(), ship.getVelocity());
        }

        @Override
        protected void deactivateImpl() {
            MutableShipStatsAPI stats = ship.getMutableStats();
            stats.getHullDamageTakenMult().unmodify(ID);
            stats.getShieldDamageTakenMult().unmodify(ID);
            stats.getArmorDamageTakenMult().unmodify(ID);
        }

        @Override
        protected void restoreImpl() {
            // Clearing the queue means the next activation needs 750 new damage to be recorded.
            queuer.clear();
        }

        @Override
        protected void displayStatus(CombatEngineAPI combatEngine, SkillState state, float effectLevel) {
            // IDLE shows the queued total. ACTIVE shows the remaining time and 75 × effect level,
            // e.g. "37.5%" at 0.5. COOL_DOWN shows the remaining time with the entry marked as a
            // debuff. Any other state shows nothing.
            switch (state) {
                case IDLE:
                    combatEngine.maintainStatusForPlayerShip(
                            ID,
                            "graphics/icons/hullsys/AL_mdshield_ico.png",
                            Constants.hullMod_i18n.get("mds_systemTitle"),
                            Constants.hullMod_i18n.format("mds_systemIdle", String.format("%.1f", queuer.getTotal())),
                            false
                    );
                    break;
                case ACTIVE:
                    combatEngine.maintainStatusForPlayerShip(
                            ID,
                            "graphics/icons/hullsys/AL_mdshield_ico.png",
                            Constants.hullMod_i18n.get("mds_systemTitle"),
                            Constants.hullMod_i18n.format("mds_systemActive",
                                    String.format("%.1f", getRemainTimeInCurrentState()), String.format("%.1f%%", 75f * effectLevel)),
                            false
                    );
                    break;
                case COOL_DOWN:
                    combatEngine.maintainStatusForPlayerShip(
                            ID,
                            "graphics/icons/hullsys/AL_mdshield_ico.png",
                            Constants.hullMod_i18n.get("mds_systemTitle"),
                            Constants.hullMod_i18n.format("mds_systemCoolDown", String.format("%.1f", getRemainTimeInCurrentState())),
                            true
                    );
                    break;
            }
        }
    }
}
