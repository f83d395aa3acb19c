/*
 * Adds a blurred glow pass to combat rendering. Each frame, sprites for listed projectiles, a few
 * ship hulls, registered ship scripts and some weapons are gathered into a map of sprite to world
 * position. The sprites are drawn into the shader library's auxiliary framebuffer, then squeezed
 * horizontally through the loaded blur program into a narrow texture. That texture is finally
 * stretched back over the whole screen with additive blending. The constructor must finish
 * successfully, and initCombat must not disable the shader, before renderInWorldCoords draws
 * anything.
 */
package data.scripts.shaders;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import data.hullmods.AL_Manarupya;
import data.scripts.plugins.AL_CombatPlugins;
import data.scripts.plugins.AL_DataContainer;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.MyMath;
import data.scripts.weapons.AL_ManasGlowEveryFrameEffect;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.dark.shaders.util.ShaderAPI;
import org.dark.shaders.util.ShaderLib;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.EXTFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;

/**
 * Shader plugin whose GL resources (program, flare texture, framebuffer) are created in the
 * constructor and released in destroy.
 */
public class AL_CombatShader implements ShaderAPI {
    /**
     * Lookup from projectile spec id to its flare settings. Only ProjectileFlareRenderData entries
     * and their subclasses are used by drawFlare, and entries are filled by addFlareRenderData.
     */
    public static final Map<String, FlareRenderData> FLARE_RENDER_DATA_MAP = new HashMap<>();
    static {
        // MissileFlareRenderData extends ProjectileFlareRenderData, so these missile entries pass
        // the projectile filter in drawFlare. An offset of 0 draws the flare exactly at the
        // projectile's location.
        addFlareRenderData(new MissileFlareRenderData("AL_thunder_mrm", 64, 64, 0).setOverrideColor(new Color(120, 60, 255)));
        addFlareRenderData(new MissileFlareRenderData("AL_lighter_torp", 48, 24, 0).setOverrideColor(new Color(255, 106, 250)));
        addFlareRenderData(new MissileFlareRenderData("AL_unstablemissile_srm", 12, 12, 0).setOverrideColor(new Color(161, 158, 255)));
        // The alpha multiplier of 0.6 dims this flare relative to the default of 1.
        addFlareRenderData(new MissileFlareRenderData("AL_spiderpod_shot", 64, 64,0).setOverrideColor(new Color(106, 225, 255)).setAlphaMult(0.6f));
        // An offset of 2 moves this flare 2 units forward along the projectile's facing before it
        // is drawn.
        addFlareRenderData(new ProjectileFlareRenderData("AL_electricalcannon_shot",64,64,2).setOverrideColor(Constants.SOLID_LIGHT_BLUE_0));
    }

