package unnamed;

/**
 * Implementation of a rectangular bounding box.
 */
public class Bounds {
    /**
     * Extreme starting values let the first include() replace all four bounds.
     */
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    /**
     * Kept separately because the getters map the starting values to 0 and cannot report
     * emptiness.
     */
    private boolean isEmpty = true;

    /**
     * Resets the bounding box to its initial (empty) state with minimum and maximum properties set to
     * <code>Integer.MAX_VALUE</code> and <code>Integer.MIN_VALUE</code> accordingly.
     */
    public void reset() {
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        isEmpty = true;
    }
    
    /**
     * Adds the given rectangle to the bounding cloud. The method updates <code>minX</code>, <code>minY</code>,
     * <code>maxX</code>, <code>maxY</code> accordingly.
     * 
     * @param x integer <code>x</code> coordinate of the rectangle origin point.
     * @param y integer <code>y</code> coordinate of the rectangle origin point.
     * @param width integer width of the rectangle.
     * @param height integer height of the rectangle.
     */
    public void include(int x, int y, int width, int height) {
        if (x < minX) {
            minX = x;
        }
        if (y < minY) {
            minY = y;
        }
        // Far edges are exclusive: x = 2 and width 3 set maxX to 5, so the width counts 3.
        if (x + width > maxX) {
            maxX = x + width;
        }
        if (y + height > maxY) {
            maxY = y + height;
        }
        
        isEmpty = false;
    }

    /**
     * Returns <code>true</code> if at least one rectangle was included. 
     *
     * @return <code>true</code> if the bounding box is not empty.
     */
    public boolean hasPoints() {
        return !isEmpty;
    }

    /**
     * Returns minimum <code>X</code> coordinate.
     *
     * @return minimum <code>X</code> coordinate.
     */
    public int getMinX() {
        // An empty box reports origin 0 and size 0 instead of the starting values.
        return minX == Integer.MAX_VALUE ? 0 : minX;
    }

    /**
     * Returns minimum <code>Y</code> coordinate.
     *
     * @return minimum <code>Y</code> coordinate.
     */
    public int getMinY() {
        return minY == Integer.MAX_VALUE ? 0 : minY;
    }

    /**
     * Returns the width of the bounding cloud.
     *
     * @return the width of the bounding cloud.
     */
    public int getWidth() {
        return maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
    }

    /**
     * Returns the height of the bounding cloud.
     *
     * @return the height of the bounding cloud.
     */
    public int getHeight() {
        return maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
    }
}
