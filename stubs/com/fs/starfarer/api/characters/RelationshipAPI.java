// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.RepLevel;

public interface RelationshipAPI {
    float getRel();

    void adjustRelationship(float delta, RepLevel limit);

    boolean isAtWorst(RepLevel level);
}
