// Stand-in for the game engine's person: fields, memory, stats and the relation to the player.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.PersonImportance;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.characters.RelationshipAPI;
import com.fs.starfarer.api.combat.DynamicStatsAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Person implements PersonAPI, MutableCharacterStatsAPI, RelationshipAPI {
    private static int count;

    public String id = "person_" + ++count, factionId, portraitSprite, postId, rankId, aiCoreId, personality, voice;
    public FullName name = new FullName("", "", FullName.Gender.ANY);
    public PersonImportance importance;
    public CampaignFleetAPI fleet;
    public final Memory memory = new Memory();
    public final Set<String> tags = new HashSet<>();
    public final Map<String, Float> skills = new HashMap<>();
    public final DynamicStats dynamic = new DynamicStats();
    public int level = 1, wantsToContactReasons;
    public long xp;
    public float relToPlayer;
    /** A fleet member's captain when no officer commands the ship. */
    public boolean isDefault;

    @Override public void addTag(String tag) { tags.add(tag); }
    @Override public void decrWantsToContactReasons() { wantsToContactReasons--; }
    @Override public void incrWantsToContactReasons() { wantsToContactReasons++; }
    @Override public FactionAPI getFaction() { return Global.getSector().getFaction(factionId); }
    @Override public MutableCharacterStatsAPI getFleetCommanderStats() { return this; }
    @Override public MutableCharacterStatsAPI getStats() { return this; }
    @Override public FullName.Gender getGender() { return name.getGender(); }
    @Override public String getId() { return id; }
    @Override public MemoryAPI getMemory() { return memory; }
    @Override public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    @Override public FullName getName() { return name; }
    @Override public String getNameString() { return name.getFullName(); }
    @Override public String getPortraitSprite() { return portraitSprite; }
    @Override public String getPostId() { return postId; }
    @Override public String getRankId() { return rankId; }
    @Override public RelationshipAPI getRelToPlayer() { return this; }
    @Override public boolean isAICore() { return aiCoreId != null; }
    @Override public boolean isDefault() { return isDefault; }
    @Override public boolean isPlayer() { return this == Global.getSector().getPlayerPerson(); }
    @Override public void setAICoreId(String id) { aiCoreId = id; }
    @Override public void setFaction(String factionId) { this.factionId = factionId; }
    @Override public void setFleet(CampaignFleetAPI fleet) { this.fleet = fleet; }
    @Override public void setGender(FullName.Gender gender) { name.setGender(gender); }
    @Override public void setId(String id) { this.id = id; }
    @Override public void setImportance(PersonImportance importance) { this.importance = importance; }
    @Override public void setName(FullName name) { this.name = name; }
    @Override public void setPersonality(String personality) { this.personality = personality; }
    @Override public void setPortraitSprite(String sprite) { portraitSprite = sprite; }
    @Override public void setPostId(String postId) { this.postId = postId; }
    @Override public void setRankId(String rankId) { this.rankId = rankId; }
    @Override public void setVoice(String voice) { this.voice = voice; }

    // Character stats.
    @Override public DynamicStatsAPI getDynamic() { return dynamic; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }
    @Override public void addXP(long xp) { this.xp += xp; }
    @Override public void setSkillLevel(String skillId, float level) { skills.put(skillId, level); }
    @Override public void setSkipRefresh(boolean skipRefresh) { }
    /**
     * Empty in this stub, so set skills change no stats, unlike the game, which reapplies skill
     * effects here.
     */
    @Override public void refreshCharacterStatsEffects() { }

    /** Relation to the player: -1 to 1, in levels as a faction's. */
    @Override public float getRel() { return relToPlayer; }
    /**
     * The limit is ignored in this stub, so the relation moves the full delta within -1 to 1,
     * whereas the game stops the change at that level.
     */
    @Override public void adjustRelationship(float delta, RepLevel limit) { relToPlayer = Math.max(-1f, Math.min(1f, relToPlayer + delta)); }
    @Override public boolean isAtWorst(RepLevel level) { return Faction.level(relToPlayer).compareTo(level) >= 0; }
}
