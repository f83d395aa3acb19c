// Stand-in for the game engine's armor grid: a small grid of cells, each full at a fifteenth of the armor rating.
package standin;

import com.fs.starfarer.api.combat.ArmorGridAPI;
import org.lwjgl.util.vector.Vector2f;

public class ArmorGrid implements ArmorGridAPI {
    public static final int SIZE = 5;
    public static final float CELL_SIZE = 10f;

    public final float[][] grid = new float[SIZE][SIZE];
    public float maxArmorInCell;

    /** Each cell holds a fifteenth of the armor rating. */
    public ArmorGrid(float armorRating) {
        maxArmorInCell = armorRating / 15f;
        for (float[] column : grid) java.util.Arrays.fill(column, maxArmorInCell);
    }

    /** The armor rating left: fifteen times the mean cell. */
    public float getArmorValue() {
        float sum = 0f;
        for (float[] column : grid) for (float cell : column) sum += cell;
        return sum / (SIZE * SIZE) * 15f;
    }

    /** Takes the amount off the rating left: a fifteenth of it from every cell (no cell below zero). */
    public void reduce(float amount) {
        for (float[] column : grid) {
            for (int y = 0; y < SIZE; y++) column[y] = Math.max(0f, column[y] - amount / 15f);
        }
    }

    @Override public float[][] getGrid() { return grid; }
    @Override public float getArmorValue(int x, int y) { return grid[x][y]; }
    @Override public void setArmorValue(int x, int y, float value) { grid[x][y] = value; }
    @Override public float getMaxArmorInCell() { return maxArmorInCell; }
    @Override public int[] getCellAtLocation(Vector2f point) { return new int[]{SIZE / 2, SIZE / 2}; }
    @Override public float getCellSize() { return CELL_SIZE; }
}
