/*
 * Builds economy, entity and submarket plugins from their registry rows on a fresh system with a
 * level-5 ApproLight market, without starting a game. start() loads the mod, creates a star system
 * with one terran planet, and adds the market to the economy before any test adds conditions,
 * industries or submarkets. The tests check stat modifiers, planet visuals, the open and closed
 * cycle and ship stock of the special military submarket, and the sounds of the bomb entities.
 * Sounds are read from Global's sound player, which records each sound id played.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.ExplosionEntityPlugin.ExplosionParams;
import com.fs.starfarer.api.impl.campaign.submarkets.MilitarySubmarketPlugin;
import data.scripts.TestSupport;
import data.scripts.campaign.econ.crystalholeXI;
import data.scripts.campaign.entity.AL_BMBExplosionEntityPlugin;
import data.scripts.campaign.entity.AL_BmBombEntityPlugin;
import data.scripts.campaign.industry.AL_PlanetaryShield;
import data.scripts.campaign.submarkets.AL_MilitarySubmarketPlugin;
import org.junit.Before;
import org.junit.Test;
import standin.Entity;
import standin.Host;
import standin.Market;
import standin.Planet;
import standin.SoundPlayer;
import standin.StarSystem;
import standin.Submarket;
import standin.Tooltip;
import standin.Variant;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static org.junit.Assert.*;

/** The economy, terrain and entity plugins, made from their registry rows on stand-in markets and locations. */
public class EconomyTest {
    private Host host;
    private StarSystem system;
    private Market market;

    @Before
    public void start() throws Exception {
        host = TestSupport.host();
        host.load();
        system = (StarSystem) host.sector.createStarSystem("Test");
        // The planet orbits the new white star, and the market below uses it as its primary
        // entity.
        Planet planet = (Planet) system.addPlanet("p", system.initStar("star", "star_white", 500f, 100f), "P", "terran", 0f, 100f, 0f, 100f);
        market = new Market("p_market", "P", 5);
        market.factionId = "approlight";
        market.primaryEntity = planet;
        // The market is in the economy before the tests act, so plugins that look it up through
        // the economy can find it.
        host.sector.getEconomy().addMarket(market, false);
    }

    @Test
    public void crystalHoleRowAddsAccessibilityAndProductionQualityUntilUnapplied() {
        market.addCondition("crystalholexi");
        crystalholeXI condition = (crystalholeXI) market.conditionPlugins.get("crystalholexi");
        // Applying the row adds flat bonuses: 0.25 accessibility and 0.1 production quality.
        assertEquals(0.25f, market.getAccessibilityMod().getFlatBonus(), 1e-6f);
        assertEquals(0.1f, market.getDynamic().getMod("production_quality_mod").getFlatBonus(), 1e-6f);
        Tooltip tooltip = new Tooltip();
        condition.createTooltipAfterDescription(tooltip, false);
        assertEquals("+25% accessibility.", tooltip.lines.get(0));
        // unapply removes exactly those bonuses, and both go back to 0.
        condition.unapply("crystalholexi");
        assertEquals(0f, market.getAccessibilityMod().getFlatBonus(), 0f);
        assertEquals(0f, market.getDynamic().getMod("production_quality_mod").getFlatBonus(), 0f);
    }

    @Test
    public void planetaryShieldRowDoublesGroundDefensesAndGivesThePlanetItsShield() {
        market.addIndustry("al_planetaryshield");
        assertTrue(market.industryPlugins.get("al_planetaryshield") instanceof AL_PlanetaryShield);
        // Applying the multiplier to a base of 10 and dividing by 10 isolates it: ground defenses
        // are doubled.
        assertEquals(2f, market.getDynamic().getMod("ground_defenses_mod").computeEffective(10f) / 10f, 1e-6f);
        Planet planet = (Planet) market.primaryEntity;
        assertEquals(Global.getSettings().getSpriteName("industry", "AL_planetary_shield"), planet.shieldTexture);
        assertEquals(0.1f, planet.shieldThickness, 0f);
        // The shield color is white with alpha 85.
        assertEquals(new Color(255, 255, 255, 85), planet.shieldColor);
    }

    @Test
    public void specialMilitaryIsOpenAWeekThenClosedAWeekToCommissionedPlayers() {
        market.addSubmarket("AL_specialMilitary");
        AL_MilitarySubmarketPlugin plugin = (AL_MilitarySubmarketPlugin) ((Submarket) market.getSubmarket("AL_specialMilitary")).plugin;
        // The submarket is only enabled for players commissioned by ApproLight.
        host.sector.characterMemory.set("$fcm_faction", "approlight");
        assertTrue(plugin.isEnabled(null));
        assertNull(plugin.getTooltipAppendix(null));
        // Day 7.05 is just past the first open week, so the submarket is now closed.
        host.advanceDays(7.05f);
        assertFalse(plugin.isEnabled(null));
        host.advanceDays(2.5f);
        // At day 9.55 the next opening is at day 14, 4.45 days away, which the tooltip shows
        // rounded up to 5.
        assertEquals("Opens again in 5 days.", plugin.getTooltipAppendix(null));
        host.advanceDays(4.5f);
        // At day 14.05 the two-week cycle has started again and the submarket is open.
        assertTrue(plugin.isEnabled(null));
    }

