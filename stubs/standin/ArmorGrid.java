// Stand-in for the game engine's armor grid: square cells over the ship's collision circle, each full at a fifteenth of the armor rating.
package standin;

import com.fs.starfarer.api.combat.ArmorGridAPI;
import org.lwjgl.util.vector.Vector2f;

public class ArmorGrid implements ArmorGridAPI {
    public static final float CELL_SIZE = 10f;

    public final CombatEntity ship;
    public final float[][] grid;
    public float maxArmorInCell;

    /** Enough cells across to cover the ship's collision circle, each holding a fifteenth of the armor rating. */
    public ArmorGrid(float armorRating, CombatEntity ship) {
        this.ship = ship;
        int size = Math.max(1, (int) Math.ceil(2f * ship.collisionRadius / CELL_SIZE));
        grid = new float[size][size];
        maxArmorInCell = armorRating / 15f;
        for (float[] column : grid) java.util.Arrays.fill(column, maxArmorInCell);
    }

    /** The armor rating left: fifteen times the mean cell. */
    public float getArmorValue() {
        float sum = 0f;
        for (float[] column : grid) for (float cell : column) sum += cell;
        return sum / (grid.length * grid.length) * 15f;
    }

    /** Takes the amount off the rating left: a fifteenth of it from every cell (no cell below zero). */
    public void reduce(float amount) {
        for (float[] column : grid) {
            for (int y = 0; y < column.length; y++) column[y] = Math.max(0f, column[y] - amount / 15f);
        }
    }

    /** The cell under the point, the grid centred on the ship (x across it, y along its facing); null off the grid. */
    @Override
    public int[] getCellAtLocation(Vector2f point) {
        double rad = Math.toRadians(ship.facing);
        float dx = point.x - ship.location.x, dy = point.y - ship.location.y, half = grid.length * CELL_SIZE / 2f;
        float along = (float) (dx * Math.cos(rad) + dy * Math.sin(rad)), across = (float) (dx * Math.sin(rad) - dy * Math.cos(rad));
        int x = (int) Math.floor((across + half) / CELL_SIZE), y = (int) Math.floor((along + half) / CELL_SIZE);
        return x < 0 || y < 0 || x >= grid.length || y >= grid.length ? null : new int[]{x, y};
    }

    @Override public float[][] getGrid() { return grid; }
    @Override public float getArmorValue(int x, int y) { return grid[x][y]; }
    @Override public void setArmorValue(int x, int y, float value) { grid[x][y] = value; }
    @Override public float getMaxArmorInCell() { return maxArmorInCell; }
    @Override public float getCellSize() { return CELL_SIZE; }
}
