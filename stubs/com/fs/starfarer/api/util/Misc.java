// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI.ShipPickMode;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Misc {
    public static Random random = new Random();
    public static final Vector2f ZERO = new Vector2f();
    public static final Color zeroColor = new Color(0, 0, 0, 0);
    public static final float RAD_PER_DEG = (float) (Math.PI / 180.0);
    private static final float UNITS_PER_LIGHT_YEAR = 2000f;

    /** A rule-command parameter: a literal, or a $variable read from memory ($key is local memory, $prefix.key names another). */
    public static class Token {
        public String string;

        public Token(String string) {
            this.string = string;
        }

        public VarAndMemory getVarNameAndMemory(Map<String, MemoryAPI> memoryMap) {
            if (!string.startsWith("$")) return null;
            int dot = string.indexOf('.');
            if (dot > 0 && memoryMap.containsKey(string.substring(1, dot))) {
                return new VarAndMemory("$" + string.substring(dot + 1), memoryMap.get(string.substring(1, dot)));
            }
            return new VarAndMemory(string, memoryMap.get("local"));
        }

        public String getString(Map<String, MemoryAPI> memoryMap) {
            VarAndMemory var = getVarNameAndMemory(memoryMap);
            return var == null ? string : var.memory.getString(var.name);
        }

        public int getInt(Map<String, MemoryAPI> memoryMap) {
            return (int) Float.parseFloat(getString(memoryMap));
        }
    }

    public static class VarAndMemory {
        public String name;
        public MemoryAPI memory;

        public VarAndMemory(String name, MemoryAPI memory) {
            this.name = name;
            this.memory = memory;
        }
    }

    public static long genRandomSeed() {
        return random.nextLong();
    }

    public static String genUID() {
        return UUID.randomUUID().toString();
    }

    public static float getDistance(Vector2f from, Vector2f to) {
        return Vector2f.sub(to, from, null).length();
    }

    public static float getDistance(SectorEntityToken from, SectorEntityToken to) {
        return getDistance(from.getLocation(), to.getLocation());
    }

    public static float getUnitsPerLightYear() {
        return UNITS_PER_LIGHT_YEAR;
    }

    public static Vector2f getUnitVectorAtDegreeAngle(float degrees) {
        return new Vector2f((float) Math.cos(degrees * RAD_PER_DEG), (float) Math.sin(degrees * RAD_PER_DEG));
    }

    public static void normalise(Vector2f v) {
        if (v.lengthSquared() > 0f) v.normalise();
    }

    public static Vector2f interpolateVector(Vector2f from, Vector2f to, float progress) {
        return new Vector2f(interpolate(from.x, to.x, progress), interpolate(from.y, to.y, progress));
    }

    /**
     * The closest live enemy of the ship, no smaller than the given size, within range of the location
     * (range counted to the target's edge when considerShipRadius is set); null if there is none.
     */
    public static ShipAPI findClosestShipEnemyOf(ShipAPI ship, Vector2f location, ShipAPI.HullSize smallestToNote, float maxRange, boolean considerShipRadius) {
        ShipAPI closest = null;
        float closestDist = Float.MAX_VALUE;
        for (ShipAPI other : Global.getCombatEngine().getShips()) {
            if (other.getOwner() == ship.getOwner() || other.isHulk() || !other.isAlive()) continue;
            if (other.getHullSize().ordinal() < smallestToNote.ordinal()) continue;
            float dist = getDistance(location, other.getLocation());
            if (considerShipRadius) dist -= other.getCollisionRadius();
            if (dist <= maxRange && dist < closestDist) {
                closest = other;
                closestDist = dist;
            }
        }
        return closest;
    }

    /** "a", "a and b", "a, b and c". */
    public static String getAndJoined(List<String> strings) {
        if (strings.size() <= 1) return strings.isEmpty() ? "" : strings.get(0);
        return String.join(", ", strings.subList(0, strings.size() - 1)) + " and " + strings.get(strings.size() - 1);
    }

    /** The value with up to two decimals, trailing zeros dropped. */
    public static String getRoundedValue(float value) {
        return stripZeros(String.format(java.util.Locale.ROOT, "%.2f", value));
    }

    public static String getRoundedValueMaxOneAfterDecimal(float value) {
        return stripZeros(String.format(java.util.Locale.ROOT, "%.1f", value));
    }

    private static String stripZeros(String number) {
        return number.contains(".") ? number.replaceAll("\\.?0+$", "") : number;
    }

    /** The value rounded to a whole number, with digit group separators. */
    public static String getWithDGS(float value) {
        return String.format(java.util.Locale.ROOT, "%,d", Math.round(value));
    }

    public static String getDGSCredits(float credits) {
        return getWithDGS(credits) + "\u00a2";
    }

    public static String getStringForDays(int days) {
        return days == 1 ? "1 day" : days + " days";
    }

    public static String ucFirst(String string) {
        return string == null || string.isEmpty() ? string : Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    public static Color scaleAlpha(Color color, float factor) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), clamp(color.getAlpha() * factor));
    }

    public static Color scaleColor(Color color, float factor) {
        return new Color(clamp(color.getRed() * factor), clamp(color.getGreen() * factor), clamp(color.getBlue() * factor), clamp(color.getAlpha() * factor));
    }

    public static Color scaleColorOnly(Color color, float factor) {
        return new Color(clamp(color.getRed() * factor), clamp(color.getGreen() * factor), clamp(color.getBlue() * factor), color.getAlpha());
    }

    public static Color setAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(0, Math.min(255, alpha)));
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }

    /** Drawing only, so nothing happens here. */
    public static void renderQuadAlpha(float x, float y, float width, float height, Color color, float alphaMult) {
    }

    public static float interpolate(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    public static Color interpolateColor(Color from, Color to, float progress) {
        progress = Math.max(0f, Math.min(1f, progress));
        return new Color(
                Math.round(interpolate(from.getRed(), to.getRed(), progress)),
                Math.round(interpolate(from.getGreen(), to.getGreen(), progress)),
                Math.round(interpolate(from.getBlue(), to.getBlue(), progress)),
                Math.round(interpolate(from.getAlpha(), to.getAlpha(), progress)));
    }

    /**
     * These colors are fixed here and below, while the game's Misc reads them from its settings
     * colors.
     */
    public static Color getHighlightColor() {
        return new Color(255, 200, 0);
    }

    public static Color getPositiveHighlightColor() {
        return new Color(120, 255, 120);
    }

    public static Color getNegativeHighlightColor() {
        return new Color(255, 80, 80);
    }

    public static Color getBasePlayerColor() {
        return new Color(170, 210, 255);
    }

    public static Color getDarkPlayerColor() {
        return new Color(60, 100, 140);
    }

    public static Color getBrightPlayerColor() {
        return new Color(200, 230, 255);
    }

    public static Color getGrayColor() {
        return new Color(150, 150, 150);
    }

    public static Color getButtonTextColor() {
        return new Color(190, 230, 255);
    }

    public static Color getBallisticMountColor() {
        return new Color(255, 215, 0);
    }

    public static Color getEnergyMountColor() {
        return new Color(70, 200, 255);
    }

    public static Color getMissileMountColor() {
        return new Color(155, 255, 0);
    }

    public static Color getTextColor() {
        return new Color(220, 220, 220);
    }

    public static List<MarketAPI> getFactionMarkets(String factionId) {
        List<MarketAPI> result = new ArrayList<>();
        for (MarketAPI market : Global.getSector().getEconomy().getMarketsCopy()) {
            if (market.getFactionId().equals(factionId)) result.add(market);
        }
        return result;
    }

    public static List<MarketAPI> getMarketsInLocation(LocationAPI location) {
        List<MarketAPI> result = new ArrayList<>();
        for (MarketAPI market : Global.getSector().getEconomy().getMarketsCopy()) {
            if (market.getContainingLocation() == location) result.add(market);
        }
        return result;
    }

    /** The entity's salvage seed, made and kept in its memory on first use. */
    public static long getSalvageSeed(SectorEntityToken entity) {
        MemoryAPI memory = entity.getMemoryWithoutUpdate();
        if (!memory.contains("$salvageSeed")) memory.set("$salvageSeed", random.nextLong());
        return (Long) memory.get("$salvageSeed");
    }

    /**
     * Ignores both arguments and always gives PRIORITY_THEN_ALL, while the game's version chooses
     * by market and faction.
     */
    public static ShipPickMode getShipPickMode(MarketAPI market, String factionId) {
        return ShipPickMode.PRIORITY_THEN_ALL;
    }

    /** The market's production quality bonus; 0 without a market. */
    public static float getShipQuality(MarketAPI market, String factionId) {
        // factionId is ignored here, while the game's ship quality also counts the faction's
        // doctrine.
        if (market == null) return 0f;
        return market.getStats().getDynamic().getMod("production_quality_mod").computeEffective(0f);
    }

    /** Sets the flag and a flag for the reason; clearing clears both. */
    public static void setFlagWithReason(MemoryAPI memory, String flagKey, String reason, boolean value, float expire) {
        // Clearing always unsets the main flag here, even when other reasons still set it; the
        // game's version keeps the flag while any reason remains.
        if (value) {
            memory.set(flagKey + "_" + reason, true, expire);
            memory.set(flagKey, true, expire);
        } else {
            memory.unset(flagKey + "_" + reason);
            memory.unset(flagKey);
        }
    }

    public static void makeImportant(SectorEntityToken entity, String reason) {
        setFlagWithReason(entity.getMemoryWithoutUpdate(), "$important", reason, true, -1f);
    }

    public static void makeUnimportant(SectorEntityToken entity, String reason) {
        setFlagWithReason(entity.getMemoryWithoutUpdate(), "$important", reason, false, 0f);
    }

    /** Damages a fleet member outside combat; the stand-in keeps no hull or CR damage. */
    public static void applyDamage(FleetMemberAPI member, Random random, float damageMult, boolean withCRDamage, String crDamageId,
                                   String crDamageReason, boolean withMessage, TextPanelAPI textPanel, String messageText) {
    }

    public static float getDistanceToPlayerLY(Vector2f locInHyperspace) {

        return getDistance(locInHyperspace, Global.getSector().getPlayerFleet().getLocationInHyperspace()) / getUnitsPerLightYear();

    }
}
