// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.PersonImportance;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public interface PersonAPI {
    void addTag(String tag);

    void decrWantsToContactReasons();

    FactionAPI getFaction();

    MutableCharacterStatsAPI getFleetCommanderStats();

    FullName.Gender getGender();

    String getId();

    MemoryAPI getMemory();

    MemoryAPI getMemoryWithoutUpdate();

    FullName getName();

    String getNameString();

    String getPortraitSprite();

    String getPostId();

    String getRankId();

    RelationshipAPI getRelToPlayer();

    MutableCharacterStatsAPI getStats();

    void incrWantsToContactReasons();

    boolean isAICore();

    boolean isDefault();

    boolean isPlayer();

    void setAICoreId(String id);

    void setFaction(String factionId);

    void setFleet(CampaignFleetAPI fleet);

    void setGender(FullName.Gender gender);

    void setId(String id);

    void setImportance(PersonImportance importance);

    void setName(FullName name);

    void setPersonality(String personality);

    void setPortraitSprite(String sprite);

    void setPostId(String postId);

    void setRankId(String rankId);

    void setVoice(String voice);
}