    /**
     * extra per-ship flare scripts, run before the built-in hull and weapon flares
     * */
    public static final List<ShipFlareRenderScript> SHIP_FLARE_RENDER_SCRIPTS = new ArrayList<>();
    /**
     * Horizontal squeeze applied to the flare texture and the blur quad. For an internal width of
     * 1920, the texture is (int)(1920 / 9) = 213 pixels wide, and the final full-screen draw
     * stretches it back, which smears flares sideways.
     */
    private static final float STRETCH_FACTOR = 9f;
    /**
     * Stays false unless every constructor step succeeds. It can be turned off again by initCombat
     * or by a failed program validation.
     */
    private boolean enabled = false;
    private int flareBufferId;
    private int flareTex;
    /**
     * Uniform locations for "tex", "screen", "scale" and "gain", in that order. Only "scale"
     * (index[2]) is rewritten per frame.
     */
    private final int[] index = new int[4];
    private int program = 0;
    /**
     * Makes program validation run only on the first blur pass.
     */
    private boolean validated = false;
    public AL_CombatShader() {
        // Without shader and buffer support, nothing is allocated and the plugin remains disabled.
        if (!ShaderLib.areShadersAllowed() || !ShaderLib.areBuffersAllowed()) {
            enabled = false;
            return;
        }

        String vertex;
        String fragment;
        try {
            vertex = Global.getSettings().loadText("data/shaders/AL_blur.vert");
            fragment = Global.getSettings().loadText("data/shaders/AL_blur.frag");
        } catch (IOException e) {
            // A missing shader source leaves program at 0, so destroy skips deleting it.
            enabled = false;
            return;
        }

        // Compile shaders to program
        program = ShaderLib.loadShader(vertex,
                fragment);
        // A return value of 0 is treated as a failed compile or link.
        if (program == 0) {
            enabled = false;
            return;
        }

        // Generate and configure target texture
        flareTex = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, flareTex);
        // The flare texture has the full internal height but only 1/STRETCH_FACTOR of the width.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, (int) (ShaderLib.getInternalWidth() / STRETCH_FACTOR), ShaderLib.getInternalHeight(), 0,
                GL_RGB, GL_UNSIGNED_BYTE, (ByteBuffer) null);
        // The mipmap call follows whichever framebuffer path the library reports: core, ARB or
        // EXT.
        if (ShaderLib.useBufferCore()) {
            GL30.glGenerateMipmap(GL_TEXTURE_2D);
        } else if (ShaderLib.useBufferARB()) {
            ARBFramebufferObject.glGenerateMipmap(GL_TEXTURE_2D);
        } else {
            EXTFramebufferObject.glGenerateMipmapEXT(GL_TEXTURE_2D);
        }
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);

        // Create buffer using target texture
        if (ShaderLib.useBufferCore()) {
            flareBufferId = ShaderLib.makeFramebuffer(GL30.GL_COLOR_ATTACHMENT0,
                    flareTex, (int) (ShaderLib.getInternalWidth() / STRETCH_FACTOR),
                    ShaderLib.getInternalHeight(), 0);
        } else if (ShaderLib.useBufferARB()) {
            flareBufferId = ShaderLib.makeFramebuffer(GL30.GL_COLOR_ATTACHMENT0,
                    flareTex, (int) (ShaderLib.getInternalWidth() / STRETCH_FACTOR),
                    ShaderLib.getInternalHeight(), 0);
        } else {
            flareBufferId = ShaderLib.makeFramebuffer(GL30.GL_COLOR_ATTACHMENT0,
                    flareTex, (int) (ShaderLib.getInternalWidth() / STRETCH_FACTOR),
                    ShaderLib.getInternalHeight(), 0);
        }
        // A zero id means the framebuffer could not be made. The texture stays allocated, and
        // destroy frees it.
        if (flareBufferId == 0) {
            enabled = false;
            return;
        }

        // Configure flareBufferId shader
        GL20.glUseProgram(program);
        index[0] = GL20.glGetUniformLocation(program, "tex");
        index[1] = GL20.glGetUniformLocation(program, "screen");
        index[2] = GL20.glGetUniformLocation(program, "scale");
        index[3] = GL20.glGetUniformLocation(program, "gain");
        // Sampler "tex" reads texture unit 0, which is the unit drawFlare binds the auxiliary
        // texture to.
        GL20.glUniform1i(index[0], 0);
        // "screen" gets the squeezed size, which matches the flare texture dimensions.
        GL20.glUniform2f(index[1], ShaderLib.getInternalWidth() / STRETCH_FACTOR,
                ShaderLib.getInternalHeight());
        GL20.glUniform1f(index[3], 5f);

        // Unbinding the program keeps these uniform settings from affecting other rendering.
        GL20.glUseProgram(0);

        enabled = true;
    }

    @Override
    public void renderInWorldCoords(ViewportAPI viewport) {
        // Does nothing while disabled, so a failed setup or a disabled config costs no GL work.
        if (enabled) {
            drawFlare(viewport);
        }
    }

    @Override
    public void renderInScreenCoords(ViewportAPI viewport) {

    }

    /**
     * Builds the frame's sprite map, then runs three GL passes in a fixed order: raw sprites into
     * the auxiliary buffer, a blur into flareBufferId, and an additive draw of flareTex to the
     * screen. Each pass reads what the previous one wrote.
     */
    private void drawFlare(final ViewportAPI viewport) {
        final CombatEngineAPI engine = Global.getCombatEngine();
        // Sprite-to-world-position map shared by the projectile, ship-script, hull and weapon
        // sections. Each sprite is rendered once at its mapped position.
        final Map<SpriteAPI,Vector2f> renderData = new HashMap<>();
        //flare gen start
        for (DamagingProjectileAPI projectile : engine.getProjectiles()) {
            String specId = projectile.getProjectileSpecId();
            // Projectiles without a spec id cannot be looked up and are skipped.
            if (specId==null)continue;
            Vector2f location = new Vector2f(projectile.getLocation());
            if (!viewport.isNearViewport(location,projectile.getCollisionRadius()+100))continue;//no needs to render flare off screen
            FlareRenderData iRenderData = FLARE_RENDER_DATA_MAP.get(specId);
            // A null entry or a plain FlareRenderData carries no offset, so it is skipped here.
            if (iRenderData == null || !(iRenderData instanceof ProjectileFlareRenderData))continue;
            ProjectileFlareRenderData iData = (ProjectileFlareRenderData) iRenderData;
            float offset = iData.offset;
            if (offset!=0) location = MathUtils.getPointOnCircumference(location,offset,projectile.getFacing());
            // A second visibility check uses the shifted position with a 100-unit margin, because
            // the offset may move the flare off screen.
            if (!viewport.isNearViewport(location,100))continue;
            // A sprite is fetched for each projectile, and its colour, size, alpha and angle are
            // set on it. The 90-degree subtraction turns the engine facing into the sprite's
            // angle.
            SpriteAPI flash = Global.getSettings().getSprite("flareShader", "AL_glow0");
            if (iData.overrideColor!=null)flash.setColor(iData.overrideColor);
            flash.setSize(iData.width,iData.height);
            flash.setAlphaMult(iData.alphaMult);
            flash.setAngle(projectile.getFacing()-90);
            // Every flare sprite uses this saturate-plus-one blend, so overlapping flares add
            // their light in the auxiliary buffer.
            flash.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
            renderData.put(flash,location);
        }
        for (ShipAPI ship:engine.getShips()){
            final Vector2f shipLocation = ship.getLocation();
            // Ships away from the view are skipped together with their hull flares, weapon flares
            // and registered scripts.
            if (!viewport.isNearViewport(shipLocation,ship.getCollisionRadius()+100))continue;
            for (ShipFlareRenderScript script:SHIP_FLARE_RENDER_SCRIPTS){
                script.render(ship,renderData);
            }
            String baseHullId = ship.getHullSpec().getBaseHullId();
            SpriteAPI shipSprite = ship.getSpriteAPI();
            float shipSpriteFacing = shipSprite.getAngle();
            // Hull-specific flares are keyed on the base hull id, so skin variants that share a
            // base hull get the same flare.
            switch (baseHullId){
                case "AL_boss_higgs":{
                    // The flare sits 52 units behind the ship's centre, opposite its facing.
                    final Vector2f flareProperLoc = MathUtils.getPointOnCircumference(shipLocation,52f,ship.getFacing()-180f);
                    AL_CombatPlugins.HiggsManager higgsManager = AL_DataContainer.LocalData.getCurrent(engine).higgsMaps.get(ship);
                    // Without a manager entry for this ship, no Higgs flare or mirror flare is
                    // added.
                    if (higgsManager==null)break;
                    final SpriteAPI flareSprite = Global.getSettings().getSprite("flareShader","AL_boss_higgs_glow");
                    float baseAlpha = higgsManager.getFlareOpacity();
                    // Opacity sets both the blend between the two colours and the alpha. At 0.5,
                    // the colour is halfway between them and the alpha is half.
                    Color flashColor = ALMisc.colorBlend(new Color(0, 183, 255),new Color(150, 20, 255),baseAlpha);
                    flareSprite.setAngle(ship.getFacing());
                    flareSprite.setColor(flashColor);
                    flareSprite.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
                    flareSprite.setAlphaMult(baseAlpha);
                    renderData.put(flareSprite,flareProperLoc);
                    // Each mirror gets the same colour and alpha as the ship, placed 52 units
                    // behind the mirror's current position and facing.
                    for (AL_CombatPlugins.HiggsMirror mirror:higgsManager.getMirrors()){
                        final Vector2f flareProperLoc1 = MathUtils.getPointOnCircumference(mirror.getProperLoc(),52f,mirror.getCurrFacing()-180f);
                        if (!viewport.isNearViewport(flareProperLoc1, 100))continue;
                        final SpriteAPI flareSprite1 = Global.getSettings().getSprite("flareShader","AL_boss_higgs_glow");
                        flareSprite1.setAngle(mirror.getCurrFacing());
                        flareSprite1.setColor(flashColor);
                        flareSprite1.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
                        flareSprite1.setAlphaMult(baseAlpha);
                        renderData.put(flareSprite1,flareProperLoc1);
                    }
                }break;
                // These four prime-hull cases copy the ship sprite's angle, centre and size, so
                // the glow sprite overlays the hull exactly.
                case "AL_frozenyard_prime":{
                    SpriteAPI flareSprite = Global.getSettings().getSprite("flareShader","AL_frozenyard_prime_shader");
                    flareSprite.setAngle(shipSpriteFacing);
                    flareSprite.setColor(Constants.SOLID_GOLDEN_0);
                    flareSprite.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
                    // Scaling by the ship's combined alpha makes the glow fade with the hull. For
                    // example, a hull at 0.5 alpha gets a 0.4 glow.
                    flareSprite.setAlphaMult(0.8f*ship.getCombinedAlphaMult());
                    flareSprite.setCenter(shipSprite.getCenterX(),shipSprite.getCenterY());
                    flareSprite.setSize(shipSprite.getWidth(),shipSprite.getHeight());
                    renderData.put(flareSprite,shipLocation);
                }
                break;
                case "AL_whitewolf_prime":{
                    final SpriteAPI flareSprite = Global.getSettings().getSprite("flareShader","AL_whitewolf_prime_shader");
                    flareSprite.setAngle(shipSpriteFacing);
                    flareSprite.setColor(Constants.SOLID_GOLDEN_0);
                    flareSprite.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
                    flareSprite.setAlphaMult(0.8f*ship.getCombinedAlphaMult());
                    flareSprite.setCenter(shipSprite.getCenterX(),shipSprite.getCenterY());
                    flareSprite.setSize(shipSprite.getWidth(),shipSprite.getHeight());
                    renderData.put(flareSprite,shipLocation);
                }
                break;
                case "AL_scholar_prime":{
                    final SpriteAPI flareSprite = Global.getSettings().getSprite("flareShader","AL_scholar_prime_shader");
                    flareSprite.setAngle(shipSpriteFacing);
                    flareSprite.setColor(Constants.SOLID_GOLDEN_0);
                    flareSprite.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
                    flareSprite.setAlphaMult(0.8f*ship.getCombinedAlphaMult());
                    flareSprite.setCenter(shipSprite.getCenterX(),shipSprite.getCenterY());
                    flareSprite.setSize(shipSprite.getWidth(),shipSprite.getHeight());
                    renderData.put(flareSprite,shipLocation);
                }
                break;
                case "AL_mumber_prime":{
                    final SpriteAPI flareSprite = Global.getSettings().getSprite("flareShader","AL_mumber_prime_shader");
                    flareSprite.setAngle(shipSpriteFacing);
                    flareSprite.setColor(Constants.SOLID_GOLDEN_0);
                    flareSprite.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
                    flareSprite.setAlphaMult(0.8f*ship.getCombinedAlphaMult());
                    flareSprite.setCenter(shipSprite.getCenterX(),shipSprite.getCenterY());
                    flareSprite.setSize(shipSprite.getWidth(),shipSprite.getHeight());
                    renderData.put(flareSprite,shipLocation);
                }
                break;
                case "AL_doctoralsupervisor":{
                    // The ship system's effect level, from 0 to 1, becomes the sprite alpha, so
                    // the glow tracks system activation.
                    float lvl = ship.getSystem().getEffectLevel();
                    SpriteAPI flash = Global.getSettings().getSprite("AL_ds_conductor", "conductor");
                    flash.setColor(Constants.SOLID_SLATE_BLUE_0);
                    flash.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
                    flash.setAngle(ship.getFacing()-90f);
                    flash.setAlphaMult(lvl);
                    renderData.put(flash,shipLocation);
                }
                break;
                case "AL_doctor":{
                    float lvl = ship.getSystem().getEffectLevel();
                    SpriteAPI sprite = Global.getSettings().getSprite("fx","AL_doctor_deco_glow");
                    sprite.setAlphaMult(lvl);
                    sprite.setAngle(ship.getFacing()-90f);
                    // A radius of -15 along the facing places this sprite 15 units behind the
                    // ship's centre.
                    renderData.put(sprite,MathUtils.getPointOnCircumference(ship.getLocation(),-15,ship.getFacing()));
                }
                break;
            }
            // Only weapons whose ids start with one of the three prefixes below get a flare. All
            // other weapons leave flash null and are skipped.
            for (WeaponAPI weapon:ship.getAllWeapons()){
                SpriteAPI flash = null;
                // Defaults to the weapon's charge level. The branches below may override it, and
                // it becomes the sprite alpha.
                float chargeLvl = weapon.getChargeLevel();
                float offset = 0;
                String id = weapon.getId();
                if (id.startsWith("AL_chopfire")){
                    // Turret and hardpoint slots use different glow images. Any other slot type
                    // skips this weapon.
                    if (weapon.getSlot().isTurret())flash = Global.getSettings().getSprite("graphics/weapons/AL_chopfire_turret_glow.png");
                    else if (weapon.getSlot().isHardpoint()) flash = Global.getSettings().getSprite("graphics/weapons/AL_chopfire_hardpoint_glow.png");
                    else continue;
                    flash.setColor(new Color(0, 154, 255));
                    // Hidden slots keep the glow image's own size and centre instead of copying
                    // the weapon sprite's.
                    if (!weapon.getSlot().isHidden()) {
                        flash.setSize(weapon.getSprite().getWidth(), weapon.getSprite().getHeight());
                        flash.setCenter(weapon.getSprite().getCenterX(), weapon.getSprite().getCenterY());
                    }
                }else if (id.startsWith("AL_deitygun")){
                    // While the weapon is idle and the system is off, the glow follows the system
                    // cooldown fraction. For example, 4 seconds remaining of a 10-second cooldown
                    // gives 0.4.
                    if (!weapon.isFiring() && !ship.getSystem().isActive())chargeLvl = ship.getSystem().getCooldownRemaining()/ship.getSystem().getCooldown();
                    // A near-zero level is skipped, so no invisible sprite is added to the map.
                    if (chargeLvl < 0.000001) continue;
                    flash = Global.getSettings().getSprite("flareShader","AL_doctor");
                    flash.setColor(new Color(50, 155, 255));
                    // Shifts this flare 40 units ahead of the weapon, along its current angle.
                    offset = 40;
                }
                else if (id.startsWith("AL_deco_klistamanas_glow")){
                    AL_ManasGlowEveryFrameEffect plugin = (AL_ManasGlowEveryFrameEffect) weapon.getEffectPlugin();
                    AL_Manarupya.ManaData manaData = DataUtils.getDataWithNull(AL_Manarupya.ManaData.CREATOR,ship);
                    // If the effect plugin or the ship's mana data is missing, flash stays null
                    // and the weapon is skipped.
                    if (plugin != null && manaData != null) {
                        // Alpha is 80% of the plugin's current alpha level. The weapon's own
                        // sprite is recoloured and used as the flare.
                        chargeLvl = plugin.getCurAlphaLevel() * 0.8f;
                        flash = weapon.getSprite();
                        flash.setColor(manaData.getGlowColor());
                    }
                }
                if (flash == null)continue;
                Vector2f location = new Vector2f(weapon.getLocation());
                // The offset vector is computed around the origin and then added to the weapon
                // position.
                if (offset != 0)Vector2f.add(location,MathUtils.getPointOnCircumference(null,offset,weapon.getCurrAngle()),location);
                if (!viewport.isNearViewport(location,100))continue;
                flash.setAngle(weapon.getCurrAngle()-90);
                flash.setBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);
                flash.setAlphaMult(chargeLvl);
                renderData.put(flash,location);
            }
        }
        // With nothing to draw, all three GL passes are skipped.
        if (renderData.isEmpty())return;
        //flare gen end
        //flare render pass 1
        glPushAttrib(0xFFFFF);

        // Pass 1 draws the raw sprites into the shader library's auxiliary buffer.
        bindFrameBuffer(ShaderLib.getAuxiliaryBufferId());
        // Viewport sizes are in physical pixels, so the screen size is multiplied by the display
        // scale factor.
        final int width = (int)(Global.getSettings().getScreenWidthPixels() * Display.getPixelScaleFactor());
        final int height = (int)(Global.getSettings().getScreenHeightPixels() * Display.getPixelScaleFactor());
        glViewport(0,0,width,height);

        glMatrixMode(GL_PROJECTION);
        glPushMatrix();
        glLoadIdentity();
        // World-space orthographic projection over the visible area, so sprites can be drawn at
        // their world coordinates.
        glOrtho(viewport.getLLX(), viewport.getLLX() + viewport.getVisibleWidth(), viewport.getLLY(),
                viewport.getLLY() + viewport.getVisibleHeight(), -2000, 2000);

        glMatrixMode(GL_TEXTURE);
        glPushMatrix();

        glMatrixMode(GL_MODELVIEW);
        glPushMatrix();
        glLoadIdentity();

        glColorMask(true, true, true, true);
        glClearColor(0, 0, 0, 0);
        // Clears to transparent black so only this frame's sprites feed the blur.
        glClear(GL_COLOR_BUFFER_BIT);
        for (Map.Entry<SpriteAPI,Vector2f> entry:renderData.entrySet()){
            entry.getKey().renderAtCenter(entry.getValue().x,entry.getValue().y);
        }

        glMatrixMode(GL_TEXTURE);
        glPopMatrix();

        glMatrixMode(GL_MODELVIEW);
        glPopMatrix();

        glMatrixMode(GL_PROJECTION);
        glPopMatrix();

        // The matrices and attributes are restored before unbinding, so the default framebuffer
        // sees the original GL state.
        unbindFrameBuffer();
        glPopAttrib();

        // Blur the result
        GL20.glUseProgram(program);

        glPushAttrib(0xFFFFF);

        bindFrameBuffer(flareBufferId);

        glViewport(0, 0, width, height);

        glMatrixMode(GL_PROJECTION);
        glPushMatrix();
        glLoadIdentity();
        final float screenx = Global.getSettings().getScreenWidth();
        final float screeny = Global.getSettings().getScreenHeight();
        // Screen-unit orthographic projection for the quad below. Screen units differ from the
        // physical pixels used for the viewport.
        glOrtho(0, screenx, 0, screeny, -2000, 2000);

        glMatrixMode(GL_TEXTURE);
        glPushMatrix();

        glMatrixMode(GL_MODELVIEW);
        glPushMatrix();
        glLoadIdentity();

        glEnable(GL11.GL_BLEND);
        glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        glColorMask(true, true, true, true);

        glClear(GL_COLOR_BUFFER_BIT);

        glColor4f(1f, 1f, 1f, 1f);
        // "scale" gets a new value between 0.9 and 1.0 every frame, so the blur output varies
        // slightly from frame to frame.
        GL20.glUniform1f(index[2], 0.9f + MyMath.RANDOM.nextFloat() * 0.1f);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, ShaderLib.getAuxiliaryBufferTexture());
        // Make sure everything's set up right
        if (!validated) {
            // Set before the check, so validation is never retried, even after a failure.
            validated = true;
            GL20.glValidateProgram(program);
            if (GL20.glGetProgrami(program, GL20.GL_VALIDATE_STATUS) == GL_FALSE) {
                Global.getLogger(ShaderLib.class).log(Level.ERROR, ShaderLib.getProgramLogInfo(program));
                // On failure, the library's draw state is exited, the error log is written, and
                // the plugin disables itself for the rest of its life.
                ShaderLib.exitDraw();
                enabled = false;
                return;
            }
        }

        // Draw the blurred texture
        GL11.glBegin(GL11.GL_QUADS);
        // The quad covers only the left 1/STRETCH_FACTOR of the screen width. This squeezes the
        // auxiliary image into the narrow flare texture. The visible U and V limit sampling to the
        // used part of the auxiliary buffer.
        GL11.glTexCoord2d(0f, ShaderLib.getVisibleV());
        GL11.glVertex2d(0f, screeny);
        GL11.glTexCoord2d(ShaderLib.getVisibleU(), ShaderLib.getVisibleV());
        GL11.glVertex2d(screenx / STRETCH_FACTOR, screeny);
        GL11.glTexCoord2d(ShaderLib.getVisibleU(), 0f);
        GL11.glVertex2d(screenx / STRETCH_FACTOR, 0f);
        GL11.glTexCoord2d(0f, 0f);
        GL11.glVertex2d(0f, 0f);
        GL11.glEnd();

        glMatrixMode(GL_TEXTURE);
        glPopMatrix();

        glMatrixMode(GL_MODELVIEW);
        glPopMatrix();

        glMatrixMode(GL_PROJECTION);
        glPopMatrix();

        unbindFrameBuffer();

        glPopAttrib();

        // Get ready for next rendering pass
        ShaderLib.beginDraw(0);
        glEnable(GL_TEXTURE_2D);
        glEnable(GL_BLEND);
        glColor4f(1f, 1f, 1f, 1f);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE);//final draw uses additive blend

        // Draw the blurred flares over the screen
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, flareTex);
        // The full-screen quad stretches the narrow flareTex back to screen width, widening each
        // blurred flare horizontally.
        ShaderLib.drawScreenQuad(1f);
        ShaderLib.exitDraw();
    }

    /**
     * No per-frame state is kept outside drawFlare, so advance does nothing.
     */
    @Override
    public void advance(float amount, List<InputEventAPI> events) {
    }

    @Override
    public void initCombat() {
        // Only disables. A true config value does not re-enable a plugin that failed in its
        // constructor or during validation.
        if (!ModConfig.isShaderEnabled()) {
            enabled = false;
        }
    }

    /**
     * Binds a framebuffer through the same core, ARB or EXT path chosen by the library, matching
     * how the buffers were created.
     */
    private void bindFrameBuffer(int id) {
        if (ShaderLib.useBufferCore()) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, id);
        } else if (ShaderLib.useBufferARB()) {
            ARBFramebufferObject.glBindFramebuffer(GL30.GL_FRAMEBUFFER, id);
        } else {
            EXTFramebufferObject.glBindFramebufferEXT(GL30.GL_FRAMEBUFFER, id);
        }
    }

    /**
     * Keyed by the data's id. A second entry with the same id replaces the first.
     */
    public static void addFlareRenderData(FlareRenderData data) {
        FLARE_RENDER_DATA_MAP.put(data.id, data);
    }

    /**
     * Binding id 0 returns rendering to the default framebuffer.
     */
    private void unbindFrameBuffer() {
        bindFrameBuffer(0);
    }


    @Override
    public void destroy() {
        // Shaders attached to the program are looked up, and two of them are deleted before the
        // program itself.
        if (program != 0) {
            ByteBuffer buffCount = ByteBuffer.allocateDirect(4);
            // Eight bytes hold two int shader handles, one for the vertex shader and one for the
            // fragment shader.
            ByteBuffer buffShaders = ByteBuffer.allocateDirect(8);
            IntBuffer icnt = buffCount.asIntBuffer();
            IntBuffer ishd = buffShaders.asIntBuffer();

            GL20.glGetAttachedShaders(program, icnt, ishd);

            // vertex and fragment shader
            for (int i = 0; i < 2; i++) {
                GL20.glDeleteShader(ishd.get());
            }

            GL20.glDeleteProgram(program);
        }

        if (flareTex != 0) {
            glDeleteTextures(flareTex);
        }

        // The framebuffer is deleted through the same extension path used to bind it.
        if (flareBufferId != 0) {
            if (ShaderLib.useBufferCore()) {
                GL30.glDeleteFramebuffers(flareBufferId);
            } else if (ShaderLib.useBufferARB()) {
                ARBFramebufferObject.glDeleteFramebuffers(flareBufferId);
            } else {
                EXTFramebufferObject.glDeleteFramebuffersEXT(flareBufferId);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public CombatEngineLayers getCombatLayer() {
        // Draws just below the UI widgets, so flares appear over ships and projectiles.
        return CombatEngineLayers.JUST_BELOW_WIDGETS;
    }

    @Override
    public boolean isCombat() {
        return true;
    }

    @Override
    public RenderOrder getRenderOrder() {
        // Drawing happens through renderInWorldCoords. renderInScreenCoords is empty.
        return RenderOrder.WORLD_SPACE;
    }

    /**
     * adds flare sprites for a ship into the render map
     * */
    public interface ShipFlareRenderScript {
        /**
         * Implementations may add any number of sprite-to-position entries to the shared map. Each
         * entry becomes a flare in the current frame.
         */
        void render(final ShipAPI ship,final Map<SpriteAPI,Vector2f> renderMap);
    }

    /**
     * Base flare settings for one projectile spec. Width and height set the sprite size, and
     * alphaMult defaults to 1.
     */
    public static class FlareRenderData {
        /**
         * Key under which addFlareRenderData stores this entry in FLARE_RENDER_DATA_MAP.
         */
        protected String id;
        /**
         * When null, the sprite keeps its own colour. Otherwise, drawFlare sets this colour on the
         * sprite.
         */
        protected Color overrideColor;
        protected float width;
        protected float height;
        protected float alphaMult = 1f;
        public FlareRenderData(String id,float width,float height){
            this.id = id;
            this.width = width;
            this.height = height;
        }
        /**
         * Returns this so settings can be chained at registration, as the static block does.
         */
        public FlareRenderData setOverrideColor(Color overrideColor) {
            this.overrideColor = overrideColor;
            return this;
        }
        public FlareRenderData setAlphaMult(float alphaMult) {
            this.alphaMult = alphaMult;
            return this;
        }
    }

    /**
     * Adds a forward offset along the projectile facing. Only this type and its subclasses are
     * drawn for projectiles.
     */
    public static class ProjectileFlareRenderData extends FlareRenderData{
        protected float offset;

        public ProjectileFlareRenderData(String id,float width,float height,float offset){
            super(id, width, height);
            this.offset = offset;
        }
    }

    /**
     * Missile variant of the projectile settings. It adds a fizzling flag that can be set by
     * chaining setRenderWhileFizzling.
     */
    public static class MissileFlareRenderData extends ProjectileFlareRenderData{
        protected boolean renderWhileFizzling = false;

        public MissileFlareRenderData(String id,float width,float height,float offset){
            super(id, width, height,offset);
        }

        /**
         * Returns this for chaining, like the base class setters.
         */
        public MissileFlareRenderData setRenderWhileFizzling(boolean renderWhileFizzling) {
            this.renderWhileFizzling = renderWhileFizzling;
            return this;
        }
    }
}
