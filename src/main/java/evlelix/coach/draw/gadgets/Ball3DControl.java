/*
 * A vertical slider that sets a ball's height above the ground, drawn as a player figure with a
 * red ball beside it. A click jumps straight to the clicked height, and a grab-drag-drop sequence
 * follows the pointer as it moves. Each interaction ends by calling the abstract save method, but
 * only when the value changed, with the field old as the baseline for that check. Screen y and
 * elevation convert through the same margins and scale in both directions.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.ObjectModel;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.player.PlayerModel;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

public abstract class Ball3DControl extends Control
{
    protected static final double TOP_MARGIN = 0.11;
    protected static final double BOTTOM_MARGIN = 0.07;
    protected static final double LEFT_MARGIN = 0.7;
    protected PlayerModel player;
    protected ObjectModel ball;
    /**
     * Last elevation that was loaded or saved, used to skip saves that change nothing.
     */
    protected double old;
    protected double elevation = 0;
    protected double dragy = 0;

    public Ball3DControl(Sprite.Context context, Plan plan)
    {
        super(context);
        player = plan.library().player(plan.sport().string("standard_player"), 1);
        ball = plan.library().object(plan.sport().string("ball_3d"));
        buffered(true);
    }

    public boolean subpixel()
    {
        return true;
    }

    /**
     * Resetting old along with the value means a later drop with no movement does not call save.
     */
    public void set(double elevation)
    {
        old = elevation;
        this.elevation = elevation;
        invalidate();
    }

    public abstract void save(double elevation);

    /**
     * Maps y linearly so that y = 0.93·height gives 0 and y = 0.11·height gives Ball.MAX_HEIGHT,
     * clamps the result to that range, and rounds down to steps of 0.2, for example 1.37 becomes
     * floor(6.85)/5 = 1.2.
     */
    private double calcHeight(double y)
    {
        double h = ((1.0 - BOTTOM_MARGIN) * height() - y) / ((1.0 - BOTTOM_MARGIN - TOP_MARGIN) * height() / Ball.MAX_HEIGHT);
        return h < 0 ? 0: h > Ball.MAX_HEIGHT ? Ball.MAX_HEIGHT : Math.floor(h * 5) / 5.0;
    }

    public void grab(Sprite.Vector point)
    {
        dragy = point.y;
    }

    /**
     * dragy starts at the grab point and adds each delta, so the height follows the pointer's
     * absolute position.
     */
    public void drag(Sprite.Vector delta)
    {
        dragy += delta.y;
        elevation = calcHeight(dragy);
        invalidate();
    }

    public void drop(Sprite.Vector point)
    {
        if (old != elevation)
        {
            old = elevation;
            save(elevation);
        }
    }

    public boolean click(Sprite.Vector point, Sprite.Click button)
    {
        elevation = calcHeight(point.y);
        if (old != elevation)
        {
            old = elevation;
            save(elevation);
        }
        invalidate();
        return true;
    }

    /**
     * Draws the inverse of calcHeight: the ball's y is the ground line minus scale times
     * elevation, and the figure and ball sizes scale with the control's height.
     */
    public void draw(Canvas canvas, int width, int height)
    {
        double top = (1 - BOTTOM_MARGIN) * height;
        double scale = (1 - BOTTOM_MARGIN - TOP_MARGIN) * height / Ball.MAX_HEIGHT;
        double elel = top - scale * elevation;
        double ballSize = 0.01 * scale;
        player.draw(canvas, ColorButton.firstSkin(), 0xffffff, 0xffffff, 0xffffff, width * 0.5, top, ballSize, ballSize, LEFT_MARGIN, false, false);
        ball.draw(canvas, 0xff0000, width * LEFT_MARGIN, elel, ballSize * 1.2);
    }
}
