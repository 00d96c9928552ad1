/*
 * Supplies the shared body of the top-view player shapes: a contour with two straight sides joined
 * by two bulging curved ends. It is drawn as a fixed-size icon outline and as a rotated, zoomed
 * board drawing. Subclasses call the six-argument draw first, then add their head on top. The
 * geometry values are static and are recomputed to the same values in every constructor, and
 * instances are marked unnumbered.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;

public abstract class TopView extends AbstractShape
{
	// proportions of the shape seen from above
	static final double WIDTH = 0.4;
	static final double DEPTH = 0.15;
	static final double HEAD  = 0.2;
	
	static double R1,R2,A1,A2,S1,C1,S2,C2;
	
	TopView(boolean _n, boolean _s, boolean _k)
	{
		super(_n,_s,_k);
		
		// distance from the center of the body to the corner
		R1 = Math.sqrt(0.08499999999999999);
		A1 = Math.atan(0.6); // angle from the center of the body to the corner
		
		// bulb control points
		R2 = Math.sqrt(0.18250000000000002);
		A2 = Math.atan(DEPTH/WIDTH);
		
		S1 = Math.sin(A1);
		C1 = Math.sin(A1);
		S2 = Math.cos(A2);
		C2 = Math.cos(A2);
		
		numbered = false;
	}
	
	/**
	 * Corner points lie at radius R1 at angles ±A1 and π±A1. Each curve's control points lie at
	 * radius R2 at angles ±A2 around the end it rounds. Only _w scales the contour.
	 */
	public void oval(Canvas _canvas, double _x, double _y, double _w, double _h)
	{
		double _r1 = R1*_w;
		double _r2 = R2*_w; 
		
		double _deg = 0.0;
		double _end = Math.PI;

		Path _path = new Path(_r1*Math.cos(A1+_deg), _r1*Math.sin(A1+_deg));
		_path.line(_r1*Math.cos(_end-A1), _r1*Math.sin(_end-A1));
		_path.curve(_r2*Math.cos(_end-A2), _r2*Math.sin(_end-A2), 
				_r2*Math.cos(A2+_end), _r2*Math.sin(A2+_end), 
				_r1*Math.cos(A1+_end), _r1*Math.sin(A1+_end));
		_path.line(_r1*Math.cos(_deg-A1), _r1*Math.sin(_deg-A1));
		_path.curve(_r2*Math.cos(_deg-A2), _r2*Math.sin(_deg-A2), 
				_r2*Math.cos(A2+_deg), _r2*Math.sin(A2+_deg), 
				_r1*Math.cos(A1+_deg), _r1*Math.sin(A1+_deg));
		_path.close();
		
		_canvas.path(_path, _x+_w/2, _y+_h/2, 1);
	}
	
	void draw(Draw _draw, Vertex _center, double _angle, double _size, int _line, int _color)
	{
		double _zoom = _draw.view().zoom;
		double _w = R1*_size*_zoom;
		double _h = R2*_size*_zoom; 
		
		// Offsetting the negated angle by a quarter turn puts the rounded ends at the player's
		// sides and the straight sides at front and back.
		double _deg = -_angle+Math.PI/2.0;
		double _end = -_angle-Math.PI/2.0;
		
		Path _path = new Path(_w*Math.cos(A1+_deg), _w*Math.sin(A1+_deg));
		_path.line(_w*Math.cos(_end-A1), _w*Math.sin(_end-A1));
		_path.curve(_h*Math.cos(_end-A2), _h*Math.sin(_end-A2), 
				_h*Math.cos(A2+_end), _h*Math.sin(A2+_end), 
				_w*Math.cos(A1+_end), _w*Math.sin(A1+_end));
		_path.line(_w*Math.cos(_deg-A1), _w*Math.sin(_deg-A1));
		_path.curve(_h*Math.cos(_deg-A2), _h*Math.sin(_deg-A2), 
				_h*Math.cos(A2+_deg), _h*Math.sin(A2+_deg), 
				_w*Math.cos(A1+_deg), _w*Math.sin(A1+_deg));
		_path.close();

		_draw.solid(_color);
		_draw.path(_path, _center);
		_draw.stroke(_size*0.06, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		_draw.color(_line);
		_draw.path(_path, _center);
	}
}
