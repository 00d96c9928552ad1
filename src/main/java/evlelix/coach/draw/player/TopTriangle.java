/*
 * Draws the top-view triangle player: TopView's body contour with a filled, outlined triangular
 * head whose tip points along _angle. The head Path is built around the origin in zoomed units and
 * placed at _center, and there is no separate nose line.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class TopTriangle extends TopView
{
	static void factorize() {
		ShapeFactory.register(new ShapeFactory("toptriangle", 16777215, "drawer_bp_striker") {
			@Override
			AbstractShape create() { return new TopTriangle(); }
		});
	}

	TopTriangle()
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
				double _r = _w * 0.3;
				double[] _x1 = new double[3];
				double[] _y1 = new double[3];
				
				_x1[0] = _x+_w/2;
				_y1[0] = _y+_h/2+_r;
				
				_x1[1] = _x+_w/2-_r;
				_y1[1] = _y+_h/2-0.8*_r;
				
				_x1[2] = _x+_w/2+_r;
				_y1[2] = _y+_h/2-0.8*_r;

				_canvas.polygon(_x1,_y1);
			}
		};
	}
	
	@Override
	void draw(Draw _draw, Vertex _center, double _angle, double _size, int _line, int _color, int _gender, int _over, String _text)
	{
		draw(_draw, _center, _angle, _size, _line, _color);
		
		double _zoom = _draw.view().zoom;
		double _head = _size * 0.2 * 1.41;
		double _deg = _angle;
		// The offset moves the triangle back along the facing direction by a fifth of the corner
		// distance, so the tip lies 0.8 head ahead of _center and the rear corners sit further
		// back. For _size 1 the tip is 0.2256 ahead. The y terms carry the opposite sign of the x
		// terms, matching the negated angle used by the other paths.
		double _x = -0.2 * _head*_zoom*Math.cos(_deg);
		double _y = 0.2 * _head*_zoom*Math.sin(_deg);
		Path _path = new Path(_x+_head*_zoom*Math.cos(_deg), _y-_head*_zoom*Math.sin(_deg));
		
		// remaining two corners, a third of a turn apart
		for (int _i=0 ; _i<2 ; ++_i)
		{
			_deg += Math.PI*2.0/3.0;
			_path.line(_x+_head*_zoom*Math.cos(_deg), _y-_head*_zoom*Math.sin(_deg));
		}
		
		_path.close();
		_draw.solid(_color);
		_draw.path(_path, _center);
		_draw.stroke(_size*0.06, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		_draw.color(_line);
		_draw.path(_path, _center);
	}
}
