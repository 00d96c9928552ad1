/*
 * Defender marker: a circle with a filled cap bounded by one arc of the circle. factorize
 * registers it under "handball". The cap spans A radians either side of its direction, and its two
 * curves bend through control points at G times the radius. The icon builds a similar cap whose
 * single curve is controlled by C.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;
import evlelix.core.widget.skin.Box;

public class HandballDefender extends AbstractShape {

    private final static double A = 1.2, 
                                G = 1.15,
                                C = 1.7;

    static void factorize() {
        ShapeFactory.register(new ShapeFactory("handball", 10, "drawer_bp_defender"){
            @Override AbstractShape create() {
                return new HandballDefender(); }}); }

    HandballDefender() {
        super(false, false, false); }

    @Override
    Box icon(boolean side) {
        return new Box() {
            @Override public void draw(Canvas icon, double x, double y, double width, double height) {
                icon.stroke(ICON_THICKNESS);
                icon.color(iconColor);
                
                // With r = 10, X = round(sin 1.2 * 10) = 9 and Y = round(cos 1.2 * 10) = 4. The
                // icon cap therefore runs from (9,4) to (-9,4), curving through (0,17), relative
                // to the centre.
                int r = (int) Math.round((width > height ? height : width) * ICON_RADIUS);
                double centerX = Math.round(x + width / 2),
                       centerY = Math.round(y + height / 2);

                icon.circle(centerX, centerY, r);

                // A negative radius flips the icon cap to the opposite side when mirrored is set
                // and side is false.
                int radius = !side && mirrored ? -r : r;
                double X = Math.round (Math.sin(A) * radius),
                       Y = Math.round(Math.cos(A) * radius);
                
                Path path = new Path(X, Y);
                path.curve(0, C * radius, -X, Y);
                path.close();

                icon.solid(iconColor);
                icon.path(path, centerX, centerY, 1);
}}; }

    @Override
    void draw(Draw draw, Vertex position, double rotation, double radius, int opaque, int gradient1, int gradient2, int textColor, String number) {
        double newRadius= prepare(draw, position, radius, gradient1, gradient2),
               thickness = radius * LINETHICKNESS;
        
        draw.circle(position, newRadius);

        // The path is built around a zero vertex with the negated rotation, then drawn offset to
        // position. The text offset below uses -rotation+PI, which is the original rotation plus
        // PI.
        rotation = -rotation;
        Vertex c1 = new Vertex(),
               c2 = polar(c1, newRadius, rotation - A),
               c3 = polar(c1, newRadius, rotation + A),
               c4 = polar(c1, newRadius, rotation),
               c5 = polar(c1, newRadius * G, rotation - A / 2),
               c6 = polar(c1, newRadius * G, rotation + A / 2), 
               center = polar(position, newRadius * 0.2, -rotation + Math.PI);

        // The path runs from the corner at rotation-A, through the circle point at rotation, to
        // the corner at rotation+A. Closing it adds the straight chord back.
        Path path = new Path(c2.x, c2.y);
        path.curve(c5.x, c5.y, c4.x, c4.y);
        path.curve(c6.x, c6.y, c3.x, c3.y);
        path.close();

        // The cap is filled before the circle outline is stroked, so the outline stays on top of
        // it.
        draw.solid(opaque);
        draw.path(path, position, 1);
        draw.color(opaque);
        draw.stroke(thickness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        draw.circle(position, newRadius);

        text(draw, center, newRadius * 0.82, textColor, number); }
}
