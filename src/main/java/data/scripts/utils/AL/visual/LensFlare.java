/*
 * Builds and draws an animated lens flare: a core disc with streaks toward two opposite tips,
 * drawn as two blended triangle strips around a point. The static add methods copy the spawn
 * location, register the new flare in the current local data container's lensFlareList, and return
 * it so the caller can attach it to a combat entity. Each advance call moves the timer, follows
 * any attached entity, and derives alphaLevel and distanceLevel from either a flicker or a
 * charge-up/active/charge-down envelope. It then rebuilds both vertex lists through
 * handleVertexData, and render replays whatever the last advance computed.
 */
package data.scripts.utils.AL.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.FlickerUtilV2;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.AL_DataContainer;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * 镜头焦斑效果
 */
public class LensFlare {

    /**
     * Mutable settings read by the flare; the constructor may raise fringeLength in this same
     * object, so one instance shared by several flares carries that change to all of them.
     */
    public static class LensFlareParams{
        //不设置参数名的话默认指定会新建一个Vector2(0,0)
        public Vector2f spawnLoc= new Vector2f();
        public String coreSpriteName = null;
        public String fringeSpriteName = null;

        /**
         * Passed to glBlendFunc in render and to both sprites; the default source-alpha/one pair
         * adds the flare's light onto what is already drawn.
         */
        public int BLEND_SRC = GL11.GL_SRC_ALPHA;
        public int BLEND_DST = GL11.GL_ONE;

        /**
         * The horizontal texture coordinate runs from 0 to this value around the full circle, so 4
         * repeats the texture four times per turn.
         */
        public float textureWidthMultiplier = 4f;
        /**
         * The vertical texture coordinate is the radial distance divided by the sprite height,
         * then multiplied by this.
         */
        public float textureHeightMultiplier = 1f;

        public float textureScrollXOffset = 0f;
        public float textureScrollYOffset = 0f;

        /**
         * In texture units per second, added to the texture offsets in each advance.
         */
        public float textureScrollXSpeed = 0f;
        public float textureScrollYSpeed = 0f;

        /**
         * Exponent on the streak profile in getAngleLevel; larger values thin the streak, e.g. a
         * base level of 0.111 becomes 0.037 at 1.5.
         */
        public float fringePow = 1.5f;
        /**
         * Streak reach from the center at full distanceLevel; the constructor raises it to at
         * least centerRadius.
         */
        public float fringeLength = 300f;
        public float centerRadius = 30f;
        /**
         * Share of the fringe radius, or of centerRadius when extendsCore is false, used for the
         * core strip.
         */
        public float coreRatioInFlare = 0.5f;

        /**
         * 焦斑内核填充的透明度变化阈值, 介于0~1之间则对应焦斑半径百分比
         */
        public float alphaFillThreshold = 0.6f;

        /**
         * When true the core follows the streak outline scaled by coreRatioInFlare; when false it
         * is a plain circle.
         */
        public boolean extendsCore = true;

        public float alphaMult = 1f;
        /**
         * Exponent on the radial alpha fill; a value of 1 skips the pow call.
         */
        public float alphaPow = 1.5f;

        // RENDER PARAMS
        public float angle = 0f;

        /**
         * Chooses the flicker animation; the constructor reads it to create the flicker, and
         * advance uses that flicker whenever this is true, so it must not be switched on after
         * construction.
         */
        public boolean oldArcFlareSimulation = true;

        // BURST PARAMS
        public float chargeUpTime = 0.05f;
        /**
         * Envelope phases in seconds, used only when oldArcFlareSimulation is false; their sum is
         * the lifetime, 0.45 s with these defaults.
         */
        public float activeTime = 0.2f;
        public float chargeDownTime = 0.2f;

        public Color coreColor = Color.white;
        public Color fringeColor = Color.white;

        //可能会影响绘制的参数
        private int draw_performance_segments = 48;
        /**
         * Radial steps per wedge; with the angular segment count above it sets the vertex count,
         * and both are private so only LensFlare code such as addAnamorphicFlare changes them.
         */
        private int draw_performance_stretch_segments = 6;
    }

