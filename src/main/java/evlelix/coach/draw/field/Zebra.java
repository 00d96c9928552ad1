/*
 * Builds a striped band between two corner points and renders it. calculate splits the span into
 * equal steps and keeps every other step as a four-corner rectangle. The canvas, Draw and Model3D
 * methods then output those same rectangles. calculate must run before any render call, because
 * the constructor only fills the rectangles with placeholder vertices.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class Zebra extends Stripe {
    
    VertexCalculator first, second;
    Vertex[][] rectangles; // [...][4]
    int parts;
    
    Zebra(Group view, VertexCalculator first, VertexCalculator second, int parts) {
        super(view);
        this.first = first;
        this.second = second;
        this.parts = parts;
        // (parts + 1)/2 rounds up, so with an odd count both end steps are kept. For example, 5
        // parts gives 3 rectangles on steps 0, 2 and 4, 4 parts gives 2 on steps 0 and 2, and 0
        // parts gives none.
        rectangles = new Vertex[(parts + 1)/2][];
        for (int k=0; k<rectangles.length; k++) {
            Vertex[] r = new Vertex[4];
            for (int i=0; i<4; i++) r[i] = new Vertex();
            rectangles[k] = r;
        }
    }
    
    @Override
    void calculate(double width, double length, boolean vertical) {
        Vertex f = first.vertex(width, length, vertical);
        Vertex s = second.vertex(width, length, vertical);
        if (vertical) {
            // Each loop pass uses one step for a rectangle and skips the next. For example, f.x 0,
            // s.x 10 and parts 5 give step 2 and rectangles spanning x 0–2, 4–6 and 8–10.
            double step = (s.x - f.x)/parts;
            double x = f.x;
            for (int j=0; j<rectangles.length; j++) {
                rectangles[j][0] = new Vertex(x, f.y);
                rectangles[j][1] = new Vertex(x, s.y);
                x += step;
                rectangles[j][2] = new Vertex(x, s.y);
                rectangles[j][3] = new Vertex(x, f.y);
                x += step;
            }
        } else {
            double step = (s.y - f.y)/parts;
            double y = f.y;
            for (int j=0; j<rectangles.length; j++) {
                rectangles[j][0] = new Vertex(f.x, y);
                rectangles[j][1] = new Vertex(s.x, y);
                y += step;
                rectangles[j][2] = new Vertex(s.x, y);
                rectangles[j][3] = new Vertex(f.x, y);
                y += step;
            }
        }
    }
    
    @Override
    void draw(Canvas graphics, double cx, double cy, double width, double height, int pass) {
        double xx[] = new double[4];
        double yy[] = new double[4];
        for (Vertex[] r : rectangles) {
            for (int i=0; i<4; i++) {
                // xx and yy are reused for every rectangle, overwritten with its four transformed
                // points before polygon is called.
                Vertex v = transform(r[i], cx, cy, width, height);
                xx[i] = v.x;
                yy[i] = v.y;
            }
            graphics.polygon(xx, yy);
        }
    }
    
    @Override
    void draw(Draw draw, int pass) {
        for (Vertex[] r : rectangles) {
            draw.polygon(r);
        }
    }
    
    @Override
    void build(Model3D model, int color, double width, int alpha) {
        for (Vertex[] r : rectangles) {
            model.floor(new Model3D.Path(r, color, width, alpha, true));
        }
    }
    
}
