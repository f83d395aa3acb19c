/*
 * Raises the ship's damage to frigates and destroyers by up to 25% as effectLevel rises, and does
 * the same for every current member of its fighter wings. It also puts a stacking slow buff on an
 * enemy that each of them finds through ShipUtils.findEnemyTarget. unapply removes the damage
 * modifiers by the same id. The buff, built through FACTORY and handed to AL_CombatBuffManager,
 * eases tempLevel toward a level set by stack count and slows movement stats by it. On
 * non-fighters it also plays a loop, shows a player status and spawns nebula particles. It updates
 * one ray length per degree, and render draws these as a scrolling, fading radial barrier.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.Misc;

import data.scripts.buff.AL_BaseCombatBuff;
import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_ICombatBuff;
import data.scripts.buff.AL_ICombatBuffFactory;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.ShipUtils;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class AL_FreezingWatchStats extends BaseShipSystemScript {
    private static final Color COLOR_1 = new Color(115, 74, 227);
    private static final Color COLOR_2 = new Color(170, 244, 255);

    /**
     * At effectLevel 1 the multiplier is 1.25, and at 0.5 it is 1.125.
     */
    public static final float DAMAGE_TO_FRIGATE_DESTROYER_MULTIPLIER = 0.25F;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        ShipAPI ship = (ShipAPI) stats.getEntity();

        if (ship != null) {
            ship.setJitterUnder(this, COLOR_2, 0.5f * effectLevel, 10, 30f);
            stats.getDamageToDestroyers().modifyMult(id, 1f + DAMAGE_TO_FRIGATE_DESTROYER_MULTIPLIER * effectLevel);
            stats.getDamageToFrigates().modifyMult(id, 1f + DAMAGE_TO_FRIGATE_DESTROYER_MULTIPLIER * effectLevel);

            ShipAPI target = ShipUtils.findEnemyTarget(ship, 500f, 3000f);
            if (target != null) AL_CombatBuffManager.applyBuff(FreezingWatchBuff.FACTORY, ship, target);

            // Fighters get the same modifiers under the same id, so unapply can remove them. Only
            // the members present when unapply runs are cleared there.
            List<FighterWingAPI> wings = ship.getAllWings();
            if (wings != null && !wings.isEmpty()) {
                for (FighterWingAPI tmp : wings) {
                    List<ShipAPI> members = tmp.getWingMembers();
                    for (ShipAPI f : members) {
                        f.setJitterUnder(this, COLOR_2, 0.4f * effectLevel, 12, 20f);
                        f.getMutableStats().getDamageToDestroyers().modifyMult(id, 1f + DAMAGE_TO_FRIGATE_DESTROYER_MULTIPLIER * effectLevel);
                        f.getMutableStats().getDamageToFrigates().modifyMult(id, 1f + DAMAGE_TO_FRIGATE_DESTROYER_MULTIPLIER * effectLevel);

                        // Each fighter picks its own enemy with smaller values than the parent
                        // ship's 500 and 3000.
                        target = ShipUtils.findEnemyTarget(f, 300f, 2000f);
                        if (target != null) AL_CombatBuffManager.applyBuff(FreezingWatchBuff.FACTORY, f, target);
                    }
                }
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        ShipAPI ship = (ShipAPI) stats.getEntity();

        if (ship != null) {
            stats.getDamageToFrigates().unmodify(id);
            stats.getDamageToDestroyers().unmodify(id);

            List<FighterWingAPI> wings = ship.getAllWings();
            if (wings != null && !wings.isEmpty()) {
                for (FighterWingAPI tmp : wings) {
                    List<ShipAPI> members = tmp.getWingMembers();
                    for (ShipAPI f : members) {
                        f.getMutableStats().getDamageToDestroyers().unmodify(id);
                        f.getMutableStats().getDamageToFrigates().unmodify(id);
                    }
                }
            }
        }
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Row 0 shows the 50% slow text and row 1 the 25% damage text. Other indices fall back to
        // the base class.
        if (index == 0) return new StatusData(Constants.sys_i18n.format("fw0", "50%"), false);
        else if (index == 1) return new StatusData(Constants.sys_i18n.format("fw1", "25%"), false);
        return super.getStatusData(index, state, effectLevel);
    }

    /**
     * This buff slows all movement stats by up to 50%. Its strength depends on the stack count and
     * is eased in through tempLevel.
     */
    private static class FreezingWatchBuff extends AL_BaseCombatBuff {

        /**
         * Holds the extra barrier length for each integer degree from 0 to 360 inclusive, 361
         * entries in all. It is filled with zeros on the first advance.
         */
        private List<Float> rayLengthList = new ArrayList<>();
        /**
         * Smoothed strength from 0 to 1. It drives the slow, the sound volume, the status
         * percentage and the render alpha.
         */
        private float tempLevel = 0f;
        /**
         * Texture offsets grow each frame, by 0.2 per second in V and 0.02 per second in U, to
         * scroll the barrier texture.
         */
        private float textureScrollYOffset = 0f;
        private float textureScrollXOffset = 0f;

        public static final AL_ICombatBuffFactory FACTORY = new AL_ICombatBuffFactory() {
            @Override
            public AL_ICombatBuff create(ShipAPI source, ShipAPI target) {
                // Each call builds a fresh buff and initializes it through createBuff for the
                // given source and target.
                return new FreezingWatchBuff().createBuff(source, target);
            }

            @Override
            public String getBuffId() {
                return "AL_freezing_watch_buff";
            }
        };

        @Override
        public AL_ICombatBuffFactory getFactory() {
            return FACTORY;
        }

        @Override
        public float getChargeInDuration() {
            return 1f;
        }

        @Override
        public float getChargeDownDuration() {
            return 1f;
        }

        @Override
        public float getActiveDuration() {
            return 1f;
        }

        /**
         * Charge-in speeds up with the square root of the stack count. Example: 1 stack gives 1.5
         * and 4 stacks give 2.0.
         */
        @Override
        protected float getChargeInSpeedMultiplier() {
            return (float) (1f + Math.sqrt(getCount()) * 0.5);
        }

        @Override
        public void applyBuffs(String id, MutableShipStatsAPI stats, int stacks, float effectLevel, boolean isPlayer) {
            // This is driven by the smoothed tempLevel, not by the stacks or effectLevel
            // parameters. At tempLevel 1 the multiplier is 0.5.
            apply(stats.getMaxSpeed()).modifyMult(id, 1f - 0.5f * tempLevel);
            apply(stats.getAcceleration()).modifyMult(id, 1f - 0.5f * tempLevel);
            apply(stats.getDeceleration()).modifyMult(id, 1f - 0.5f * tempLevel);
            apply(stats.getMaxTurnRate()).modifyMult(id, 1f - 0.5f * tempLevel);
            apply(stats.getTurnAcceleration()).modifyMult(id, 1f - 0.5f * tempLevel);
        }

        @Override
        public void advanceImpl(float elapsedInLastFrame) {
            // The goal is count / 3, capped at 1 and scaled by effectLevel, and tempLevel closes 4
            // * dt of the gap each frame. Example: 2 stacks at effectLevel 1 settle at 0.667, a
            // 0.667 speed multiplier.
            float level = getCount() / 3f;
            if (level > 1f) level = 1f;
            level *= effectLevel;
            tempLevel = Misc.interpolate(tempLevel, level, elapsedInLastFrame * 4f);

            textureScrollYOffset += elapsedInLastFrame * 0.2f;
            textureScrollXOffset += elapsedInLastFrame * 0.02f;

            // Fighters skip sound, status, particles and ray updates, and render returns early for
            // them too.
            if (!ship.isFighter()) {
                CombatEngineAPI engine = Global.getCombatEngine();
                // Volume is tempLevel squared, so a level of 0.5 plays at 0.25.
                Global.getSoundPlayer().playLoop("AL_freezingwatch_loop", ship, 1f, tempLevel * tempLevel, ship.getLocation(), ship.getVelocity());

                if (OwnerUtils.isPlayerCurrentShip(engine, ship)) {
                    engine.maintainStatusForPlayerShip(
                            this.id,
                            SpriteUtils.getSpriteName("AL_preloadIcon", "Frozen"),
                            Constants.sys_i18n.get("fw_e_title"),
                            Constants.sys_i18n.format("fw_e_content", Math.round(0.5f * tempLevel * 100f) + "%"),
                            true
                    );
                }

                // The value passed to rollChance grows with frame time and the square root of
                // stacks. Example: 1 stack at 60 fps gives about 0.083.
                if (MyMath.rollChance((float) (elapsedInLastFrame * Math.sqrt(getCount()) * 5))) {
                    float duration = MathUtils.getRandomNumberInRange(0.6F, 1.2F);
                    float radius = ship.getCollisionRadius();

                    engine.addNebulaParticle(
                            MathUtils.getRandomPointInCircle(ShipUtils.getRandomPointInBoundsOnEntity(ship), radius * 0.1f),
                            ship.getVelocity(),
                            radius * 0.25f + MathUtils.getRandomNumberInRange(40f, 80f),
                            1.5f,
                            0.2f, 0f,
                            duration,
                            ALMisc.getRandomBlendColor(COLOR_1, COLOR_2)
                    );
                }

                // The first call only allocates zeros, so rays start moving on the next frame.
                if (rayLengthList.isEmpty()) {
                    for (int i = 0; i <= 360; i++) {
                        rayLengthList.add(0f);
                    }
                } else {
                    Map<Vector2f, Float> mapForDetection = new HashMap<>();
                    // The loop variable shadows the buff's ship field. It collects the position
                    // and collision radius of each ship whose id is a key in the inherited
                    // sourceToElapsedMap, and the code after the loop uses the field again.
                    for (ShipAPI ship : engine.getShips()) {
                        if (sourceToElapsedMap.containsKey(ship.getId())) {
                            mapForDetection.put(ship.getLocation(), ship.getCollisionRadius());
                        }
                    }

                    float awayMultiplier = 0.5f;
                    float gapMultiplier = 0.6f;

                    Vector2f location = ship.getLocation();

                    // Each collected ship within 90° of ray x adds dist * 0.5 * clamp(radius / 40)
                    // * (1 - angle / 90)^6. The sum is capped at 0.6 times the farthest distance
                    // found. Example: a ship 400 away with radius 80, straight on the ray, adds
                    // 200 under a cap of 240; at 45° off it adds about 3.1.
                    for (int x = 0; x < rayLengthList.size(); x++) {
                        // distToFarthest starts at the smallest positive float, so a ray with no
                        // ship within 90° gets a cap near 0 and a target of 0.
                        float target = 0F, distToFarthest = Float.MIN_VALUE;
                        for (Map.Entry<Vector2f, Float> tmp : mapForDetection.entrySet()) {
                            Vector2f targetPos = tmp.getKey();
                            float angleDiff = Math.abs(MathUtils.getShortestRotation(x, VectorUtils.getAngle(location, targetPos)));

                            if (angleDiff > 90F) continue;

                            float powerfulMultiplier = (float) Math.pow(1F - angleDiff / 90F, 6);
                            float dist = MathUtils.getDistance(location, targetPos);

                            if (dist > distToFarthest) distToFarthest = dist;

                            float part = awayMultiplier * MyMath.clamp(0f, 1f, tmp.getValue() / 40f);
                            target += dist * part * powerfulMultiplier;
                        }
                        target = Math.min(distToFarthest * gapMultiplier, target);

                        float lastFrameVal = rayLengthList.get(x);
                        // Each ray eases toward its target at 2 * dt per frame, so the barrier
                        // reshapes smoothly.
                        float value = Misc.interpolate(lastFrameVal, target, elapsedInLastFrame * 2f);
                        rayLengthList.set(x, value);
                    }
                }
            }
        }

        @Override
        public void render(CombatEngineLayers layer) {
            if (ship.isFighter()) return;
            if (layer != CombatEngineLayers.BELOW_INDICATORS_LAYER) return;

            Vector2f location = ship.getLocation();
            float radius = ship.getCollisionRadius();
            // The whole barrier peaks at 40% of COLOR_2's alpha when tempLevel is 1.
            float alphaMult = tempLevel * 0.4f;
            // Radial V is distance over 512, so the texture repeats every 512 units outward.
            float clampTextureSize = 512f;

            GL11.glPushMatrix();
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);

            SpriteAPI sprite = Global.getSettings().getSprite("graphics/fx/AL_freezingwatch_texture.png");
            sprite.bindTexture();
            sprite.setAdditiveBlend();

            int numRays = rayLengthList.size();

            // 定义基础起始半径和屏障的基础半径
            float startRadius = radius * 0.6f; // 起始点半径
            float baseBarrierRadius = radius * 1.2f; // 屏障基础半径
            float textureRepeat = 4f;
            int numSegments = 10;

            // One quad strip covers all rays. For each neighbouring pair of rays it emits 11
            // vertex pairs from the center to the barrier edge.
            GL11.glBegin(GL11.GL_QUAD_STRIP);

            for (int i = 0; i < numRays - 1; i++) {
                // 计算当前和下一个射线的实际长度（基础半径 + 射线长度）
                float length1 = baseBarrierRadius + rayLengthList.get(i);
                float length2 = baseBarrierRadius + rayLengthList.get(i + 1);

                // 计算每段的步长（从中心到屏障边缘均匀分布）
                // 使用实际屏障长度计算步长
                float stepLength1 = length1 / numSegments;
                float stepLength2 = length2 / numSegments;

                // U wraps the texture 4 times around the circle. Example: ray 90 maps to 90 * 4 /
                // 360 = 1 plus the scroll offset.
                float u1 = textureScrollXOffset + (i * textureRepeat) / (numRays - 1);
                float u2 = textureScrollXOffset + ((i + 1) * textureRepeat) / (numRays - 1);

                // Alpha rises linearly from 0 at the center to 1 at startRadius, then falls
                // quadratically to 0 at the ray end. Example: radius 100 and ray length 0 give a
                // length of 120 and a step of 12. At j = 5 the distance is 60, so alpha is 1; at j
                // = 8 it is 96, so t = 0.6 and alpha is 0.16.
                for (int j = 0; j <= numSegments; j++) {
                    float segmentDist1 = j * stepLength1;
                    float segmentDist2 = j * stepLength2;

                    // 计算点位置
                    Vector2f p1 = MathUtils.getPointOnCircumference(location, segmentDist1, i);
                    Vector2f p2 = MathUtils.getPointOnCircumference(location, segmentDist2, i + 1);

                    // 使用钳制后的纹理大小计算 v 坐标
                    float v1 = segmentDist1 / clampTextureSize;
                    float v2 = segmentDist2 / clampTextureSize;

                    float alphaFactor1;
                    // 根据当前线段距离起始半径的距离来计算透明度衰减
                    if (segmentDist1 < startRadius) {
                        alphaFactor1 = segmentDist1 / startRadius;
                    } else {
                        // 从起始半径到屏障边缘的透明度衰减
                        float t = (segmentDist1 - startRadius) / (length1 - startRadius);
                        alphaFactor1 = (1.0f - t) * (1.0f - t); // 二次方衰减
                    }

                    // Alpha byte is 255 * alphaMult * factor, at most 102 when tempLevel and the
                    // factor are both 1.
                    GL11.glColor4ub(
                            (byte) COLOR_2.getRed(),
                            (byte) COLOR_2.getGreen(),
                            (byte) COLOR_2.getBlue(),
                            (byte) (COLOR_2.getAlpha() * alphaMult * alphaFactor1));
                    GL11.glTexCoord2f(u1, textureScrollYOffset + v1);
                    GL11.glVertex2f(p1.x, p1.y);

                    float alphaFactor2;
                    // 根据当前线段距离起始半径的距离来计算透明度衰减
                    if (segmentDist2 < startRadius) {
                        alphaFactor2 = segmentDist2 / startRadius;
                    } else {
                        // 从起始半径到屏障边缘的透明度衰减
                        float t = (segmentDist2 - startRadius) / (length2 - startRadius);
                        alphaFactor2 = (1.0f - t) * (1.0f - t); // 二次方衰减
                    }

                    GL11.glColor4ub(
                            (byte) COLOR_2.getRed(),
                            (byte) COLOR_2.getGreen(),
                            (byte) COLOR_2.getBlue(),
                            (byte) (COLOR_2.getAlpha() * alphaMult * alphaFactor2));
                    GL11.glTexCoord2f(u2, textureScrollYOffset + v2);
                    GL11.glVertex2f(p2.x, p2.y);
                }
            }

            GL11.glEnd();
            GL11.glPopMatrix();
        }
    }
}
