/*
 * Draws the soccer striker marker: a square with one short tick across an edge, as the icon and
 * turned by _angle on the board. factorize registers the derived key plus the aliases defender0
 * and defender, which build old-flagged instances of this same class.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class SoccerStriker extends AbstractShape
{
	static void factorize() {
		ShapeFactory.register(factory(true),"defender0");
		ShapeFactory.register(factory(true),"defender");
		ShapeFactory.register(factory(false));
	}

	private static ShapeFactory factory(boolean _old)
	{
		return new ShapeFactory("soccer", 1, "drawer_bp_a_player") {
			@Override
			AbstractShape create() { return new SoccerStriker(_old); }
		};
	}

	SoccerStriker(boolean _old)
	{
		super(false,true,false);
		old = _old;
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
				
				int _r = (int) Math.round((_w<_h ? _w : _h) * 0.27);
				
				_x = Math.round(_x + _w/2);
				_y = Math.round(_y + _h/2);
				
				double _b = _r * 0.39;
				_canvas.box(_x-_r, _y-_r, 2*_r, 2*_r);
				
				// Mirroring by either flag moves the tick from the edge at _y-_r to the opposite
				// edge. With r=8, the tick extends b≈3.1 on each side of that edge.
				if (_mirrored || mirrored)
					_r *= -1; 
				
				_canvas.line(_x, _y-_r+_b, _x, _y-_r-_b);
			}
		};
	}	
	
	@Override
	void draw(Draw _draw, Vertex _center, double _angle, double _size, int _line, int _color, int _gender, int _over, String _text)
	{
		double _width = prepare(_draw, _center, _size, _color, _gender);
		double _thick = _size * 0.06;
		double _arrow = _size * 0.15;
		Vertex[] _polygon = polygon(_center, _width*1.41, 4, _angle+Math.PI/4.0);
		_draw.polygon(_polygon);

		_draw.color(_line);
		_draw.stroke(_thick, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		_draw.polygon(_polygon);
		// The facing tick runs along _angle from _arrow inside the outline radius to _arrow beyond
		// it.
		_draw.line(polar(_center, _width-_arrow, _angle), polar(_center, _width+_arrow, _angle));
		text(_draw, _center, _width, _over, _text);
	}
}
