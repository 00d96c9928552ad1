/*
 * Places a HandballOcclusion at the snapped point of a mouse press and pans the view while
 * dragging. Cancel releases the group. After any click the tool clears itself unless the plan is
 * in series mode.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;
import evlelix.core.widget.skin.Box;

public class HandballOcclusionCreator extends ChoiceTool {

	private Plan plan;
	private Group group;
	
	public HandballOcclusionCreator (Plan plan, Group group) {
		super (2);
		this.plan = plan;
		this.group = group;
	}
	
	@Override public void cancel () {
		group.release ();
	}

	@Override public void drag (Vertex mouse) {
		draw.view ().pan (mouse);
		invalidate ();
	}
	
	@Override public boolean click (Vertex mouse, boolean pressed, boolean right) {
		if (pressed) {
			// The snapped position, not the raw mouse, becomes the new marker's origin.
			Snap snap = model.snap (mouse, draw, null, null);
			// The sketch returned by plan.last is what gets added to the model.
			model.add (plan.last (new HandballOcclusion (plan, snap.mouse ())));
			model.invalidate ();
		}
		// Runs on press and on release alike, so outside series mode the first click event ends
		// the tool.
		if (!plan.serie ()) plan.tool (null);
		return true;
	}

	public static Box icon () {
		return new Box () {
			@Override public void draw (Canvas canvas, double x, double y, double width, double height) {
				canvas.color (0xe0e0e0);
				// Baseline sits at three quarters of the height. For example, height 20 gives top
				// 15, half-width 6 and ticks rising 2 pixels.
				double top = y + 3 * height / 4;
				double cx = Math.round (x + width / 2);
				double hw = Math.round (height * 0.3);
				double hh = height * 0.1;
				canvas.line (cx - hw, top, cx + hw, top);
				canvas.line (cx - hw, top, cx - hw, top - hh);
				canvas.line (cx + hw, top, cx + hw, top - hh);
			}
		};
	}

}