    /**
     * 数据类，包含每个顶点的属性（位置、颜色、纹理坐标）
     */
    private static class VertexData {
        /**
         * Position in the flare's local frame before render's translate and rotate, then the
         * texture coordinate, then RGBA bytes that glColor4ub reads as unsigned.
         */
        float[] vertex;
        float[] textureCoord;
        byte[] color;

        /**
         * Marks a placeholder that render emits as a vertex at the origin with no color or texture
         * coordinate of its own.
         */
        boolean isEmpty = false;

        public VertexData() {
            this.vertex = new float[2];
            this.textureCoord = new float[2];
            this.color = new byte[4];
        }

        //创建空的顶点数据对象
        public static VertexData empty() {
            VertexData vd = new VertexData();
            vd.isEmpty = true;
            return vd;
        }
    }

    //实例化一个焦斑对象
    public static LensFlare add(LensFlareParams input) {
        //获取数据容器实例和新焦斑对象
        AL_DataContainer.LocalData localData = AL_DataContainer.LocalData.getCurrent();
        // renderLoc gets its own copy of spawnLoc, so later changes to the caller's vector do not
        // move the flare; the vertex lists stay empty until the first advance call.
        LensFlare flare = new LensFlare(input);

        //设置预发光位置，并向数据容器的数组中添加
        flare.renderLoc = new Vector2f(input.spawnLoc);
        localData.lensFlareList.add(flare);
        return flare;
    }

    //该方法用于创建拖尾焦斑
    public static LensFlare addAnamorphicFlare(Vector2f spawnLoc, float coreRadius, float flareLength, float angle, Color coreColor, Color fringeColor) {
        // Starts from defaults, so oldArcFlareSimulation stays true and this flare flickers rather
        // than following the charge envelope.
        LensFlareParams input = new LensFlareParams();

        //输入参数设置
        input.spawnLoc = spawnLoc;
        input.centerRadius = coreRadius;
        input.fringeLength = flareLength;
        input.coreColor = coreColor;
        input.fringeColor = fringeColor;

        input.angle = angle;

        // 设置段数并返回焦斑效果
        input.draw_performance_segments = (int) (0.009 * (new Vector2f(flareLength, coreRadius).length()*4) + 18.0);
        // The segment count above grows with the diagonal of flareLength and coreRadius: 300 and
        // 30 give sqrt(90900)·4 ≈ 1206, times 0.009 ≈ 10.85, plus 18, which truncates to 28.
        input.draw_performance_stretch_segments = 6;

        return add(input);
    }


    public static LensFlare addAnamorphicFlare(Vector2f spawnLoc, float coreRadius, float flareLength, float angle, Color coreColor, Color fringeColor, float sizeSpread) {
        float halfSpread = sizeSpread * 0.5f;
        // Half the spread is clamped to 0..1, so both multipliers stay within 0..2; sizeSpread 0.4
        // gives a range of 0.8 to 1.2.
        halfSpread = MathUtils.clamp(halfSpread, 0f, 1f);

        // Radius and length are drawn independently, so the streak's proportions vary as well as
        // its size.
        float variationCoreRadius = coreRadius * MathUtils.getRandomNumberInRange(1f-halfSpread, 1f+halfSpread);
        float variationFlareLength = flareLength * MathUtils.getRandomNumberInRange(1f-halfSpread, 1f+halfSpread);

        return addAnamorphicFlare(spawnLoc, variationCoreRadius, variationFlareLength, angle, coreColor, fringeColor);
    }

    //初始化参数
    private LensFlareParams params;
    /**
     * alphaLevel scales vertex alpha; distanceLevel scales every vertex radius, so the flare grows
     * and shrinks with it.
     */
    private float alphaLevel = 0f;
    private float distanceLevel = 0f;

    private float elapsed = 0f;
    private float angle = 0;
    /**
     * Sum of the three envelope phases, fixed at construction; later edits to the phase params are
     * not reflected here.
     */
    private float fullDuration;
    private float textureXOffset = 0;
    private float textureYOffset = 0;

    private Vector2f renderLoc = new Vector2f();
    private CombatEntityAPI attachedEntity = null;
    /**
     * Offset from the attached entity in the entity's unrotated frame; zero means the flare sits
     * on the entity's location.
     */
    private Vector2f offset = new Vector2f();

