/*
 * Paints a background grid onto a Canvas. The public draw methods check enabled, choose the area,
 * and pass it to the private five-argument draw. That method compares the pixel size of one step
 * with limit and draws the fine grid, the coarse grid (five steps) or both. density(View) reports
 * the spacing that the same choice makes visible, or 0.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;

public class Grid {
	
	private double limit;
	private double density;
	private int color;
	private int aux;
	public boolean enabled;

	public Grid(double density) {
		this.density = density;
		color = 0x10000000;
		aux = 0x20000000;
		enabled = true;
        // Minimum on-screen spacing in pixels for a grid step to be drawn, set to a tenth of an
        // inch.
        limit = Utility.inch(0.1);
	}

	private void draw(Canvas canvas, View view, Vertex origin, Vertex min, Vertex max, double density) {
       	double pixel = view.pixel(density);
       	Vertex from = view.pixel(min), to = view.pixel(max);
       	// The first line sits on the first multiple of density, counted from origin, at or past
       	// min. For example, density 10, origin.x 0 and min.x 3 put it at 10. Later lines advance
       	// by the pixel step while d only counts iterations.
       	double x = view.pixel(Math.ceil((min.x - origin.x) / density) * density + origin.x, View.Axis.X);
       	for (double d = Math.ceil(min.x / density) * density; d < max.x; d += density) {
           	canvas.line(x, from.y, x, to.y);
    		x += pixel;
       	}
       	x = view.pixel(Math.ceil((min.y - origin.y) / density) * density + origin.y, View.Axis.Y);
       	for (double d = Math.ceil(min.y / density) * density; d < max.y; d += density) {
       		canvas.line(from.x, x, to.x, x);
       		// Horizontal lines step by subtracting the pixel spacing while d rises.
       		x -= pixel;
       	}
	}

	public void draw(Canvas canvas, View view, int width, int height) {
        if (enabled) {
        	// For the whole window, the origin and min are both the meter point at pixel (0,0),
        	// and max is the meter point at (width, height).
        	draw(canvas, view, view.meter(0, 0), view.meter(0, 0), view.meter(width, height));
        }
	}

	public void draw(Canvas canvas, View view, Vertex origin, Bounds bounds) {
        if (enabled) {
        	draw(canvas, view, origin, bounds.min, bounds.max);
        }
	}

	private void draw(Canvas canvas, View view, Vertex origin, Vertex min, Vertex max) {
       	double density = view.pixel(this.density);
       	canvas.stroke(1, Canvas.Style.ROUND);
       	// Example with limit 10: a 12-pixel step draws the fine grid and then the coarse grid in
       	// aux. A 4-pixel step draws only the coarse grid, at 20 pixels. Under 2 pixels nothing is
       	// drawn.
       	if (density > limit) {
           	canvas.color(color);
           	draw(canvas, view, origin, min, max, this.density);
           	// An aux value of -1 turns off the coarse overlay.
           	if (aux != -1 && density * 5 > limit) {
               	canvas.color(aux);
               	draw(canvas, view, origin, min, max, this.density * 5);
			}
		} else if (density * 5 > limit) {
			canvas.color(color);
           	draw(canvas, view, origin, min, max, this.density * 5);
		}
	}

	public void density(double density) {
		this.density = density;
	}

	public double density() {
		return density;
	}

	public double density(View view) {
	   	double density = view.pixel(this.density);
    	if (enabled) {
            if (density > limit) {
            	return this.density;
            } else if (density * 5 > limit) {
            	return this.density * 5;
            }
    	}
    	return 0;
	}

}
