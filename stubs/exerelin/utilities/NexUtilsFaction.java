// Stand-in for Nexerelin's type, holding only what the mod calls.
package exerelin.utilities;

public class NexUtilsFaction {
    /** The faction the player holds a commission from; the stand-in has none. */
    public static String getCommissionFactionId() {
        return null;
    }
}