    /**
     * Flare angle minus entity facing at attach time, added back to the live facing while
     * angleLocked.
     */
    private float angleOffset = 0f;
    /**
     * Brightness of a fading attached projectile; it keeps its last value after the entity is
     * dropped.
     */
    private float entityAlphaMult = 1f;

    /**
     * Holds the envelope in its active phase, or freezes the flicker timer, by undoing each
     * frame's time increase.
     */
    private boolean lockInActive = false;
    private boolean angleLocked = false;
    private boolean unlockIfEntityExpired = true;

    private FlickerUtilV2 flicker = null;
    private boolean singleFlickerMode = false;

    private boolean isExpired;

    /**
     * Rebuilt from scratch on each handleVertexData call and read by render; consecutive entries
     * are triangle-strip vertices.
     */
    private List<VertexData> fringeVertexDataList = new ArrayList<>();
    private List<VertexData> coreVertexDataList = new ArrayList<>();

    //构造函数，接收一个参数 LensFlareParams，其中包含有关效果的配置信息。接着，构造函数会初始化一些成员变量
    public LensFlare(LensFlareParams input) {
        this.params = input;

        //调整 fringeLength，确保它不小于 centerRadius
        if (input.fringeLength < input.centerRadius) {
            // Keeps centerRadius/fringeLength at most 1 for the asin in handleVertexData; this
            // writes into the caller's params object.
            input.fringeLength = input.centerRadius;
        }

        // 获取初始的纹理 X 和 Y 偏移量
        textureXOffset += input.textureScrollXOffset;
        textureYOffset += input.textureScrollYOffset;

        // 获取初始的角度，并计算 fullDuration，即总体效果的时间
        this.angle = MathUtils.clampAngle(input.angle);
        this.fullDuration = params.activeTime + params.chargeUpTime + params.chargeDownTime;

        // 如果启用了旧的电弧焦斑模拟，初始化 flicker 对象
        if (input.oldArcFlareSimulation) {
            flicker = new FlickerUtilV2();
            // newBurst starts the flicker at once; advance reads its brightness and wait state to
            // animate and expire the flare.
            flicker.newBurst();
        }
    }

    /**
     * Stores location relative to the entity by rotating the difference by minus its facing, so
     * advance can rotate it back by the current facing and keep the flare on the same spot of a
     * turning entity; location must not be null.
     */
    public void attachToEntity(CombatEntityAPI target, Vector2f location, boolean lockAngle) {
        this.attachedEntity = target;

        // Attaching exactly at the entity's location leaves offset at zero.
        if (!location.equals(target.getLocation())) {
            Vector2f offset = Vector2f.sub(location, target.getLocation(), null);
            VectorUtils.rotate(offset, -target.getFacing());

            this.offset = offset;
        }

        if (lockAngle) {
            // Uses params.angle rather than the clamped field; params.angle 90 on an entity facing
            // 30 gives an offset of 60, and a later facing of 45 renders at 105.
            this.angleOffset = params.angle - target.getFacing();
            angleLocked = true;
        }
    }

    public Vector2f getRenderLoc() {
        return renderLoc;
    }

    public void setLockInActive(boolean lock) {
        lockInActive = lock;
    }

    public void setUnlockIfEntityExpired(boolean unlock) {
        unlockIfEntityExpired = unlock;
    }

