package evlelix.core.print.formater;

import evlelix.core.platform.Canvas;

/**
 * Dragger moves a target element.
 * 
 */
public abstract class Dragger
{
	protected Element target;
	
	protected int priority; // order of importance, high number = high priority
	protected double distance; // distance to point, smaller = better
	
	/**
	 * Public constructor.
	 * @param target Target element.
	 */
	public Dragger( Element target )
	{
		this.target = target;
	}
	
	/**
	 * Move operation.
	 * 
	 * @param x Left/Right.
	 * @param y Top/Bottom.
	 * @param page Paper sizing.
	 * @return Yes if the move is ok.
	 */
	public abstract boolean move( double x, double y, Page page );
	
	/**
	 * Draw excourse.
	 * @param canvas Canvas.
	 * @param page Paper sizing.
	 */
	public abstract void draw( Canvas canvas, Page page );
}
