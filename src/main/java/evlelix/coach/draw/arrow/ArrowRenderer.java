/*
 * Turns a packed arrow type code into a line style and two end knobs. It can draw them in 2D,
 * build them into a 3D model, or produce the arrow's length as text. build must run before render,
 * because it sets the scale that render uses.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.gadgets.TextProperties;
import evlelix.coach.property.PolylineProperty;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Path;
import evlelix.core.platform.Canvas;

public class ArrowRenderer {

	public static final int PURPOSE_GENERAL   = 0x00;
	public static final int PURPOSE_RUN      = 0x01;
	public static final int PURPOSE_RUN_BALL = 0x11;
	public static final int PURPOSE_BALL     = 0x10;
	public static final int PURPOSE_SHOT     = 0x30;

	/**
	 * Maps the preference-panel codes for run, run with ball, ball and shot to purpose flags. Any
	 * other code is general.
	 */
	public static int purpose(int type) {
		if (type == PreferencesPanel.arrow_run) return PURPOSE_RUN;
		if (type == PreferencesPanel.arrow_run_ball) return PURPOSE_RUN_BALL;
		if (type == PreferencesPanel.arrow_ball) return PURPOSE_BALL;
		if (type == PreferencesPanel.arrow_shot) return PURPOSE_SHOT;
		return PURPOSE_GENERAL;
	}

	AbstractLine line;
	KnobAbstraction begin;
	KnobAbstraction end;

	double scale;
	String length;

	public ArrowRenderer(int type) {
		load(type);
	}

	protected void build(Arrow arrow, PolylineProperty path, int id, double size, TextProperties tp) {
		line.build(arrow, path, id, size, begin, end);
		scale = size;
		// The reported length includes both knob offsets on top of the line length. For example,
		// an arrowhead at each end adds size/2 twice.
		length = tp.convert(line.length + begin.offset(size) + end.offset(size), 1);
	}


	public void load(int type) {
		this.line = AbstractLine.instantiate(type&255);
		begin = KnobAbstraction.instantiate((type>>8)&255);
		end = KnobAbstraction.instantiate((type>>16)&255);
	}
	public int code() {
		// Reassembles the code from the parts, so an unknown knob byte passed to load comes back
		// as 0, since instantiate falls back to none.
		return line.code() | (begin.code()<<8) | (end.code()<<16);
	}

	public int purpose() {
		return purpose(code());
	}

	public void render(Draw draw, int solid, boolean text) {
		draw.color(solid);
		line.render(draw, scale, solid, text);
		// The knob stroke is set after the line is rendered: 5% of the scale, in meters, with
		// square caps.
		draw.stroke(0.05*scale, Draw.Unit.METER, Canvas.Style.SQUARE, 2);
		begin.render(draw, scale, line.from, line.backward, solid, text);
		end.render(draw, scale, line.to, line.forward, solid, text);
	}

	public void model(Model3D model, ArrowShape projection, int id, int color) {
		line.build(model, projection, id, color);
		begin.build(model, projection, true, line.from, line.backward, color);
		end.build(model, projection, false, line.to, line.forward, color);
	}

	public Path path() {
		return line.path();
	}

}