    //advance方法，该方法在每一帧中推进效果的时间
    public void advance(float amount) {
        // An expired flare ignores further calls and keeps its last vertex lists.
        if (isExpired)
            return;

        elapsed += amount;
        textureXOffset += params.textureScrollXSpeed * amount;
        textureYOffset += params.textureScrollYSpeed * amount;

        //处理连接到实体的逻辑，例如更新渲染位置和角度。
        if (attachedEntity != null) {
            //判断实体是否过期
            boolean expired = attachedEntity.isExpired();

            // Only a fading projectile updates the multiplier; any other entity leaves it at its
            // current value.
            if (attachedEntity instanceof DamagingProjectileAPI) {
                if (((DamagingProjectileAPI) attachedEntity).isFading()) {
                    entityAlphaMult = ((DamagingProjectileAPI) attachedEntity).getBrightness();
                }
            }

            if (expired) {
                // Dropping the entity leaves renderLoc at the last tracked position.
                attachedEntity = null;

                // Releasing the lock lets an envelope flare move on to charge-down and expire once
                // its entity is gone.
                if (unlockIfEntityExpired) {
                    lockInActive = false;
                }
            } else {
                // Zero offset skips the rotation; both branches build a new vector, so renderLoc
                // never shares the entity's location object.
                if (offset.equals(Misc.ZERO)) {
                    renderLoc = new Vector2f(attachedEntity.getLocation());
                } else {
                    Vector2f loc = new Vector2f(offset);
                    VectorUtils.rotate(loc, attachedEntity.getFacing());
                    renderLoc = Vector2f.add(attachedEntity.getLocation(), loc, null);
                }

                if (angleLocked) {
                    angle = angleOffset+attachedEntity.getFacing();
                }
            }
        }

        // 更新效果的状态，包括 alpha 级别和距离级别。不同的状态可以处理不同的效果过渡
        if (!params.oldArcFlareSimulation) {
            // Trace with defaults: elapsed 0.025 gives alpha 0.5 while charging up, 0.05 to 0.25
            // gives 1, 0.35 gives 1 - 0.1/0.2 = 0.5, and past 0.45 the flare expires.
            if (elapsed > fullDuration) { //判断是否超过了总体时间 fullDuration
                alphaLevel = 0f;
                isExpired = true;
                //判断是否在充电下降阶段
            } else if (elapsed > params.activeTime + params.chargeUpTime) {
                float downTimeElapsed = elapsed - (params.activeTime + params.chargeUpTime);
                alphaLevel = 1f-downTimeElapsed / params.chargeDownTime;
            } else if (elapsed > params.chargeUpTime) { //判断是否在充电阶段
                alphaLevel = 1f;

                // Subtracting the just-added amount stops the clock inside the active phase while
                // the lock holds.
                if (lockInActive) elapsed -= amount;
            } else {
                alphaLevel = elapsed / params.chargeUpTime;
            }
            alphaLevel *= entityAlphaMult;
            // Radius follows alpha, so the flare grows in and shrinks out together with its
            // brightness.
            distanceLevel = alphaLevel;
        } else { //旧的电弧焦斑模拟参数
            // A frozen elapsed keeps the 0.5 s check below from passing while the lock holds,
            // unless it had already passed.
            if (lockInActive) elapsed -= amount;

            // The flicker runs at 80% speed; distanceLevel stays between 0.5 and 1 of full size
            // before the entity multiplier.
            flicker.advance(amount*0.8f);
            alphaLevel = flicker.getBrightness();
            distanceLevel = 0.5f+flicker.getBrightness()*0.5f;

            alphaLevel *= entityAlphaMult;
            distanceLevel *= entityAlphaMult;

            // Single mode ends once brightness reaches zero; otherwise the flare ends after at
            // least 0.5 s, on a frame where the flicker is waiting between bursts.
            if (singleFlickerMode) {
                if (flicker.getBrightness() <= 0f) {
                    isExpired = true;
                }
            } else if (elapsed > 0.5f && flicker.getWait() > 0f) {
                isExpired = true;
            }
        }
        //调用顶点数据处理逻辑
        handleVertexData();
    }

    /**
     * Only affects flares that use the flicker animation.
     */
    public void setSingleFlickerMode() {
        singleFlickerMode = true;
    }

    public boolean shouldRender(ViewportAPI view) {
        // Adds a 20% margin past the longest possible streak reach.
        return view.isNearViewport(renderLoc, params.fringeLength*1.2f);
    }

