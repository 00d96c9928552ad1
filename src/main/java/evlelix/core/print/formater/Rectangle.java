package evlelix.core.print.formater;

import evlelix.core.platform.Canvas;

/**
 * Rectangle.
 * 
 */
public class Rectangle extends Element
{
	protected int color;
	protected double thickness; // mm
	
	/**
	 * Public constructor.
	 * 
	 * @param left Box left side.
	 * @param top Box top side.
	 * @param right Box right side.
	 * @param bottom Box bottom side.
	 * @param color Color to use for drawing.
	 * @param thickness Thickness of the drawn lines in metric.
	 */
	public Rectangle( double left, double top, double right, double bottom, int color, double thickness )
	{
		super( left, top, right, bottom );
		
		this.color = color;
		this.thickness = thickness;
	}
	
	public Rectangle( Rectangle rect )
	{
		super( rect );
		
		this.color = rect.color;
		this.thickness = rect.thickness;
	}

	@Override
	public void draw( Canvas canvas, Page page, double x, double y, double width, double height )
	{
		// compute printed thickness
		double size = page.screen( thickness );
		
		// correct if below 1
		if ( size < 1 ) size = 1;
		
		// set up the canvas and draw rect
		canvas.color( color );
		canvas.stroke( size, Canvas.Style.ROUND );
		
		canvas.box( x, y, width, height );
	}
	
	@Override
	public Rectangle copy()
	{
		return new Rectangle( this );
	}
}
