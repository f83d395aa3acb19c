// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class Ranks {
    public static final String CITIZEN = "citizen";
    public static final String SPACE_SAILOR = "spaceSailor";
    public static final String SPACE_CAPTAIN = "spaceCaptain";
    public static final String SPACE_ADMIRAL = "spaceAdmiral";
    public static final String SPACE_MARSHAL = "spaceMarshal";
    public static final String POST_ADMINISTRATOR = "administrator";
    public static final String POST_AGENT = "agent";
    public static final String POST_FACTION_LEADER = "factionLeader";
    public static final String POST_OUTPOST_COMMANDER = "outpostCommander";
    public static final String POST_SMUGGLER = "smuggler";
    public static final String POST_UNKNOWN = "unknown";
}