    @Test
    public void specialMilitaryRefreshSellsBareHullsOfNeutralOrWorseFactionsAndItsOwnNotBannedOrFriendlyOnes() throws Exception {
        // Every faction is hidden from the intel tab, so no faction's pick depends on that flag.
        for (FactionAPI faction : host.sector.getAllFactions()) faction.setShowInIntelTab(false);
        FactionAPI own = host.sector.getFaction("approlight");
        // ApproLight's known ships are cut down to AL_scholar, so only that hull can come from its
        // own faction.
        own.getKnownShips().retainAll(Set.of("AL_scholar"));
        host.sector.getFaction("pirates").getKnownShips().add("raider");
        host.sector.getFaction("hegemony").getKnownShips().add("lasher");
        host.sector.getFaction("immortallight").getKnownShips().add("il_ship");
        host.sector.getFaction("tritachyon").getKnownShips().add("tt_ship");
        own.setRelationship("pirates", RepLevel.VENGEFUL);
        own.setRelationship("immortallight", RepLevel.HOSTILE);
        // Hegemony keeps its default relation. Pirates (vengeful) and hegemony qualify as neutral
        // or worse, tritachyon (friendly) is excluded, and immortallight is left out even though
        // it is hostile.
        own.setRelationship("tritachyon", RepLevel.FRIENDLY);
        market.addSubmarket("AL_specialMilitary");
        Submarket submarket = (Submarket) market.getSubmarket("AL_specialMilitary");
        // A pre-existing hull that has to be gone after the refresh.
        submarket.cargo.getMothballedShips().addFleetMember(Global.getFactory().createFleetMember(FleetMemberType.SHIP, "old_Hull"));
        // Each ship of a picked faction's fleet is kept at even odds: a seeded roll keeps one of each.
        Field random = MilitarySubmarketPlugin.class.getDeclaredField("itemGenRandom");
        random.setAccessible(true);
        // itemGenRandom is a private field of the superclass, so reflection is used to seed it;
        // seed 1 keeps one ship of each picked faction.
        random.set(submarket.plugin, new Random(1));

        submarket.plugin.updateCargoPrePlayerInteraction();

        Set<String> offered = new HashSet<>();
        for (FleetMemberAPI member : submarket.cargo.getMothballedShips().getMembersListCopy()) offered.add(((Variant) member.getVariant()).variantId);
        // The refresh offers bare _Hull variants only, and old_Hull was cleared.
        assertEquals(Set.of("raider_Hull", "lasher_Hull", "AL_scholar_Hull"), offered);
    }

    @Test
    public void bombEntityTicksFasterAndFasterAndItsExplosionIsHeardWhereThePlayerIs() {
        Entity bomb = (Entity) system.addCustomEntity("bomb", "BM Bomb", "AL_bmbomb", "neutral");
        assertTrue(bomb.plugin instanceof AL_BmBombEntityPlugin);
        SoundPlayer sound = (SoundPlayer) Global.getSoundPlayer();
        int ticksFirstSecond = ticks(bomb, sound), ticksSecondSecond = ticks(bomb, sound);
        // In the first second the bomb ticks once, and in the next second it ticks more often.
        assertEquals(1, ticksFirstSecond);
        assertTrue(ticksSecondSecond > ticksFirstSecond);
        ExplosionParams params = new ExplosionParams(Color.white, system, bomb.getLocation(), 100f, 1f);
        Entity explosion = (Entity) system.addCustomEntity("boom", "Explosion", "AL_bmbomb_explosion", "neutral", params);
        assertTrue(explosion.plugin instanceof AL_BMBExplosionEntityPlugin);
        // With the player fleet elsewhere, the explosion plays no sound.
        assertFalse(sound.played.contains("AL_bmb_explosion"));
        system.addEntity(host.sector.playerFleet);
        system.addCustomEntity("boom2", "Explosion", "AL_bmbomb_explosion", "neutral", params);
        // After the player fleet moves into the system, the next explosion there plays
        // AL_bmb_explosion.
        assertTrue(sound.played.contains("AL_bmb_explosion"));
    }

    private static int ticks(Entity bomb, SoundPlayer sound) {
        int before = sound.played.size();
        // Ten steps of 0.1 s advance the bomb by one second; the count of new sounds is the number
        // of ticks.
        for (int i = 0; i < 10; i++) bomb.advance(0.1f);
        return sound.played.size() - before;
    }
}
