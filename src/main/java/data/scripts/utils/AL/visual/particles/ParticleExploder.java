/*
 * Holds burst settings: particle system, count, two colors, speed range and fade-in duration, with
 * no methods.
 */
package data.scripts.utils.AL.visual.particles;

import java.awt.Color;

public class ParticleExploder {
    private ParticleSystem system = ParticleSystems.SMOOTH_SQ;
    private int count;
    private Color color1, color2;
    private float minSpeed, maxSpeed;
    private float inDuration;
}
