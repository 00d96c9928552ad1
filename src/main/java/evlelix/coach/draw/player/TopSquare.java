/*
 * Draws the top-view square player: TopView's body contour topped by a filled, outlined square
 * head and a nose line along _angle. The head is built as a Path around the origin in zoomed units
 * and placed at _center.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class TopSquare extends TopView
{
	static void factorize() {
		ShapeFactory.register(new ShapeFactory("topsquare", 16777215, "drawer_bp_striker") {
			@Override
			AbstractShape create() { return new TopSquare(); }
		});
	}

	TopSquare()
	{
		super(false,true,false);
	}
	
	@Override
	Box icon(boolean _mirrored)
	{
		return new Box()
		{
			@Override
			public void draw(Canvas _canvas, double _x, double _y, double _w, double _h)
			{
				_canvas.stroke(1.5);
				_canvas.color(iconColor);
				oval(_canvas, _x, _y, _w, _h);
				
				_canvas.solid(iconColor);
				double _r = _w * 0.25;
				_canvas.box(_x+_w/2-_r, _y+_h/2-_r, _r*2, _r*2);
			}
		};
	}
	
	@Override
	void draw(Draw _draw, Vertex _center, double _angle, double _size, int _line, int _color, int _gender, int _over, String _text)
	{
		draw(_draw, _center, _angle, _size, _line, _color);

		double _zoom = _draw.view().zoom;
		double _head = _size * 0.2 * 1.3;
		// The corners sit at -_angle plus odd multiples of a quarter pi, so a flat side faces
		// forward; the angle is negated as in TopView.draw. For _size 1, the corner distance is
		// 0.26.
		double _deg = -_angle + Math.PI/4.0;
		Path _path = new Path(_head*_zoom*Math.cos(_deg), _head*_zoom*Math.sin(_deg));
		
		// remaining three corners, a quarter turn apart
		for (int _i=0 ; _i<3 ; ++_i)
		{
			_deg += Math.PI/2.0;
			_path.line(_head*_zoom*Math.cos(_deg), _head*_zoom*Math.sin(_deg));
		}
		
		_path.close();
		_draw.solid(_color);
		_draw.path(_path, _center);
		_draw.stroke(_size*0.06, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		_draw.color(_line);
		_draw.path(_path, _center);

		double _sin = Math.sin(_angle);
		double _cos = Math.cos(_angle);
		// The nose line starts inside the square at 0.4 head and ends past its front side, which
		// lies about 0.71 head out.
		double _r1 = _head * 0.4;
		double _r2 = _head * 1.1;
		_draw.line(_center.x+_r1*_cos,_center.y+_r1*_sin,_center.x+_r2*_cos,_center.y+_r2*_sin);
	}
}
