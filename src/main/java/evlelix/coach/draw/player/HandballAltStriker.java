/*
 * Striker marker drawn as a square with a solid strip along the edge it faces, and its number
 * pushed toward the opposite side. factorize registers it with ShapeFactory under "handball-A",
 * and the icon shows the same square with a filled band.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballAltStriker extends AbstractShape {

    static void factorize() {
        ShapeFactory.register(new ShapeFactory("handball-A", 10, "drawer_bp_player") {
            @Override AbstractShape create() {
                return new HandballAltStriker(); }}); }

    HandballAltStriker() {
        super(false, true, false); }

    @Override
    Box icon(boolean side) {
        return new Box() {
            @Override public void draw(Canvas icon, double x, double y, double width, double height) {
                double radius = (width > height ? height : width) * ICON_RADIUS;
                double c = x + width / 2 - radius;
                double r = y + height / 2 - radius;
                double d = 2 * radius;
                icon.solid(iconColor);
                // The icon band sits at the top of the square unless side or mirrored is set, in
                // which case it moves down by 1.3 radius to the bottom. For example, with radius
                // 10 the band is 7 high and starts at r or at r+13, so it ends on the bottom edge
                // at r+20.
                icon.box(c, !side && !mirrored ? r : r + radius * 1.3, d, radius * 0.7);
                icon.stroke(ICON_THICKNESS);
                icon.color(iconColor);
                icon.box(c, r, d, d);
}}; }

    @Override
    void draw(Draw draw, Vertex position, double rotation, double radius, int opaque, int gradient1, int gradient2, int textColor, String number) {
        double newRadius = prepare(draw, position, radius, gradient1, gradient2);
        double thickness = radius * LINETHICKNESS;

        // A radius of 1.41 (about sqrt 2) with the first corner at rotation+PI/4 gives a square
        // whose half-side is about newRadius. Its edge from poly[0] to poly[3] is centred on the
        // facing angle.
        Vertex[] poly = polygon(position, newRadius * 1.41, 4, rotation + Math.PI / 4);
        draw.polygon(poly);
        draw.color(opaque);
        draw.stroke(thickness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        draw.polygon(poly);

        // Vertices 1 and 2 are moved part way toward the facing edge with Vertex.middle at 0.3.
        // Filling the reduced quadrilateral gives the solid strip.
        poly[1] = Vertex.middle(poly[0], poly[1], 0.3);
        poly[2] = Vertex.middle(poly[3], poly[2], 0.3);
        
        draw.solid(opaque);
        draw.polygon(poly);
        
        // The number is shifted 0.2 radius toward rotation+PI, away from the strip, and drawn
        // slightly smaller.
        text(draw, polar(position, newRadius * 0.2, rotation + Math.PI), newRadius * 0.82, textColor, number);
    }
}
