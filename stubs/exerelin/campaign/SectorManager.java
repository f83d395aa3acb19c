// Stand-in for Nexerelin's type, holding only what the mod calls.
package exerelin.campaign;

public class SectorManager {
    private static final SectorManager MANAGER = new SectorManager();

    /**
     * Fixed at true in this stub, unlike Nexerelin, where a random-sector game gives false.
     */
    protected boolean corvusMode = true;

    public static SectorManager getManager() {
        return MANAGER;
    }

    public boolean isCorvusMode() {
        return corvusMode;
    }
}
