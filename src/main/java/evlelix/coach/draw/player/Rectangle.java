/*
 * Draws a square player marker: a centered square as the menu icon and, on the board, a filled and
 * outlined square turned by _angle, with text beside it. factorize registers nothing, so no
 * registry key yields this shape.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class Rectangle extends AbstractShape
{
	boolean striker;

	// registers no factory
	static void factorize() { }

	Rectangle(boolean _mirrored)
	{
		super(true,_mirrored,false);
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
				
				double _r = (_w<_h ? _w : _h) * 0.27;
				_canvas.box(_x + _w/2 - _r, _y + _h/2 - _r, 2*_r, 2*_r);
			}
		};
	}
	
	@Override
	void draw(Draw _draw, Vertex _center, double _angle, double _size, int _line, int _color, int _gender, int _over, String _text)
	{
		double _width = prepare(_draw, _center, _size, _color, _gender);
		double _thick = _size * 0.06;
		Vertex[] _polygon = polygon(_center, _width*1.41, 4, _angle+Math.PI/4.0);
		// The first pass comes right after prepare, which is given _color. The second pass runs
		// after switching to the line color and stroke, so the outline lands over the first pass.
		_draw.polygon(_polygon);
		
		_draw.color(_line);
		_draw.stroke(_thick, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		_draw.polygon(_polygon);
		text(_draw, _center, _width, _over, _text);
	}
}
