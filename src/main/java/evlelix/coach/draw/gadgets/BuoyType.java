/*
 * Catalogue of buoy drawing styles, held in a static array of three that is built on first use: a
 * side-view triangle, the same triangle with a stick, and a top-view square with crossed
 * diagonals. type(i) and count() build the array when needed. icon wraps a style in a Box for
 * widgets. draw renders a buoy given in metres: it converts the corners to pixels through the
 * draw's view, fills them in the buoy colour, outlines them in LINECOLOR and adds a short label.
 */
package evlelix.coach.draw.gadgets;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;

public abstract class BuoyType {

	/**
	 * Outline thickness as a fraction of the buoy width in metres; a 2 m wide buoy gets a 0.1 m
	 * outline.
	 */
	private static final double LINETHICKNESS = 0.05;
	private static final int LINECOLOR= 0x181818;
	
	private static BuoyType[] types = null;
	
	private static void init() {
		types = new BuoyType[3];
		types[0] = new SideView();
		types[1] = new SideViewStick();
		types[2] = new TopView();
	}
	
	public static BuoyType type(int i) {
		if(types == null) init();
		// Out-of-range indices fall back to the first style, so type(5) or type(-1) returns the
		// SideView.
		return types[(i<0 || i>=types.length) ? 0 : i];
	}
	
	public static int count() {
		if(types == null) init();
		return types.length;
	}
		
	public static Box icon(final int icon) {
		return new Box() {
			public void draw(Canvas canvas, double x, double y, double w, double h) {
				// The box draws nothing until type() or count() has built the array, and nothing
				// for an index outside it. The 20% margin on each side means a 50-pixel box draws
				// the icon in a 30 by 30 area offset by 10.
				if(types != null && icon >= 0 && icon < types.length) {
					double margin = 0.2*w;
					types[icon].icon(canvas, x+margin, y+margin, w-2*margin, h-2*margin);
				}
			}
		};
	}
	
	
	
	
	
	/**
	 * Defaults used by SideView; subclass constructors overwrite them.
	 */
	String model = "bouy";
	String caption = "drawer_bp_boy";
	int sports = -11;
	
	BuoyType() { }
	
	public int sports() { return sports; }
	public String caption() { return caption; }
	
	abstract void icon(Canvas canvas, double x, double y, double w, double h);
	abstract void draw(Draw draw, Vertex vertex, double width, int color, String label);

	
	static class SideView extends BuoyType {

		boolean stick = false;
		
		void icon(Canvas canvas, double x, double y, double w, double h) {
			
			int r = Utility.inch(0.08);
			
			canvas.color(0xE0E0E0);
			canvas.stroke(0.2*r);
			
			double cx = x + Math.round(w/2);
			double cy = y + Math.round(h/2);
			// In the icon the triangle's base sits r below the centre and its apex 0.3r above it.
			// The optional stick rises a further 0.5r from the apex.
			double b = cy + r;
			double t = cy - r*0.3;

			canvas.line(cx-r , b, cx+r, b);
			canvas.line(cx-r , b, cx, t);
			canvas.line(cx+r , b, cx, t);
			
			if(stick) canvas.line(cx, t, cx, t-r*0.5);
		}
		
