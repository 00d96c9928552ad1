/*
 * Interface for sketches that report an origin vertex per slot and an id.
 */
package evlelix.coach.draw;

import evlelix.core.geometry.Vertex;

public interface OriginedSketch
{
	public Vertex origin(int slot);
	
	public int id();
}
