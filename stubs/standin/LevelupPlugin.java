// Stand-in for the game engine's officer level-up plugin: a fixed top level and XP growing with the square of the level.
package standin;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.plugins.OfficerLevelupPlugin;

public class LevelupPlugin implements OfficerLevelupPlugin {
    public static final int MAX_LEVEL = 15;
    public static final long XP_PER_LEVEL_SQUARED = 1000L;

    @Override public int getMaxLevel() { return MAX_LEVEL; }
    @Override public int getMaxLevel(PersonAPI person) { return MAX_LEVEL; }
    @Override public long getXPForLevel(int level) { return XP_PER_LEVEL_SQUARED * level * level; }
}
