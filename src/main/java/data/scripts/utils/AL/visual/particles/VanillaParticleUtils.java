/*
 * Declares a public class with no fields or methods.
 */
package data.scripts.utils.AL.visual.particles;

public class VanillaParticleUtils {
}
