package evlelix.core.print.formater;

import evlelix.core.platform.Canvas;

/**
 * Element of a page. Positions and sizes are always in millimeter, relative to a page
 * and _not_ to the screen.
 * 
 */
public abstract class Element 
{
	protected int created;
	protected int expired;
	
	protected double top;
	protected double left;
	protected double bottom;
	protected double right;
	
	/**
	 * Copy constructor.
	 * @param element Source element.
	 */
	public Element( Element element )
	{
		this.created = element.created;
		this.expired = element.expired;
		
		this.left = element.left;
		this.right = element.right;
		this.top = element.top;
		this.bottom = element.bottom;
	}
	
	/**
	 * Public constructor.
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public Element( double left, double top, double right, double bottom )
	{
		this.created = 0;
		this.expired = Integer.MAX_VALUE;
		
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Public constructor. 
	 * @param lifeline Lifeline.
	 * @param left Left.
	 * @param top Top
	 */
	public Element( int lifeline, double left, double top )
	{
		this.created = lifeline;
		this.expired = Integer.MAX_VALUE;
		
		// line
		this.left = left;
		this.right = left;
		
		this.top = top;
		this.bottom = top;
	}
	
	/**
	 * Check if the element is part for this chapter. 
	 * 
	 * @param step
	 * @return Yes if the element is active in the step.
	 */
	public boolean active( int step )
	{
		if ( created <= step && step < expired ) return true;
		
		return false;
	}
	
	public abstract Element copy();
	
	/**
	 * Draw element into the canvas.
	 * 
	 * @param canvas Canvas.
	 * @param page Page layout.
	 * @param left Left pos.
	 * @param top Top pos.
	 * @param width Width.
	 * @param height Height.
	 */
	public abstract void draw( Canvas canvas, Page page, double left, double top, double width, double height );
	
	/**
	 * Grab.
	 * 
	 * @param grab Dragger found so far.
	 * @param step
	 * @param at
	 * @return Dragger with the higher priority or smaller distance.
	 */
	public Dragger grab( Dragger grab, int step, Point at )
	{
		Dragger drag = null;
		
		// check if element is current and if the box was hit
		if ( created <= step && step < expired )
		{
			if ( left <= at.x && right >= at.x && top <= at.y && bottom >= at.y )
			{
				// valid drag
				drag = new AreaDragger( this );
			}
		}
		
		// check the priority
		if ( drag == null ) return grab;
		if ( grab == null ) return drag;
		
		// compare priority
		if ( drag.priority < grab.priority ) return grab;
		if ( drag.priority > grab.priority ) return drag;
		
		// compare distance
		if ( drag.distance < grab.distance ) return drag;
		
		return grab;
	}
	
	/**
	 * Each element has a set of standard snapping rules.
	 * 
	 * @return Rulers.
	 */
	public Ruler[] rulers()
	{
		Ruler[] rulers = new Ruler[ 8 ];
		
		rulers[ 0 ] = new PointRuler( new Point( left, top ) );
		rulers[ 1 ] = new PointRuler( new Point( left, bottom ) );
		rulers[ 2 ] = new PointRuler( new Point( right, top ) );
		rulers[ 3 ] = new PointRuler( new Point( right, bottom ) );

		rulers[ 4 ] = new VerticalRuler( left );
		rulers[ 5 ] = new VerticalRuler( right );

		rulers[ 6 ] = new HorizontalRuler( top );
		rulers[ 7 ] = new HorizontalRuler( bottom );

		return rulers;
	}
}
