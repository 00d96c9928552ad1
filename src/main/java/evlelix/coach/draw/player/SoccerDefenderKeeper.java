/*
 * Draws the soccer defender-keeper marker: a circle with two short strokes at its sides, both as
 * the icon and rotated on the board. factorize registers one factory under its derived key and a
 * second, with old set, under the alias striker2. Both create this class and differ only in the
 * old flag.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class SoccerDefenderKeeper extends AbstractShape
{
	static void factorize() {
		ShapeFactory.register(factory(true),"striker2");
		ShapeFactory.register(factory(false));
	}
	
	private static ShapeFactory factory(boolean _old)
	{
		return new ShapeFactory("soccer", 1, "drawer_bp_d_keeper") {
			@Override
			AbstractShape create() { return new SoccerDefenderKeeper(_old); }
		};
	}
	
	SoccerDefenderKeeper(boolean _old)
	{
		super(false,false,true);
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
				
				_canvas.circle(_x,_y,_r);

				double _a = Math.round(0.8*_r);
				double _b = Math.round(1.3*_r);
				double _c = Math.round(0.4*_r);
				
				// The strokes flip vertically when the icon is requested unmirrored for a shape
				// that is itself mirrored. With r=8 this gives a=6, b=10 and c=3.
				if (!_mirrored && mirrored)
					_c *= -1; 
				
				_canvas.line(_x-_a, _y, _x-_b, _y+_c);
				_canvas.line(_x+_a, _y, _x+_b, _y+_c);
			}
		};
	}
	
	@Override
	void draw(Draw _draw, Vertex _center, double _angle, double _size, int _line, int _color, int _gender, int _over, String _text)
	{
		double _width = prepare(_draw, _center, _size, _color, _gender);
		double _thick = _size * 0.06;
		double _arrow = _size * 0.15;
		
		_draw.circle(_center,_width);
		
		_draw.color(_line);
		_draw.stroke(_thick, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		_draw.circle(_center,_width);
		
		// The 5% widening makes each stroke run from 0.1575*_size inside the circle to as far
		// outside it. The outer end is turned less than a quarter turn from _angle, so both
		// strokes lean toward the facing side.
		_arrow *= 1.05;
		_draw.line(polar(_center, _width-_arrow, _angle+1.5708), polar(_center, _width+_arrow, _angle+1.1503));
		_draw.line(polar(_center, _width-_arrow, _angle-1.5708), polar(_center, _width+_arrow, _angle-1.1503));
		text(_draw, _center, _width, _over, _text);
	}
}