        void draw(Draw draw, Vertex vertex, double width, int color, String label) {
       
            double ax[] = new double[3];
            double ay[] = new double[3];

            double cx = vertex.x;
            double cy = vertex.y;

            // Corners in metres are a base from cx-0.25w to cx+0.25w at cy-0.10w and an apex at
            // cy+0.25w. For width 1 at (0,0) that gives (-0.25,-0.1), (0.25,-0.1) and (0,0.25),
            // each converted to pixels on its own axis.
            ax[0] = draw.view().pixel(cx-0.25*width, View.Axis.X);
            ay[0] = draw.view().pixel(cy-0.10*width, View.Axis.Y);
            ax[1] = draw.view().pixel(cx+0.25*width, View.Axis.X);
            ay[1] = draw.view().pixel(cy-0.10*width, View.Axis.Y);
            ax[2] = draw.view().pixel(cx, View.Axis.X);
            ay[2] = draw.view().pixel(cy+0.25*width, View.Axis.Y);

            // The same pixel polygon is drawn twice: first filled in the buoy colour, then stroked
            // in LINECOLOR as its outline.
            draw.solid(color);
            draw.directPolygon(ax, ay);

            draw.color(LINECOLOR);
            draw.stroke(width*LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 2);


            draw.directPolygon(ax, ay);

            if(stick) {
                draw.line(cx, cy + 0.25*width, cx, cy + 0.45*width );
            }

            if (label.length() > 0 && label.length() < 4) {  // don't draw large numbers

                // Font height is 0.285 times the width, e.g. 0.57 for a 2 m buoy. The label is
                // centred on cx and placed one full text height beyond the base line at cy-0.10w.
                double fh = 2*width*0.25*0.57;

                draw.font(fh);

                Vertex labelPos = new Vertex(cx - draw.width(label)/2, cy -0.10*width - draw.ascent() - draw.descent());

                draw.color(LINECOLOR);
                draw.text(label, labelPos);
            }
        }
    }
	
	
	static class SideViewStick extends SideView {
		
		SideViewStick() {
			stick = true;
			model = "stickbouy";
			caption = "drawer_bp_boystick";
		}
	}	

	static class TopView extends BuoyType {
	
		TopView() { sports = -6; }
		
		void icon(Canvas canvas, double x, double y, double w, double h) {
			
			int r = Utility.inch(0.08);
			
			canvas.color(0xE0E0E0);
			canvas.stroke(0.2*r);
			
			double cx = Math.round(x + w/2);
			double cy = Math.round(y + h/2);

			canvas.box(cx-r+1,cy-r+1,2*r-1,2*r-1);
			canvas.line(cx-r+1, cy-r+1, cx+r-1, cy+r-1);
			canvas.line(cx-r+1, cy+r-1, cx+r-1, cy-r+1);
		}
			
		void draw(Draw draw, Vertex vertex, double width, int color, String label) {

			double ax[] = new double[4];
			double ay[] = new double[4];

			double cx = vertex.x;
			double cy = vertex.y;

			// Half the side of the square; for width 1 the square spans 0.34 on each axis.
			double r = 0.17*width;

			ax[0] = draw.view().pixel(cx-r, View.Axis.X);
			ay[0] = draw.view().pixel(cy-r, View.Axis.Y);
			ax[1] = draw.view().pixel(cx+r, View.Axis.X);
			ay[1] = draw.view().pixel(cy-r, View.Axis.Y);
			ax[2] = draw.view().pixel(cx+r, View.Axis.X);
			ay[2] = draw.view().pixel(cy+r, View.Axis.Y);
			ax[3] = draw.view().pixel(cx-r, View.Axis.X);
			ay[3] = draw.view().pixel(cy+r, View.Axis.Y);

			draw.solid(color);
			draw.directPolygon(ax, ay);

			draw.color(LINECOLOR);
			draw.stroke(width*LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 2);
			draw.directPolygon(ax, ay);

			// The diagonals use half the outline thickness and join opposite corners 0-2 and 1-3.
			draw.stroke(width*LINETHICKNESS/2, Draw.Unit.METER, Canvas.Style.BUTT, 1);
			draw.directLine(ax[0], ay[0], ax[2], ay[2]);
			draw.directLine(ax[1], ay[1], ax[3], ay[3]);

			if (label.length() > 0 && label.length() < 4) {  // don't draw large numbers

				double fh = 2*width*0.25*0.57;

				draw.font(fh);

				Vertex labelPos = new Vertex(cx - draw.width(label)/2, cy -0.12*width - draw.ascent() - draw.descent());

				draw.color(LINECOLOR);
				draw.text(label, labelPos);
			}
		}
	}
}
