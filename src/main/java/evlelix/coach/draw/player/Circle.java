/*
 * Plain neutral marker: a circle filled by prepare, outlined in the opaque colour, with the number
 * centred inside. Its factorize registers nothing with ShapeFactory.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class Circle extends AbstractShape {

    static void factorize() {
    }

    Circle(boolean striker) {
        super(true, striker, false); }

    @Override
    Box icon(boolean side) {
        return new Box() {
            @Override public void draw(Canvas icon, double x, double y, double width, double height) {
                icon.stroke(ICON_THICKNESS);
                icon.color(iconColor);
                // The icon circle takes ICON_RADIUS of the smaller box side, so it fits inside
                // boxes that are not square.
                icon.circle(x + width / 2, y + height / 2, (width > height ? height : width) * ICON_RADIUS);
}}; }

    @Override
    void draw(Draw draw, Vertex position, double rotation, double radius, int opaque, int gradient1, int gradient2, int textColor, String number) {
        double newRadius = prepare(draw, position, radius, gradient1, gradient2);
        double thickness = radius * LINETHICKNESS;

        // The first circle paints the fill that prepare set up. The second circle, drawn after
        // switching to the opaque colour and stroke, lays the outline over it.
        draw.circle(position, newRadius);
        draw.color(opaque);
        draw.stroke(thickness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        draw.circle(position, newRadius);

        text(draw, position, newRadius, textColor, number);
    }
}
