/*
 * Runs every unpaused combat frame to tick the combat buff manager, a list of sequenced per-ship
 * scripts, and two special behaviours: a delayed self-destruction for hulks carrying the
 * AL_brainAI hull mod, and a mirror system for hulls whose id starts with AL_boss_higgs.
 * Per-battle state lives in AL_DataContainer.LocalData. advance creates a HiggsManager for each
 * living higgs hull and drops it once it reports removal. It also queues ExplodeData for chosen
 * hulks until their 2.5 second charge ends. Each HiggsManager owns HiggsMirror copies of its ship
 * that orbit it, fire EMP arcs at a shared target, and, when absorbed, heal the ship and apply
 * HiggsMirrorAbsorbBuff.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatAsteroidAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.hullmods.AL_DeuStove;
import data.hullmods.AL_Manarupya;
import data.scripts.buff.AL_BaseCombatBuff;
import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_ICombatBuff;
import data.scripts.buff.AL_ICombatBuffFactory;
import data.scripts.util.MagicRender;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.structure.everyframe.RunScriptInCombatPlugin;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL_CircleEmp;
import data.scripts.utils.AL_WeaponMethods;
import data.shipsystems.scripts.AL_ParsecDisplacerStats;
import data.shipsystems.scripts.AL_SpaceTimeEchoStats;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_CombatPlugins extends BaseEveryFrameCombatPlugin {
   private static final String HIGGS_SYSTEM_ICON_PATH = "graphics/icons/hullsys/AL_higgsworld_stats.png";
   private static final Color ABSORB_JITTER_COLOR = new Color(100, 50, 255, 255);
   private static final Color BRAIN_EXPLODE_COLOR = new Color(150, 100, 255, 255);
   private static final Color HYPER_HIT_COLOR = new Color(177, 152, 255, 255);
   private static final float SELF_DESTRUCTION_CHANCE = 0.75F;
   private CombatEngineAPI engine;
   /**
    * Each script gets three hooks per unpaused frame, in list order: once before the ship loop,
    * once for each ship inside it, and once after it.
    */
   private List<RunScriptInCombatPlugin> seqScripts = new ArrayList<>();

   /**
    * Does nothing until init has stored the engine, and nothing while paused, so buffs, mirrors
    * and explosion charges all stop during a pause.
    */
   public void advance(float amount, List<InputEventAPI> events) {
      if (this.engine != null && !this.engine.isPaused()) {
         AL_CombatBuffManager.getInstance().advance(amount);
         // LocalData is looked up for this engine every frame, so higgs managers and pending
         // explosions carry over from frame to frame within one battle.
         AL_DataContainer.LocalData localData = AL_DataContainer.LocalData.getCurrent(this.engine);
         Map<ShipAPI, HiggsManager> higgsMaps = localData.higgsMaps;
         List<ExplodeData> explodingShips = localData.explodingShips;

         for (RunScriptInCombatPlugin plugin : this.seqScripts) {
            plugin.advanceBeforeThroughoutShips(this.engine, amount);
         }

         for (ShipAPI ship : this.engine.getShips()) {
            // Only a living hull gets a new manager. Once created, a manager is advanced every
            // frame even after its ship dies, so it can fade its mirrors, and it leaves the map on
            // the frame it sets shouldBeRemoved.
            if (ship.getHullSpec().getHullId().startsWith("AL_boss_higgs")) {
               HiggsManager manager = higgsMaps.get(ship);
               if (manager == null) {
                  if (ship.isAlive()) {
                     higgsMaps.put(ship, new HiggsManager(ship));
                  }
               } else {
                  manager.advance(this.engine, amount);
                  if (manager.shouldBeRemoved) {
                     higgsMaps.remove(ship);
                  }
               }
            }

            // brain AI hulks start a delayed self-destruction once, by chance
            if (ship.isHulk()
               && !ship.isPiece()
               && ship.getVariant().hasHullMod("AL_brainAI")
               && DataUtils.createEntityFlagIfNotExists(ship, "AL_selfDestruction_start", true)
               && MyMath.rollChance(SELF_DESTRUCTION_CHANCE)) {
               // The flag call sits before the roll in the && chain, so the 75% chance is rolled
               // only when that call returns true, and split-off pieces are excluded by isPiece.
               explodingShips.add(new ExplodeData(ship));
               Global.getSoundPlayer().playSound("AL_brainexplode_charge", 1.0F, 1.0F, ship.getLocation(), ship.getVelocity());
            }

            // Ships without parsec displacer data get null here and are skipped.
            if (ship.isAlive()) {
               AL_ParsecDisplacerStats.ParsecData data = DataUtils.getDataWithNull(AL_ParsecDisplacerStats.ParsecData.CREATOR, ship);
               if (data != null) {
                  data.advance(ship, amount);
               }
            }

            for (RunScriptInCombatPlugin plugin : this.seqScripts) {
               plugin.advanceThroughoutShips(this.engine, ship, amount);
            }

            // Called every frame for every ship, alive or not, with a negative amount equal to
            // twice the frame time.
            AL_CircleEmp.dealWithHitCounting(ship, -2.0F * amount);
         }

         for (RunScriptInCombatPlugin plugin : this.seqScripts) {
            plugin.advanceAfterThroughoutShips(this.engine, amount);
         }

         // Finished explosions are gathered here and removed after the loop, because removing from
         // explodingShips while iterating it would throw ConcurrentModificationException.
         List<ExplodeData> removeData = new ArrayList<>();
         ShipAPI ship;

         for (ExplodeData explodeData : explodingShips) {
            ship = explodeData.ship;
            explodeData.duration += amount;
            // The charge lasts 2.5 seconds of unpaused time, and the hulk explodes on the first
            // frame past that.
            if (explodeData.duration < 2.5F) {
               for (int i = 0; i < 10; i++) {
                  // Ten particles per frame spawn on a ring one to five collision radii out. Their
                  // velocity points back at the ship (angle minus 180) with a size equal to the
                  // spawn distance, so they stream inward. The speed scale grows with the charge:
                  // at duration 2 it is 1.5 times the random 0.75–1.25.
                  float radRange = MathUtils.getRandomNumberInRange(ship.getCollisionRadius(), ship.getCollisionRadius() * 5.0F);
                  float duration = MathUtils.getRandomNumberInRange(0.5F, 1.0F);
                  float angle = MathUtils.getRandomNumberInRange(0.0F, 360.0F);
                  float randomSize = MathUtils.getRandomNumberInRange(8.0F, 18.0F);
                  Vector2f vector = MathUtils.getPointOnCircumference(ship.getLocation(), radRange, angle);
                  Vector2f velocity = MathUtils.getPointOnCircumference(null, radRange, angle - 180.0F);
                  velocity.scale(MathUtils.getRandomNumberInRange(0.75F, 1.25F) * (1.0F + explodeData.duration * 0.25F));
                  this.engine.addHitParticle(vector, velocity, randomSize, 1.0F, duration, BRAIN_EXPLODE_COLOR);
               }

               // Extra flares appear at random points within three radii and point toward the
               // hulk. Their chance is scaled by frame time to keep the rate steady across frame
               // rates.
               if (MyMath.rollChance(amount * 12.0F)) {
                  Vector2f vec = MathUtils.getRandomPointInCircle(ship.getLocation(), ship.getCollisionRadius() * 3.0F);
                  LensFlare.addAnamorphicFlare(
                     vec,
                     60.0F,
                     500.0F,
                     VectorUtils.getAngle(vec, ship.getLocation()),
                     Color.white,
                     BRAIN_EXPLODE_COLOR,
                     0.2F
                  );
               }

               // A nextFloat below amount*5 gives about five crossed flare pairs per second at
               // normal frame times. Both flares are attached so they follow the drifting hulk.
               if (MyMath.RANDOM.nextFloat() < amount * 5.0F) {
                  LensFlare.addAnamorphicFlare(ship.getLocation(), 60.0F, 600.0F, ship.getFacing(), Color.white, BRAIN_EXPLODE_COLOR, 0.2F)
                     .attachToEntity(ship, ship.getLocation(), true);
                  LensFlare.addAnamorphicFlare(ship.getLocation(), 60.0F, 600.0F, ship.getFacing() + 90.0F, Color.white, BRAIN_EXPLODE_COLOR, 0.2F)
                     .attachToEntity(ship, ship.getLocation(), true);
               }
            } else {
               // explode runs once per entry, because the entry is removed at the end of this same
               // frame.
               explodeData.explode(this.engine);
               removeData.add(explodeData);
            }
         }

         explodingShips.removeAll(removeData);
      }
   }

   /**
    * The vent key is refreshed at battle start, before any advance call.
    */
   public void init(CombatEngineAPI engine) {
      this.engine = engine;
      AL_DeuStove.updateVentKey();
      if (Global.getSettings().isDevMode()) {
      }

      // Registers the Manarupya script so it receives the three per-frame hooks in advance.
      this.seqScripts.add(new AL_Manarupya.AL_ManarupyaScriptsInCombatEnginePlugin());
   }

   /**
    * Draws each manager's mirrors in world space. The slot angles are assigned during this call,
    * not in advance.
    */
   public void renderInWorldCoords(ViewportAPI viewport) {
      if (this.engine != null) {
         Map<ShipAPI, HiggsManager> managerMap = AL_DataContainer.LocalData.getCurrent().higgsMaps;
         if (!managerMap.isEmpty()) {
            for (HiggsManager manager : managerMap.values()) {
               manager.render();
            }
         }
      }
   }

   /**
    * Returns the point 40 units directly behind the ship centre. HyperspatialHitData rotates and
    * shifts this point onto a mirror to find where its arcs start.
    */
   public static Vector2f getEmitterLocation(ShipAPI ship) {
      return MathUtils.getPointOnCircumference(ship.getLocation(), 40.0F, ship.getFacing() - 180.0F);
   }

   /**
    * Holds one hulk's self-destruction state: the hulk itself and how long it has been charging.
    */
   public static final class ExplodeData {
      private ShipAPI ship;
      private float duration = 0.0F;

      public ExplodeData(ShipAPI ship) {
         this.ship = ship;
      }

      /**
       * Plays the blast sound and a ripple six collision radii wide. It then adds a short-lived
       * plugin that grows a ring of EMP arcs outward, and finally splits the hulk into pieces.
       */
      public void explode(final CombatEngineAPI engine) {
         Global.getSoundPlayer().playSound("AL_brainexplode_explode", 1.0F, 1.0F, this.ship.getLocation(), this.ship.getVelocity());
         RippleDistortion distortion = new RippleDistortion(this.ship.getLocation(), this.ship.getVelocity());
         distortion.setSize(this.ship.getCollisionRadius() * 6.0F);
         distortion.setIntensity(this.ship.getCollisionRadius() * 2.0F);
         distortion.fadeInSize(0.5F);
         distortion.fadeOutIntensity(0.6F);
         distortion.setFrameRate(120.0F);
         DistortionShader.addDistortion(distortion);
         // expanding ring of arcs that damages each ship once
         engine.addPlugin(new BaseEveryFrameCombatPlugin() {
            private IntervalUtil interval = new IntervalUtil(0.06F, 0.1F);
            // The final ring radius is six collision radii, matching the ripple, and the ring
            // grows in steps of about 150 units. A radius-100 hulk therefore gives 600 units and 4
            // steps.
            private float spreadRadius = ExplodeData.this.ship.getCollisionRadius() * 6.0F;
            private int arcTimes = 0;
            private int MAX_ARC_TIMES = (int)(this.spreadRadius / 150.0F);
            // The centre is copied so the ring stays where the hulk exploded even while its pieces
            // drift.
            private Vector2f center = new Vector2f(ExplodeData.this.ship.getLocation());
            private CombatEngineAPI engine;
            // Stores the ids of ships already hit, so each ship is damaged at most once per ring
            // even though later steps cover it again.
            private List<String> damagedShipList = new LinkedList<>();

            @Override
            public void init(CombatEngineAPI engine) {
               this.engine = engine;
            }

            @Override
            public void advance(float amount, List<InputEventAPI> events) {
               if (!this.engine.isPaused()) {
                  this.interval.advance(amount);
                  // Each interval of 0.06–0.1 s moves the ring one step. With 4 steps, process
                  // runs 0.25, 0.5, 0.75, 1.0 and the radius runs 150, 300, 450, 600.
                  if (this.interval.intervalElapsed()) {
                     this.arcTimes++;
                     float process = (float)this.arcTimes / this.MAX_ARC_TIMES;
                     float currRadius = this.spreadRadius * process;
                     // There is one arc per 50 units of radius, with a minimum of 5. At radius 150
                     // that is 5 arcs of 72 degrees, each stretched 15 degrees past both ends so
                     // neighbours overlap. Arc width shrinks from about three times to one times
                     // the random 8–16 as process reaches 1.
                     int sector = Math.max((int)(currRadius / 50.0F), 5);
                     float startAngle = MyMath.getRandomAngle();
                     float oneSec = 360.0F / sector;
                     Color color = ALMisc.colorBlend(Constants.SOLID_PURPLE_1, Constants.SOLID_LIGHT_BLUE_0, process);

                     for (int i = 0; i < sector; i++) {
                        Vector2f from = MathUtils.getPointOnCircumference(this.center, currRadius, startAngle + i * oneSec - 15.0F);
                        Vector2f to = MathUtils.getPointOnCircumference(this.center, currRadius, startAngle + (i + 1) * oneSec + 15.0F);
                        this.engine
                           .spawnEmpArcVisual(
                              from,
                              null,
                              to,
                              null,
                              (3.0F - 2.0F * process) * MathUtils.getRandomNumberInRange(8.0F, 16.0F),
                              color,
                              Constants.SOLID_SLATE_BLUE_0
                           );
                     }

                     for (ShipAPI ship : this.engine.getShips()) {
                        if (ship.isAlive() && !this.damagedShipList.contains(ship.getId()) && MathUtils.getDistance(ship, this.center) <= currRadius) {
                           this.damagedShipList.add(ship.getId());
                           // Damage falls as the ring spreads but never below 20%. At process 0.25
                           // the factor is 0.75, so each of the 10 arcs carries 1500 EMP and no
                           // regular damage. Ships of the hulk's original side take a tenth of
                           // that (150), and phased ships take a further tenth.
                           float factor = Math.max(1.0F - process, 0.2F);
                           if (ExplodeData.this.ship.getOriginalOwner() == ship.getOwner()) {
                              factor *= 0.1F;
                           }

                           float baseDamage = 2000.0F * factor;
                           if (ship.isPhased()) {
                              baseDamage *= 0.1F;
                           }

                           // Ten shield-piercing arcs start at random points within the target's
                           // collision radius, and the 100000 max range keeps range from limiting
                           // them.
                           for (int i = 0; i < 10; i++) {
                              this.engine
                                 .spawnEmpArcPierceShields(
                                    ExplodeData.this.ship,
                                    MathUtils.getRandomPointInCircle(ship.getLocation(), ship.getCollisionRadius()),
                                    null,
                                    ship,
                                    DamageType.ENERGY,
                                    0.0F,
                                    baseDamage,
                                    100000.0F,
                                    null,
                                    8.0F,
                                    AL_CombatPlugins.HYPER_HIT_COLOR,
                                    AL_CombatPlugins.HYPER_HIT_COLOR
                                 );
                           }
                        }
                     }
                  }

                  // The plugin removes itself after the last step. This check runs on every
                  // unpaused frame, not only on interval frames.
                  if (this.arcTimes >= this.MAX_ARC_TIMES) {
                     engine.removePlugin(this);
                  }
               }
            }
         });
         // LazyLib's integer range is inclusive, so the hulk is split two to six times.
         int splitCount = MathUtils.getRandomNumberInRange(2, 6);

         while (splitCount-- > 0) {
            this.ship.splitShip();
         }
      }
   }

   /**
    * Per-ship controller for the higgs mirrors. It stores charges (storeMirrors, capped at
    * MAX_STORE_USE) and spends one to build a mirror when canRegen allows. It also rotates the
    * ring of mirrors, picks absorptions by hull level, and shares one hit target among all
    * mirrors.
    */
   public static class HiggsManager {
      private static final int MAX_STORE_USE = 3;
      private static final float REGEN_CD = 3.0F;
      private static final float ABSORB_CD = 3.0F;
      private static final float BASE_ANCHOR_RANGE_FACTOR = 3.0F;
      private static final float STANDARD_ANGLE_PER_SECONDS = 15.0F;
      /**
       * targetChecker limits target selection to once every 0.1–0.3 s. flareCounter spaces the
       * decorative flares 0.2–0.3 s apart.
       */
      private IntervalUtil targetChecker = new IntervalUtil(0.1F, 0.3F);
      private IntervalUtil flareCounter = new IntervalUtil(0.2F, 0.3F);
      /**
       * List order decides each mirror's render slot and which mirror absorbMirror retracts first.
       */
      private List<AL_CombatPlugins.HiggsMirror> mirrors = new ArrayList<>(15);
      private ShipAPI source;
      /**
       * MAX_MIRRORS is the cap on live mirrors before regen stops. REGEN is the seconds per stored
       * charge at speed factor 1. The constructor changes both for a Keel captain.
       */
      private int MAX_MIRRORS = 3;
      private float REGEN = 9.0F;
      private float durationForGlow;
      private boolean flip = false;
      private float absorbJitterLevel = 0.0F;
      /**
       * Holds the charges ready to spend. It starts at two, so the first mirrors appear without
       * waiting for regen.
       */
      private int storeMirrors = 2;
      private float anglePerSeconds = STANDARD_ANGLE_PER_SECONDS;
      /**
       * regenFraction is progress toward the next charge, from 0 to 1. regenCDFraction is a
       * cooldown that counts from 1 down to 0 after each build, and charge progress pauses while
       * it runs.
       */
      private float regenFraction = 0.0F;
      private float regenCDFraction = 0.0F;
      private float speedFactor = 1.0F;
      private float absorbCD = 0.0F;
      private float midlineAngle = 0.0F;
      /**
       * Counts completed absorptions; each one lowers counterFactor in advance.
       */
      private int absorbTimes = 0;
      private boolean shouldBeRemoved = false;

      public HiggsManager(ShipAPI source) {
         this.source = source;
         FleetMemberAPI member = source.getFleetMember();
         // A captain flagged $isKeel raises the mirror cap from 3 to 6 and cuts the time per
         // charge from 9 to 6 seconds.
         if (member != null && member.getCaptain() != null && member.getCaptain().getMemoryWithoutUpdate().is("$isKeel", true)) {
            this.MAX_MIRRORS += 3;
            this.REGEN -= 3.0F;
         }
      }

      public void advance(CombatEngineAPI engine, float amount) {
         // On death every mirror bursts through forceFade and the jitter is cleared.
         // shouldBeRemoved then tells the combat plugin to drop this manager.
         if (!this.source.isAlive()) {
            for (AL_CombatPlugins.HiggsMirror mirror : this.mirrors) {
               mirror.forceFade();
            }

            this.mirrors.clear();
            this.source.setJitter(this, ABSORB_JITTER_COLOR, 0.0F, 0, 0.0F);
            this.shouldBeRemoved = true;
         } else {
            // Charge progress runs only once the build cooldown has ended. At REGEN 9 and speed
            // factor 1 a charge takes 9 s; at flux level 0.5 the factor is 1.5 and a charge takes
            // 6 s. A full fraction reached at the cap of 3 is still reset to 0, so that progress
            // is discarded.
            if (this.regenCDFraction <= 0.0F) {
               this.regenFraction = this.regenFraction + amount / this.REGEN * this.speedFactor;
               if (this.regenFraction >= 1.0F) {
                  if (this.storeMirrors < MAX_STORE_USE) {
                     this.storeMirrors++;
                  }

                  this.regenFraction = 0.0F;
               }
            } else {
               // The build cooldown is REGEN_CD, 3 s at speed factor 1, and higher flux shortens
               // it in the same way.
               this.regenCDFraction = this.regenCDFraction - amount / REGEN_CD * this.speedFactor;
            }

            // counterFactor is 0.98 raised to absorbTimes, with a floor of 0.5. Ten absorptions
            // give about 0.82, and from 35 on it stays at 0.5.
            float counterFactor = 1.0F;

            for (int i = 0; i < this.absorbTimes; i++) {
               counterFactor *= 0.98F;
            }

            counterFactor = Math.max(0.5F, counterFactor);
            this.absorbCD -= amount;
            // Jitter decays by 1 per second. At level 1 it draws 10 copies spread over 50 units,
            // and it is gone after one second.
            this.absorbJitterLevel = Math.max(0.0F, this.absorbJitterLevel - amount);
            this.source.setJitter(this, ABSORB_JITTER_COLOR, this.absorbJitterLevel, (int)(this.absorbJitterLevel * 10.0F), this.absorbJitterLevel * 50.0F);
            List<AL_CombatPlugins.HiggsMirror> removeData = new ArrayList<>();

            // Expired or unchained mirrors are dropped from the list, so only live, chained
            // mirrors advance and render.
            for (AL_CombatPlugins.HiggsMirror mirror : this.mirrors) {
               if (mirror.isExpired() || !mirror.isChained()) {
                  if (!removeData.contains(mirror)) {
                     removeData.add(mirror);
                  }
               } else {
                  mirror.advance(amount);
               }
            }

            this.mirrors.removeAll(removeData);
            removeData.clear();
            // Below 75% hull, one absorption starts whenever at least two mirrors exist and the 3
            // s cooldown is over. Below 20%, absorbMirror is also called once per mirror, each
            // call retracting the next mirror that is still extending. At that level the rotation
            // direction also reverses every frame.
            if (this.source.getHitpoints() < this.source.getMaxHitpoints() * 0.75F) {
               if (this.mirrors.size() >= 2 && this.absorbCD <= 0.0F) {
                  this.absorbMirror();
               }

               if (this.source.getHitpoints() < this.source.getMaxHitpoints() * 0.2F) {
                  for (int i = 0; i < this.mirrors.size(); i++) {
                     this.absorbMirror();
                  }

                  this.flip = !this.flip;
               }
            } else if (this.mirrors.size() > this.MAX_MIRRORS && this.absorbCD <= 0.0F) {
               this.absorbMirror();
            }

            // The speed factor is recomputed here, after regen has already used last frame's
            // value. Flux level 0.8 with counterFactor 0.9 gives 1.8 × 0.9 = 1.62. The same factor
            // also scales the hull healed by an absorption.
            this.speedFactor = this.source.getFluxTracker().getFluxLevel() + 1.0F;
            this.speedFactor *= counterFactor;
            if (this.canRegen()) {
               this.buildNewMirror();
            }

            // midlineAngle turns at anglePerSeconds, 15 degrees per second by default, and is the
            // base angle render spreads the mirrors from.
            if (this.flip) {
               this.midlineAngle -= amount * this.anglePerSeconds;
            } else {
               this.midlineAngle += amount * this.anglePerSeconds;
            }

            this.midlineAngle = MathUtils.clampAngle(this.midlineAngle);
            this.targetChecker.advance(amount);
            if (targetChecker.intervalElapsed()) {
               // The ship's selected target wins. Otherwise the nearest hostile non-asteroid
               // entity within 500 units of the mouse target is used, or none if there is no such
               // entity.
               if (this.source.getShipTarget() != null) {
                  this.setHyperspatialHitTarget(this.source.getShipTarget());
               } else {
                  Vector2f point = this.source.getMouseTarget();
                  if (point == null) {
                     this.setHyperspatialHitTarget(null);
                  } else {
                     // nearest non-asteroid hostile entity around the mouse target
                     List<CombatEntityAPI> entities = CombatUtils.getEntitiesWithinRange(point, 500.0F);
                     if (!entities.isEmpty()) {
                        CombatEntityAPI target = null;
                        float resultD = Float.MAX_VALUE;

                        for (CombatEntityAPI candidate : entities) {
                           if (candidate instanceof CombatAsteroidAPI) {
                              continue;
                           }

                           // isSameOwner filters out friendly entities. Because the comparison is
                           // strict, a distance tie keeps the candidate found first.
                           if (!OwnerUtils.isSameOwner(candidate, this.source)) {
                              float d = MathUtils.getDistance(candidate, point);
                              if (d < resultD) {
                                 target = candidate;
                                 resultD = d;
                              }
                           }
                        }

                        this.setHyperspatialHitTarget(target);
                     } else {
                        this.setHyperspatialHitTarget(null);
                     }
                  }
               }
            }

            this.flareCounter.advance(amount);
            if (this.flareCounter.intervalElapsed()) {
               // Adds a faint flare sprite tied to the ship in object space, 40 units behind its
               // centre, with alpha 10–30 and its timings scaled by the random sF.
               float sF = MathUtils.getRandomNumberInRange(1.0F, 1.1F);
               SpriteAPI sprite = Global.getSettings().getSprite("fx", "AL_higgs_flare1");
               Color flareColor = new Color(255, 255, 255, MathUtils.getRandomNumberInRange(10, 30));
               float offsetDistance = MathUtils.getRandomNumberInRange(30.0F, 60.0F);
               float orbitRadius = MathUtils.getRandomNumberInRange(-80.0F, 80.0F);
               if (MyMath.RANDOM.nextBoolean()) {
                  offsetDistance = -offsetDistance;
               }

               MagicRender.objectspace(
                  sprite,
                  this.source,
                  MathUtils.getPointOnCircumference(null, 40.0F, -180.0F),
                  new Vector2f(),
                  new Vector2f(200.0F, 200.0F),
                  new Vector2f(orbitRadius, orbitRadius),
                  MyMath.RANDOM.nextFloat() * 360.0F,
                  offsetDistance,
                  true,
                  flareColor,
                  true,
                  sF * 0.3F,
                  sF * 0.3F,
                  sF * 0.4F,
                  true
               );
            }

            // durationForGlow is a phase in radians, wrapped at 2π, that feeds the sine in
            // getFlareOpacity.
            this.durationForGlow += amount;
            if (this.durationForGlow > 6.2831855F) {
               this.durationForGlow -= 6.2831855F;
            }

            // Shows a status line only for the player's own higgs ship, with stored charges and
            // the absorption count.
            if (this.source == engine.getPlayerShip()) {
               String desc = Constants.sys_i18n.format("higgs_w_desc", this.storeMirrors + "", this.absorbTimes + "");
               engine.maintainStatusForPlayerShip(this, HIGGS_SYSTEM_ICON_PATH, Constants.sys_i18n.get("higgs_w_title"), desc, false);
            }
         }
      }

      public float getFlareOpacity() {
         // Oscillates between 0.4 and 1.0 over a 2π-second period. Phase 0 gives 0.7 and phase π/2
         // gives 1.0.
         return 0.4F + 0.6F * ((float)(1.0 + FastTrig.sin(this.durationForGlow)) * 0.5F);
      }

      public void render() {
         if (this.mirrors != null && !this.mirrors.isEmpty()) {
            // Mirrors share the circle evenly by list position: with three mirrors the slots are
            // midlineAngle, +120 and +240 degrees. This only sets each anchor angle; each mirror
            // eases toward its slot in its own advance.
            float oneSec = 360.0F / this.mirrors.size();

            for (AL_CombatPlugins.HiggsMirror mirror : this.mirrors) {
               mirror.setAnchorAngleOffSet(oneSec * this.mirrors.indexOf(mirror) + this.midlineAngle);
               mirror.render();
            }
         }
      }

      /**
       * Spends one stored charge and starts the 3 s build cooldown. The new mirror begins at the
       * current midline angle with zero range and opacity, and its own advance grows it out to
       * three collision radii.
       */
      public void buildNewMirror() {
         AL_CombatPlugins.HiggsMirror mirror = new AL_CombatPlugins.HiggsMirror(this, this.source);
         float fadeTime = 0.4F;
         RippleDistortion distortion = new RippleDistortion(this.source.getLocation(), new Vector2f());
         distortion.setSize(this.source.getCollisionRadius() * 1.25F);
         distortion.setIntensity(this.source.getCollisionRadius() * 0.15F);
         distortion.fadeInSize(fadeTime);
         distortion.fadeInIntensity(fadeTime);
         distortion.setFrameRate(60.0F / fadeTime);
         DistortionShader.addDistortion(distortion);
         this.mirrors.add(mirror);
         mirror.setCurrAngleOffSet(this.midlineAngle);
         mirror.setAnchorRange(this.source.getCollisionRadius() * BASE_ANCHOR_RANGE_FACTOR);
         Global.getSoundPlayer().playSound("AL_boss_higgsworld_gen", 1.0F, 1.0F, this.source.getLocation(), new Vector2f());
         // Floored at 0, although canRegen already requires at least one charge.
         this.storeMirrors = Math.max(0, this.storeMirrors - 1);
         this.regenCDFraction = 1.0F;
      }

      /**
       * Retracts at most one mirror: the first one in list order that is still extending. Its
       * shrink, heal and burst happen later in the mirror's own advance, and the 3 s cooldown
       * starts only if such a mirror was found.
       */
      public void absorbMirror() {
         for (AL_CombatPlugins.HiggsMirror mirror : this.mirrors) {
            if (mirror.isFlexToMax()) {
               mirror.setFlexToMax(false);
               this.absorbCD = ABSORB_CD;
               break;
            }
         }
      }

      /**
       * Appends the mirror as it is: no charge is spent, no cooldown starts and no distortion
       * plays.
       */
      public void addAnotherMirror(AL_CombatPlugins.HiggsMirror mirror) {
         this.mirrors.add(mirror);
      }

      public List<AL_CombatPlugins.HiggsMirror> getMirrors() {
         return this.mirrors;
      }

      /**
       * Returns the anchor range of the first chained mirror, or three collision radii when no
       * mirror is chained.
       */
      public float getMirrorsAnchorRange() {
         float result = this.source.getCollisionRadius() * BASE_ANCHOR_RANGE_FACTOR;

         for (AL_CombatPlugins.HiggsMirror mirror : this.mirrors) {
            if (mirror.isChained()) {
               result = mirror.getAnchorRange();
               break;
            }
         }

         return result;
      }

      /**
       * extraRange is a multiple of collision radius, not a distance: 4 sets every current
       * mirror's anchor to four radii. Mirrors built later still start at the base factor.
       */
      public void setMirrorsAnchorRange(float extraRange) {
         for (AL_CombatPlugins.HiggsMirror mirror : this.mirrors) {
            mirror.setAnchorRange(this.source.getCollisionRadius() * extraRange);
         }
      }

      public void resetMirrorsAnchorRange() {
         for (AL_CombatPlugins.HiggsMirror mirror : this.mirrors) {
            mirror.setAnchorRange(this.source.getCollisionRadius() * BASE_ANCHOR_RANGE_FACTOR);
         }
      }

      public float getAnglePerSeconds() {
         return this.anglePerSeconds;
      }

      public void setAnglePerSeconds(float anglePerSeconds) {
         this.anglePerSeconds = anglePerSeconds;
      }

      public void resetAnglePerSeconds() {
         this.anglePerSeconds = STANDARD_ANGLE_PER_SECONDS;
      }

      /**
       * Building needs three things: the cooldown finished, at least one stored charge, and room
       * below MAX_MIRRORS.
       */
      public boolean canRegen() {
         return this.regenCDFraction <= 0.0F && this.storeMirrors >= 1 && this.mirrors.size() < this.MAX_MIRRORS;
      }

      public ShipAPI getSource() {
         return this.source;
      }

      public float getSpeedFactor() {
         return this.speedFactor;
      }

      /**
       * advance overwrites this every frame, so a value set from outside lasts only until the next
       * advance.
       */
      public void setSpeedFactor(float speedFactor) {
         this.speedFactor = speedFactor;
      }

      public int getAbsorbTimes() {
         return this.absorbTimes;
      }

      public void setAbsorbTimes(int absorbTimes) {
         this.absorbTimes = absorbTimes;
      }

      /**
       * Called from a mirror's dealWithAbsorb once per completed absorption.
       */
      public void addAbsorbTimes() {
         this.absorbTimes++;
      }

      public void playAbsorbJitterEffect() {
         this.absorbJitterLevel = 1.0F;
      }

      /**
       * Every mirror receives the same target on each targetChecker tick. A null target lets the
       * mirrors face with the ship.
       */
      public void setHyperspatialHitTarget(CombatEntityAPI target) {
         for (AL_CombatPlugins.HiggsMirror mirror : this.mirrors) {
            mirror.getHyperData().setTarget(target);
         }
      }
   }

   /**
    * One mirror copy of the source ship. It orbits at currRange toward its slot angle, extends
    * while flexToMax is set, and retracts once absorbed. It draws the hull and weapons at
    * properLoc and fires EMP arcs through HyperspatialHitData from its SimpleEntity.
    */
   public static class HiggsMirror {
      private static final float BASE_BUFF_DURATION = 5.0F;
      private static final float BASE_FADE_DAMAGE = 3000.0F;
      private static final float HYPERSPATIAL_HIT_COOLDOWN = 0.5F;
      private static final float FACING_CHANGE_SPEED_FACTOR = 1.5F;
      private HiggsManager manager;
      private ShipAPI source;
      private CombatEngineAPI engine;
      /**
       * entity is moved to properLoc and currFacing on each advance. It serves as the arc anchor
       * and as the point from which distances to the target are measured.
       */
      private SimpleEntity entity = new SimpleEntity(new Vector2f());
      private Vector2f properLoc = new Vector2f();
      private AL_CombatPlugins.HiggsMirror.HyperspatialHitData hyperData;
      private float opacity = 0.0F;
      /**
       * Opacity moves at 0.5 per second toward the cap of maxOpacity 0.4, so a full fade-in takes
       * 0.8 s.
       */
      private float maxOpacity = 0.4F;
      private float anchorAngleOffSet = 0.0F;
      private float currAngleOffSet = 0.0F;
      private float anchorRange = 0.0F;
      private float currRange = 0.0F;
      private float anchorFacing = 0.0F;
      private float currFacing = 0.0F;
      /**
       * rangeFraction is currRange as a share of anchorRange, and rangeFlexSpeedFraction sets how
       * fast it changes.
       */
      private float rangeFraction = 0.0F;
      private float rangeFlexSpeedFraction = 0.6F;
      /**
       * HyperspatialHitData sets isAnchorFacing while aiming, which holds anchorFacing on the
       * target instead of following the ship.
       */
      private boolean isAnchorFacing = false;
      /**
       * Setting chained to false stops positioning, range changes and arcs, and HiggsManager then
       * drops the mirror.
       */
      private boolean chained = true;
      private boolean flexToMax = true;
      private boolean isExpired = false;

      public HiggsMirror(HiggsManager manager, ShipAPI source) {
         this.manager = manager;
         this.source = source;
         this.engine = Global.getCombatEngine();
         // Each mirror gets its own fixed 0.5 s arc cooldown.
         this.hyperData = new AL_CombatPlugins.HiggsMirror.HyperspatialHitData(source, new IntervalUtil(HYPERSPATIAL_HIT_COOLDOWN, HYPERSPATIAL_HIT_COOLDOWN));
         this.anchorFacing = source.getFacing();
         this.currFacing = source.getFacing();
      }

      public AL_CombatPlugins.HiggsMirror.HyperspatialHitData getHyperData() {
         return this.hyperData;
      }

      public void setAnchorAngleOffSet(float anchorAngleOffSet) {
         this.anchorAngleOffSet = anchorAngleOffSet;
      }

      public float getCurrAngleOffSet() {
         return this.currAngleOffSet;
      }

      public void setCurrAngleOffSet(float currAngleOffSet) {
         this.currAngleOffSet = currAngleOffSet;
      }

      public float getAnchorRange() {
         return this.anchorRange;
      }

      public void setAnchorRange(float anchorRange) {
         this.anchorRange = anchorRange;
      }

      public float getCurrFacing() {
         return this.currFacing;
      }

      public float getCurrRange() {
         return this.currRange;
      }

      public Vector2f getProperLoc() {
         return this.properLoc;
      }

      public SimpleEntity getEntity() {
         return this.entity;
      }

      public boolean isFlexToMax() {
         return this.flexToMax;
      }

      public void setFlexToMax(boolean flexToMax) {
         this.flexToMax = flexToMax;
      }

      public boolean isChained() {
         return this.chained;
      }

      public void setChained(boolean chained) {
         this.chained = chained;
      }

      public boolean isExpired() {
         return this.isExpired;
      }

      /**
       * The order of steps matters. The facing anchor comes first, then the centre from last
       * frame's currRange, then the new range, then arcs, which read the updated currRange.
       */
      public void advance(float amount) {
         if (!this.isAnchorFacing) {
            this.anchorFacing = this.source.getFacing();
         }

         // The angle offset eases toward its slot at a rate of 0.5 per second of the remaining
         // gap, which takes about 1.4 s to halve.
         this.calculateProperMirrorCenter(amount * 0.5F);
         // Facing eases toward the anchor at rate 1.5. A 90 degree gap shrinks by 2.25 degrees on
         // a 1/60 s frame.
         this.currFacing = this.currFacing + MathUtils.getShortestRotation(this.currFacing, this.anchorFacing) * FACING_CHANGE_SPEED_FACTOR * amount;
         Vector2f center = this.source.getLocation();
         // Adds an occasional sparkle. A point is sampled inside the ship's bounds, with up to 10
         // tries and the last try kept even if it misses, and moved onto the mirror. Its
         // brightness follows the mirror's opacity relative to its maximum.
         if (MyMath.rollChance(10.0F * amount)) {
            Vector2f vector = new Vector2f(center);

            for (int i = 0; i < 10; i++) {
               vector = MathUtils.getRandomPointInCircle(center, this.source.getCollisionRadius());
               if (CollisionUtils.isPointWithinBounds(vector, this.source)) {
                  break;
               }
            }

            vector = this.moveCenter(center, this.properLoc, vector);
            this.engine.addSmoothParticle(vector, new Vector2f(), MathUtils.getRandomNumberInRange(8.0F, 15.0F), this.opacity / this.maxOpacity, MathUtils.getRandomNumberInRange(0.5F, 1.5F), AL_CombatPlugins.ABSORB_JITTER_COLOR);
         }

         if (this.chained) {
            // While extending, the fraction approaches 1 at 60% of the remaining gap per second
            // plus a fixed 0.02 per second. From 0.5, one 1/60 s frame adds 0.005 + 0.00033.
            // Opacity keeps rising, capped, while the fraction is not exactly 1.
            this.rangeFraction = this.currRange / this.anchorRange;
            if (this.flexToMax) {
               this.rangeFraction = this.rangeFraction + this.rangeFlexSpeedFraction * (1.0F - this.rangeFraction) * amount;
               this.rangeFraction = this.rangeFraction + 0.02F * amount;
               if (this.rangeFraction != 1.0F) {
                  this.playFadeInEffect(amount);
               }
            } else {
               // While retracting, the fraction falls linearly at 0.6 per second, so from 1 it
               // takes about 1.67 s to reach 0. Opacity fades over the last 0.15. Reaching exactly
               // 0 through the max clamp heals the ship and bursts the mirror.
               this.rangeFraction = Math.max(0.0F, this.rangeFraction - this.rangeFlexSpeedFraction * amount);
               if (this.rangeFraction <= 0.15F) {
                  this.playFadeOutEffect(amount);
                  if (this.rangeFraction == 0.0F) {
                     this.dealWithAbsorb();
                     this.forceFade();
                  }
               }
            }

            this.currRange = this.anchorRange * this.rangeFraction;
            this.entity.getLocation().set(this.properLoc);
            this.entity.setFacing(this.currFacing);
            this.dealWithHyperspatialHit(amount);
         }
      }

      /**
       * Draws the source ship's sprite and each weapon's sprites at the mirror's position with the
       * mirror's opacity. The angles are offset by 90 degrees from the game facing.
       */
      public void render() {
         if (!this.isExpired) {
            Vector2f mirrorCenter = this.properLoc;
            SpriteAPI base = this.source.getSpriteAPI();
            base.setAngle(this.currFacing - 90.0F);
            base.setAlphaMult(this.opacity);
            base.setColor(Color.white);
            base.renderAtCenter(mirrorCenter.x, mirrorCenter.y);
            List<WeaponAPI> weapons = this.source.getAllWeapons();
            // Each weapon's offset from the ship centre is rotated by the difference between the
            // mirror's facing and the ship's facing, then shifted onto the mirror, so the layout
            // matches the turned hull. Turret angles are taken unchanged from the real weapon.
            float facingCenter = MathUtils.getShortestRotation(this.source.getFacing(), this.currFacing);

            for (WeaponAPI weapon : weapons) {
               Vector2f currLoc = weapon.getLocation();
               float mainDistance = MathUtils.getDistance(this.source.getLocation(), currLoc);
               float mainAngle = VectorUtils.getAngle(this.source.getLocation(), currLoc);
               currLoc = MathUtils.getPointOnCircumference(this.source.getLocation(), mainDistance, mainAngle + facingCenter);
               currLoc = this.moveCenter(this.source.getLocation(), this.properLoc, currLoc);
               if (weapon.getUnderSpriteAPI() != null) {
                  SpriteAPI sprite = weapon.getUnderSpriteAPI();
                  sprite.setAngle(weapon.getCurrAngle() - 90.0F);
                  sprite.setAlphaMult(this.opacity);
                  sprite.setColor(Color.white);
                  sprite.renderAtCenter(currLoc.x, currLoc.y);
               }

               // Barrels flagged to render below are drawn before the base sprite, and all others
               // after it.
               if (weapon.getBarrelSpriteAPI() != null && weapon.isRenderBarrelBelow()) {
                  SpriteAPI sprite = weapon.getBarrelSpriteAPI();
                  sprite.setAngle(weapon.getCurrAngle() - 90.0F);
                  sprite.setAlphaMult(this.opacity);
                  sprite.setColor(Color.white);
                  sprite.renderAtCenter(currLoc.x, currLoc.y);
               }

               SpriteAPI sprite = weapon.getSprite();
               sprite.setAngle(weapon.getCurrAngle() - 90.0F);
               sprite.setAlphaMult(this.opacity);
               sprite.setColor(Color.white);
               sprite.renderAtCenter(currLoc.x, currLoc.y);
               if (weapon.getBarrelSpriteAPI() != null && !weapon.isRenderBarrelBelow()) {
                  sprite = weapon.getBarrelSpriteAPI();
                  sprite.setAngle(weapon.getCurrAngle() - 90.0F);
                  sprite.setAlphaMult(this.opacity);
                  sprite.setColor(Color.white);
                  sprite.renderAtCenter(currLoc.x, currLoc.y);
               }
            }
         }
      }

      /**
       * Does nothing once the mirror is unchained, leaving properLoc at its last position.
       */
      public void calculateProperMirrorCenter(float delta) {
         if (this.chained) {
            float shortestRad = MathUtils.getShortestRotation(this.currAngleOffSet, this.anchorAngleOffSet);
            this.currAngleOffSet = this.currAngleOffSet + shortestRad * delta;
            this.properLoc = MathUtils.getPointOnCircumference(this.source.getLocation(), this.currRange, this.currAngleOffSet);
         }
      }

      public void dealWithHyperspatialHit(float amount) {
         this.hyperData.advance(amount);
      }

      public void playFadeOutEffect(float amount) {
         this.opacity = Math.max(this.opacity - amount * 0.5F, 0.0F);
      }

      public void playFadeInEffect(float amount) {
         this.opacity = Math.min(this.opacity + amount * 0.5F, this.maxOpacity);
      }

      public void dealWithAbsorb() {
         // Heals 20% of missing hull times the speed factor, capped at max hull: 4000 missing at
         // speed 1.5 gives 1200. Every armor cell also gains 6% of the cell maximum. The
         // absorption is then counted, and the buff is applied to the source by itself.
         MirrorData data = new MirrorData(this.getRecoverHitPoints(0.2F) * this.manager.getSpeedFactor(), 0.06F);
         data.pushData(this.source);
         float duration = BASE_BUFF_DURATION;
         float extraPercent = 1.0F;

         for (int i = 0; i < this.manager.getAbsorbTimes(); i++) {
            extraPercent *= 1.02F;
         }

         duration *= Math.min(2.0F, extraPercent);
         this.manager.addAbsorbTimes();
         AL_CombatBuffManager.applyBuff(AL_CombatPlugins.HiggsMirrorAbsorbBuff.FACTORY, this.source, this.source);
         Global.getSoundPlayer().playSound("AL_boss_higgsworld_absorb", 1.0F, 1.0F, this.properLoc, new Vector2f());
      }

      /**
       * Returns missing hull times factor, which is zero at full hull.
       */
      private float getRecoverHitPoints(float factor) {
         return (this.source.getMaxHitpoints() - this.source.getHitpoints()) * factor;
      }

      /**
       * Marks the mirror expired first so render stops drawing it and the manager drops it. It
       * then plays a wave, pushes 75 particles outward from the mirror centre at 1.5 collision
       * radii per second, spawns an explosion at the ship, makes an area EMP call at the mirror
       * with BASE_FADE_DAMAGE, and triggers the manager's absorb jitter.
       */
      public void forceFade() {
         this.isExpired = true;
         float fadeTime = 0.5F;
         WaveDistortion distortion = new WaveDistortion(this.properLoc, this.source.getVelocity());
         distortion.setSize(this.source.getCollisionRadius() * 2.5F);
         distortion.setIntensity(this.source.getCollisionRadius() * 0.08F);
         distortion.fadeOutSize(fadeTime);
         distortion.fadeInIntensity(fadeTime);
         DistortionShader.addDistortion(distortion);
         Vector2f center = this.source.getLocation();
         Vector2f vector = new Vector2f(center);

         // Allows up to 10 tries per particle to land inside the hull bounds, and uses the last
         // sample even if every try misses.
         for (int i = 0; i < 75; i++) {
            for (int j = 0; j < 10; j++) {
               vector = MathUtils.getRandomPointInCircle(center, this.source.getCollisionRadius());
               if (CollisionUtils.isPointWithinBounds(vector, this.source)) {
                  break;
               }
            }

            vector = this.moveCenter(center, this.properLoc, vector);
            Vector2f velocity = MathUtils.getPointOnCircumference(null, this.source.getCollisionRadius() * 1.5F, VectorUtils.getAngle(this.properLoc, vector));
            this.engine.addHitParticle(vector, velocity, MathUtils.getRandomNumberInRange(10.0F, 20.0F), 1.0F, MathUtils.getRandomNumberInRange(0.5F, 1.5F), AL_CombatPlugins.ABSORB_JITTER_COLOR);
         }

         this.engine.spawnExplosion(this.source.getLocation(), new Vector2f(), AL_CombatPlugins.ABSORB_JITTER_COLOR, this.source.getCollisionRadius() * 2.0F, 2.0F);
         AL_WeaponMethods.DamageMethod.AL_AoeEmpArc(
            this.properLoc,
            this.source,
            this.source.getCollisionRadius() * 1.5F,
            BASE_FADE_DAMAGE,
            0.0F,
            DamageType.ENERGY,
            AL_SpaceTimeEchoStats.LIGHTNING_COLOR,
            AL_SpaceTimeEchoStats.LIGHTNING_COLOR,
            this.engine
         );
         this.manager.playAbsorbJitterEffect();
      }

      // translates a point from the ship's frame to the mirror's center
      private Vector2f moveCenter(Vector2f from, Vector2f to, Vector2f mirrored) {
         // Shifting from (0,0) to (100,0) maps the point (10,5) to (110,5).
         return new Vector2f(mirrored.x - from.x + to.x, mirrored.y - from.y + to.y);
      }

      /**
       * Holds the aiming and firing state for one mirror. It is an inner class so it can steer the
       * enclosing mirror's facing fields.
       */
      private class HyperspatialHitData {
         private static final float BASE_DAMAGE = 100.0F;
         private static final float BASE_MAX_HP_FACTOR = 0.005F;
         private static final float BASE_EXTRA_FLUXLEVEL_FACTOR = 0.25F;
         float range = 0.0F;
         ShipAPI source;
         CombatEntityAPI target = null;
         IntervalUtil cdIter;

         public HyperspatialHitData(ShipAPI source, IntervalUtil cdIter) {
            this.cdIter = cdIter;
            this.source = source;
         }

         /**
          * With no target the mirror follows the ship's facing. With a target, every 0.5 s it
          * measures the distance from the mirror entity and aims only if the target is within 2.2
          * times currRange and beyond 1.5 target collision radii; otherwise it releases the aim.
          */
         public void advance(float amount) {
            if (this.target == null) {
               HiggsMirror.this.isAnchorFacing = false;
            } else {
               this.cdIter.advance(amount);
               if (this.cdIter.intervalElapsed()) {
                  this.range = HiggsMirror.this.getCurrRange() * 2.2F;
                  if (MathUtils.getDistance(HiggsMirror.this.entity, this.target) <= this.range
                     && MathUtils.getDistance(HiggsMirror.this.entity, this.target) >= this.target.getCollisionRadius() * 1.5F) {
                     HiggsMirror.this.isAnchorFacing = true;
                     HiggsMirror.this.anchorFacing = VectorUtils.getAngle(HiggsMirror.this.properLoc, this.target.getLocation());
                     // Fires only once the mirror has turned within 15 degrees of the target;
                     // until then it keeps turning and retries on the next tick.
                     if (Math.abs(MathUtils.getShortestRotation(HiggsMirror.this.currFacing, HiggsMirror.this.anchorFacing)) < 15.0F) {
                        // The emitter point 40 units behind the ship is rotated by the mirror's
                        // facing offset and shifted onto the mirror, giving the arc start point.
                        float facingCenter = MathUtils.getShortestRotation(this.source.getFacing(), HiggsMirror.this.currFacing);
                        Vector2f emitterLoc = AL_CombatPlugins.getEmitterLocation(this.source);
                        float emitterDistance = MathUtils.getDistance(this.source.getLocation(), emitterLoc);
                        float emitterAngle = VectorUtils.getAngle(this.source.getLocation(), emitterLoc);
                        emitterLoc = MathUtils.getPointOnCircumference(this.source.getLocation(), emitterDistance, emitterAngle + facingCenter);
                        emitterLoc = HiggsMirror.this.moveCenter(this.source.getLocation(), HiggsMirror.this.properLoc, emitterLoc);
                        // Damage is 100 plus 0.5% of the target's max hull, raised by up to 25% by
                        // target flux. A target with 10000 hull at flux 0.8 takes 150 × 1.2 = 180
                        // per arc.
                        float damage = BASE_DAMAGE;
                        damage += BASE_MAX_HP_FACTOR * this.target.getMaxHitpoints();
                        if (this.target instanceof ShipAPI) {
                           damage *= 1.0F + ((ShipAPI) this.target).getFluxTracker().getFluxLevel() * BASE_EXTRA_FLUXLEVEL_FACTOR;
                        }

                        float flareScale = MathUtils.getRandomNumberInRange(0.1F, 0.3F);
                        MagicRender.battlespace(
                           Global.getSettings().getSprite("fx", "AL_flare0"),
                           emitterLoc,
                           new Vector2f(this.source.getVelocity()),
                           new Vector2f(256.0F, 256.0F),
                           new Vector2f(),
                           0.0F,
                           0.0F,
                           Constants.SOLID_PURPLE_0,
                           true,
                           flareScale * 0.2F,
                           flareScale * 0.2F,
                           flareScale * 0.6F
                        );

                        // Each shot fires two arcs, the first with the AL_higgs_hit sprite. Each
                        // arc has a random width and a core colour blended at random between blue
                        // and the jitter colour.
                        for (int i = 0; i < 2; i++) {
                           String spriteId = i == 0 ? "AL_higgs_hit" : null;
                           float arcWidth = MathUtils.getRandomNumberInRange(20.0F, 40.0F);
                           Color coreColor = ALMisc.colorBlend(
                              new Color(69, 114, 182, 255), AL_CombatPlugins.ABSORB_JITTER_COLOR, MyMath.RANDOM.nextFloat()
                           );
                           HiggsMirror.this.engine
                              .spawnEmpArc(
                                 this.source,
                                 emitterLoc,
                                 HiggsMirror.this.entity,
                                 this.target,
                                 DamageType.ENERGY,
                                 damage,
                                 0.0F,
                                 10000.0F,
                                 spriteId,
                                 arcWidth,
                                 coreColor,
                                 AL_CombatPlugins.HYPER_HIT_COLOR
                              );
                        }
                     }
                  } else {
                     HiggsMirror.this.isAnchorFacing = false;
                  }
               }
            }
         }

         public void setTarget(CombatEntityAPI target) {
            this.target = target;
         }
      }
   }

   /**
    * Applied to the source ship on each absorption, and active for 5 s.
    */
   public static class HiggsMirrorAbsorbBuff extends AL_BaseCombatBuff {
      public static final AL_ICombatBuffFactory FACTORY = new AL_ICombatBuffFactory() {
         @Override
         public AL_ICombatBuff create(ShipAPI applier, ShipAPI owner) {
            return new AL_CombatPlugins.HiggsMirrorAbsorbBuff().createBuff(applier, owner);
         }

         @Override
         public String getBuffId() {
            return "AL_higgsAbsorb";
         }
      };

      @Override
      public AL_ICombatBuffFactory getFactory() {
         return FACTORY;
      }

      @Override
      public void applyBuffs(String id, MutableShipStatsAPI stats, int stacks, float percent, boolean isPlayerShip) {
         // At percent 1, weapon damage is ×1.5 and shield, armor and hull damage taken is ×0.8. At
         // percent 0.5 these become ×1.25 and ×0.9.
         this.apply(stats.getEnergyWeaponDamageMult()).modifyMult(id, 1.0F + percent * 0.5F);
         this.apply(stats.getBallisticWeaponDamageMult()).modifyMult(id, 1.0F + percent * 0.5F);
         this.apply(stats.getMissileWeaponDamageMult()).modifyMult(id, 1.0F + percent * 0.5F);
         this.apply(stats.getShieldDamageTakenMult()).modifyMult(id, 1.0F - percent * 0.2F);
         this.apply(stats.getArmorDamageTakenMult()).modifyMult(id, 1.0F - percent * 0.2F);
         this.apply(stats.getHullDamageTakenMult()).modifyMult(id, 1.0F - percent * 0.2F);
      }

      @Override
      public float getActiveDuration() {
         return 5.0F;
      }
   }

   /**
    * Carries the hull and armor restoration for one absorption.
    */
   public static class MirrorData {
      float containHp;
      float armorPercent;

      public MirrorData(float containHp, float armorPercent) {
         this.containHp = containHp;
         this.armorPercent = armorPercent;
      }

      public void pushData(ShipAPI target) {
         // Raises hull by containHp but never past max hull.
         float currHp = target.getHitpoints();
         target.setHitpoints(Math.min(target.getMaxHitpoints(), currHp + this.containHp));
         ArmorGridAPI grid = target.getArmorGrid();
         float[][] armorGrids = grid.getGrid();
         int maxX = armorGrids.length;
         // Needs a grid with at least one row, since the column count is read from the first row.
         int maxY = armorGrids[0].length;

         for (int i = 0; i < maxX; i++) {
            for (int j = 0; j < maxY; j++) {
               float currArmor = grid.getArmorValue(i, j);
               // Each cell gains armorPercent of the per-cell maximum, capped at that maximum. A
               // rate of 0.06 on a 500 cap adds 30 to every cell.
               float extraArmor = grid.getMaxArmorInCell() * this.armorPercent;
               grid.setArmorValue(i, j, Math.min(grid.getMaxArmorInCell(), currArmor + extraArmor));
            }
         }
      }
   }
}
