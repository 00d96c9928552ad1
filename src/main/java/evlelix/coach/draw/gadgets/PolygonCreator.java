/*
 * Builds a polygon one corner at a time. A first click with no polygon in progress starts one at
 * the snapped point, and later first clicks append corners when append accepts them. Any other
 * click finishes the polygon, but only if one exists, the snapped point lies inside the field and
 * the outline passes validation; it is then added as a Polygon in the last frame colour. draft()
 * previews the outline as it grows, and cancel drops the polygon in progress.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.property.PolylineProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;

public class PolygonCreator extends ChoiceTool 
{
	private Plan plan;
	private Group group;
	private PolylineProperty polygon;
	
	public PolygonCreator(Plan plan, Group group) 
	{
		super(268435455);
		this.plan = plan;
		this.group = group;
	}

	@Override
	public void cancel() 
	{
		polygon = null;
		group.release();
	}
	
	@Override
	public boolean click(Vertex point, boolean firstClick, boolean lastClick) 
	{
		Snap snap = model.snap(point, draw, null, null);
		
		if (firstClick) {
			if (polygon == null) {
				polygon = new PolylineProperty(snap.mouse());
				invalidate();
			}
			else if (polygon.append(snap.mouse(), Polygon.CONVEX, false)) {
				invalidate();
			}
		}
		else {
			// Each failed check returns true and leaves the polygon in progress unchanged, so the
			// user can keep adding corners.
			if (polygon == null) return true;
			if (!plan.field().bounds().inner(snap.point())) return true;
			if (!polygon.valid(Polygon.CONVEX, true)) return true;
			
			model.add(plan.last(new Polygon(plan, polygon, ColorButton.lastFrame())));
			// Cleared so that the next first click starts a new outline.
			polygon = null;
			if (!plan.serie()) plan.tool(null);
			else invalidate();
		}
		
		return true;
	}

	@Override
	public void draft(Draw draw)
	{
		if (polygon == null) return;
		
		Vertex[] vertices = polygon.value(); 
		double thickness = draw.dots(11.0);
		double arm = draw.dots(8.0);
		
		// One corner shows as a gizmo; two add a spot and the joining line; three or more show the
		// open outline plus the closing segment.
		if (polygon.size() == 1) {
			draw.stroke(3, Draw.Unit.PIXEL);
			draw.color(0xE0E0E0);		
			draw.gizmo(vertices[0], thickness);		
			draw.stroke(1, Draw.Unit.PIXEL);
			draw.color(0xA00000);		
			draw.gizmo(vertices[0], thickness);
		}
		else if (polygon.size() == 2) {
			draw.stroke(3, Draw.Unit.PIXEL);
			draw.color(0xE0E0E0);
			draw.gizmo(vertices[0], thickness);
			draw.spot(vertices[1]);
			draw.line(vertices[0], vertices[1]);

			draw.stroke(1, Draw.Unit.PIXEL);
			draw.color(0xA00000);
			draw.gizmo(vertices[0], thickness);
			draw.spot(vertices[1]);
			draw.line(vertices[0], vertices[1]);
		}
		else {
			double[] x = draw.transform(vertices, View.Axis.X);
			double[] y = draw.transform(vertices, View.Axis.Y);
			
			for (int pass = 0; pass < 2; pass++) {
				if (pass == 0) {
					draw.stroke(3, Draw.Unit.PIXEL);
					draw.color(0xE0E0E0);
				}
				else {
					draw.stroke(1, Draw.Unit.PIXEL);
					draw.color(0xA00000);
				}
				draw.polyline(x, y, true);
				for (int j = 0; j < vertices.length; j++)
					draw.spot(vertices[j]);
				// The closing segment from the first to the last corner gets its own square-capped
				// stroke built from arm.
				draw.stroke((pass == 0)? 3: 1, Draw.Unit.PIXEL, Canvas.Style.SQUARE, 0.0, arm);
				draw.line(vertices[0], vertices[vertices.length - 1]); 
			}
		}
		
		// rotate false leaves the closing edge unlabelled, and clockwise is passed as false.
		if (polygon.size() > 1)
			Polygon.title(plan, draw, 0xE0E0E0, vertices, false, false);		
	}
}
