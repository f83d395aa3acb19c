/*
 * Defines a nebula terrain built on the hyperspace cloud and storm grid, where a fleet or point
 * counts as inside only when it lies in a cloud. The name and tooltip switch to a storm label when
 * the player's tile is storming. Each advance scans debris fields in the same location that fall
 * inside the clouds, and a random roll either expires each one or marks it as spared.
 * getThetaAndRadius supplies the time-based swirl of each cloud.
 */
package data.scripts.campaign.terrain;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.impl.campaign.terrain.DebrisFieldTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin;
import com.fs.starfarer.api.impl.combat.BattleCreationPluginImpl;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.List;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

public class AL_PrimeNebulaTerrainPlugin extends HyperspaceTerrainPlugin implements BattleCreationPluginImpl.NebulaTextureProvider {
	@Override
	public boolean containsEntity(SectorEntityToken entity) {
		// Membership follows the cloud cells, not the terrain's full radius.
		return isInClouds(entity);
	}

	@Override
	public boolean containsPoint(Vector2f pointInEntityCoordinatesOnlyUsedFromGridClass, float radius) {
		return isInClouds(pointInEntityCoordinatesOnlyUsedFromGridClass, radius);
	}

	@Override
	public int getNumMapSamples() {
		return 10;
	}

	@Override
	public String getTerrainName() {
		// show the nebula name unless we are in a storm, then show that
		CampaignFleetAPI fleet = Global.getSector().getPlayerFleet();
		// A null tile means the fleet is off the grid, and the plain nebula name is kept.
		int[] coord = this.getTilePreferStorm(fleet.getLocation(), fleet.getRadius());
		CellStateTracker cell = null;
		if (coord != null) {
			cell = activeCells[coord[0]][coord[1]];
		}
		String name = Constants.agustin_i18n.get("prime_nebula");
		if (cell != null && cell.isStorming()) {
			name = Constants.agustin_i18n.get("prime_nebula_storm");
		}
		return name;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);

		// Each debris field gets a single roll: MyMath.roll() returning true expires it, while
		// false sets the memory flag that makes later passes skip it.
		for (CampaignTerrainAPI terrain : getEntity().getContainingLocation().getTerrainCopy()) {
			if (!(terrain.getPlugin() instanceof DebrisFieldTerrainPlugin)) continue;
			if (!containsPoint(terrain.getLocation(), terrain.getRadius())) continue;
			SectorEntityToken debrisField = ((DebrisFieldTerrainPlugin) terrain.getPlugin()).getEntity();
			if (debrisField.isExpired()) continue;
			if (debrisField.getMemoryWithoutUpdate().contains("$escape_from_prime_nebula")) continue;
			if (MyMath.roll()) {
				debrisField.setExpired(true);
			} else {
				debrisField.getMemoryWithoutUpdate().set("$escape_from_prime_nebula", true);
			}
		}
	}

	@Override
	public void createTooltip(TooltipMakerAPI tooltip, boolean expanded) {
		// Reusing getTerrainName makes the title show the storm name while storming.
		tooltip.addTitle(getTerrainName());

		String str = Constants.agustin_i18n.get("prime_nebula_desc");
		Color color = Misc.getNegativeHighlightColor();
		String[] highlights = new String[]{"50%"};
		// The description text comes from localization, with "50%" drawn in the negative highlight
		// color.
		tooltip.addPara(str, 10f, color, highlights);
	}

	@Override
	public boolean isTooltipExpandable() {
		return false;
	}


	/**
	 * Returns rotation angle and radial offset, both bouncing as triangle waves over time, written
	 * into the shared temp array, so callers must read it before the next call. Five values are
	 * drawn from random in a fixed order; reordering them changes every cloud's motion for a given
	 * seed.
	 */
	protected float[] getThetaAndRadius(Random random, float width, float height) {
		if (temp == null) {
			temp = new float[2];
		}

		float speed = 0.1f;
		float days = elapsed * Global.getSector().getClock().getSecondsPerDay();

		float minTheta = -360f * (1f + random.nextFloat() * 3f) * Misc.RAD_PER_DEG;
		float maxTheta = 360f * (1f + random.nextFloat() * 3f) * Misc.RAD_PER_DEG;

		float rotPerDay = (30f + 70f * random.nextFloat()) * Misc.RAD_PER_DEG;

		// Degree-to-radian factors cancel; a span of 720° with 30°/day and speed 0.1 gives a
		// period of 2 × 720 / 3 = 480.
		float thetaPeriod = 2f * (maxTheta - minTheta) / (rotPerDay * speed);

		float thetaPhase = random.nextFloat() + days / thetaPeriod;

		float thetaFrac = thetaPhase - (int) thetaPhase;
		float theta = minTheta + (maxTheta - minTheta) * thetaFrac;
		// Fractions 0.25 and 0.75 both map to the middle of the span, so the angle sweeps up then
		// back down.
		if (thetaFrac < 0.5f) {
			theta = minTheta + (maxTheta - minTheta) * thetaFrac * 2f;
		} else {
			theta = minTheta + (maxTheta - minTheta) * (1f - thetaFrac) * 2f;
		}

		temp[0] = theta;


		float minRadius = 0f;

		float radiusMult = 0.03f;
		// For width and height of 1000 each, the offset drifts between 0 and 60.
		float maxRadius = (width + height) * radiusMult;

		float rate = 0.5f;
		// With minRadius 0 this reduces to 2 / (0.5 × 0.1) = 40, whatever the size.
		float driftPeriod = 2f * (maxRadius - minRadius) / ((maxRadius * rate) * speed);
		float driftPhase = random.nextFloat() + days / driftPeriod;

		float driftFrac = driftPhase - (int) driftPhase;
		float radius = minRadius + (maxRadius - minRadius) * driftFrac;

		if (driftFrac < 0.5f) {
			radius = minRadius + (maxRadius - minRadius) * driftFrac * 2f;
		} else {
			radius = minRadius + (maxRadius - minRadius) * (1f - driftFrac) * 2f;
		}

		temp[1] = radius;

		return temp;
	}

}
