package evlelix.core.print.formater;

/**
 * Simple horizontal ruler.
 * 
 */
public class HorizontalRuler extends Ruler
{
	protected double y;
	
	/**
	 * Public constructor.
	 * @param y
	 */
	public HorizontalRuler( double y )
	{
		this.y = y;
	}
	
	@Override
	public Snap hit( Point to, Page page )
	{
		double dpmm = Math.abs( y - to.y ); // dist in dmm between to and "this" rule 
		
		// check if the distance lies within the threshold 
		if ( dpmm <= page.snap )
			return new Snap( to, new Point( to.x, y ), Snap.Type.HORIZONTAL, dpmm );
		
		return null;
	}
}