    /**
     * 处理镜头光晕效果中的顶点数据
     * 用于存储和处理镜头光晕的顶点数据，以便在后续的渲染过程中进行绘制
     */
    public void handleVertexData() {
        // Odd counts are rounded up to even, e.g. 29 becomes 30, so one wedge boundary falls
        // exactly at 180 degrees, the second tip, as another falls at 0.
        int segments = params.draw_performance_segments;
        segments += segments % 2;

        // 每个段的角度增量
        float segAngle = 360f / segments;
        // 是否存在片段纹理和核心纹理的标志
        boolean hasFringeTex = false;
        boolean hasCoreTex = false;
        SpriteAPI fringeTex = null;
        SpriteAPI coreTex = null;

        // 如果片段纹理名称不为 null，获取相应的纹理
        if (params.fringeSpriteName != null) {
            // Sprites are fetched here only for their height, which scales the radial texture
            // coordinate.
            fringeTex = Global.getSettings().getSprite(params.fringeSpriteName);
            hasFringeTex = true;
        }
        // 如果核心纹理名称不为 null，获取相应的纹理
        if (params.coreSpriteName != null) {
            coreTex = Global.getSettings().getSprite(params.coreSpriteName);
            hasCoreTex = true;
        }

        // 获取颜色参数
        Color fringeColor = params.fringeColor;
        Color coreColor = params.coreColor;
        // Channel values 0..255 are cast to byte; values above 127 wrap negative, and glColor4ub
        // reads them back as unsigned.
        byte fringeRed = (byte) fringeColor.getRed();
        byte fringeGreen = (byte) fringeColor.getGreen();
        byte fringeBlue = (byte) fringeColor.getBlue();
        int fringeAlpha = fringeColor.getAlpha();

        byte coreRed = (byte) coreColor.getRed();
        byte coreGreen = (byte) coreColor.getGreen();
        byte coreBlue = (byte) coreColor.getBlue();
        int coreAlpha = coreColor.getAlpha();

        // 计算中心角度
        float centerAngle = (float) MyMath.toDegrees(Math.asin(params.centerRadius / params.fringeLength));

        // 清空顶点数据列表
        fringeVertexDataList.clear();
        // centerAngle above is the angle whose sine is centerRadius/fringeLength, 5.74° for
        // 30/300; getAngleLevel adds it so a tip reaches exactly fringeLength. Both lists are
        // cleared, so each call replaces the previous frame's geometry.
        coreVertexDataList.clear();

        // 逐段生成顶点数据
        for (int seg = 0; seg <= segments; seg++) {
            // 计算起始角度和结束角度，并调整以确保在 360 度周期内
            float startAngle = seg * segAngle;
            // The inclusive loop makes segments wedges plus one pass at 360 degrees that only adds
            // the center pair closing the strip.
            float startAngleClamp = MathUtils.clampAngle(startAngle);
            float endAngleClamp = MathUtils.clampAngle(startAngle + segAngle);

            // 计算起始和结束时的纹理坐标
            float startTX = startAngleClamp / 360f * params.textureWidthMultiplier;
            float endTX = endAngleClamp / 360f * params.textureWidthMultiplier;

            // 计算角度级别
            float startAngleLevel = 0f;
            float endAngleLevel = 0f;
            // The tips at 0 and 180 cannot both give a nonzero level, since an angle's distances
            // to them sum to 180 and each must be under 90 minus centerAngle, so the first nonzero
            // result is the only one.
            for (float tipAngle = 0f; tipAngle <= 180f; tipAngle += 180f) {
                if (startAngleLevel == 0f)
                    startAngleLevel = getAngleLevel(centerAngle, startAngleClamp, tipAngle);

                if (endAngleLevel == 0f)
                    endAngleLevel = getAngleLevel(centerAngle, endAngleClamp, tipAngle);
            }

            // 根据角度级别计算实际半径
            float startRadius = params.centerRadius + startAngleLevel * (params.fringeLength - params.centerRadius);
            // Radius runs from centerRadius away from the streak to fringeLength at a tip; with
            // 30/300 and fringePow 1.5, a direction about 24.3° from a tip gets level 0.037 and
            // radius 40.
            float endRadius = params.centerRadius + endAngleLevel * (params.fringeLength - params.centerRadius);

            // 计算距离
            float fringeCurDist = startRadius * distanceLevel;
            float fringeNextDist = endRadius * distanceLevel;

            float coreCurDist;
            float coreNextDist;

            //根据 params.extendsCore 计算核心距离
            if (params.extendsCore) {
                coreCurDist = fringeCurDist * params.coreRatioInFlare;
                coreNextDist = fringeNextDist * params.coreRatioInFlare;
            } else {
                // Both distances are equal here, giving a circle.
                coreCurDist = params.centerRadius * distanceLevel * params.coreRatioInFlare;
                coreNextDist = params.centerRadius * distanceLevel * params.coreRatioInFlare;
            }

            //拉伸段处理
            int sseg = params.draw_performance_stretch_segments;
            // Radial step per ring; the default 6 rings give 7 points per wedge, from radius 0 out
            // to the rim.
            float fringeStretchCurDist = fringeCurDist/sseg;
            float fringeStretchNextDist = fringeNextDist/sseg;

            // The pass for seg == segments keeps only its ingseg 0 pair, which lies at the origin.
            boolean backToStart = seg == segments;
            float coreStretchCurDist = coreCurDist/sseg;
            float coreStretchNextDist = coreNextDist/sseg;

            //逐段生成子段顶点数据
            for (int ingseg = 0; ingseg <= sseg; ingseg++) {
                //到头了就结束
                if (backToStart && ingseg >= 1) break;

                // 1 at the center, falling to 0 at the rim.
                float serCenterLevel = 1f - (float) ingseg/sseg;

                float fringeCurDistSer = ingseg * fringeStretchCurDist;
                float fringeNextDistSer = ingseg * fringeStretchNextDist;

                float coreCurDistSer = ingseg * coreStretchCurDist;
                float coreNextDistSer = ingseg * coreStretchNextDist;

                //阿尔法填充
                float alphaFillLevel = fillAlpha(serCenterLevel, params.alphaFillThreshold);
                // Fill stays 1 while serCenterLevel is above the threshold (the inner 40% of the
                // radius for 0.6) and then falls linearly: ring 4 of 6 has level 1/3, fill 0.556,
                // about 0.414 after pow 1.5; ring 6 is 0, so the rim fades out.
                if (params.alphaPow != 1f) {
                    alphaFillLevel = (float) MyMath.pow(alphaFillLevel, params.alphaPow);
                }

                //内核的阿尔法级别
                float coreAlphaLevel = (float) MyMath.sqrt(alphaLevel);

                //生成片段纹理的顶点数据
                // 计算当前点和下一个点的坐标
                Vector2f fringeCur = MathUtils.getPointOnCircumference(null, fringeCurDistSer, startAngleClamp);
                // The current point lies on the wedge's start ray and the next on its end ray, so
                // successive pairs zigzag across the wedge ring by ring.
                Vector2f fringeNext = MathUtils.getPointOnCircumference(null, fringeNextDistSer, endAngleClamp);

                // 创建VertexData对象来保存当前点和下一个点的数据
                VertexData fringeVertexCur = new VertexData();
                VertexData fringeVertexNext = new VertexData();

                // 设置顶点数据的颜色属性
                fringeVertexCur.color[0] = fringeRed;
                fringeVertexCur.color[1] = fringeGreen;
                fringeVertexCur.color[2] = fringeBlue;
                // Alpha combines color alpha, radial fill, animation level and alphaMult; e.g. 255
                // · 0.414 · 1 · 1 ≈ 105.
                fringeVertexCur.color[3] = (byte)  (fringeAlpha * alphaFillLevel * alphaLevel * params.alphaMult);//调整 alpha 值

                // 设置顶点数据的位置属性
                fringeVertexCur.vertex[0] = fringeCur.x;
                fringeVertexCur.vertex[1] = fringeCur.y;

                // 复制顶点数据的颜色属性
                fringeVertexNext.color = Arrays.copyOf(fringeVertexCur.color, fringeVertexCur.color.length);
                // 设置下一个顶点的位置属性
                fringeVertexNext.vertex[0] = fringeNext.x;
                // Both vertices of a pair share one color, since alpha depends only on the ring
                // and not on the angle.
                fringeVertexNext.vertex[1] = fringeNext.y;

                //如果有纹理，则计算纹理坐标
                if (hasFringeTex) {
                    //计算纹理坐标
                    float tYCur = fringeCurDistSer / fringeTex.getHeight() * params.textureHeightMultiplier;
                    // X comes from the angle and Y from the radial distance, both shifted by the
                    // scrolled offsets.
                    float tYNext = fringeNextDistSer / fringeTex.getHeight() * params.textureHeightMultiplier;
                    //设置纹理坐标
                    fringeVertexCur.textureCoord[0] = textureXOffset + startTX;
                    fringeVertexCur.textureCoord[1] = textureYOffset + tYCur;
                    //设置纹理坐标
                    fringeVertexNext.textureCoord[0] = textureXOffset + endTX;
                    fringeVertexNext.textureCoord[1] = textureYOffset + tYNext;
                }
                //将顶点数据添加到列表
                fringeVertexDataList.add(fringeVertexCur);
                // Each ring adds two vertices, so a wedge adds 14 with the default 6 rings and 28
                // segments give 28·14 + 2 = 394 vertices per list.
                fringeVertexDataList.add(fringeVertexNext);

                //生成内核纹理的顶点数据
                // 计算当前和下一个核心点的坐标
                Vector2f coreCur = MathUtils.getPointOnCircumference(null, coreCurDistSer, startAngleClamp);
                // Core points use the same angles with the shorter core distances.
                Vector2f coreNext = MathUtils.getPointOnCircumference(null, coreNextDistSer, endAngleClamp);

                // 创建VertexData对象来保存当前和下一个核心点的数据
                 VertexData coreVertexCur = new VertexData();
                 VertexData coreVertexNext = new VertexData();
                // 设置当前核心点的颜色属性
                coreVertexCur.color[0] = coreRed;
                coreVertexCur.color[1] = coreGreen;
                coreVertexCur.color[2] = coreBlue;
                // The core uses the square root of alphaLevel, so it fades more slowly than the
                // fringe: alphaLevel 0.25 gives 0.5.
                coreVertexCur.color[3] = (byte) (coreAlpha * alphaFillLevel * coreAlphaLevel * params.alphaMult);//调整 alpha 值
                // 设置当前核心点的位置属性
                coreVertexCur.vertex[0] = coreCur.x;
                coreVertexCur.vertex[1] = coreCur.y;
                // 复制颜色属性到下一个核心点的对象
                coreVertexNext.color = Arrays.copyOf(coreVertexCur.color, coreVertexCur.color.length);
                // 设置下一个核心点的位置属性
                coreVertexNext.vertex[0] = coreNext.x;
                coreVertexNext.vertex[1] = coreNext.y;

                if (hasCoreTex) {
                    //计算纹理坐标
                    float tYCur = fringeCurDistSer / coreTex.getHeight() * params.textureHeightMultiplier;
                    float tYNext = fringeNextDistSer / coreTex.getHeight() * params.textureHeightMultiplier;
                    //设置纹理属性
                    coreVertexCur.textureCoord[0] = textureXOffset + startTX;
                    coreVertexCur.textureCoord[1] = textureYOffset + tYCur;
                    coreVertexNext.textureCoord[0] = textureXOffset + endTX;
                    coreVertexNext.textureCoord[1] = textureYOffset + tYNext;
                }
                //将顶点数据添加到列表
                coreVertexDataList.add(coreVertexCur);
                coreVertexDataList.add(coreVertexNext);

                //处理最后一个特殊片段的第一个顶点
                if (backToStart && ingseg == 0) {
                    backToStart = true;
                }
            }
        }
    }

