package unnamed;

/**
 * A node with coordinates, a visit flag, a weight and parent, left and right links.
 */
public class Point {

	public int x;
	
	public int y;
	
	public boolean visited;
	
	public int weight;
	
	public Point parent; 
	
	public Point left;
	
	public Point right;
	
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
		this.visited = false;
	}
	
	/**
	 * <p>Return true if both this object and the given object have
	 * same x and y.</p>
	 * 
	 * @param other the given point
	 */
	public boolean isSamePosition(Point other) {
		// Compares coordinates only, not links, weight or the visit flag. other must not be null.
		return x == other.x && y == other.y; 
	}
	 
	/**
	 * <p>Returns true if both this object and given object have same x.</p>
	 */
	public boolean isSameColumn(Point other) {
		return x == other.x;
	}
	
}
