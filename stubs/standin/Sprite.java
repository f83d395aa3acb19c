// Stand-in for the game engine's sprite: holds the values the mod sets; drawing does nothing.
package standin;

import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

public class Sprite implements SpriteAPI {
    private final String name;
    private float alphaMult = 1f;
    private float angle;
    private Color color = Color.WHITE;
    /**
     * Width and height start at 0 here, while a sprite from the game starts at its texture's size.
     */
    private float width, height;
    private float centerX, centerY;

    public Sprite(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void bindTexture() {
    }

    /**
     * Always 0 because no texture is loaded, unlike the game, which gives the OpenGL texture id.
     */
    @Override
    public int getTextureId() {
        return 0;
    }

    @Override
    public float getAlphaMult() {
        return alphaMult;
    }

    @Override
    public void setAlphaMult(float alphaMult) {
        this.alphaMult = alphaMult;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Gives the color set on the sprite, while the game averages the pixels of the texture.
     */
    @Override
    public Color getAverageColor() {
        return color;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    @Override
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    @Override
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    @Override
    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * Texture coordinates are ignored here, so rendering a region does not change.
     */
    @Override
    public void setTexX(float texX) {
    }

    @Override
    public void setTexY(float texY) {
    }

    @Override
    public void setTexWidth(float texWidth) {
    }

    @Override
    public void setTexHeight(float texHeight) {
    }

    @Override
    public void setAdditiveBlend() {
    }

    @Override
    public void setNormalBlend() {
    }

    @Override
    public void setBlendFunc(int src, int dest) {
    }

    @Override
    public void render(float x, float y) {
    }

    @Override
    public void renderAtCenter(float x, float y) {
    }

    @Override
    public void renderRegionAtCenter(float x, float y, float texX, float texY, float texWidth, float texHeight) {
    }

    @Override
    public void renderWithCorners(float blX, float blY, float tlX, float tlY, float trX, float trY, float brX, float brY) {
    }
}
