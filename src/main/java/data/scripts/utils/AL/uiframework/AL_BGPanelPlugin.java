/*
 * Draws a single sprite as the background of a custom UI panel. The sprite is looked up by name
 * when constructed and again whenever the panel's position changes. render either stretches it
 * over the panel rectangle or scales it to cover the panel with its aspect ratio kept and crops
 * the overflow evenly around the center. Alpha, angle, color and blend mode from the setters are
 * applied to the sprite on every render. render reads position, so positionChanged must have run
 * before the first render.
 */
package data.scripts.utils.AL.uiframework;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.PositionAPI;

import java.awt.Color;
import java.util.List;

public class AL_BGPanelPlugin implements CustomUIPanelPlugin {

    protected PositionAPI position;
    private SpriteAPI sprite;
    private String spriteName;
    private float originWidth;
    private float originHeight;
    private boolean isCenterRender;

    private float alpha = 1;
    private float angle = 0;
    private boolean isAdditive = false;

    private Color color;

    public AL_BGPanelPlugin(String spriteName){
        this.spriteName = spriteName;
        // The sprite's size at load time is kept as the aspect ratio reference for centered
        // rendering.
        this.sprite = Global.getSettings().getSprite(spriteName);
        this.originWidth = sprite.getWidth();
        this.originHeight = sprite.getHeight();
        this.isCenterRender = true;
    }

    public AL_BGPanelPlugin(String spriteName, boolean isCenterRender){
        this(spriteName);
        this.isCenterRender = isCenterRender;
    }

    @Override
    public void positionChanged(PositionAPI position) {
        this.position = position;
        // Fetches the sprite again and re-reads its size, which render overwrites through setWidth
        // and setHeight.
        this.sprite = Global.getSettings().getSprite(spriteName);
        this.originWidth = sprite.getWidth();
        this.originHeight = sprite.getHeight();
    }

    @Override
    public void renderBelow(float alphaMult) {}

    @Override
    public void render(float alphaMult) {
        float width = position.getWidth();
        float height = position.getHeight();

        sprite.setAlphaMult(alpha * alphaMult);
        sprite.setAngle(angle);
        // A null color leaves the sprite's color unchanged.
        if(color != null) sprite.setColor(color);

        if(isAdditive) sprite.setAdditiveBlend();
        else sprite.setNormalBlend();

        if(isCenterRender){
            // Scale the sprite to cover the panel while keeping its aspect ratio, then crop the centered region
            float renderWidth = width;
            // First fit the panel width. A 400x300 sprite in a 200x100 panel gives a height of
            // 150, which already covers the panel.
            float renderHeight = width / originWidth * originHeight;
            // If the width fit leaves the panel uncovered, fit the height instead. A 100x20 sprite
            // in a 200x100 panel gives 40, so it becomes 500 by 100.
            if (renderHeight < height) {
                renderHeight = height;
                renderWidth = (height / originHeight * originWidth);
            }

            // Texture coordinates are fractions of the scaled sprite: the visible share and the
            // offset that centers it. For 200x150 in a 200x100 panel, texW 1, texX 0, texH about
            // 0.667, texY about 0.167.
            float texW = width / renderWidth;
            float texX = ((renderWidth - width) / renderWidth) / 2;
            float texH = height / renderHeight;
            float texY = ((renderHeight - height) / renderHeight) / 2;

            sprite.setWidth(renderWidth);
            sprite.setHeight(renderHeight);
            sprite.renderRegionAtCenter(position.getCenterX(), position.getCenterY(), texX, texY, texW, texH);
        }else{
            // Stretches the sprite to the exact panel size, so the aspect ratio is not kept.
            sprite.setWidth(width);
            sprite.setHeight(height);
            sprite.render(position.getX(), position.getY());
        }



    }

    @Override
    public void advance(float amount) {}

    @Override
    public void processInput(List<InputEventAPI> events) {}

    @Override
    public void buttonPressed(Object buttonId) {}

    //The setters and getters
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public boolean isAdditive() {
        return isAdditive;
    }

    public void setAdditive(boolean isAdditive) {
        this.isAdditive = isAdditive;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
