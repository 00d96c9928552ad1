/*
 * A mutable 2D point on the printed page, with copying and straight-line distance.
 */
package evlelix.core.print.formater;

/**
 * Point on the page.
 * 
 */
public class Point
{
	public double x;
	public double y;
	
	public Point()
	{
		x = y = 0;
	}
	
	public Point( double x, double y )
	{
		this.x = x;
		this.y = y;
	}
	
	public Point( Point point )
	{
		x = point.x;
		y = point.y;
	}
	
	public double distance( Point point )
	{
		double dx = x - point.x;
		double dy = y - point.y;
		
		// Euclidean distance: (0,0) to (3,4) gives 5.
		return Math.sqrt( dx * dx + dy * dy );
	}
}
