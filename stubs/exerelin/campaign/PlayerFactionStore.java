// Stand-in for Nexerelin's type, holding only what the mod calls.
package exerelin.campaign;

public class PlayerFactionStore {
    public static final String PLAYER_FACTION_ID = "player";

    /** The player's own faction; the stand-in has no joined faction. */
    public static String getPlayerFactionId() {
        return PLAYER_FACTION_ID;
    }
}
