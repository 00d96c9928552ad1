/*
 * Models one player token on a tactics plan, with per-scene state kept in a list indexed like the
 * plan's scenes. Shape, color, skin, title and height are shared by all scenes. Position, facing,
 * flags, label placement and dead space are held per scene in PlayerScene. getScene grows the list
 * on demand by copying its last entry, so any scene the plan asks for has state. Rendering has two
 * layers, chosen by background(): a background layer (previous-scene ghost, highlight, view cone,
 * dead space) and the avatar with its label. The same state also drives the 3D build, the
 * animation between scenes, the hit elements that the two lazily built tools react to, and saving
 * to an Atom. Inserting or deleting a scene swaps the whole list through a SceneHistory so that
 * undo restores it.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.MultiSceneSketch;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowHeight;
import evlelix.coach.property.AbstractProperty;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.History;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor ends by setting layer 156 and calling update(), so the bounds always cover all
 * scenes before the first draw.
 */
public class Player
        extends TitleSketch
        implements MultiSceneSketch, OriginedSketch {

    /**
     * Label positions around the avatar. stepArange walks backwards through them: top(0) to
     * left(3) to bottom(2) to right(1) and back to top.
     */
    protected static final int LABEL_TOP = 0;
    protected static final int LABEL_RIGHT = 1;
    protected static final int LABEL_BOTTOM = 2;
    protected static final int LABEL_LEFT = 3;
    protected static final int LABEL_SIDE_MASK = 1;
    /**
     * Multiplied by the PLAYERSIZE plan parameter to get the grab, click and hit-circle radius in
     * meters. For example, a size of 1 gives a radius of 0.7.
     */
    public static final double TOUCHRADIUS = .7;
    /**
     * Keys passed to plan.parameter(). A PLAYERLABEL value above 0.5 turns on the colored label
     * box in 2D and the colored label in 3D. A PLAYERYETI value of 0.5 or more switches the 3D
     * build to fixed scales.
     */
    public static final String PLAYERSIZE = "player_size";
    public static final String PLAYERLABEL = "player_label";
    public static final String PLAYERLABELSIZE3D = "player_label_size_3d";
    public static final String PLAYERYETI = "player_yeti";

    /**
     * Shared by every player. When true, draw() also paints the 3D model icon above each non-ghost
     * avatar, but not when printing.
     */
    protected static boolean preview3d = false;

    // viewangle
    private static final double VA_OUTER_ANGLE = 1d;
    /**
     * View cone geometry in meters and radians. The near edge lies 1 m from the origin at ±0.5 rad
     * around the view direction. The far arc lies at 15 m and spans ±1 rad. viewrotation is kept
     * within ±1.57. VA_LENGTH also pads the bounds in update(), and VA_BEGIN_DISTANCE is the
     * minimum arrow length in createAccessories.
     */
    private static final double VA_LENGTH = 15d;
    private static final double VA_BEGIN_DISTANCE = 1d;
    private static final double VA_BEGIN_ANGLE = 0.5d;
    private static final double VA_ROTATION_LIMIT = 1.57d; // ~Math.PI/2
    private static final double VA_ROTATION_ZERO_TRESHOLD = .1d;

    /**
     * Text color for the label of a non-ghost player.
     */
    private static final int LINECOLOR = 0x181818;

    /**
     * The COLOR_ variants are used on screen. The WHITE_ variants are used for printing and for a
     * model whose blanco() is true.
     */
    protected static final int COLOR_VEIWANGLE_FRAME = 0x30FFFFFF;
    protected static final int COLOR_VEIWANGLE_FILL = 0x20FFFFFF;
    protected static final int COLOR_DEADSPACE_FILL = 0x20000000;

    protected static final int WHITE_VEIWANGLE_FRAME = 0x28000000;
    protected static final int WHITE_VEIWANGLE_FILL = 0x18000000;
    protected static final int WHITE_DEADSPACE_FILL = 0x40000000;

    //common
    private Plan plan;
    /**
     * One entry per plan scene, at the same index. The constructors leave no null entries.
     * getScene may append copies, and insertScene/deleteScene replace the whole list.
     */
    private ArrayList<PlayerScene> scenes;
    private ColorProperty color;
    private IntegerProperty.Skin
            skin;
    private StringProperty.Title title;
    private IntegerProperty.Height height;
    private AbstractShape shape;

    /**
     * Both tools are built together on the first tool() call. mover is the tool that tool()
     * returns, and its click hands selection over to selector.
     */
    private Tool mover;
    private Tool selector;

    /**
     * Derived from the title by cutTitle(): the short part is shown inside a numbered shape, and
     * the tail or the combined title3d is shown as the label and in 3D.
     */
    private String
            shorttitle, titletail,
            title3d;

    /**
     * Creates a player with a single scene at origin. The height starts at the sport's base
     * height.
     */
    public Player(Plan plan, AbstractShape shape, Vertex origin, int skinindex, int colorindex, String title) {
        super(plan.set().model());
        titleLengthLimit = 20;
        this.plan = plan;
        this.shape = shape;
        scenes = new ArrayList<>();
        // The facing angle is the shape's rotation, plus 3π/2 when the plan is not in portrait.
        // For example, a rotation of 0 in landscape gives 3π/2.
        scenes.add(new PlayerScene(origin, this.shape.rotation() + (plan.portrait() ? 0d : 3d * Math.PI / 2d)));
        skin = new IntegerProperty.Skin(plan, this, skinindex);
        color = new ColorProperty(plan, this, colorindex);
        setTitle(title);
        height = new IntegerProperty.Height(plan, this, plan.sport().player().base());
        layer = 156;
        update();
    }

    /**
     * Loads a saved player. Each "scene" item is placed at its stored index. If there are no scene
     * items at all, one scene is read from the player atom itself.
     */
    public Player(Plan plan, Atom atom) {
        super(plan.set().model());
        titleLengthLimit = 20;
        this.plan = plan;
        shape = ShapeFactory.instance(atom.string("name"));
        scenes = new ArrayList<>();
        for (Atom sceneAtom : atom.items("scene")) {
            int index = sceneAtom.integer("index");
            // Pads the list with nulls so that set(index) works for indices that are sparse or out
            // of order.
            while (scenes.size() <= index) {
                scenes.add(null);
            }
            scenes.set(index, new PlayerScene(sceneAtom, shape));
        }
        if (scenes.size() != 0) {
            PlayerScene template = scenes.get(0);
            // When no item has index 0, scene 0 is read from the player's own atom.
            if (template == null) {
                scenes.set(0, template = new PlayerScene(atom, shape));
            }
            // Each gap is filled with a copy of the nearest scene before it, keeping its state.
            // For example, if only scenes 0 and 3 were saved, scenes 1 and 2 become copies of
            // scene 0, and scene 3 stays as loaded.
            for (int i = 1; i < scenes.size(); i++) {
                PlayerScene scene = scenes.get(i);
                if (scene == null) {
                    scenes.set(i, new PlayerScene(template, true));
                } else {
                    template = scene;
                }
            }
        } else {
            scenes.add(new PlayerScene(atom, shape));
        }
        // Color, skin, title and height are read from the player atom, not from the scene items.
        color = new ColorProperty(plan, this, atom, ColorButton.firstColor());
        skin = new IntegerProperty.Skin(plan, this, atom, ColorButton.firstSkin());
        setTitle(atom.string("title"));
        height = new IntegerProperty.Height(plan, this, atom, plan.sport().player().base());
        layer = 156;
        update();
    }

    /**
     * Every scene is copied with keepState true, so flags, rotation and label placement carry
     * over. Each property is rebuilt against the new player, and a fresh shape instance is made
     * from the source shape's name.
     */
    public Player(Player from) { // copy
        super(from.model);

        titleLengthLimit = 20;
        plan = from.plan;
        shape = ShapeFactory.instance(from.shape.name);
        scenes = new ArrayList<>();
        for (PlayerScene fromScene : from.scenes) {
            scenes.add(new PlayerScene(fromScene, true));
        }
        color = new ColorProperty(from.color, this);
        skin = new IntegerProperty.Skin(from.skin, this);
        setTitle(from.title.value());
        height = new IntegerProperty.Height(from.height, this);
        layer = 156;
        update();
    }

    AbstractShape shape() {
        return shape;
    }

    public static boolean flipPreview3D() {
        // Toggles the shared preview flag and returns its new value.
        return preview3d = !preview3d;
    }

    /**
     * Calculate distance from player avatar to given point.
     *
     * @param point given point
     * @param scene scene index
     * @return distance, or 1E08 for an invalid scene index
     */
    public double distance(Vertex point, int scene) {
        // For an index out of range, 1E08 is returned, so that comparisons that pick the nearest
        // player never choose it.
        if (scene >= 0 && scene < scenes.size()) {
            return scenes.get(scene).origin.value().distance(point);
        }
        return 1E08;
    }

    public int modeltype() {
        return shape.model();
    }

    @Override
    public void insertScene(int scene) {
        if (scene >= 0 && scene < scenes.size()) {
            SceneHistory history = new SceneHistory();
            scenes = history.last;
            plan.set().model().modify(history);
            PlayerScene playerScene = new PlayerScene(scenes.get(scene), false);
            // Both branches put the new scene at index scene+1. Appending covers the case where
            // scene is the last index.
            if (scene < scenes.size() - 1) {
                scenes.add(scene + 1, playerScene);
            } else {
                scenes.add(playerScene);
            }
        }
    }

    @Override
    public void deleteScene(int scene) {
        if (scene >= 0 && scene < scenes.size()) {
            SceneHistory history = new SceneHistory();
            plan.set().model().modify(history);
            scenes = history.last;
            scenes.remove(scene);
        }
    }

    /**
     * Adds an arrow from the player's position in the previous scene to its
     * position in the given scene, unless such an arrow already exists.
     *
     * @param scene  scene index
     * @param color  arrow color
     * @param height arrow height
     */
    @Override
    public void createAccessories(int scene, int color, ArrowHeight height) {
        Arrow arrow;
        if (scene > 0) {
            // Scans every sketch in the model for an arrow already tied to this player's id and
            // this scene index.
            for (Sketch sketch : plan.set().model().items()) {
                if (sketch != null && sketch instanceof Arrow) {
                    Arrow arr = (Arrow) sketch;
                    if (arr.getReferenceObjectId() == id && arr.getReferenceObjectParameter() == scene) { // no duplicates
                        return;
                    }
                }
            }
            Vertex begin = new Vertex(scenes.get(scene - 1).origin.value()),
                    end = new Vertex(scenes.get(scene).origin.value()),
                    offset;

            // Moves shorter than 1 m get no arrow. Otherwise, both ends are pulled inward along
            // the direction of travel, so the arrow starts and ends clear of the avatar circles.
            if (begin.distance(end) > VA_BEGIN_DISTANCE) {
                offset = new Vertex(new Vertex(end, begin.negative()).unit(), VA_BEGIN_ANGLE);
                begin = new Vertex(begin, offset);
                end = new Vertex(end, offset.negative());
                // With smart_line_color on, the player's own color is passed to the arrow as an
                // extra argument.
                if (PreferencesPanel.smart_line_color) {
                    arrow = new Arrow(plan, begin, end, color, this.color.value());
                } else {
                    arrow = new Arrow(plan, begin, end, color);
                }
                arrow.setReferenceId(id);
                arrow.height(height);
                plan.set().model().add(arrow);
            }
        }
    }

    protected PlayerScene getScene() {
        // Reads the state of the plan's current scene, creating it if needed.
        return getScene(plan.scene());
    }

    /**
     * An index past the end appends copies of the last scene, keeping state, until the index
     * exists. For example, with 2 scenes, getScene(4) adds 3 copies of scene 1. This requires a
     * non-empty list and a non-negative index.
     */
    private PlayerScene getScene(int scene) {
        if (scene >= scenes.size()) {
            PlayerScene fromScene = scenes.get(scenes.size() - 1);
            while (scene >= scenes.size()) {
                scenes.add(new PlayerScene(fromScene, true));
            }
        }
        return scenes.get(scene);
    }

    @Override
    public Vertex origin(int scene) {
        return scenes.get(scene).origin.value();
    }

    public Vertex getOrigin(int scene) {
        return scenes.get(scene).origin.value();
    }

    @Override
    public void rotate(double center, double angle, boolean snap) {
        PlayerScene scene;
        for (int s = 0; s < scenes.size(); s++) {
            scene = scenes.get(s);
            scene.origin.rotate(center, angle, snap);
            scene.angle.rotate(snap);
        }
        update();
    }

    @Override
    public void impact() {
        plan.calculateDeadSpace(false);
    }

    @Override
    public void color(int color) {
        // Color, skin and height are shared, so these setters change the player in every scene.
        this.color.modify(color);
        invalidate();
    }

    @Override
    public int color() {
        return color.value();
    }

    public void skin(int skin) {
        this.skin.modify(skin);
        invalidate();
    }

    public int skin() {
        return skin.value();
    }

    /**
     * Flip, highlight, view angle, dead space, caption and object are per scene, so these setters
     * act on the plan's current scene only.
     */
    public void flip(boolean flip) {
        getScene().flip.modify(flip);
        invalidate();
    }

    public boolean flip() {
        return getScene().flip.value();
    }

    public void stepLabelArange() {
        getScene().stepArange();
        invalidate();
    }

    public void highlighted(boolean highlighted) {
        getScene().highlighted.modify(highlighted);
        invalidate();
    }

    public boolean highlighted() {
        return getScene().highlighted.value();
    }

    public void viewangle(boolean viewangle) {
        getScene().viewangle.modify(viewangle);
        invalidate();
    }

    public boolean viewangle() {
        return getScene().viewangle.value();
    }

    /**
     * Stores a polygon computed elsewhere for the current scene. It does not invalidate, so the
     * redraw is left to the caller.
     */
    public void deadspace(Vertex[] deadspace) {
        getScene().deadspace(deadspace);
    }

    /**
     * Clears the stored polygon before asking the plan to recompute, so a stale shape is never
     * painted with the new flag value.
     */
    public void deadspace(boolean deadspace) {
        PlayerScene scene = getScene();
        this.getScene().deadspace.modify(deadspace);
        scene.deadspace(null);
        plan.calculateDeadSpace(true);
        invalidate();
    }

    public boolean deadspace() {
        return getScene().deadspace.value();
    }

    public void captionvisible(boolean captionvisible) {
        getScene().captionvisible.modify(captionvisible);
        invalidate();
    }

    public boolean captionvisible() {
        return getScene().captionvisible.value();
    }

    public void object(String name) {
        getScene().object.modify(name);
    }

    public String object() {
        return getScene().object.value();
    }

    public boolean balled() {
        // Looks up the library model by the current scene's object name and the shape's model
        // type, and reads its balled field.
        PlayerScene scene = getScene();
        return plan.library().player(scene.object.value(), shape.model()).balled;
    }

    public void height(int height) {
        this.height.modify(height);
        invalidate();
    }

    public int height() {
        return height.value();
    }

    /**
     * Quantizes the facing to multiples of π/8 (16 directions) for the 3D build. For example, 0.5
     * rad gives 8·0.5/π ≈ 1.27, which rounds to 1, so the result is π/8 ≈ 0.393.
     */
    protected double angle(PlayerScene scene) {
        return Math.PI * Math.round(8D * scene.angle.value() / Math.PI) / 8D;
    }

    /**
     * For example, 0.70 rad is near π/4 ≈ 0.785, which is 0.085 away, so it snaps. 0.60 rad is
     * 0.185 away from π/4, so it is returned unchanged.
     */
    private double roundAngle(double angle) {
        // Snap angle to nearest 0.25 * PI (8 directions) in +-0.15 rad range
        double right = Math.round(angle / Math.PI * 4D) * Math.PI / 4D;
        if (Math.abs(angle - right) < 0.15D) {
            return right;
        }
        return angle;
    }

    public void angle(double angle, int scene) {
        // Uses getScene, so setting the angle for a scene past the end first creates copies up to
        // that scene.
        this.getScene(scene).angle.modify(roundAngle(angle));
        update();
    }

    @Override
    public String name() {
        return "player";
    }

    @Override
    public void move(Vertex offset, boolean all) {
        PlayerScene scene;
        if (all) {
            for (int s = 0; s < plan.scenes(); s++) {
                scene = getScene(s);
                scene.origin.modify(new Vertex(scene.origin.value(), offset));
            }
        } else {
            scene = getScene(plan.scene());
            scene.origin.modify(new Vertex(scene.origin.value(), offset));
        }
        update();
    }

    /**
     * Touch index 1 is the ghost element from elements(), which marks the previous scene's
     * position. Dragging it moves the origin of scene-1 instead. Scene 0 has no ghost, so it
     * always moves itself.
     */
    public void move(int touch, Vertex offset) {
        int scene = plan.scene();
        if (scene > 0 && touch == 1) {
            scene--;
        }
        PlayerScene ps = getScene(scene);
        ps.origin.modify(new Vertex(ps.origin.value(), offset));
        update();
    }

    @Override
    public Tool tool(Element hit) {
        if (mover == null) {
            // A gesture tool that the mover installs on click. It handles body drags, view-cone
            // rotation, facing clicks and player-size zoom.
            selector = new Tool() {
                private Vertex last;
                private int index;

                @Override
                public boolean grab(Vertex at, boolean shift) {
                    // Only hits on this player count. A body hit (index 0) must also fall within
                    // the touch radius in meters. A rotator hit (index 2) needs the view cone to
                    // be on.
                    final Snap snap = model.snap(at, draw, null, Player.this);
                    if (snap.part() == Player.this) {
                        final PlayerScene scene = getScene();
                        index = snap.element().index();
                        // && binds tighter than ||, so this reads as (index 2 with the view angle
                        // on) or index 3.
                        if (index == 2 && scene.viewangle.value() || index == 3) {
                            last = new Vertex(at);
                            return true;
                        } else if (index == 0) {
                            Vertex meters = plan.set().view().meter(at);
                            if (scene.origin.value().distance(meters) <= plan.parameter(PLAYERSIZE) * TOUCHRADIUS) {
                                last = new Vertex(at);
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void drag(Vertex at) {
                    // Here at is a pixel delta. last accumulates it, and the conversion to meters
                    // negates y to match the plan's axis direction.
                    if (element != null) {
                        if (index == 0) {
                            last = new Vertex(last, at);
                            Player.this.move(element.index(),
                                    new Vertex(
                                            set.view().meter(at.x),
                                            set.view().meter(-at.y)));
                            invalidate();
                        }
                        if (index == 2) {
                            PlayerScene scene = getScene();
                            if (scene.viewangle.value()) {
                                double angle;
                                last = new Vertex(last, at);
                                // The cone's angle relative to the facing is found from the
                                // bearing between the origin and the accumulated cursor. It is
                                // wrapped into [-π, π], clamped to ±1.57, and snapped to 0 below
                                // 0.1. For example, with facing 0, a bearing of 3.5 wraps to -2.78
                                // and is clamped to -1.57, while a bearing of 0.05 becomes 0.
                                angle = Vertex.angle(scene.origin.value(), plan.set().view().meter(last)) - scene.angle.value();
                                if (angle < -Math.PI) {
                                    angle += 2D * Math.PI;
                                }
                                if (angle > Math.PI) {
                                    angle -= 2D * Math.PI;
                                }
                                if (angle < -VA_ROTATION_LIMIT) {
                                    angle = -VA_ROTATION_LIMIT;
                                }
                                if (angle > VA_ROTATION_LIMIT) {
                                    angle = VA_ROTATION_LIMIT;
                                }
                                if (Math.abs(angle) < VA_ROTATION_ZERO_TRESHOLD) {
                                    angle = 0D;
                                }
                                // Modifies only on change, so that a stationary drag records no
                                // property change and causes no redraw.
                                if (scene.viewrotation.value() != angle) {
                                    scene.viewrotation.modify(angle);
                                    invalidate();
                                }
                            }
                        }
                    }
                }

                @Override
                public void drop(Vertex at) {
                    // Letting go of a player whose current origin is outside the field removes it
                    // from the model and clears the active tool.
                    if (!plan.field().bounds().inner(getScene().origin.value())) {
                        model.drop(Player.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    last = null;
                }

                @Override
                public boolean click(Vertex at, boolean double_, boolean shift) {
                    final PlayerScene scene = getScene();
                    final Vertex meters = plan.set().view().meter(at);
                    final int se = selector.element() == null ? -1 : selector.element().index(),
                            me = mover.element() == null ? -2 : mover.element().index();

                    if (scene.origin.value().distance(meters) > plan.parameter(PLAYERSIZE) * TOUCHRADIUS
                            || se != me || se == 1 || me == 1) {
                        return false;
                    }
                    // A NaN facing is left untouched. Otherwise the player turns toward the click
                    // point, snapped by roundAngle.
                    if (!Double.isNaN(scene.angle.value())) {
                        scene.angle.modify(roundAngle(Vertex.angle(scene.origin.value(), meters)));
                    }
                    Player.this.update();
                    invalidate();
                    return true;
                }

                @Override
                public void zoom(Vertex vertex, double zoom) {
                    if (plan.step(PLAYERSIZE, zoom > 1D)) {
                        set.update();
                        invalidate();
                    }
                }

                @Override
                public void draft(Draw draw) {
                    Player.this.draft(draw);
                }
            };

            // The default tool. It drags the body or the ghost, and on drop it removes a player
            // that has left the field and always clears the active tool.
            mover = new Tool() {
                @Override
                public void drag(Vertex to) {
                    if (element != null) {
                        Player.this.move(element.index(),
                                new Vertex(
                                        set.view().meter(to.x),
                                        set.view().meter(-to.y)));
                        invalidate();
                    }
                }

                @Override
                public void drop(Vertex to) {
                    if (!plan.field().bounds().inner(getScene().origin.value())) {
                        model.drop(Player.this);
                    }
                    set.tool(null);
                }
                // Selects this player with the selector tool, so the next gestures go through
                // selector instead of mover.
                @Override
                public boolean click(Vertex at, boolean double_, boolean shift) {
                    ((Selector) set.selector()).select(element.part(), selector);
                    return true;
                }
            };
        }
        return mover;
    }

    public void setTitle(String title) {
        // The first call creates the property. Its refresh re-derives the title fragments from the
        // stored value, so they follow changes made through the property itself. Later calls only
        // modify the value.
        if (this.title == null) {
            this.title = new StringProperty.Title(plan, this, title) {
                @Override
                public void refresh() {
                    cutTitle(value);
                }
            };
        } else {
            this.title.modify(title);
        }
        cutTitle(title);
    }

    String shorttitle() {
        return shorttitle == null ? "" : shorttitle;
    }

    String titletail() {
        return titletail == null ? "" : titletail;
    }

    /**
     * For example, "10 Smith" has its space at index 2, giving short "10", tail "Smith" and
     * title3d "10 - Smith" joined with six-per-em spaces. "Keeper" has no space within the first 4
     * characters, so the short part is empty and the tail is the whole title. "ABC" is 3
     * characters or fewer, so it becomes the short part.
     */
    private void cutTitle(String title) {
        if (title.length() > 3) {
            int sep = title.indexOf(' ');
            // A leading space (sep 0) or a first space beyond index 3 does not split the title.
            if (sep > 0 && sep <= 3) {
                shorttitle = title.substring(0, sep).trim();
                titletail = title.substring(sep + 1).trim();
                title3d = shorttitle + "\u2006-\u2006" + titletail;
                return;
            }
            shorttitle = "";
            titletail = title.trim();
            title3d = titletail;
        } else {
            shorttitle = title.trim();
            titletail = "";
            title3d = shorttitle;
        }
    }

    @Override
    public void title(String title) {
        setTitle(title);
    }

    public String title() {
        return title.value();
    }

    @Override
    public void update() {
        // Covers every scene's origin, then pads each side by 15 m so that the view cone, which
        // reaches VA_LENGTH, stays inside.
        bounds = new Bounds();
        for (PlayerScene scene : scenes) {
            bounds.add(scene.origin.value());
        }
        double indent = VA_LENGTH;
        bounds.add(new Vertex(bounds.max.x + indent, bounds.max.y + indent));
        bounds.add(new Vertex(bounds.min.x - indent, bounds.min.y - indent));
    }

    @Override
    public int background() {
        PlayerScene scene = getScene();
        // Returns 7 when the current scene has something to paint under the avatar, or when ghosts
        // are on, and -1 otherwise. animate() compares its level against this value.
        return plan.ghosts() || scene.deadspace.value() || scene.highlighted.value() || scene.viewangle.value() ? 7 : -1;
    }

    @Override
    public int background(Draw draw, int dummy, boolean print) {
        return background(draw, getScene(), null, plan.ghosts(), print);
    }

    /**
     * Painting order sets the stacking: the previous-scene ghost first, then the highlight, view
     * cone and dead space. A non-null origin replaces the scene's origin during animation.
     */
    private int background(Draw draw, PlayerScene scene, Vertex origin, boolean ghost, boolean printing) {
        if (origin == null) {
            origin = scene.origin.value();
        }
        if (ghost && plan.scene() > 0) {
            draw(draw, getScene(plan.scene() - 1), null, 0D, true, printing);
        }
        if (scene.highlighted.value()) {
            highlight(draw, origin, printing);
        }
        if (scene.viewangle.value()) {
            final double rot;
            double[] y, x;
            // 34 points: 2 on the near edge at ±0.5 rad and 32 on the far arc. The step of 2/31
            // makes the arc run from rot-1 to rot+1 inclusive, and the polygon closes back to the
            // near edge.
            y = new double[34];
            x = new double[y.length];
            rot = scene.angle.value() + scene.viewrotation.value();
            x[0] = origin.x + VA_BEGIN_DISTANCE * Math.cos(rot + VA_BEGIN_ANGLE);
            y[0] = origin.y + VA_BEGIN_DISTANCE * Math.sin(rot + VA_BEGIN_ANGLE);
            x[1] = origin.x + VA_BEGIN_DISTANCE * Math.cos(rot - VA_BEGIN_ANGLE);
            y[1] = origin.y + VA_BEGIN_DISTANCE * Math.sin(rot - VA_BEGIN_ANGLE);
            double a = rot - VA_OUTER_ANGLE;
            double step = 2D * VA_OUTER_ANGLE / (x.length - 3D);
            for (int i = 2; i < x.length; i++) {
                x[i] = origin.x + VA_LENGTH * Math.cos(a);
                y[i] = origin.y + VA_LENGTH * Math.sin(a);
                a += step;
            }
            // Converts the points from meters to drawing coordinates before the polygon is filled
            // and then framed with the same points.
            x = draw.transform(x, View.Axis.X);
            y = draw.transform(y, View.Axis.Y);
            draw.solid(printing ? WHITE_VEIWANGLE_FILL : COLOR_VEIWANGLE_FILL);
            draw.polygon(x, y, true);
            draw.color(printing ? WHITE_VEIWANGLE_FRAME : COLOR_VEIWANGLE_FRAME);
            draw.polygon(x, y, true);
        }
        if (scene.deadspace.value() && scene.deadspacepolygon != null) {
            draw.solid(printing ? WHITE_DEADSPACE_FILL : COLOR_DEADSPACE_FILL);
            draw.polygon(scene.deadspacepolygon);
        }
        return 0;
    }

    private void highlight(Draw draw, Vertex origin, boolean printing) {
        // The radius is 0.6 times PLAYERSIZE. For a size of 1 this matches the 0.6 m floor circle
        // in build().
        double radius = 2D * plan.parameter(PLAYERSIZE) * .3D;
        draw.solid(0x40000000 | color.value(printing));
        draw.circle(origin, radius);
        draw.stroke(.06D, Draw.Unit.METER, Canvas.Style.SQUARE, 1.0D);
        draw.color(color.value(printing));
        draw.circle(origin, radius);
    }

    @Override
    public void draw(Draw draw, int dummy, boolean printing) {
        draw(draw, getScene(plan.scene()), null, 0D, false, printing);
    }

    /**
     * If origin is null, the scene's own origin and angle are used. Otherwise the given origin and
     * angle are used, as animate() does between scenes. A ghost is painted with fixed translucent
     * colors, no gradient, no label box and no 3D preview.
     */
    protected void draw(Draw draw, PlayerScene scene, Vertex origin, double angle, boolean ghost, boolean printing) {
        final double size;
        size = plan.parameter(PLAYERSIZE);
        if (origin == null) {
            origin = scene.origin.value();
            angle = scene.angle.value();
        }

        int frame, fill, gradient, text;
        if (ghost) {
            gradient = -1; // no gradient
            if (printing) {
                frame = 0x38000000;
                fill = 0x18000000;
                text = 0x40000000;
            } else {
                frame = 0xA0FFFFFF;
                fill = 0x60FFFFFF;
                text = 0xC0FFFFFF;
            }
        } else {
            frame = 0x181818;
            fill = color.value();
            gradient = ColorButton.gradient(fill);
            text = ColorButton.dark(fill) ? 0xF8F8F8 : 0x404040;
        }

        shape.draw(
                draw,
                origin, angle,
                size, frame, fill, gradient, text,
                shape.numbered ? shorttitle : ""
        );
        String label;
        // A numbered shape shows the short part inside the avatar and the tail as the label. Any
        // other shape gets the combined title3d as the label.
        label = shape.numbered ? titletail : title3d;

        double offset;
        // This multiplier lifts the 3D preview above the avatar. It becomes 4.5 only for the top
        // label, so the preview clears the text. If there is no label, it stays at 2.
        offset = 2D;
        if (label.length() > 0) {
            // The font size doubles as the gap between the label and the origin. For example, a
            // size of 1 and a font factor of 1 give 0.45 m.
            double center = 1.5d * size * .3D * plan.field().font();
            draw.font(center);
            double width = draw.width(label);
            Vertex xy;
            switch (scene.labelArange.value()) {
                case LABEL_RIGHT: {
                    xy = new Vertex(origin.x + center, origin.y - (draw.ascent() - draw.descent()) / 2);
                    break;
                }
                case LABEL_BOTTOM: {
                    xy = new Vertex(origin.x - width / 2, origin.y - center - draw.ascent());
                    break;
                }
                case LABEL_LEFT: {
                    xy = new Vertex(origin.x - center - width, origin.y - (draw.ascent() - draw.descent()) / 2);
                    break;
                }
                case LABEL_TOP:
                default: {
                    xy = new Vertex(origin.x - width / 2, origin.y + center + draw.descent());
                    offset = 4.5D;
                    break;
                }
            }
            if (!ghost && plan.parameter(PLAYERLABEL) > 0.5D) {
                // The box is padded on every side by half the font descent around the text's
                // extent.
                double vd = draw.descent() / 2,
                        x = xy.x - vd,
                        y = xy.y - draw.descent() - vd,
                        bw = width + vd * 2,
                        bh = draw.ascent() + draw.descent() + vd * 2;
                draw.stroke(.05D, Draw.Unit.METER);
                draw.solid(color.value(printing) | 0x60000000);
                draw.box(x, y, bw, bh);
                draw.color(color.value(printing) | 0x60000000);
                draw.box(x, y, bw, bh);
            }
            draw.color(ghost ? text : LINECOLOR);
            draw.text(label, xy);
        }

        if (!ghost && preview3d && !draw.printing()) {
            PlayerModel model = plan.library().player(scene.object.value(), shape.model());
            if (model != null) {
                double factor = size * 0.3D;
                // The preview sits above the origin by 0.3·size·offset meters. Its scale is
                // derived from the same factor in pixels.
                Vertex pt = draw.view().pixel(origin.x, origin.y + factor * offset);
                double scale = draw.view().pixel(4.5D * factor / 100D);
                model.draw(draw.canvas(), skin.value(), color.value(),
                        plan.fill(1, color.value()), plan.fill(2, color.value()),
                        pt.x, pt.y, scale,
                        model.icon, scene.flip.value());

            }
        }
    }

    @Override
    public void draft(Draw draw) {
        PlayerScene p = getScene();
        Vertex o = p.origin.value();
        double size = plan.parameter(PLAYERSIZE) * .7d;
        double cos = size * Math.cos(p.angle.value());
        double sin = size * Math.sin(p.angle.value());
        double handle_off = .7d;
        Vertex handle = new Vertex(o.x + cos, o.y + sin);
        Vertex half = new Vertex(o.x + cos * handle_off, o.y + sin * handle_off);

        draw.solid(0x40ffffff);
        draw.circle(o, size);

        draw.stroke(3.0d, Draw.Unit.PIXEL);
        draw.color(0x00e0e0e0);
        draw.circle(o, size);
        draw.line(handle, half);

        draw.stroke(1.0d, Draw.Unit.PIXEL);
        draw.color(0x00A00000);
        draw.circle(o, size);
        draw.line(handle, half);

        if (p.viewangle.value()) {
            double gr = p.angle.value() + p.viewrotation.value();
            draw.gizmo(new Vertex(o.x + Math.cos(gr) * VA_LENGTH, o.y + Math.sin(gr) * VA_LENGTH));
        }
    }

    @Override
    public void animate(Draw draw, int level, double position, double cursor, Path path) {
        PlayerScene scene1, scene2;
        Vertex origin;
        double angle;
        boolean sl2;
        int scene;

        // The integer part of cursor picks the scene, and the fraction is the progress toward the
        // next one. For example, 2.4 means scene 2, 40% of the way to scene 3.
        scene = (int) Math.floor(cursor);
        scene1 = getScene(scene);
        angle = scene1.angle.value();
        origin = scene1.origin.value();
        sl2 = false;
        if (scene + 1 < scenes.size()) {
            scene2 = getScene(scene + 1);

            double r = cursor - Math.floor(cursor);

            double dist = scene1.origin.value().distance(scene2.origin.value());
            // Interpolates only after 1% progress and only for moves longer than 2 m. Otherwise
            // the player stays at scene1's position and facing. Without a path, the facing is the
            // straight bearing from scene1 to scene2.
            if (r > .01D && dist > 2D) {
                origin = animationPosition(origin, scene2.origin.value(), path, r, false);
                angle = path == null ? Vertex.angle(scene1.origin.value(), scene2.origin.value()) : path.angle(r);
            }
            sl2 = scene1.highlighted.value() && scene2.highlighted.value();
        }
        // On the background level, the full background appears only at a scene boundary. Mid-move,
        // only a highlight is shown, and only if both scenes are highlighted.
        if (level == background()) {
            if (cursor - Math.floor(cursor) < .01D) {
                background(draw, scene1, origin, false, false);
            } else if (sl2) {
                highlight(draw, origin, false);
            }
        } else {
            draw(draw, scene1, origin, angle, false, false);
        }
    }

    @Override
    public void build(Model3D model, int weatherindex) {
        PlayerScene scene;
        scene = getScene();

        int c = color.value(model.blanco());
        int fc = color.value();

        if (scene.highlighted.value()) {
            model.floor(new Model3D.Circle(scene.origin.value(), .6d, c, 0x40000000 | c, .06d));
        }

        if (scene.viewangle.value()) {
            ArrayList<Vertex> vertices = new ArrayList<>();
            double r, rot;
            Vertex on = scene.origin.value();
            rot = scene.angle.value() + scene.viewrotation.value();

            vertices.add(new Vertex(on.x + VA_BEGIN_DISTANCE * Math.cos(rot + VA_BEGIN_ANGLE), on.y + VA_BEGIN_DISTANCE * Math.sin(rot + VA_BEGIN_ANGLE)));
            vertices.add(new Vertex(on.x + VA_BEGIN_DISTANCE * Math.cos(rot - VA_BEGIN_ANGLE), on.y + VA_BEGIN_DISTANCE * Math.sin(rot - VA_BEGIN_ANGLE)));
            r = rot - VA_OUTER_ANGLE;
            // The same 2 + 32 point cone as the 2D background, with 31 steps spanning ±1 rad.
            double step = 2D * VA_OUTER_ANGLE / 31D;
            for (int i = 0; i < 32; i++) {
                vertices.add(new Vertex(on.x + VA_LENGTH * Math.cos(r), on.y + VA_LENGTH * Math.sin(r)));
                r += step;
            }
            int color = model.blanco() ? WHITE_VEIWANGLE_FRAME : COLOR_VEIWANGLE_FRAME,
                    fill = model.blanco() ? WHITE_VEIWANGLE_FILL : COLOR_VEIWANGLE_FILL;
            model.floor(new Model3D.Path(vertices, color, .06d, fill));
        }

        if (scene.deadspace.value() && scene.deadspacepolygon != null) {
            int fill = model.blanco() ? WHITE_DEADSPACE_FILL : COLOR_DEADSPACE_FILL;
            model.floor(new Model3D.Path(scene.deadspacepolygon, -1, .06d, fill, true));
        }

        boolean yeti, blanco, bitten;
        yeti = !(plan.parameter(PLAYERYETI) < .5D);
        // dark fill color by weighted luminance
        bitten = (fc & 0xFF) * .072D + ((fc >> 8) & 0xFF) * .715D + ((fc >> 16) & 0xFF) * .212D < 120D;
        blanco = weatherindex == 99;

        double ls = .75D, // base size 3d
                hs; // height scale
        if (!yeti) {
            PlayerHeight bh = plan.sport().player();
            // The height scale is the player's height divided by the sport's base height. For
            // example, 200 over a base of 180 gives ≈ 1.11. The label size comes from
            // PLAYERLABELSIZE3D: 1 gives 1.5, 2 gives 2.4, and any other value gives 0.75.
            hs = (double) height.value() / (double) bh.base();
            switch ((int) plan.parameter(PLAYERLABELSIZE3D)) {
                case 1: //medio
                    ls = 1.5D;
                    break;
                case 2: //granda
                    ls = 2.4D;
                    break;
                default: //piccolina
                    ls = .75D;
            }
        } else {
            // In yeti mode, both scales are fixed at 1.5 and the stored height is ignored.
            hs = 1.5D;
            ls = 1.5D;
        }
        // With the caption hidden, only the short number part is shown in 3D.
        String labela = scene.captionvisible.value() ? title3d : shorttitle;
        // 0xFFFFFFFF is -1 as an int, which is used in place of the player color when the label
        // option is off.
        int labelc = plan.parameter(PLAYERLABEL) > 0.5D ? c : 0xFFFFFFFF; // -1
        int tc = bitten ? 0xF8F8F8 : 0x404040;
        model.item(new Player3D(plan.library().player(scene.object.value(), shape.model()),
                plan.sport().player(), scene.origin.value(),
                skin.value(), color.value(), plan.fill(1, color.value()), plan.fill(2, color.value()),
                labelc, tc, angle(scene) + Math.PI / 2D,
                hs, ls,
                labela, scene.flip.value(),
                blanco));
    }

    @Override
    public List<Element> elements() {
        PlayerScene scene;
        scene = getScene();
        ArrayList<Element> decisions = new ArrayList<>();

        decisions.add(new Element.Vertex(0, this, scene.origin.value(), Element.Vertex.Type.GIZMO));
        decisions.add(new Element.Circle(0, this, scene.origin.value(), plan.parameter(PLAYERSIZE) * TOUCHRADIUS));

        if (scene.viewangle.value()) {
            double rotation = scene.angle.value() + scene.viewrotation.value();
            Vertex rotator = new Vertex(
                    scene.origin.value().x + Math.cos(rotation) * VA_LENGTH,
                    scene.origin.value().y + Math.sin(rotation) * VA_LENGTH);
            decisions.add(new Element.Vertex(2, this, rotator, Element.Vertex.Type.GIZMO));
        }

        if (plan.scene() > 0 && plan.ghosts()) {
            Vertex position = getScene(plan.scene() - 1).origin.value();
            decisions.add(new Element.Vertex(1, this, position, Element.Vertex.Type.GIZMO, true));
            decisions.add(new Element.Circle(1, this, position, plan.parameter(PLAYERSIZE) * TOUCHRADIUS, true));
        }

        return decisions;
    }

    @Override
    public boolean inner(Vertex point) {
        // Always false, so a containment test never matches this player.
        return false;
    }

    @Override
    public void save(Atom atom) {
        atom.set("name", shape.name);
        for (int i = 0; i < scenes.size(); i++) {
            final PlayerScene scene = scenes.get(i);
            if (scene != null) {
                Atom AtomPlayerScene = new Atom(atom, "scene");
                AtomPlayerScene.set("index", i);
                scene.origin.save(AtomPlayerScene);
                scene.angle.save(AtomPlayerScene);
                scene.object.save(AtomPlayerScene);
                scene.highlighted.save(AtomPlayerScene);
                scene.viewangle.save(AtomPlayerScene);
                scene.viewrotation.save(AtomPlayerScene);
                scene.deadspace.save(AtomPlayerScene);
                scene.captionvisible.save(AtomPlayerScene);
                scene.labelArange.save(AtomPlayerScene);
                scene.flip.save(AtomPlayerScene);
            }
        }
        color.save(atom);
        skin.save(atom);
        title.save(atom);
        height.save(atom);
    }

    @Override
    public Sketch copy() {
        return new Player(this);
    }

    /**
     * Per-scene state of a player, stored as a "scene" atom of the player.
     */
    protected class PlayerScene {

        protected static final String NAME_VIEWROTATION = "viewrotation";
        protected static final String NAME_EXTENSIONROTATION = "extensionrotation";
        protected static final String NAME_OBJECT = "object";
        protected static final String NAME_HIGHLIGHTED = "highlighted";
        protected static final String NAME_VIEWANGLE = "viewangle";
        protected static final String NAME_DEADSPACE = "deadspace";
        protected static final String NAME_CAPTIONVISIBLE = "captionvisible";
        protected static final String NAME_ARANGE = "arange";
        protected static final String NAME_FLIP = "flip";

        /**
         * Properties tied to the owning player. origin is in plan meters, and angle is the facing
         * in radians.
         */
        protected VertexProperty origin;
        protected DoubleProperty.Angle angle;
        protected DoubleProperty viewrotation;

        protected StringProperty object;
        protected BoolProperty
                highlighted,
                viewangle,
                flip,
                captionvisible,
                deadspace;
        protected IntegerProperty labelArange;

        /**
         * Cached dead-space outline for this scene. It is not saved and not copied by the template
         * constructor, so new scenes start with null until the plan recomputes it.
         */
        protected Vertex[] deadspacepolygon;

        /**
         * Default state: no flags set, caption visible, label on top, and the object taken from
         * PlayerModelButton.lastModel.
         */
        public PlayerScene(Vertex origin, double angle) { // default
            this.origin = new VertexProperty(plan, Player.this, origin);
            this.angle = new DoubleProperty.Angle(plan, Player.this, angle);
            this.highlighted = new BoolProperty(plan, NAME_HIGHLIGHTED, Player.this, false);
            this.flip = new BoolProperty(plan, NAME_FLIP, Player.this, false);
            this.viewangle = new BoolProperty(plan, NAME_VIEWANGLE, Player.this, false);
            this.viewrotation = new DoubleProperty(plan, NAME_VIEWROTATION, true, Player.this, 0D);
            this.deadspace = new BoolProperty(plan, NAME_DEADSPACE, Player.this, false);
            this.captionvisible = new BoolProperty(plan, NAME_CAPTIONVISIBLE, Player.this, true);
            this.object = new StringProperty(plan, NAME_OBJECT, Player.this, PlayerModelButton.lastModel);
            this.labelArange = new IntegerProperty(plan, NAME_ARANGE, Player.this, LABEL_TOP);
            constraints();
        }

        public PlayerScene(Atom atom, AbstractShape shape) {
            this.origin = new VertexProperty(plan, Player.this, atom);
            this.angle = new DoubleProperty.Angle(plan, Player.this, atom, 0d);
            this.object = new StringProperty(plan, NAME_OBJECT, Player.this, atom, PlayerModelButton.lastModel);
            this.flip = new BoolProperty(plan, NAME_FLIP, Player.this, atom, false);
            this.highlighted = new BoolProperty(plan, NAME_HIGHLIGHTED, Player.this, atom, false);
            this.viewangle = new BoolProperty(plan, NAME_VIEWANGLE, Player.this, atom, false);
            this.viewrotation = new DoubleProperty(plan, NAME_VIEWROTATION, true, Player.this, atom, 0D);
            this.deadspace = new BoolProperty(plan, NAME_DEADSPACE, Player.this, atom, false);
            this.captionvisible = new BoolProperty(plan, NAME_CAPTIONVISIBLE, Player.this, atom, true);
            // The label position is read with LABEL_TOP as the default and 0 and 3 passed as its
            // bounds.
            this.labelArange = new IntegerProperty(plan, NAME_ARANGE, Player.this, atom.integer(NAME_ARANGE, LABEL_TOP, 0, 3));

            // For a shape marked old, the shape's rotation is added to the loaded facing.
            if (shape.old) {
                this.angle.load(this.angle.value() + shape.rotation());
            }
            constraints();
        }

        /**
         * keepState true copies every flag. With false, only the origin, angle, flip and object
         * carry over, as insertScene needs. The object is rebuilt from its value rather than
         * copied as a property.
         */
        public PlayerScene(PlayerScene template, boolean keepState) {
            this.origin = new VertexProperty(template.origin, Player.this);
            this.angle = new DoubleProperty.Angle(template.angle, Player.this);
            this.flip = new BoolProperty(template.flip, Player.this);
            this.highlighted = new BoolProperty(template.highlighted, Player.this);
            this.viewangle = new BoolProperty(template.viewangle, Player.this);
            this.viewrotation = new DoubleProperty(template.viewrotation, Player.this);
            this.deadspace = new BoolProperty(template.deadspace, Player.this);
            this.captionvisible = new BoolProperty(template.captionvisible, Player.this);
            this.labelArange = new IntegerProperty(template.labelArange, Player.this);
            String object = template.object.value();
            // Newly inserted scenes revert to defaults; the template itself remains unchanged.
            if (!keepState) {
                this.highlighted.load(false);
                this.viewangle.load(false);
                this.viewrotation.load(0D);
                this.deadspace.load(false);
                this.captionvisible.load(true);
                this.labelArange.load(LABEL_TOP);
            }
            this.object = new StringProperty(plan, NAME_OBJECT, Player.this, object);
            constraints();
        }

        protected void constraints() {
            // Keeps viewrotation within the same ±1.57 limit that the rotator drag clamps to.
            // Every constructor applies it.
            this.viewrotation.constraint(new DoubleProperty.MinMax(
                    -VA_ROTATION_LIMIT,
                    VA_ROTATION_LIMIT));
        }

        public void stepArange() {
            // For example, top (0) becomes -1, which wraps to left (3). Left becomes bottom (2),
            // and bottom becomes right (1).
            int arange = labelArange.value() - 1;
            labelArange.modify(arange < LABEL_TOP ? LABEL_LEFT : arange);
        }

        public void deadspace(Vertex[] deadspace) {
            this.deadspacepolygon = deadspace;
        }
    }

    /**
     * Custom history for undo of adding and deleting scenes in a player. Keeps
     * the whole scene list, since it carries the complete per-scene configuration.
     */
    protected class SceneHistory
            extends History {

        /**
         * original is the list in use before the change. last is a full copy that the caller
         * switches to and then edits.
         */
        ArrayList<PlayerScene> original;
        ArrayList<PlayerScene> last;

        /**
         * Must be built before the list is changed, because it captures scenes as they are at that
         * moment.
         */
        public SceneHistory() {
            super(AbstractProperty.adhoc());
            original = scenes;
            last = new ArrayList<>();
            for (PlayerScene scene : scenes) {
                last.add(new PlayerScene(scene, true));
            }
        }

        @Override
        public void undo() {
            // Undo and redo swap the whole list reference and do not replay the single insert or
            // delete.
            scenes = original;
        }

        @Override
        public void redo() {
            scenes = last;
        }

        @Override
        public Sketch sketch() {
            return Player.this;
        }
    }
}
