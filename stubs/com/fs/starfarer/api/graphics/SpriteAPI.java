// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.graphics;

import java.awt.Color;

public interface SpriteAPI {
    void bindTexture();

    int getTextureId();

    float getAlphaMult();

    void setAlphaMult(float alphaMult);

    float getAngle();

    void setAngle(float angle);

    Color getColor();

    void setColor(Color color);

    Color getAverageColor();

    float getWidth();

    void setWidth(float width);

    float getHeight();

    void setHeight(float height);

    void setSize(float width, float height);

    float getCenterX();

    float getCenterY();

    void setCenterX(float centerX);

    void setCenterY(float centerY);

    void setCenter(float centerX, float centerY);

    void setTexX(float texX);

    void setTexY(float texY);

    void setTexWidth(float texWidth);

    void setTexHeight(float texHeight);

    void setAdditiveBlend();

    void setNormalBlend();

    void setBlendFunc(int src, int dest);

    void render(float x, float y);

    void renderAtCenter(float x, float y);

    void renderRegionAtCenter(float x, float y, float texX, float texY, float texWidth, float texHeight);

    void renderWithCorners(float blX, float blY, float tlX, float tlY, float trX, float trY, float brX, float brY);
}
