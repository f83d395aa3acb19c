/*
 * Custom entity for a bomb that pulses a purple glow and plays a counting sound once per pulse,
 * pulsing faster over time. advance moves phase through [0, 1) at a rate scaled by freqMult, wraps
 * it, and rearms the sound; freqMult grows without limit. render turns phase into a triangle-wave
 * glow level and sizes the outer flare by freqMult.
 */
package data.scripts.campaign.entity;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.campaign.BaseCustomEntityPlugin;

import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class AL_BmBombEntityPlugin extends BaseCustomEntityPlugin {
    public static float GLOW_FREQUENCY = 1.0f;

    private transient SpriteAPI sprite, glow, glow2;
    /**
     * Transient, so it is reset to false in readResolve after loading, which allows one sound in
     * the current cycle.
     */
    private transient boolean isSoundPlayed = false;
    private float phase = 0f;
    private float freqMult = 1f;

    @Override
    public void init(SectorEntityToken entity, Object pluginParams) {
        super.init(entity, pluginParams);
        this.readResolve();
    }

    Object readResolve() {
        sprite = Global.getSettings().getSprite("graphics/stations/AL_bmb.png");
        glow = Global.getSettings().getSprite("graphics/stations/AL_bmb_glow.png");
        glow2 = Global.getSettings().getSprite("fx", "AL_flare0");

        isSoundPlayed = false;

        return this;
    }

    @Override
    public void advance(float amount) {
        phase += amount * GLOW_FREQUENCY * freqMult;
        // A loop instead of a single subtraction, so a large step that crosses several cycles
        // still leaves phase in [0, 1] and rearms the sound.
        while (phase > 1f) {
            phase -= 1f;
            isSoundPlayed = false;
        }

        if (!isSoundPlayed) {
            // The sound fires at most once per cycle, the first time phase lands between 0.35 and
            // 0.65, around the glow's peak.
            if (phase > 0.35f && phase < 0.65f) {
                isSoundPlayed = true;
                // Pitch rises gently with speed: freqMult 2 gives about 1.23, and volume is 0.3 +
                // 0.3 * that value.
                float mult = (float) MyMath.pow(freqMult, 0.3f);
                Global.getSoundPlayer().playSound("AL_bmb_count", mult,
                        0.3f + 0.3f * mult, entity.getLocation(), entity.getVelocity());
            }
        }

        // Grows by 0.75 per unit of amount, so after 4 units freqMult is 4 and the pulse rate has
        // quadrupled.
        freqMult += amount * 0.75f;
    }

    @Override
    public float getRenderRange() {
        return entity.getRadius() + 100f;
    }

    @Override
    public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
        float b = viewport.getAlphaMult() * entity.getSensorFaderBrightness() * entity.getSensorContactFaderBrightness();
        if (b <= 0) return;
        if (entity.getCustomEntitySpec() == null) return;

        float x = 32;
        float y = 32;
        Vector2f loc = entity.getLocation();

        sprite.setAngle(entity.getFacing() - 90);
        sprite.setSize(x, y);
        sprite.setAlphaMult(b);
        sprite.setNormalBlend();
        sprite.renderAtCenter(loc.x, loc.y);

        float glowLevel = 0f;
        // Triangle wave: phase 0.25 and 0.75 both give 0.5, and phase 0.5 gives the peak of 1.
        if (phase < 0.5f) {
            glowLevel = phase * 2f;
        }

        if (phase >= 0.5f) {
            glowLevel = 1f - (phase - 0.5f) * 2f;
        }

        Color color = new Color(158, 41, 255, 255);

        glow.setColor(color);
        glow.setSize(x, y);
        glow.setAlphaMult(b * glowLevel);
        glow.setAdditiveBlend();
        glow.setAngle(entity.getFacing() - 90);
        glow.renderAtCenter(loc.x, loc.y);

        // Drawn a second time at half alpha; with additive blend this brightens the glow.
        glow.setAlphaMult(b * glowLevel * 0.5f);
        glow.renderAtCenter(loc.x, loc.y);

        // Capped at 2, which is reached when freqMult hits 4, so the flare grows to at most 400 by
        // 400 and half alpha times 2.
        float mult = Math.min(2f, (float) MyMath.sqrt(freqMult));

        glow2.setSize(200f * mult, 200f * mult);
        glow2.setAdditiveBlend();
        glow2.setColor(color.brighter());
        glow2.setAlphaMult(b * glowLevel * 0.5f * mult);
        glow2.renderAtCenter(loc.x, loc.y);
    }

    @Override
    public boolean hasCustomMapTooltip() {
        return false;
    }
}
