// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public class BaseCombatLayeredRenderingPlugin implements CombatLayeredRenderingPlugin {
    protected CombatEntityAPI entity;
    protected CombatEngineLayers layer;

    public BaseCombatLayeredRenderingPlugin() {
        this(CombatEngineLayers.ABOVE_PARTICLES);
    }

    public BaseCombatLayeredRenderingPlugin(CombatEngineLayers layer) {
        this.layer = layer;
    }

    @Override
    public void init(CombatEntityAPI entity) {
        this.entity = entity;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public void advance(float amount) {
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return EnumSet.of(layer);
    }

    @Override
    public float getRenderRadius() {
        return 0f;
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
    }
}
