// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;

public interface ShipAPI extends CombatEntityAPI {
    enum HullSize {
        DEFAULT, FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP
    }

    String getId();

    String getName();

    HullSize getHullSize();

    ShipHullSpecAPI getHullSpec();

    ShipVariantAPI getVariant();

    MutableShipStatsAPI getMutableStats();

    FleetMemberAPI getFleetMember();

    String getFleetMemberId();

    PersonAPI getCaptain();

    int getOriginalOwner();

    boolean isAlly();

    boolean isAlive();

    boolean isHulk();

    boolean isPiece();

    boolean isFighter();

    boolean isDrone();

    boolean isShuttlePod();

    boolean isStation();

    boolean isStationModule();

    boolean isShipWithModules();

    ShipAPI getParentStation();

    List<ShipAPI> getChildModulesCopy();

    void splitShip();

    void setHitpoints(float hitpoints);

    float getCurrentCR();

    ArmorGridAPI getArmorGrid();

    void syncWithArmorGridState();

    void syncWeaponDecalsWithArmorDamage();

    FluxTrackerAPI getFluxTracker();

    float getFluxLevel();

    float getHardFluxLevel();

    float getCurrFlux();

    float getMaxFlux();

    Vector2f getShieldCenterEvenIfNoShield();

    float getShieldRadiusEvenIfNoShield();

    ShipSystemAPI getSystem();

    ShipSystemAPI getPhaseCloak();

    void useSystem();

    void setShipSystemDisabled(boolean disabled);

    boolean isPhased();

    void setPhased(boolean phased);

    ShipEngineControllerAPI getEngineController();

    ShipwideAIFlags getAIFlags();

    ShipAPI getShipTarget();

    Vector2f getMouseTarget();

    void giveCommand(ShipCommand command, Object param, int groupNumber);

    void blockCommandForOneFrame(ShipCommand command);

    List<WeaponAPI> getAllWeapons();

    void setWeaponGlow(float glow, Color color, EnumSet<WeaponAPI.WeaponType> types);

    int getNumFighterBays();

    List<FighterLaunchBayAPI> getLaunchBaysCopy();

    List<FighterWingAPI> getAllWings();

    FighterWingAPI getWing();

    ShipAPI getWingLeader();

    void setCollisionClass(CollisionClass collisionClass);

    void addListener(Object listener);

    void removeListener(Object listener);

    boolean hasListenerOfClass(Class<?> c);

    void removeListenerOfClass(Class<?> c);

    SpriteAPI getSpriteAPI();

    void setSprite(String category, String key);

    float getCombinedAlphaMult();

    void setExtraAlphaMult(float alphaMult);

    void setApplyExtraAlphaToEngines(boolean apply);

    Vector2f getCopyLocation();

    void setCopyLocation(Vector2f location, float alphaMult, float facing);

    void setJitter(Object source, Color color, float intensity, int copies, float range);

    void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range);

    void setJitterUnder(Object source, Color color, float intensity, int copies, float range);

    void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range);

    void setJitterShields(boolean jitterShields);

    void setCircularJitter(boolean circular);

    Color getVentFringeColor();

    void setVentFringeColor(Color color);

    void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter,
                       float in, float dur, float out, boolean additive, boolean combineWithSpriteColor, boolean aboveShip);
}
