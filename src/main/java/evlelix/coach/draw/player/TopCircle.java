/*
 * Draws the top-view circle player: TopView's body contour with a round head and a short nose line
 * pointing along _angle. The icon is the oval contour with a filled center dot.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class TopCircle extends TopView
{
	static void factorize() {
		ShapeFactory.register(new ShapeFactory("topcircle", 16777215, "drawer_bp_defender") {
			@Override
			AbstractShape create() { return new TopCircle(); }
		});
	}

	TopCircle()
	{
		super(false,false,false);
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
				_canvas.circle(_x+_w/2, _y+_h/2, _w*0.22);
			}
		};
	}
	
	@Override
	void draw(Draw _draw, Vertex _center, double _angle, double _size, int _line, int _color, int _gender, int _over, String _text)
	{
		draw(_draw, _center, _angle, _size, _line, _color);

		double _head = _size * 0.2;
		
		// The head is filled, then outlined with the stroke TopView.draw left set. The nose line
		// spans 0.6 to 1.4 head radii in _center's units, without the zoom factor the paths use,
		// so it crosses the head's edge.
		_draw.solid(_color);
		_draw.circle(_center,_head);
		_draw.color(_line);
		_draw.circle(_center,_head);

		double _sin = Math.sin(_angle);
		double _cos = Math.cos(_angle);
		double _r1 = _head * 0.6;
		double _r2 = _head * 1.4;
		_draw.line(_center.x+_r1*_cos,_center.y+_r1*_sin,_center.x+_r2*_cos,_center.y+_r2*_sin);
	}
}
