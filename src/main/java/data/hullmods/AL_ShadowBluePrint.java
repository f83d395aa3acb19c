/*
 * Gives a ship a chance to duplicate the projectiles it has just fired, with odds per weapon type
 * taken from its fitted weapons. buildChanceTable counts eligible weapons by type and size and
 * weights them (energy 3/6/12, ballistic 2/4/8, missile 1/2/4 for small/medium/large). It then
 * splits a chain-factor-scaled total chance among the types in proportion to those weights.
 * advanceInCombat builds this table once per ship and caches it in custom data. Each frame it
 * rolls each of the ship's freshly fired projectiles once, then either spawns a copy or, for
 * costly shots, raises the original's damage. The tooltip rebuilds the same table to show the
 * per-type odds.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.MissileSpecAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.string.DescriptionParams;

import java.awt.Color;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;

public class AL_ShadowBluePrint extends AL_BaseHullMod {
    /**
     * Ship custom-data key under which advanceInCombat caches the ChanceTable, so the loadout is
     * scanned once per ship and not every frame.
     */
    public static final String CHANCE_TABLE_KEY = "AL_shadowChanceTable";
    /**
     * Total trigger chance of 10% before the chain factor, shared among weapon types by weight.
     */
    private static final float TOTAL_CHANCE = 0.1f;
    private static final String ID = "AL_shadowblueprint";
    /**
     * Projectile custom-data key whose presence alone means the projectile was handled: originals
     * that were rolled hold false and spawned copies hold true, and both are skipped later.
     */
    public static final String CHECK_DUPLICATED_KEY = "AL_shadowDuplicated";
    public static final String DUPLICATED_TRAIL_KEY = "AL_shadowDuplicated_trail";
    /**
     * Cap used three ways: originals with base damage above it are never rolled, rolled shots
     * whose damage times flux-per-damage exceeds it get a damage bonus and no copy, and MIRV
     * missiles whose weapon damage per shot exceeds it are not copied.
     */
    public static final float VALUE_THRESHOLD = 750;
    /**
     * Damage multiplier of 1.25 applied to a rolled shot that costs too much flux to copy.
     */
    public static final float COMPENSATION_DAMAGE_BONUS = 0.25f;
    /**
     * Chance is scaled by 1 + 0.5 × flux level, so at full flux it is 1.5 times the table value.
     */
    public static final float FLUX_BONUS_FACTOR = 0.5f;

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        // The table needs a real ship's loadout; for the mod spec or with no ship, only the shared
        // description section below is added.
        if (!isForModSpec && ship != null) {
            ChanceTable table = new ChanceTable();
            buildChanceTable(ship, table);

            float pad = 5;
            float tableWidth = width - pad;

            /*
            武器类型  触发机率  残影伤害提升
             */
            final String[] strings = i18n_get("sbp_ps0").split("\\|");
            final Color base = Misc.getBasePlayerColor();
            final Color highlight = Misc.getHighlightColor();
            final Color dark = Misc.getDarkPlayerColor();
            final Color bright = Misc.getBrightPlayerColor();
            tooltip.beginTable(
                    base, dark, bright,
                    20,
                    new Object[]{
                            strings[0], tableWidth * 0.3f,
                            strings[1], tableWidth * 0.35f,
                            strings[2], tableWidth * 0.35f
                    }
            );

            // Total chance across all types, used to shade each row by its share; with no eligible
            // weapons every entry is 0, and the sum == 0 guards avoid dividing by zero.
            float sum = 0;
            for (Float value : table.chanceMap.values()) {
                sum += value;
            }

            //武器种类    触发机率（颜色不同） 残影伤害提升（颜色不同）
            //ENERGY
            WeaponAPI.WeaponType energy = WeaponAPI.WeaponType.ENERGY;
            // get never returns null here, because buildChanceTable puts an entry for every weapon
            // type.
            float chance = table.chanceMap.get(energy);
            // Blend factor is this type's share of the total, e.g. energy 0.06 of a 0.1 total
            // blends 60% toward the highlight color.
            Color color = ALMisc.colorBlend(base, highlight, sum == 0 ? 0 : chance / sum);
            // The third column is the chance times 1.5, the value advanceInCombat reaches at full
            // flux.
            tooltip.addRow(
                    Misc.getEnergyMountColor(),
                    energy.getDisplayName(),
                    color,
                    ALMisc.getDigitValue(chance * 100) + "%",
                    color,
                    ALMisc.getDigitValue(chance * 100 * 1.5f) + "%"
            );
            //BALLISTIC
            WeaponAPI.WeaponType ballistic = WeaponAPI.WeaponType.BALLISTIC;
            chance = table.chanceMap.get(ballistic);
            color = ALMisc.colorBlend(base, highlight, sum == 0 ? 0 : chance / sum);
            tooltip.addRow(
                    Misc.getBallisticMountColor(),
                    ballistic.getDisplayName(),
                    color,
                    ALMisc.getDigitValue(chance * 100) + "%",
                    color,
                    ALMisc.getDigitValue(chance * 100 * 1.5f) + "%"
            );
            //MISSILE
            WeaponAPI.WeaponType missile = WeaponAPI.WeaponType.MISSILE;
            chance = table.chanceMap.get(missile);
            color = ALMisc.colorBlend(base, highlight, sum == 0 ? 0 : chance / sum);
            tooltip.addRow(
                    Misc.getMissileMountColor(),
                    missile.getDisplayName(),
                    color,
                    ALMisc.getDigitValue(chance * 100) + "%",
                    color,
                    ALMisc.getDigitValue(chance * 100 * 1.5f) + "%"
            );


            tooltip.addTable("N/A", 0, pad * 2);
        }
        addSupposedDescriptionSection(tooltip, ship, true);

        // The expanded tooltip lists the per-size weights that buildChanceTable uses for each
        // type.
        if (isExpandable(tooltip)) {
            tooltip.addPara(i18n_get("sbp_ps1"),
                    5,
                    Misc.getPositiveHighlightColor(),
                    /*
                    能量/射弹/导弹 武器的小型/中型/大型权重
                     */
                    "3/6/12",
                    "2/4/8",
                    "1/2/4"
            );
        }
    }

    @Override
    public boolean affectsOPCosts() {
        return true;
    }


    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (!ship.isAlive()) return;
        // The table is built on the first combat frame from the variant and reused for the rest of
        // the battle, so later loadout changes are not picked up.
        ChanceTable table = (ChanceTable) ship.getCustomData().get(CHANCE_TABLE_KEY);
        if (table == null) {
            table = new ChanceTable();
            buildChanceTable(ship, table);
            ship.setCustomData(CHANCE_TABLE_KEY, table);
        }

        CombatEngineAPI engine = Global.getCombatEngine();
        List<DamagingProjectileAPI> projectiles = engine.getProjectiles();

        // Only projectiles within 50 units beyond the collision radius are considered, which
        // limits copying to shots just leaving the ship.
        float checkDistance = ship.getCollisionRadius() + 50;

        for (DamagingProjectileAPI projectile : projectiles) {
            if (projectile.getSource() != ship) continue;
            float baseDamageAmount = projectile.getBaseDamageAmount();
            // Heavy shots are skipped before being marked, so they are checked again each frame
            // while in range but are never copied.
            if (baseDamageAmount > VALUE_THRESHOLD) continue;
            // Copies carry true and rolled originals carry false; either way the key exists, so
            // each projectile is rolled at most once.
            if (projectile.getCustomData().containsKey(CHECK_DUPLICATED_KEY)) continue;
            if (MathUtils.getDistance(projectile, ship.getLocation()) > checkDistance) continue;

            // Marked before the weapon and charge checks, so shots that fail those checks are not
            // revisited either.
            projectile.setCustomData(CHECK_DUPLICATED_KEY, false);

            WeaponAPI weapon = projectile.getWeapon();
            if (weapon == null) continue;
            if (weapon.getChargeLevel() <= 0) continue;

            // E.g. a table chance of 0.04 at 50% flux gives (1 + 0.5 × 0.5) × 0.04 = 0.05.
            float chance = (1 + FLUX_BONUS_FACTOR * ship.getFluxLevel()) * table.chanceMap.get(weapon.getType());
            if (MyMath.rollChance(chance)) {
                // Flux cost of the shot; e.g. 400 damage at 2 flux per damage is 800 > 750, so the
                // original gets 25% more damage and no copy is made.
                if (baseDamageAmount * weapon.getDerivedStats().getFluxPerDam() > VALUE_THRESHOLD) {
                    projectile.getDamage().getModifier().modifyMult(ID, 1 + COMPENSATION_DAMAGE_BONUS);
                    continue;
                }

                Object spec;
                OnFireEffectPlugin plugin;
                // Missiles expose their spec and on-fire plugin through MissileSpecAPI, other
                // projectiles through ProjectileSpecAPI.
                if (projectile instanceof MissileAPI) {
                    MissileAPI missile = (MissileAPI) projectile;
                    MissileSpecAPI missileSpec = missile.getSpec();
                    spec = missileSpec;
                    plugin = missileSpec.getOnFireEffect();
                    // A MIRV missile is copied only when its weapon's damage per shot is within
                    // the cap.
                    if (missile.isMirv()) {
                        if (weapon.getDerivedStats().getDamagePerShot() > VALUE_THRESHOLD) continue;
                    }
                } else {
                    spec = projectile.getProjectileSpec();
                    plugin = ((ProjectileSpecAPI) spec).getOnFireEffect();
                }

                // Copies only projectiles whose spec equals the weapon's own projectile spec; any
                // other projectile is left alone.
                if (spec.equals(weapon.getSpec().getProjectileSpec())) {
                    float spread = weapon.getCurrSpread();
                    // Aim is the weapon's current facing plus a random offset of up to half the
                    // current spread either way, e.g. a spread of 10 gives ±5 degrees.
                    final float angle = weapon.getCurrAngle() + MathUtils.getRandomNumberInRange(-0.5f, 0.5f) * spread;
                    // The copy appears at the original's current position and takes the ship's
                    // velocity.
                    DamagingProjectileAPI newProjectile = (DamagingProjectileAPI) engine.spawnProjectile(
                            ship,
                            weapon,
                            weapon.getId(),
                            projectile.getLocation(),
                            angle,
                            ship.getVelocity()
                    );

                    // The spec's on-fire effect, if any, is run on the copy with the same weapon
                    // and engine.
                    if (plugin != null) {
                        plugin.onFire(newProjectile, weapon, engine);
                    }
                    // Marked true so the copy is never rolled itself, which stops copies from
                    // producing further copies.
                    newProjectile.setCustomData(CHECK_DUPLICATED_KEY, true);
                }
            }
        }
    }

    /**
     * Fills the table with per-type trigger chances; every WeaponType gets an entry, and only
     * energy, ballistic and missile can be nonzero.
     */
    private boolean buildChanceTable(ShipAPI ship, ChanceTable table) {
        ShipVariantAPI variant = ship.getVariant();
        // 按武器类型与尺寸统计数量，再按权重分配触发概率
        TypeRecord energyRecord = new TypeRecord(WeaponAPI.WeaponType.ENERGY);
        TypeRecord ballisticRecord = new TypeRecord(WeaponAPI.WeaponType.BALLISTIC);
        TypeRecord missileRecord = new TypeRecord(WeaponAPI.WeaponType.MISSILE);
        for (String id : variant.getFittedWeaponSlots()) {
            WeaponSlotAPI slotAPI = variant.getSlot(id);
            // Built-in, station-module, decorative and system slots do not count toward the
            // weights.
            if (slotAPI.isBuiltIn() || slotAPI.isStationModule() || slotAPI.isDecorative()) continue;
            if (slotAPI.isSystemSlot()) continue;
            WeaponSpecAPI spec = variant.getWeaponSpec(id);
            WeaponAPI.WeaponSize size = spec.getSize();
            // Weapons of any other type fall through the if chains and add nothing.
            switch (size) {
                case SMALL:
                    if (spec.getType() == WeaponAPI.WeaponType.ENERGY) {
                        energyRecord.small++;
                    } else if (spec.getType() == WeaponAPI.WeaponType.BALLISTIC) {
                        ballisticRecord.small++;
                    } else if (spec.getType() == WeaponAPI.WeaponType.MISSILE) {
                        missileRecord.small++;
                    }
                    break;
                case MEDIUM:
                    if (spec.getType() == WeaponAPI.WeaponType.ENERGY) {
                        energyRecord.medium++;
                    } else if (spec.getType() == WeaponAPI.WeaponType.BALLISTIC) {
                        ballisticRecord.medium++;
                    } else if (spec.getType() == WeaponAPI.WeaponType.MISSILE) {
                        missileRecord.medium++;
                    }
                    break;
                case LARGE:
                    if (spec.getType() == WeaponAPI.WeaponType.ENERGY) {
                        energyRecord.large++;
                    } else if (spec.getType() == WeaponAPI.WeaponType.BALLISTIC) {
                        ballisticRecord.large++;
                    } else if (spec.getType() == WeaponAPI.WeaponType.MISSILE) {
                        missileRecord.large++;
                    }
                    break;
            }
        }

        // E.g. two small energy (6), one medium ballistic (4) and one large missile (4) give a
        // score of 14, so energy receives 6/14 of the chance.
        int energyScore = energyRecord.small * 3 + energyRecord.medium * 6 + energyRecord.large * 12;
        int ballisticScore = ballisticRecord.small * 2 + ballisticRecord.medium * 4 + ballisticRecord.large * 8;
        int missileScore = missileRecord.small * 1 + missileRecord.medium * 2 + missileRecord.large * 4;
        int score = energyScore + ballisticScore + missileScore;

        // Every type is zeroed first, so later lookups never unbox a null, including lookups for
        // types that are not weighted.
        for (WeaponAPI.WeaponType type : WeaponAPI.WeaponType.values()) {
            table.chanceMap.put(type, (float) 0);
        }

        // With no eligible weapons, all chances stay 0.
        if (score == 0) return true;

        // Total chance is scaled by the base class's chain factor; with a factor of 1, the example
        // above gives energy 6/14 × 0.1 ≈ 0.043.
        float chance = TOTAL_CHANCE * getChainFactor(ship, true);
        table.chanceMap.put(WeaponAPI.WeaponType.ENERGY, (float) energyScore / score * chance);
        table.chanceMap.put(WeaponAPI.WeaponType.BALLISTIC, (float) ballisticScore / score * chance);
        table.chanceMap.put(WeaponAPI.WeaponType.MISSILE, (float) missileScore / score * chance);

        return true;
    }

    @Override
    public DescriptionParams createDescriptionsParams(int where, HullSize size) {
        // Indices 0 to 3 map to the total chance (10%), the damage threshold (750), the
        // compensation bonus (25%) and the flux bonus (50%); any other index goes to the base
        // class.
        if (where == 0) return DescriptionParams.build(TOTAL_CHANCE * 100).setPercentage();
        if (where == 1) return DescriptionParams.build(VALUE_THRESHOLD);
        if (where == 2) return DescriptionParams.build(COMPENSATION_DAMAGE_BONUS * 100).setPercentage();
        if (where == 3) return DescriptionParams.build(FLUX_BONUS_FACTOR * 100).setPercentage();
        return super.createDescriptionsParams(where, size);
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize, ShipAPI ship) {
        if (index == 0) {
            // Index 0, the total chance, goes through modifiedParamsByChainFactor with the same
            // true flag that buildChanceTable passes to getChainFactor.
            return modifiedParamsByChainFactor(index, hullSize, ship, true);
        }
        return super.getDescriptionParam(index, hullSize, ship);
    }

    /**
     * Per-type tally of eligible weapons by size, filled by buildChanceTable and turned into a
     * weighted score.
     */
    private static class TypeRecord {
        public TypeRecord(WeaponAPI.WeaponType type) {
            this.type = type;
        }

        WeaponAPI.WeaponType type;
        int small = 0;
        int medium = 0;
        int large = 0;
    }

    /**
     * Map from weapon type to trigger chance for one ship, cached in custom data during combat and
     * rebuilt for each tooltip.
     */
    private static class ChanceTable {
        Map<WeaponAPI.WeaponType, Float> chanceMap = new EnumMap<>(WeaponAPI.WeaponType.class);
    }
}
