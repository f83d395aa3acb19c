// Stand-in for Nexerelin's type, holding only what the mod calls.
package exerelin.campaign;

public class AllianceManager {
    /** Without alliances, only a faction and itself count as allied. */
    public static boolean areFactionsAllied(String factionId1, String factionId2) {
        return factionId1 != null && factionId1.equals(factionId2);
    }
}
