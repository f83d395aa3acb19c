/*
 * Speeds up its own ship's time flow by up to 1.33x and hands a matching time-flow buff to allied
 * ships within 1000 units through AL_CombatBuffManager. While the system is active, a layered
 * render plugin draws a rotating two-band ring and a glow around the ship. When the ship is the
 * player's current ship, apply also divides the engine-wide time multiplier by the same factor,
 * and unapply later removes both modifiers under the same id. The nested buff reuses
 * getTimeMultiplier, so allies follow the same curve as the caster.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.Misc;

import data.scripts.buff.AL_BaseCombatBuff;
import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_ICombatBuff;
import data.scripts.buff.AL_ICombatBuffFactory;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.visual.opengl.DBO;
import data.scripts.utils.AL.visual.opengl.LegacyVA;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;

public class AL_ChronitonFieldStats extends BaseShipSystemScript {
  /**
   * The visible ring spans about 800 to 1200 units, while buffs only reach ACTUAL_RANGE, which
   * sits between the two radii.
   */
  public static final float VISUAL_RAD_END = 1200f;
  public static final float VISUAL_RAD_START = 800f;
  public static final float ACTUAL_RANGE = 1000f;
  public static final int VISUAL_CIRCLE_SEGMENTS = 100;
  /**
   * 360 / 100 gives 3.6 degrees between neighbouring vertices.
   */
  public static final float ANGLE_DIFF_PER_SEGMENTS = 360f / VISUAL_CIRCLE_SEGMENTS;
  /**
   * Held per script instance; it is built on the first apply call, registers itself with the
   * combat engine, and is never removed here.
   */
  private FieldRenderPlugin renderPlugin;

  @Override
  public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
    ShipAPI ship = (ShipAPI) stats.getEntity();
    if (ship == null) return;
    // Appending the ship id keeps each ship's modifiers apart, which matters for the engine time
    // multiplier because all ships share it.
    String bufID = id + "_" + ship.getId();

    if (renderPlugin == null) renderPlugin = new FieldRenderPlugin(ship);

    ship.setCircularJitter(true);
    ship.setJitter(bufID, Constants.SOLID_DARK_PURPLE_0, effectLevel * 0.5f, 10, 30f * effectLevel);

    // Only living ships of the same owner, other than the caster, receive the buff.
    List<ShipAPI> nearbyShips = CombatUtils.getShipsWithinRange(ship.getLocation(), ACTUAL_RANGE);
    for (ShipAPI s : nearbyShips) {
      if (s.isAlive() && s.getOwner() == ship.getOwner() && s != ship) {
        // 给范围内友方施加时流增益
        AL_CombatBuffManager.applyBuff(AL_ChronitonFieldBuff.FACTORY, ship, s);
      }
    }

    // The multiplier is 1.33 at effectLevel 1 and 1.165 at 0.5.
    float timeMultToSet = getTimeMultiplier(effectLevel);
    stats.getTimeMult().modifyMult(bufID, timeMultToSet);
    final CombatEngineAPI engine = Global.getCombatEngine();
    // For the player ship at full effect, the engine multiplier becomes 1 / 1.33, about 0.752. Any
    // other ship clears that engine modifier, so it is dropped once the player no longer controls
    // this ship.
    if (OwnerUtils.isPlayerCurrentShip(engine, ship)) {
      engine.getTimeMult().modifyMult(bufID, 1f / timeMultToSet);
    } else {
      engine.getTimeMult().unmodify(bufID);
    }
  }

  @Override
  public void unapply(MutableShipStatsAPI stats, String id) {
    ShipAPI ship = (ShipAPI) stats.getEntity();
    if (ship == null) return;
    String buffID = id + "_" + ship.getId();
    // The id is rebuilt exactly as in apply, so both the ship and engine modifiers are found and
    // removed.
    stats.getTimeMult().unmodify(buffID);
    Global.getCombatEngine().getTimeMult().unmodify(buffID);
  }

  @Override
  public StatusData getStatusData(int index, State state, float effectLevel) {
    if (index == 0) {
      return new StatusData(Constants.sys_i18n.get("time_flow") + " x " + Misc.getRoundedValue(getTimeMultiplier(effectLevel)), false);
    }
    return super.getStatusData(index, state, effectLevel);
  }

  private static float getTimeMultiplier(float effectLevel) {
    // Linear from 1 at no effect to 1.33 at full effect.
    return 1 + effectLevel * 0.33f;
  }

  private static class FieldRenderPlugin extends BaseCombatLayeredRenderingPlugin {
    private ShipAPI ship;
    private int textureId;
    private float rotation = 0f;
    private DBO lva;
    /**
     * This is the same array handed to lva in initVAO, and advance overwrites it in place each
     * frame.
     */
    private float[] vertexArray;

    public FieldRenderPlugin(ShipAPI ship) {
      this.ship = ship;
      textureId = Global.getSettings().getSprite("graphics/planets/aurorae.png").getTextureId();
      initVAO();
      Global.getCombatEngine().addLayeredRenderingPlugin(this);
    }

    /**
     * Builds two bands of 101 steps each; j runs 0 to 100 inclusive so each band closes on itself.
     * Each step adds an inner and an outer point plus texture coordinates, giving 2 * 101 * 4 =
     * 808 floats per buffer.
     */
    private void initVAO() {
      lva = new LegacyVA(5);

      float r_dis = 2f;
      int arc_seg = VISUAL_CIRCLE_SEGMENTS;
      float angle_per = 360f / arc_seg;
      // 2 / 100 = 0.02, so the v coordinate runs from 0 to 2 around the band.
      float tex_per = r_dis / arc_seg;

      // 用顶点组合的方法实现渐变效果
      List<Float> temp_tex_coord = new ArrayList<>();
      List<Float> temp_ver = new ArrayList<>();
      for (int i = 0; i < 2; i++) {
        for (int j = 0; j <= arc_seg; j++) {
          float a = rotation + angle_per * j;
          float t = tex_per * j;
          // Multiplying the angle in radians by 30 gives 30 wobbles per full turn. The inner
          // radius swings between 784 and 816 and the outer radius between 1140 and 1260.
          float rot = (float) (Math.toRadians(a) * 30f);
          float dot = (float) -(Math.toRadians(a) * 30f);
          float r_;
          float r_o;
          r_ = (float) (VISUAL_RAD_START * (1 + 0.02f * FastTrig.sin(rot)));
          r_o = (float) (VISUAL_RAD_END * (1 + 0.05f * FastTrig.cos(dot)));
          // The second band is wider, with its inner edge near 480 and its outer edge near 1440 to
          // 1512.
          if (i == 1) {
            r_ *= 0.6f;
            r_o *= 1.2f;
          }
          Vector2f in = MathUtils.getPointOnCircumference(null, r_, a);
          Vector2f out = MathUtils.getPointOnCircumference(null, r_o, a);
          temp_ver.add(in.x);
          temp_ver.add(in.y);
          temp_ver.add(out.x);
          temp_ver.add(out.y);
          // The first band samples u from 0 to 0.5 and the second from 0.5 to 1, so each band
          // shows a different half of the texture.
          temp_tex_coord.add(0.5f * i);
          temp_tex_coord.add(t);
          temp_tex_coord.add(0.5f + 0.5f * i);
          temp_tex_coord.add(t);
        }
      }
      float[] temp_ver2 = new float[temp_ver.size()];
      float[] temp_tex_coord2 = new float[temp_tex_coord.size()];
      // Kept so advance can rewrite positions without reallocating; the loops there must produce
      // the same order and count.
      vertexArray = temp_ver2;
      for (int i = 0; i < temp_ver2.length; i++) {
        temp_ver2[i] = temp_ver.get(i);
      }
      for (int i = 0; i < temp_tex_coord2.length; i++) {
        temp_tex_coord2[i] = temp_tex_coord.get(i);
      }

      lva.setVertexBuffer(temp_ver2);
      lva.setTexCoordBuffer(temp_tex_coord2);
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
      // render checks the layer: the ring is drawn below indicators and the glow sprite below
      // ships.
      return EnumSet.of(CombatEngineLayers.BELOW_INDICATORS_LAYER, CombatEngineLayers.BELOW_SHIPS_LAYER);
    }

    @Override
    public void advance(float amount) {
      // Keeps the plugin entity on the ship so the render radius is measured from it.
      entity.getLocation().set(ship.getLocation());
      // The ring turns 10 degrees per second, starting from the rotation 0 that initVAO used.
      rotation += 10f * amount;

      // Only positions are recomputed, in initVAO's order; texture coordinates stay as built.
      int pos = 0;
      for (int i = 0; i < 2; i++) {
        for (int j = 0; j <= VISUAL_CIRCLE_SEGMENTS; j++) {
          float a = rotation + ANGLE_DIFF_PER_SEGMENTS * j;
          float rot = (float) (Math.toRadians(a) * 30f);
          float dot = (float) -(Math.toRadians(a) * 30f);
          float r_;
          float r_o;
          r_ = (float) (VISUAL_RAD_START * (1 + 0.02f * FastTrig.sin(rot)));
          r_o = (float) (VISUAL_RAD_END * (1 + 0.05f * FastTrig.cos(dot)));
          if (i == 1) {
            r_ *= 0.6f;
            r_o *= 1.2f;
          }
          Vector2f in = MathUtils.getPointOnCircumference(null, r_, a);
          Vector2f out = MathUtils.getPointOnCircumference(null, r_o, a);
          vertexArray[pos++] = in.x;
          vertexArray[pos++] = in.y;
          vertexArray[pos++] = out.x;
          vertexArray[pos++] = out.y;
        }
      }
      lva.setVertexBuffer(vertexArray);
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI view) {
      ShipSystemAPI system = ship.getSystem();
      // The plugin keeps advancing while the system is off, but it draws nothing then.
      if (!system.isActive()) return;

      float level = system.getEffectLevel();
      Vector2f loc = ship.getLocation();

      glPushMatrix();

      if (layer == CombatEngineLayers.BELOW_INDICATORS_LAYER) {
        // The vertices are relative to the origin, so they are translated to the ship; push and
        // pop keep this translation local.
        glTranslatef(loc.x, loc.y, 0);

        glEnable(GL_TEXTURE_2D);
        glEnable(GL_BLEND);

        // Alpha 0.2 * level fades the ring in and out with the system, and GL_ONE blending adds
        // its colour over what is below.
        glColor4f(0.5f, 0.2f, 1, 0.2f * level);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        glBindTexture(GL_TEXTURE_2D, textureId);

        lva.draw();
      } else {
        glEnable(GL_TEXTURE_2D);
        glEnable(GL_BLEND);

        SpriteAPI sprite = Global.getSettings().getSprite("graphics/fx/hit_glow.png");
        sprite.setColor(Constants.SOLID_DARK_PURPLE_0);
        sprite.setAlphaMult(0.2f * level);
        // The sprite is 2400 units across, matching the outer visual diameter.
        sprite.setSize(2 * VISUAL_RAD_END, 2 * VISUAL_RAD_END);
        sprite.renderAtCenter(loc.x, loc.y);
      }

      glPopMatrix();
    }

    @Override
    public float getRenderRadius() {
      return VISUAL_RAD_END;
    }
  }

  private static class AL_ChronitonFieldBuff extends AL_BaseCombatBuff {
    /**
     * A single shared factory that builds a new buff each time the manager applies one from the
     * caster to a target.
     */
    public static final AL_ICombatBuffFactory FACTORY = new AL_ICombatBuffFactory() {
      @Override
      public AL_ICombatBuff create(ShipAPI ship, ShipAPI from) {
        return new AL_ChronitonFieldBuff().createBuff(ship, from);
      }

      @Override
      public String getBuffId() {
        return "AL_chronitonField_buff";
      }
    };

    @Override
    public AL_ICombatBuffFactory getFactory() {
      return FACTORY;
    }

    /**
     * Reports 1 second of charge-in, 3 seconds active and 1 second of charge-down.
     */
    @Override
    public float getActiveDuration() {
      return 3f;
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
    public void applyBuffs(String id, MutableShipStatsAPI stats, int effectIndex, float effectLevel, boolean playerShip) {
      float timeMultToSet = AL_ChronitonFieldStats.getTimeMultiplier(effectLevel);
      apply(stats.getTimeMult()).modifyMult(id, timeMultToSet);
      ship.setJitterUnder(id, Constants.SOLID_DARK_PURPLE_0, effectLevel, 10, 30f * effectLevel);

      // Mirrors the caster's handling: the engine slow-down and status line are applied only when
      // the buffed ship is the player's, otherwise the engine modifier is cleared.
      if (playerShip) {
        Global.getCombatEngine().getTimeMult().modifyMult(id, 1f / timeMultToSet);
        Global.getCombatEngine().maintainStatusForPlayerShip(
            id,
            ship.getSystem().getSpecAPI().getIconSpriteName(),
            Constants.sys_i18n.get("cf_buff_title"),
            Constants.sys_i18n.get("time_flow") + "x" + Misc.getRoundedValue(timeMultToSet),
            false
        );
      } else {
        Global.getCombatEngine().getTimeMult().unmodify(id);
      }
    }
  }
}
