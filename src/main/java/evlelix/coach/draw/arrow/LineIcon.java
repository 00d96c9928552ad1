/*
 * Draws a line's icon on a canvas between two points at dpm scale.
 */
package evlelix.coach.draw.arrow;

import evlelix.core.platform.Canvas;

abstract public class LineIcon
{
    abstract public void draw (Canvas canvas, double dpm, double x1, double y1, double x2, double y2);
}
