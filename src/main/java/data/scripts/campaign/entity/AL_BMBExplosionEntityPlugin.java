/*
 * Extends the campaign explosion effect. init fills the inherited particle list and a separate
 * ring particle list, spawns flash hit-particles and sets the inherited shockwave fields. advance
 * lets the base class age its particles, then ages and removes ring particles and counts flare
 * time. render draws the base effect, then the rings, then a fading flare, all centred on the
 * entity. readResolve reloads the transient sprites after a save is loaded, and init calls it
 * directly for a new explosion.
 */
package data.scripts.campaign.entity;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.campaign.ExplosionEntityPlugin;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_BMBExplosionEntityPlugin extends ExplosionEntityPlugin {
    private transient SpriteAPI flare;
    private transient SpriteAPI ring;
    /**
     * Only drives the flare fade in render, where alpha is 1 - 1.5 * flareElapsed, reaching zero
     * after about 0.67 units of elapsed amount.
     */
    private float flareElapsed = 0f;
    protected List<ParticleData> ringParticles = new ArrayList<>();

    /**
     * The sprite fields are transient, so they are null after loading a save until this reassigns
     * them, including the inherited sprite.
     */
    Object readResolve() {
        sprite = Global.getSettings().getSprite("misc", "nebula_particles");
        flare = Global.getSettings().getSprite("fx", "AL_flare0");
        ring = Global.getSettings().getSprite("fx", "AL_ring0");
        return this;
    }

    @Override
    public void init(SectorEntityToken entity, Object pluginParams) {
        this.entity = entity;

        readResolve();

        params = (ExplosionEntityPlugin.ExplosionParams) pluginParams;

        if (params.where.isCurrentLocation()) {
            Global.getSoundPlayer().playSound("AL_bmb_explosion", 1f, 1.5f, params.loc, Misc.ZERO);
        }
        float base = params.radius * 0.08f;
        maxParticleSize = base * 2f;
        // The circle areas cancel to (radius / base)^2 = (1 / 0.08)^2 = 156.25, so this rounds to
        // 156 particles whatever the radius is.
        int numParticles = Math.round((float) (Math.PI * params.radius * params.radius) / (float) (Math.PI * base * base));
        float durMult = params.durationMult;

        for (int i = 0; i < numParticles; i++) {
            float size = base * (1f + MyMath.RANDOM.nextFloat());
            Color color = new Color(Misc.random.nextInt(256), Misc.random.nextInt(256), Misc.random.nextInt(256), params.color.getAlpha());
            color = Misc.interpolateColor(params.color, color, 0.2f);
            ParticleData data = new ParticleData(color, size, (0.25f + MyMath.RANDOM.nextFloat()) * 2f * durMult, 3f);
            // Offsets fall between 2% and 20% of the radius from the centre, at a random angle.
            float dist = params.radius * 0.2f * (0.10f + 0.90f * MyMath.RANDOM.nextFloat());
            data.setOffset(MyMath.RANDOM.nextFloat() * 360f, dist, dist);
            data.swImpact = MyMath.RANDOM.nextFloat();
            // With 156 particles, indices 79 to 155 get swImpact 1, while the earlier ones keep a
            // random value in [0, 1).
            if (i > numParticles / 2) data.swImpact = 1f;
            particles.add(data);
        }

        // One tenth of the main count, so 15 ring particles with 156 main ones. No offset is set,
        // and render draws them all at the entity centre.
        numParticles = numParticles / 10;
        for (int i = 0; i < numParticles; i++) {
            float size = base * MathUtils.getRandomNumberInRange(2f, 4f);
            Color color = new Color(Misc.random.nextInt(256), Misc.random.nextInt(256), Misc.random.nextInt(256), params.color.getAlpha());
            color = Misc.interpolateColor(params.color, color, 0.40f);
            ParticleData data = new ParticleData(color, size, (0.1f + MyMath.RANDOM.nextFloat()) * durMult, 10f);
            ringParticles.add(data);
        }

        // Shifts the large flash 1% of the radius left and up from the blast point.
        Vector2f vSub = new Vector2f(params.loc);
        vSub.x -= params.radius * 0.01f;
        vSub.y += params.radius * 0.01f;
        float fEx = 1f;
        params.where.addHitParticle(vSub, new Vector2f(), params.radius * fEx, 0.2f, durMult, params.color);

        Vector2f core = new Vector2f(params.loc);
        params.where.addHitParticle(core, new Vector2f(), params.radius * 0.2f * fEx, 0.2f, durMult, Constants.SOLID_PURPLE_0);
        params.where.addHitParticle(core, new Vector2f(), params.radius * 0.1f * fEx, 0.6f, 0.75f * durMult, Color.white);
        params.where.addHitParticle(core, new Vector2f(), params.radius * 0.6f * fEx, 0.6f, 0.25f * durMult, Color.white);

        // Combined with the doubling below, this gives radius * 0.08 * 140 / durMult, for example
        // 1120 for radius 100 and durMult 1.
        shockwaveAccel = base * 70f / durMult * fEx;

        shockwaveAccel *= 2f;

        // The shockwave starts half a radius inside zero. Since speed is 2 * radius / durMult, the
        // duration on the following lines works out to exactly durMult.
        shockwaveRadius = -params.radius * 0.5f * fEx;
        shockwaveSpeed = params.radius * 2f / durMult * fEx;
        shockwaveDuration = params.radius * 2f / shockwaveSpeed;
        shockwaveWidth = params.radius * 0.5f * fEx;
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);

        Iterator<ExplosionEntityPlugin.ParticleData> iterator = ringParticles.listIterator();
        while (iterator.hasNext()) {
            ExplosionEntityPlugin.ParticleData p = iterator.next();
            p.advance(amount);
            // Removal goes through the iterator so the list can shrink while it is being walked.
            if (p.elapsed >= p.maxDur) iterator.remove();
        }

        flareElapsed += amount;
    }

    @Override
    public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
        super.render(layer, viewport);

        float phase = 1f;
        float alphaMult = viewport.getAlphaMult() * phase;
        alphaMult *= entity.getSensorFaderBrightness();
        alphaMult *= entity.getSensorContactFaderBrightness();

        // Nothing is drawn once viewport or sensor fading brings alpha to zero or below.
        if (alphaMult <= 0) return;
        float x = entity.getLocation().x;
        float y = entity.getLocation().y;

        for (ExplosionEntityPlugin.ParticleData p : ringParticles) {
            float size = p.size * p.scale;

            float brightness = 1f * 0.8f;

            ring.setAngle(p.angle);
            ring.setSize(size, size);
            ring.setAlphaMult(alphaMult * brightness * p.getBrightness());
            ring.setColor(p.color);
            ring.setAdditiveBlend();
            ring.renderAtCenter(x, y);
        }

        // Clamped at 0 so the flare never gets a negative alpha once flareElapsed passes about
        // 0.67.
        float flareAlpha = alphaMult * Math.max(0, 1f - flareElapsed * 1.5f);
        flare.setAlphaMult(flareAlpha);
        flare.setAdditiveBlend();
        float flareSize = params.radius * 0.7f;
        flare.setSize(flareSize, flareSize);
        Color c = Misc.interpolateColor(Constants.SOLID_RED_0, Color.white, 0.5f);
        flare.setColor(c);
        flare.renderAtCenter(x, y);
    }
}
