/*
 * Models a ball on a multi-scene plan by keeping one 3D position per scene in a list whose index
 * is the scene number. The constructors fill that list from a start point, a saved atom or another
 * ball, and update() recomputes bounds and the ball type after each change. Reads through
 * getOriginProperty grow the list on demand, so the list can be shorter than the plan's scene
 * count. Scene insertion and deletion swap in a copied list held by SceneHistory so undo can
 * restore the old one. tool() builds two lazily shared tools that drag, drop and resize the ball.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.MultiSceneSketch;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowHeight;
import evlelix.coach.property.AbstractProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.History;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Ball extends Sketch3D implements MultiSceneSketch, OriginedSketch
{
    protected static final double MAX_HEIGHT = 2.5;
    /**
     * Plan parameter key for the ball size; hit tests, bounds and drawing scale it by 0.15, 0.25
     * or 0.4.
     */
    public static final String BALLSIZE = "ball_size";

    /**
     * Colour used by draw and animate for the ball outline.
     */
    private static final int LINECOLOR = 0x181818;

    /**
     * Multiplier of the ball size giving the click hit radius, wider than the 0.15 used for
     * grabbing.
     */
    private static final double TOUCHRADIUS = 0.4;
    private Plan plan;
    /**
     * Position per scene, indexed by scene number; nulls appear only while the atom constructor is
     * filling gaps.
     */
    private ArrayList<VertexProperty.D3> scenes;
    /**
     * Both tools are created together on the first tool() call and reused afterwards.
     */
    private Tool mover;
    private Tool selector;

    private BallType type;

    /**
     * Each scene gets its own copy of origin, so moving the ball in one scene leaves the others in
     * place.
     */
    public Ball(Plan p, Vertex origin)
    {
        super(p.set().model());
        plan = p;
        scenes = new ArrayList<VertexProperty.D3>();
        for (int i = 0; i < plan.scenes(); i++)
            scenes.add(new VertexProperty.D3(plan, this, new Vertex(origin)));
        layer = 156;
        // Bounds and type must be set before the ball is drawn or hit-tested.
        update();
    }

    /**
     * Restores a saved ball from its "scene" children, each carrying its index. Gaps are filled
     * with the nearest earlier position. For example, if only indexes 0 and 3 were saved, slots 1
     * and 2 get copies of scene 0.
     */
    public Ball(Plan p, Atom atom)
    {
        super(p.set().model());
        plan = p;
        scenes = new ArrayList<VertexProperty.D3>();
        for (Atom a : atom.items("scene"))
        {
            int index = a.integer("index");
            // Pads with nulls so set(index) works for indexes saved out of order or with gaps.
            while (scenes.size() <= index)
                scenes.add(null);
            scenes.set(index, new VertexProperty.D3(p, this, a));
        }
        if (scenes.size() != 0)
        {
            VertexProperty.D3 spare = scenes.get(0);
            // With no scene 0 entry, the position is read from the top-level atom itself.
            if (spare == null)
                scenes.set(0, spare = new VertexProperty.D3(p, this, atom));
            for (int i = 1; i < scenes.size(); i++)
            {
                VertexProperty.D3 vo = scenes.get(i);
                if (vo == null)
                    scenes.set(i, new VertexProperty.D3(p, this, new Vertex(spare.value())));
                else
                    spare = vo;
            }
        }
        else
            scenes.add(new VertexProperty.D3(p, this, atom));
        layer = 156;
        update();
    }

    /**
     * Copies each position into a new Vertex so the copy and the original move independently.
     */
    public Ball(Ball other)
    {
        super(other.model);
        plan = other.plan;

        scenes = new ArrayList<VertexProperty.D3>();
        for (VertexProperty vo : other.scenes)
            scenes.add(new VertexProperty.D3(plan, this, new Vertex(vo.value())));
        layer = 156;
        update();
    }

    @Override
    public String name()
    {
        return "ball";
    }

    public double distance(Vertex point, int scene)
    {
        if (scene >= 0 && scene < scenes.size())
            return scenes.get(scene).value().distance(point);
        // A scene outside the list yields a very large distance, so callers comparing distances
        // treat the ball as far away.
        return 1.0E8;
    }

    @Override
    public void insertScene(int pos)
    {
        // Inserts a copy of scene pos, dropped to ground height, right after pos. For example,
        // [a,b,c] with pos 1 becomes [a,b,b0,c], where b0 has z 0. Out-of-range pos does nothing.
        if (pos >= 0  && pos < scenes.size())
        {
            SceneHistory hist = new SceneHistory();
            // Edits the history's copy so undo can return to the untouched original list.
            scenes = hist.last;
            plan.set().model().modify(hist);
            Vertex o = new Vertex(scenes.get(pos).value());
            o.z = 0;
            VertexProperty.D3 vo = new VertexProperty.D3(plan, this, o);
            if (pos < scenes.size() - 1)
                scenes.add(pos + 1, vo);
            else
                scenes.add(vo);
        }
    }

    @Override
    public void deleteScene(int pos)
    {
        if (pos >= 0  && pos < scenes.size())
        {
            // Records history first, then removes from the copied list; undo restores the list as
            // it was before removal.
            SceneHistory hist = new SceneHistory();
            plan.set().model().modify(hist);
            scenes = hist.last;
            scenes.remove(pos);
        }
    }

    @Override
    public void createAccessories(int pos, int scene, ArrowHeight height)
    {
        // Scene 0 has no previous position, so no movement arrow is possible there.
        if (pos > 0)
        {
            for (Sketch item : plan.set().model().items())
                if (item != null && item instanceof Arrow)
                {
                    Arrow arrow = (Arrow) item;
                    // Skips adding when an arrow referencing this ball and this scene already
                    // exists, so repeated calls do not stack arrows.
                    if (arrow.getReferenceObjectId() == id && arrow.getReferenceObjectParameter() == pos)
                        // already has accessory line
                        return;
                }
            Vertex from = new Vertex(scenes.get(pos - 1).value());
            Vertex to = new Vertex(scenes.get(pos).value());
            // Only moves longer than 2.0 get an arrow.
            if (from.distance(to) > 2.0 )
            {
                // v points from the previous position toward the current one. Start and end are
                // pulled in along it so the arrow stops short of both ball positions.
                Vertex v = new Vertex(new Vertex(to, from.negative()).unit(), 0.5);
                Vertex s = new Vertex(from, v);
                Vertex e = new Vertex(to, v.negative());
                Arrow movement;
                if (PreferencesPanel.smart_line_color)
                    movement = new Arrow(plan, s, e, scene, ColorButton.smartBallColor());
                else
                    movement = new Arrow(plan, s, e, scene);
                movement.setReferenceId(id);
                movement.height(height);
                plan.set().model().add(movement);
            }
        }
    }

    /**
     * Rotates every scene's position, not just the current one, and then refreshes bounds.
     */
    public void rotate(double rad, double sin, boolean second)
    {
        for (VertexProperty vo: scenes)
            vo.rotate(rad, sin, second);
        update();
    }

    public void impact()
    {
        plan.calculateDeadSpace(false);
    }

    public Vertex origin(int parameter)
    {
        // Reads the list directly, so unlike getOrigin(int) it does not extend it.
        return scenes.get(parameter).value();
    }

    public Vertex getOrigin()
    {
        return getOriginProperty(plan.scene()).value();
    }

    public Vertex getOrigin(int scene)
    {
        return getOriginProperty(scene).value();
    }

    protected VertexProperty getOriginProperty()
    {
        return getOriginProperty(plan.scene());
    }

    /**
     * Requests past the end append copies of the last position until the scene exists. For
     * example, with 2 scenes, asking for scene 4 adds three copies of scene 1. Requires the list
     * to be non-empty.
     */
    protected VertexProperty getOriginProperty(int scene)
    {
        if (scene >= scenes.size())
        {
            Vertex v = scenes.get(scenes.size() - 1).value();
            while (scene >= scenes.size())
                scenes.add(new VertexProperty.D3(plan, this, new Vertex(v)));
        }
        return scenes.get(scene);
    }

    public double elevation()
    {
        return getOrigin().z;
    }

    public void elevation(double e)
    {
        VertexProperty origin = getOriginProperty();
        // Keeps x and y and replaces only the height of the current scene.
        origin.modify(new Vertex(origin.value().x, origin.value().y, e));
    }

    @Override
    public void move(Vertex offset, boolean others)
    {
        if (others)
        {
            // Loops over the plan's scene count, growing the list if it is shorter.
            for (int i = 0; i < plan.scenes(); i++)
                getOriginProperty(i).move(offset);
        }
        else
            getOriginProperty().move(offset);
        update();
    }

    /**
     * dir 1 targets the previous scene, which is the ghost element with index 1 in elements(). For
     * example, on scene 3 with dir 1, scene 2 moves; on scene 0 the current scene moves.
     */
    public void move(int dir, Vertex offset)
    {
        int scene = plan.scene();
        if (scene > 0 && dir == 1) scene--;
        getOriginProperty(scene).move(offset);
        update();
    }

    public Tool tool(Element element)
    {
        if (mover == null)
        {
            selector = new Tool()
            {
                private Vertex last;

                public boolean grab(Vertex v, boolean touch)
                {
                    Vertex d = plan.set().view().meter(v);
                    // Grabbing only succeeds within 0.15 × ball size of the current position.
                    if (getOrigin().distance(d) > plan.parameter(BALLSIZE) * 0.15)
                        return false;
                    last = new Vertex(v);
                    return true;
                }

                public void drag(Vertex v)
                {
                    if (element != null)
                    {
                        // Only the current-scene element, index 0, is dragged by this tool.
                        if (element.index() == 0)
                        {
                            last = new Vertex(last, v);
                            Ball.this.move(element.index(), new Vertex(set.view().meter(v.x), set.view().meter(-v.y)));
                            invalidate();
                        }
                    }
                }

                public void drop(Vertex v)
                {
                    // Dropping the ball outside the field bounds removes it from the model and
                    // resets the active tool.
                    if (!plan.field().bounds().inner(getOrigin())) {
                        model.drop(Ball.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    last = null;
                }

                public boolean click(Vertex v, boolean p, boolean s)
                {
                    Vertex d = plan.set().view().meter(v);
                    if (getOrigin().distance(d) > plan.parameter(BALLSIZE) * Ball.TOUCHRADIUS)
                        return false;
                    return true;
                }

                public void zoom(Vertex position, double factor)
                {
                    // Zooming in steps the ball size up and zooming out steps it down. The refresh
                    // happens only when the step changed the value.
                    if (plan.step(BALLSIZE, factor > 1))
                    {
                        plan.set().update();
                        plan.invalidate();
                    }
                }

                public void draft(Draw draw) {
                    Ball.this.draft(draw);
                }
            };
            mover = new Tool()
            {
                public void drag(Vertex v)
                {
                    if (element != null)
                    {
                        // Unlike the selector, this moves whichever element was picked, so the
                        // ghost at index 1 moves the previous scene.
                        Ball.this.move(element.index(), new Vertex(set.view().meter(v.x), set.view().meter(-v.y)));
                        invalidate();
                    }
                }

                public void drop(Vertex v) {
                    if (!plan.field().bounds().inner(getOrigin())) {
                        model.drop(Ball.this);
                    }
                    set.tool(null);
                }

                public boolean click(Vertex v, boolean s, boolean alt) {
                    ((Selector) set.selector()).select(element.part(), Ball.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    /**
     * Bounds span every scene's position plus a margin r = 0.15 × size. For example, with size 1.0
     * and positions (0,0) and (10,5), the bounds run from (-0.15,-0.15) to (10.15,5.15).
     */
    public void update()
    {
        bounds = new Bounds();
        for (VertexProperty vo: scenes) bounds.add(vo.value());
        type = BallType.type(plan);
        double r = plan.parameter(BALLSIZE) * 0.15;
        
        bounds.add(new Vertex(bounds.max.x + r, bounds.max.y + r));
        bounds.add(new Vertex(bounds.min.x - r, bounds.min.y - r));
    }

    public int background()
    {
        return plan.ghosts()?7:-1;
    }

    public int background(Draw draw, int layer, boolean gizmo)
    {
        // When ghosts are shown, the previous scene's position is drawn translucent, with a darker
        // tint in gizmo mode.
        if (plan.ghosts())
        {
            int scene = plan.scene();
            if (plan.scene() > 0)
            {
                double size = plan.parameter(BALLSIZE);
                type.draw(draw, getOrigin(scene - 1), size, gizmo?0x38000000:0xa0ffffff, true);
            }
        }
        return 0;
    }

    public void draw(Draw draw, int layer, boolean gizmo)
    {
        double size = plan.parameter(BALLSIZE);
        type.draw(draw, getOrigin(), size, LINECOLOR, false);
    }

    public void animate(Draw draw, int layer, double time, double parameter, Path path)
    {
        // The integer part of parameter is the scene and the fraction is the progress toward the
        // next scene. For example, 2.25 places the ball a quarter of the way from scene 2 to scene
        // 3 along path. The last scene stays still.
        int pos=(int)Math.floor(parameter);
        Vertex o = getOrigin(pos);
        if (pos + 1 < scenes.size())
            o = animationPosition(o, getOrigin(pos + 1), path, parameter - Math.floor(parameter), true);
        double size = plan.parameter(BALLSIZE);
        type.draw(draw, o, size, LINECOLOR, false);
    }

    public void draft(Draw draw)
    {
        Vertex center = getOrigin();
        // Radius works out to 0.7 × ball size. It is drawn three times: a translucent fill, a wide
        // light outline, then a thin dark red line.
        double size = 2.8 * plan.parameter(BALLSIZE) * 0.25;
        draw.solid(0x40ffffff);
        draw.circle(center, size);
        draw.stroke(3, Draw.Unit.PIXEL);
        draw.color(0xe0e0e0);
        draw.circle(center, size);
        draw.stroke(1, Draw.Unit.PIXEL);
        draw.color(0xa00000);
        draw.circle(center, size);
    }

    public void build(Model3D render, int layer)
    {
        // Scales the 3D model by 1.8 when the player_yeti parameter is at least 0.5.
        double factor = plan.parameter("player_yeti") < 0.5 ? 1.0 : 1.8;
        render.item(new Model3D.SVGObject(getOrigin(), 0xffffff, plan.library().object(Sport.instance().string("ball_3d")), factor));
    }

    public List<Element> elements()
    {
        Vertex center = getOrigin();
        List<Element> e = new ArrayList<Element>();
        // Index 0 marks the current scene and index 1 the ghost of the previous scene; the tools
        // pass these indexes to move(int, Vertex).
        e.add(new Element.Vertex(0, this, center, Element.Vertex.Type.GIZMO));
        e.add(new Element.Circle(0, this, center, plan.parameter(BALLSIZE) * 0.25));
        if (plan.scene() > 0 && plan.ghosts())
        {
            center = getOrigin(plan.scene() - 1);
            e.add(new Element.Vertex(1, this, center, Element.Vertex.Type.GIZMO, true));
            e.add(new Element.Circle(1, this, center, plan.parameter(BALLSIZE) * 0.25, true));
        }
        return e;
    }

    public boolean inner(Vertex point)
    {
        return false;
    }

    /**
     * Writes one "scene" child per non-null position with its index, the layout the atom
     * constructor reads back.
     */
    public void save(Atom atom)
    {
        atom.set("name", "ball");
        for (int i = 0; i < scenes.size(); i++)
        {
            VertexProperty vo = scenes.get(i);
            if (vo != null)
            {
                Atom st = new Atom(atom, "scene");
                st.set("index", i);
                vo.save(st);
            }
        }
    }

    public Sketch copy()
    {
        return new Ball(this);
    }

    /**
     * Snapshot for scene edits: original is the live list, and last is a fresh copy of every
     * position that the caller then edits. Undo and redo just swap which list the ball uses.
     */
    protected class SceneHistory extends History
    {
        ArrayList<VertexProperty.D3> original;
        ArrayList<VertexProperty.D3> last;
        public SceneHistory()
        {
            super(AbstractProperty.adhoc());
            original = scenes;
            last = new ArrayList<VertexProperty.D3>();
            for (VertexProperty vo: scenes)
                last.add(new VertexProperty.D3(plan, Ball.this, new Vertex(vo.value())));
        }

        public void undo()
        {
            scenes = original;
        }

        public void redo()
        {
            scenes = last;
        }

        public Sketch sketch()
        {
            return Ball.this;
        }
    }
}
