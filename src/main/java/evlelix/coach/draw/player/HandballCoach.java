/*
 * Neutral coach marker: a regular pentagon with its leading corner filled and the number centred
 * inside. factorize registers it under "hbcoach". The icon draws a pentagon of five vertices, 72
 * degrees apart from angle 0, and fills the triangle at vertex 0.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballCoach extends AbstractShape {

    static void factorize() {
        ShapeFactory.register(new ShapeFactory("hbcoach", 10, "drawer_bp_coach"){
            @Override AbstractShape create() {
                return new HandballCoach(); }}); }

    HandballCoach() {
        super(true, false, false);
        // Rotation 0 replaces the -PI/2 set by the base constructor, so poly[0], the filled
        // corner, starts along +x before any mirror half-turn.
        rotation = 0.0; }

    @Override
    Box icon(boolean side) {
        return new Box() {
            @Override public void draw(Canvas icon, double x, double y, double width, double height) {
                icon.stroke(ICON_THICKNESS);
                icon.color(iconColor);
                // The icon pentagon is 1.2 times ICON_RADIUS of the smaller side, with its first
                // vertex to the right of centre.
                double radius   = (width > height ? height : width) * ICON_RADIUS * 1.2,
                       centerX  = x + width / 2,
                       centerY  = y + height / 2,
                       theta    = 0,
                       alpha    = 2 * Math.PI / 5;
                double[] abscissae = new double[5],
                         coords   = new double[5];
                for(int k = 0; k < 5; ++k) {
                    abscissae[k]    = centerX + radius * Math.cos(theta);
                    coords[k]       = centerY + radius * Math.sin(theta);
                    theta           += alpha; }
                icon.polygon(abscissae, coords);
                
                double[] fillX  = new double[3],
                         fillY  = new double[3];
                // The fill triangle uses vertices 0, 1 and 4, which are the first corner and its
                // two neighbours, so it covers the whole tip at vertex 0.
                fillX[0]        = abscissae[0];
                fillY[0]        = coords[0];
                fillX[1]        = abscissae[1];
                fillY[1]        = coords[1];
                fillX[2]        = abscissae[4];
                fillY[2]        = coords[4];
                icon.solid(iconColor);
                icon.polygon(fillX, fillY);
}}; }

    @Override
    void draw(Draw draw, Vertex position, double rotation, double radius, int opaque, int gradient1, int gradient2, int textColor, String number) {
        double newRadius= prepare(draw, position, radius, gradient1, gradient2),
               thickness = radius * LINETHICKNESS;

        // The pentagon is scaled to 1.23 newRadius, and its first vertex lies at the given
        // rotation.
        Vertex[] poly = polygon(position, newRadius * 1.23, 5, rotation);
        draw.polygon(poly);
        draw.color(opaque);
        draw.stroke(thickness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        draw.polygon(poly);
        Vertex[] fillPoly = new Vertex[3];
        fillPoly[0] = poly[0];
        // The tip triangle in the full drawing uses points part way along the two edges adjoining
        // poly[0], found by Vertex.middle at 0.8.
        fillPoly[1] = Vertex.middle(poly[0], poly[1], 0.8);
        fillPoly[2] = Vertex.middle(poly[0], poly[poly.length - 1], 0.8);
        draw.solid(opaque);
        draw.polygon(fillPoly);

        // The number is centred at full newRadius, unlike the striker shapes, which shift it off
        // centre.
        text(draw, position, newRadius, textColor, number);
    }
}