    /**
     * Draws in the flare's local frame: translate to renderLoc, then rotate by angle, so the tips
     * lie along angle and angle + 180 degrees; the fringe strip goes first and the core is drawn
     * over it.
     */
    public void render() {
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(params.BLEND_SRC, params.BLEND_DST);

        // 将渲染位置移动到指定的坐标
        GL11.glTranslatef(renderLoc.x, renderLoc.y, 0f);
        // 设置绕 Z 轴旋转的角度
        GL11.glRotatef(angle, 0f, 0f, 1f);

        // 获取核心纹理和片段纹理的精灵，并设置混合模式
        //pre-load Core and Fringe Tex
        boolean hasFringeTex = false;
        boolean hasCoreTex = false;
        SpriteAPI fringeTex = null;
        SpriteAPI coreTex = null;
        if (params.fringeSpriteName != null) {
            fringeTex = Global.getSettings().getSprite(params.fringeSpriteName);
            // Each sprite gets the same blend factors; only its texture is bound, inside the
            // manual strips below.
            fringeTex.setBlendFunc(params.BLEND_SRC, params.BLEND_DST);
            hasFringeTex = true;
        }
        if (params.coreSpriteName != null) {
            coreTex = Global.getSettings().getSprite(params.coreSpriteName);
            coreTex.setBlendFunc(params.BLEND_SRC, params.BLEND_DST);
            hasCoreTex = true;
        }

        List<VertexData> list = fringeVertexDataList;
        boolean fringeTexBinded = false;
        if (hasFringeTex) {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            fringeTex.bindTexture();
            fringeTexBinded = true;
        }

        // 开始绘制三角形带的顶点
        GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
        // 遍历片段纹理的顶点数据并绘制
        for (VertexData vertexData : list) {
            if (vertexData == null) continue;

            // An empty marker adds an origin vertex and keeps whatever color was set before it.
            if (vertexData.isEmpty) {
                GL11.glVertex2f(0f, 0f);
                continue;
            }

            GL11.glColor4ub(vertexData.color[0], vertexData.color[1], vertexData.color[2], vertexData.color[3]);

            if (hasFringeTex)
                GL11.glTexCoord2f(vertexData.textureCoord[0], vertexData.textureCoord[1]);
            GL11.glVertex2f(vertexData.vertex[0], vertexData.vertex[1]);
        }

        GL11.glEnd();

        // 处理核心纹理的绑定和绘制
        list = coreVertexDataList;
        // The core texture is bound only when no fringe texture was; after a fringe texture,
        // texturing is turned off for the core strip.
        if (hasCoreTex && !fringeTexBinded) {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            coreTex.bindTexture();
        } else if (fringeTexBinded) {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
        }
        GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
        for (VertexData vertexData : list) {
            if (vertexData == null) continue;

            if (vertexData.isEmpty) {
                GL11.glVertex2f(0f, 0f);
                continue;
            }

            GL11.glColor4ub(vertexData.color[0], vertexData.color[1], vertexData.color[2], vertexData.color[3]);

            if (hasCoreTex)
                GL11.glTexCoord2f(vertexData.textureCoord[0], vertexData.textureCoord[1]);
            GL11.glVertex2f(vertexData.vertex[0], vertexData.vertex[1]);
        }

        // 结束三角形带绘制
        GL11.glEnd();

        // 恢复先前保存的矩阵
        GL11.glPopMatrix();
    }
    /**
     * 根据输入的值和阈值，推导出填充的 alpha 值
     * 如果值大于阈值，则返回1，否则返回 val/threshold，这通常用于在 alpha 通道上填充渐变效果。
     */
    private float fillAlpha(float val, float threshold) {
        // Values above the threshold are capped at 1; val 0.3 with threshold 0.6 gives 0.5.
        if (val > threshold) return 1f;

        return val/threshold;
    }

    //根据角度与目标角度的偏差计算外缘拉伸级别
    private float getAngleLevel(float centerAngle, float directionAngle, float tipAngle) {
        // Uses the right triangle with opposite side centerRadius and angle deg + centerAngle: the
        // hypotenuse shrinks from fringeLength at a tip to centerRadius at 90 degrees. When
        // fringeLength equals centerRadius, centerAngle is 90 and the branch never runs, so its
        // zero divisor is never reached.
        float oppositeSide = params.centerRadius;

        float deg = Math.abs(MathUtils.getShortestRotation(directionAngle, tipAngle));
        float result = 0f;

        if (deg+centerAngle < 90f) {
            // At deg 0, sin(centerAngle) = centerRadius/fringeLength, so hypotenuse equals
            // fringeLength and the result is exactly 1.
            float hypotenuse = (float) (oppositeSide / FastTrig.sin(MyMath.toRadians(deg+centerAngle)));
            result = (float) MyMath.pow((hypotenuse-oppositeSide)/(params.fringeLength-params.centerRadius), params.fringePow);
        }

        return result;
    }

    /**
     * Set only inside advance.
     */
    public boolean isExpired() {return isExpired;}

}
