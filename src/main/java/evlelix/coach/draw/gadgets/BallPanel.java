/*
 * An editing popup for the active ball, holding an elevation slider plus buttons to delete,
 * enlarge, shrink and change the ball type. The build method creates every control, and load later
 * fills them from the active ball, so build must run before load. Changes go either to the active
 * ball, cast to Ball, or to the plan's "ball_type" parameter. The type button shows the current
 * type's icon.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class BallPanel extends PopupPanelOld
{
    protected Ball3DControl elevation;
    protected Plan plan;
    protected Button typeButton;
    protected BallChooser chooser;

    public BallPanel(Sprite.Context context, PlanPanel panel, Plan plan)
    {
        super(context, panel, plan, 4);
        this.plan = plan;
    }

    public void build(final Plan plan)
    {
        final int space = inch(0.01);

        // The slider sits at knob position (0,1) and spans three by three knobs; each saved height
        // is written straight to the active ball.
        elevation = new Ball3DControl(new PopupPanelOld.KnobContext(context, 0, 1, 3, 3), plan)
        {
            public void save(double h) {
                ((Ball) BallPanel.this.active).elevation(h);
            }
        };

        new Button(new PopupPanelOld.KnobContext(context, 0, 0), Box.icon("image/garbage.png", space, 0.32))
        {
            public void action()
            {
                plan.drop();
            }
        };

        new Button(new PopupPanelOld.KnobContext(context, 1, 0), Box.icon("image/add.png", space, 0.32))
        {
            public void action()
            {
                // Scales by 1.25 about the plan's centre; the shrink button uses 0.8, which undoes
                // it exactly.
                plan.sizing(new Sprite.Vector(plan.width()/2, plan.height() /2), 1.25);
            }
        };

        new Button(new PopupPanelOld.KnobContext(context, 2, 0), Box.icon("image/remove.png", space, 0.32))
        {
            public void action()
            {
                plan.sizing(new Sprite.Vector(plan.width()/2, plan.height() /2), 0.8);
            }
        };

        typeButton = new Button(new PopupPanelOld.KnobContext(context, 3, 0), new BallBox(plan, 0.1))
        {
            public void action()
            {
                BallPanel.this.chooser.open();
            }
        };

        // The chooser opens from typeButton and stores the chosen type's index as a plan
        // parameter, then repaints both itself and the plan.
        chooser = new BallChooser(plan, typeButton)
        {
            public void set(BallType t)
            {
                plan.parameter("ball_type", t.index, false);
                invalidate();
                plan.invalidate();
            }
        };
    }

    /**
     * Updates the slider from the active ball and hides the type button when the sport offers at
     * most one ball type.
     */
    public void load()
    {
        elevation.set(((Ball) active).elevation());
        typeButton.visible(chooser.count() > 1);
    }

    public static class BallBox extends Box
    {
        protected Plan plan;
        protected double space;

        public BallBox(Plan plan, double margin)
        {
            this.plan = plan;
            space = inch(margin);
        }

        /**
         * Looks up the current type on every draw, so the icon follows parameter changes, inset by
         * the margin on all sides.
         */
        public void draw(Canvas canvas, double x, double y, double w, double h)
        {
            BallType type = BallType.type(plan);
            type.icon(canvas, x+space, y+space, w - 2*space, h - 2*space);
        }
    }
}
