package evlelix.core.print.formater;

import evlelix.core.platform.Canvas;

/**
 * Area dragger moves a whole element.
 * 
 */
public class AreaDragger extends Dragger
{
	/**
	 * Public constructor.
	 * @param element Element to be dragged.
	 */
	public AreaDragger( Element element )
	{
		super( element );
		
		priority = 0;
		distance = 0;
	}
	
	@Override
	public boolean move( double x, double y, Page page )
	{
		return true;
	}
	
	@Override
	public void draw( Canvas canvas, Page page )
	{}
}
