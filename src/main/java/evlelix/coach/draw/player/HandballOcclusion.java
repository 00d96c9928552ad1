/*
 * Draws a blocking marker: a bar across the player with a short foot at each end and a stem from
 * the centre. All lengths scale from the plan's "player_size" parameter. The constructors pass
 * straight to HandballExtension, and copy goes through the copy constructor.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class HandballOcclusion extends HandballExtension {

	public HandballOcclusion (Plan plan, Vertex origin) {
		super (plan, origin);
	}
	
	public HandballOcclusion (Plan plan, Atom src) {
		super (plan, src);
	}
	
	public HandballOcclusion (HandballOcclusion clone) {
		super (clone);
	}


	@Override public void draw (Draw draw, int time, boolean active) {
		// For example, player_size 2 gives length 1, shadow 0.1, footLen 0.25 and a bar of 2 × 0.8
		// = 1.6.
		double shoulders = plan.parameter ("player_size");
		double length = shoulders / 2;
		double shadow = shoulders * 0.05;
		double footLen = length * 0.25;
		double headLen = length * 0.80; 
		
		// a is a quarter turn past the heading, so l and r lie along the heading itself. The feet
		// point toward a - π and the stem points toward a.
		double a = angle.value () + 1.571;
		
		Vertex o = origin.value ();
		Vertex l = polar (o, headLen, a + 1.571);
		Vertex r = polar (o, headLen, a - 1.571);
		
		// Frame 1 is drawn dark, and every other time value is drawn light.
		draw.color (time == 1 ? 0x181818 : 0xe0e0e0);
		draw.stroke (shadow, Draw.Unit.METER, Canvas.Style.SQUARE, 2);
		
		draw.line (l, r);
		draw.line (l, polar (l, footLen, a - 3.141));
		draw.line (r, polar (r, footLen, a - 3.141));
		
		draw.line (o, polar (origin.value (), footLen, a));
	}

	@Override public Sketch copy () {
		return new HandballOcclusion (this);
	}
	
	@Override public String name () {
		return "handball-occlusion";
	}

}
