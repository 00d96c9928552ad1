/*
 * Holds a sprite and an elevation read from an atom, and draws the sprite in a given color and
 * radius. It also hands out new sprite objects built from the stored one. The shared fault
 * instance has no sprite, so it draws nothing and hands out sprites built from an empty atom.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class ObjectModel 
{
	public static final ObjectModel fault = new ObjectModel();
	
	private SingleSprite sprite;
	private double elevation;

	private ObjectModel()
	{
	}
	
	public ObjectModel(Atom atom)
	{
		elevation = atom.decimal("elevation");
		
		sprite = new SingleSprite(atom);		
	}

	public void draw(Canvas canvas, int color, double x, double y, double radius)
	{		
		if(sprite != null) {
			
			// The color is written into the stored sprite, so it remains set after this call
			// returns.
			sprite.color = color;			
			sprite.draw(canvas, x, y, radius, radius);
		}
	}
	
	public SingleSprite sprite()
	{
		return sprite == null ? new SingleSprite(new Atom()) : new SingleSprite(sprite);		
	}

	public SingleSprite sprite(int color)
	{
		return sprite == null ? new SingleSprite(new Atom()) : new SingleSprite(sprite, color);		
	}
	
	public double elevation()
	{
		return elevation;
	}
}
