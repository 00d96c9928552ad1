/*
 * Declares a path driven by a parameter t: a start vertex, a position at t and an angle at t.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Vertex;

public abstract class Path 
{
	public abstract Vertex begin();
	public abstract Vertex position(double t, Vertex position, Vertex angle);
	public abstract double angle(double t);
}
