package evlelix.core.print.formater;

/**
 * Point rulers are relative to a point, and therefore independent of zoom changes. Unlike other rulers point
 * rulers do not have an orientation.
 * 
 */
public class PointRuler extends Ruler
{
	protected Point point;
	
	/**
	 * Public constructor.
	 * @param at Position of the ruler.
	 */
	public PointRuler( final Point at )
	{
		point = at;
	}
	
	@Override
	public Snap hit( Point to, Page page )
	{
		double dpmm = point.distance( to );
		
		return dpmm <= page.snap ? new Snap( to, new Point( point ), Snap.Type.POINT, dpmm ) : null;
	}
}
