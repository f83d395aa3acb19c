/*
 * Implements a one-use-per-cooldown bomb item and the scripted detonation it launches from the
 * player fleet. Right-clicking starts a player-fleet memory cooldown and spawns a drifting,
 * spinning bomb entity carrying an EveryFrameScript. After half a game day the script spawns a
 * non-damaging explosion visual, then applies effects by hand. Nearby fleets take damage to every
 * member, most fleets get a temporary sensor cut, and nearby markets lose stability. Per-faction
 * reputation losses are summed in a map and applied once per faction.
 */
package data.scripts.campaign.items;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoTransferHandlerAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.CoreReputationPlugin;
import com.fs.starfarer.api.impl.campaign.ExplosionEntityPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_BMBombItemPlugin extends BaseSpecialItemPlugin {

    /**
     * Tint passed into the explosion parameters at detonation.
     */
    public static final Color COLOR = new Color(94, 25, 169, 81);
    /**
     * Lifetime in days of the cooldown flag stored in player fleet memory; while the flag exists
     * the right-click action is hidden outside dev mode.
     */
    public static final float CD_DAYS = 15f;
    private static final String COOLDOWN_KEY = "$bmbomb_cd";
    /**
     * Fleets inside this distance take member damage and a 0.03 reputation hit, and markets inside
     * it lose stability.
     */
    private static final float CORE_DAMAGE_RADIUS = 600f;
    /**
     * Fleets inside this distance lose a further 0.01 reputation with their faction, on top of any
     * core-radius hit.
     */
    private static final float AWARE_RADIUS = 1200f;
    private static final float STABILITY_PENALTY = 1f;
    /**
     * Duration in days of both the sensor multiplier and the stability modifier.
     */
    private static final float MAINTAIN_DURATION = 3f;
    /**
     * Source id shared by the member damage, the sensor modifier and the stability modifier.
     */
    private static final String BM_BOMB_KEY = "bm_bomb";


    @Override
    public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, CargoTransferHandlerAPI transferHandler, Object stackSource, boolean useGray) {
        super.createTooltip(tooltip, expanded, transferHandler, stackSource, useGray);

        float pad = 10f;
        tooltip.addSpacer(pad);
        Color h = Misc.getHighlightColor();
        Color g = Misc.getBasePlayerColor();
        Color bad = Misc.getNegativeHighlightColor();

        TooltipMakerAPI text = tooltip.beginImageWithText("graphics/icons/hullsys/emp_emitter.png", 32);
        text.addPara(Constants.item_i18n.get("bmb_desc0"), g, 0f);
        // The highlighted "0.1" and "3" are literals that match the sensor multiplier and
        // MAINTAIN_DURATION; editing those constants does not update this text.
        text.addPara(Constants.item_i18n.get("bmb_desc1"), 3f, h, "0.1", "3");
        tooltip.addImageWithText(0f);

        text = tooltip.beginImageWithText("graphics/icons/hullsys/high_energy_focus.png", 32);
        text.addPara(Constants.item_i18n.get("bmb_desc2"), g, 0f);
        // "-1" and "3" likewise mirror STABILITY_PENALTY and MAINTAIN_DURATION only by hand.
        text.addPara(Constants.item_i18n.get("bmb_desc3"), 3f, h, "-1", "3");
        tooltip.addImageWithText(5f);


        tooltip.addSpacer(pad);
        tooltip.addPara(Constants.item_i18n.get("bmb_desc4"), bad, 0f);
        tooltip.addSpacer(pad);

        CampaignFleetAPI fleet = Global.getSector().getPlayerFleet();
        // getExpire gives the flag's remaining days, cast to int so it truncates; for example 7.8
        // days shows as 7.
        if (fleet.getMemoryWithoutUpdate().contains(COOLDOWN_KEY)) {
            tooltip.addPara(Constants.item_i18n.format("bmb_cd",
                    "" + (int) fleet.getMemoryWithoutUpdate().getExpire(COOLDOWN_KEY)), bad, 0f);
        } else {
            tooltip.addPara(Constants.item_i18n.get("bmb_fire"), Misc.getPositiveHighlightColor(), 0f);
        }
    }

    @Override
    public boolean hasRightClickAction() {
        // Dev mode skips the cooldown check, so the bomb can be used repeatedly.
        if (Global.getSettings().isDevMode()) return true;
        CampaignFleetAPI player = Global.getSector().getPlayerFleet();
        return !player.getMemoryWithoutUpdate().contains(COOLDOWN_KEY);
    }

    @Override
    public void performRightClickAction() {
        Global.getSoundPlayer().playUISound("AL_bmb_deploy", 1f, 1f);
        final CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
        final LocationAPI here = playerFleet.getContainingLocation();

        Vector2f loc = playerFleet.getLocation();
        Vector2f playerVel = playerFleet.getVelocity();
        // The cooldown is set before the bomb exists, so the timer starts at deployment rather
        // than at detonation.
        playerFleet.getMemoryWithoutUpdate().set(COOLDOWN_KEY, true, CD_DAYS);


        final SectorEntityToken bomb = here.addCustomEntity(Misc.genUID(), "BM Bomb",
                "AL_bmbomb", "neutral");
        bomb.setLocation(loc.x, loc.y);

        // The bomb inherits 30% of the fleet velocity and then gains 50 extra units along that
        // heading; for example a fleet moving at (100, 0) gives (30, 0) and then (80, 0).
        Vector2f bombVel = new Vector2f(playerVel);
        bombVel.scale(0.3f);
        bombVel = MathUtils.getPointOnCircumference(bombVel, 50f, VectorUtils.getFacing(bombVel));
        bomb.getVelocity().set(bombVel);
        bomb.setFacing(playerFleet.getFacing());
        // Spin rate in degrees per game day, fixed once per bomb and captured by the script below.
        final float avel = MathUtils.getRandomNumberInRange(-30f, 30f);

        bomb.addScript(new EveryFrameScript() {
            float elapsed = 0f;
            boolean done = false;

            @Override
            public boolean isDone() {
                return done;
            }

            @Override
            public boolean runWhilePaused() {
                // The script does not advance while the game is paused, so the fuse only counts
                // game time.
                return false;
            }

            @Override
            public void advance(float amount) {
                if (done) return;

                // The frame time is converted to game days so that the fuse and the spin are both
                // measured in days.
                float days = Global.getSector().getClock().convertToDays(amount);
                elapsed += days;

                bomb.setFacing(bomb.getFacing() + days * avel);

                // The fuse is half a game day; the first frame past it resolves the whole blast at
                // once and then expires the bomb.
                if (elapsed > 0.5f) {
                    float radius = 4000f;
                    CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
                    LocationAPI here = bomb.getContainingLocation();
                    Vector2f loc = bomb.getLocation();
                    ExplosionEntityPlugin.ExplosionParams params = new ExplosionEntityPlugin.ExplosionParams(COLOR,
                            here, loc, radius, 1.5f);
                    // With fleet damage set to NONE the explosion is only visual, and every
                    // gameplay effect comes from the loops below.
                    params.damage = ExplosionEntityPlugin.ExplosionFleetDamage.NONE;
                    SectorEntityToken explosion = here.addCustomEntity(Misc.genUID(), "Mist Bomb Explosion",
                            "AL_bmbomb_explosion", "neutral", params);
                    explosion.setLocation(loc.x, loc.y);

                    // Reputation changes are summed per faction here, so each faction receives a
                    // single adjustment however many of its fleets or markets were hit.
                    Map<FactionAPI, Float> deltas = new HashMap<>();

                    for (CampaignFleetAPI fleet : here.getFleets()) {
                        float dist = Misc.getDistance(fleet, bomb);
                        FactionAPI faction = fleet.getFaction();

                        // Damage falls off linearly with distance; at 300 units intensity is 1 -
                        // 300/600 = 0.5, so each member takes 10.
                        if (dist < CORE_DAMAGE_RADIUS) {
                            // A fleet with no fleet data is skipped entirely, including the sensor
                            // effect further down.
                            if (fleet.getFleetData() == null) continue;
                            float intensity = 1 - dist / CORE_DAMAGE_RADIUS;
                            float damage = 20 * intensity;

                            for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
                                Misc.applyDamage(member, null, damage, true,
                                        BM_BOMB_KEY, Constants.item_i18n.get("bmb_affected"),
                                        false,
                                        null, null);
                            }
                            if (fleet == playerFleet) {
                                Global.getSector().getCampaignUI().addMessage(Constants.item_i18n.get("bmb_cr"),
                                        Misc.getNegativeHighlightColor());
                            }
                            // Only fleets that know who the player is, and that belong to a
                            // different faction, add to the reputation loss.
                            if (fleet.knowsWhoPlayerIs() && faction != playerFleet.getFaction()) {
                                float warm = 0.03f;
                                if (deltas.containsKey(faction)) {
                                    float delta = deltas.get(faction) - warm;
                                    deltas.put(faction, delta);
                                } else {
                                    deltas.put(faction, -warm);
                                }
                            }
                        }

                        // These factions are exempt from the sensor cut and from the aware-radius
                        // penalty, but core-radius damage has already been applied to them by this
                        // point.
                        String fid = faction.getId();
                        if (fid.equals("player") || fid.equals("approlight") || fid.equals("fob"))
                            continue;
                        // In hyperspace, fleets beyond 8000 units are left untouched; in a star
                        // system every non-exempt fleet in the location is affected.
                        if (here.isHyperspace() && dist > 8000f) continue;

                        fleet.addFloatingText(Constants.item_i18n.get("bmb_affected"),
                                playerFleet.getFaction().getBaseUIColor(), 1f);

                        // Multiplies fleet sensor range by 0.1 for MAINTAIN_DURATION days.
                        fleet.getStats().addTemporaryModMult(MAINTAIN_DURATION, BM_BOMB_KEY,
                                "", 0.1f, fleet.getSensorRangeMod());

                        Global.getSoundPlayer().playSound("world_interdict_hit", 1f, 0.5f,
                                fleet.getLocation(), fleet.getVelocity());

                        // This stacks with the core penalty, so a qualifying fleet 300 units away
                        // costs its faction 0.03 + 0.01 = 0.04.
                        if (dist < AWARE_RADIUS && fleet.knowsWhoPlayerIs() && faction != playerFleet.getFaction()) {
                            float warm = 0.01f;
                            if (deltas.containsKey(faction)) {
                                float delta = deltas.get(faction) - warm;
                                deltas.put(faction, delta);
                            } else {
                                deltas.put(faction, -warm);
                            }
                        }
                    }

                    // Second pass over non-fleet entities, where markets within the core radius
                    // are penalised.
                    Iterator<SectorEntityToken> iter = here.getAllEntities().iterator();
                    while (iter.hasNext()) {
                        SectorEntityToken e = iter.next();
                        if (e instanceof CampaignFleetAPI) continue;
                        if (Misc.getDistance(e, bomb) > CORE_DAMAGE_RADIUS) continue;

                        MarketAPI market = e.getMarket();
                        // Entities without a market, and markets outside the economy, are skipped.
                        if (market == null || !market.isInEconomy()) continue;
                        if (market.isPlanetConditionMarketOnly() || market.isHidden()) continue;

                        FactionAPI faction = market.getFaction();
                        market.getStability().addTemporaryModFlat(MAINTAIN_DURATION, BM_BOMB_KEY,
                               Constants.item_i18n.get("bmb_affected"),
                                -STABILITY_PENALTY);

                        // Each hit market costs its faction 0.05 reputation, with no
                        // knows-the-player check.
                        if (deltas.containsKey(faction)) {
                            float delta = deltas.get(faction) - 0.05f;
                            deltas.put(faction, delta);
                        } else {
                            deltas.put(faction, -0.05f);
                        }
                    }

                    for (Map.Entry<FactionAPI, Float> e : deltas.entrySet()) {
                        // Accumulated changes for the neutral faction are discarded.
                        if (e.getKey().getId().equals("neutral"))
                            continue;

                        CoreReputationPlugin.CustomRepImpact impact = new CoreReputationPlugin.
                                CustomRepImpact();
                        // The summed value is negative and is passed as a custom reputation action
                        // with an INHOSPITABLE requireAtWorst level.
                        impact.delta = e.getValue();
                        impact.requireAtWorst = RepLevel.INHOSPITABLE;
                        Global.getSector().adjustPlayerReputation(
                                new CoreReputationPlugin.RepActionEnvelope(
                                        CoreReputationPlugin.RepActions.CUSTOM, impact, null, false),
                                e.getKey().getId()
                        );
                    }

                    // Expiring the bomb entity after the blast is the only step here that ends its
                    // effect; the done flag is never set.
                    bomb.setExpired(true);
                }
            }
        });
    }
}
