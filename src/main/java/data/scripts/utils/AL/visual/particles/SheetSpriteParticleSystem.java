/*
 * Splits one sprite sheet into a grid of col by row cells and gives each particle one random cell.
 * The constructor shrinks the sprite's texture width and height to one cell, each particle picks a
 * cell index when set up, and its render moves the texture offset on the shared sprite to that
 * cell just before drawing.
 */
package data.scripts.utils.AL.visual.particles;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.graphics.SpriteAPI;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.structure.DynamicVector2f;
import data.scripts.utils.AL.structure.fader.Fader;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class SheetSpriteParticleSystem extends ParticleSystem {

    protected int col;
    protected int row;
    protected int sliceAmount;

    public SheetSpriteParticleSystem(SpriteAPI particleSprite, int maxCapacity, CombatEngineLayers renderLayer, int col, int row) {
        super(particleSprite, maxCapacity, renderLayer);
        this.col = col;
        this.row = row;
        sliceAmount = col * row;
        // Changes the passed sprite object itself, so it keeps the one-cell texture size wherever
        // else that object is used.
        particleSprite.setTexWidth(1f / col);
        particleSprite.setTexHeight(1f / row);
    }

    @Override
    protected ParticleData createObject() {
        return new SheetSpriteParticleData();
    }


    private class SheetSpriteParticleData extends ParticleData {

        protected float texX, texY;

        @Override
        public void setParticleData(Vector2f loc, Vector2f vel, Vector2f size, DynamicVector2f growth, float angle, float angularVelocity, float alpha, Fader fader, Color color, boolean isAdditive) {
            super.setParticleData(loc, vel, size, growth, angle, angularVelocity, alpha, fader, color, isAdditive);
            // Random index from 0 to sliceAmount - 1, picked again each time a pooled particle is
            // set up.
            setSliceIndex(MyMath.RANDOM.nextInt(sliceAmount));
        }

        public void setSliceIndex(int index) {
            // Cells are numbered row by row: with col 2, row 4 and index 5, texX = 1/2 = 0.5 and
            // texY = 2/4 = 0.5.
            texX = ((float) (index % col)) / col;
            texY = ((float) (index / col)) / row;
        }

        @Override
        public void render(SpriteAPI sprite) {
            // The sprite is shared by all particles, so the offset must be set before every draw.
            sprite.setTexX(texX);
            sprite.setTexY(texY);
            super.render(sprite);
        }
    }
}
