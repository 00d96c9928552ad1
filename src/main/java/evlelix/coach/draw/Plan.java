/*
 * Manages an editable multi-sheet training plan. The sheets are kept in parts as serialized
 * sources, and only the sheet at planpart is loaded into the shared drawing set, whose model holds
 * the field and every sketch. Scenes are frames of that sheet. A 307-entry layer mask marks each
 * layer active (1), ghost (2) or hidden, and it is rebuilt whenever the scene, ghost flag or scene
 * count changes. Switching sheets runs saveActiveModel before loadPartModel, so the departing
 * sheet's source is current. Numeric plan parameters live in a map bounded by constraints and
 * mirrored to preferences, and edits to scenes, field and parameters push undo records; ball
 * passes, runs, dead spaces, 3D models, stills and animated GIFs are derived from scene positions.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowHeight;
import evlelix.coach.draw.field.Choice;
import evlelix.coach.draw.field.Dimension;
import evlelix.coach.draw.field.Field;
import evlelix.coach.draw.field.Gate;
import evlelix.coach.draw.field.Template;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.TextProperties;
import evlelix.coach.draw.player.Player;
import evlelix.coach.property.AbstractProperty;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Element;
import evlelix.core.draw.History;
import evlelix.core.draw.Part;
import evlelix.core.draw.Path;
import evlelix.core.draw.Set;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Preferences;
import evlelix.core.platform.Utility;
import evlelix.core.util.AGIF;
import evlelix.core.util.Atom;
import evlelix.core.util.Parser;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Plan
{

private static final String PLAN_PROPERTY = "PlanProperty_";
private static final String CLOSEST_OBJECT_COLOR = "ApplyClosestObjectColor";
private static final String DEFAULT_FIELD = "PlanDefaultField";
/**
 * Upper bound for scenes per sheet; addScene refuses to go past it. It also keeps the highest
 * per-scene layer, 258 + 24 = 282, below the fixed end layer 306.
 */
private static final int MAX_SCENES = 25;
private PlanPanel control;
private Preferences preferences;
private Set set;
private evlelix.coach.draw.Library library;
private evlelix.coach.utils.CloudConnection cloud;
private Selector selector;
/**
 * Sheets of the plan; only the entry at planpart is live in the model, the others hold serialized
 * sources until loaded. The constructor and erase(true) seed one entry and deletePart refuses to
 * remove the last one.
 */
private ArrayList<PlanPart> parts;
private Field field;
private Map<String, Double> parameters;
private Map<String, PlanParameterConstraint> constraints;
private PopupPanel panel;
private boolean serie;
private boolean increment;
private boolean shifted;
private boolean modified;
private TextProperties texts;
private TextProperties labels;
/**
 * Sketch recorded through last(Sketch); key and control fall back to it when the selection is not
 * a sketch, and choosing any tool other than the selector clears it.
 */
private Sketch last;
/**
 * Per-sheet fill colors, one entry per base color in ColorButton.fill and indexed the same way;
 * fill1 serves fill number 1 and fill2 any other number.
 */
private int [] fill1;
private int [] fill2;
/**
 * Index in parts of the sheet currently loaded into the model.
 */
private int planpart = 0;
private int scene = 0;
/**
 * Scene count of the loaded sheet; scene is kept inside 0..scenes-1 by scene(int) and the scene
 * edits.
 */
private int scenes = 1;
/**
 * Model modification count seen by the last dead-space pass; it starts at -1 and is compared with
 * set.model().modifications().
 */
private int lastDeadSpace = -1;
private boolean ghosts;
private boolean closestObjectColor;
private PhotoSet photoset;
/**
 * Zoom window used by update(View): a new zoom must be at least minzoom and below maxzoom.
 */
private double minzoom;
private double maxzoom;
private Caption sheetCaption;
private MSSDPartSelector partSelector;

public Plan(PlanPanel control, Preferences preferences, evlelix.coach.draw.Library library, evlelix.coach.utils.CloudConnection cloud, PhotoSet photoset, Skin skin)
{
    this.control = control;
    this.preferences = preferences;
    this.library = library;
    this.cloud = cloud;
    this.photoset = photoset;

    partSelector = new MSSDPartSelector(control.window());
    sheetCaption = Environment.caption("drawer_mdp_sheet_title");

    parts = new ArrayList<PlanPart>();
    // The plan starts with one single-scene sheet named from the sheet caption.
    parts.add(new PlanPart(cloud.author(), sheetName(), 1, ""));
    modified = false;
    texts = new TextProperties(this,0.35, "$arrow_size");
    labels = new TextProperties(this, 0.6, "$label_size");
    selector = new Selector(control,this);
    // The selector is created before the set because the set takes it as its selection tool, and
    // buildMask then writes into the set's model.
    set = new Set(control, null, selector, skin, new CoachFactory(this));
    buildMask();

    set.view().latitude = Utility.flag(Utility.Flag.MOUSE) ? 16 : Utility.inch(0.2);
    // The template named in preferences gives the first field; templateParameters needs this field
    // because it ends with field.update().
    field = new evlelix.coach.draw.field.Field(this, preferences.string(DEFAULT_FIELD));
    templateParameters(field.template());
    serie = false;
    increment = false;
    shifted = false;
    ghosts = true;
    fillPalette();
    set.model().add(field);
    // A missing preference reads as 1, so closest-object coloring starts enabled.
    closestObjectColor = preferences.integer(CLOSEST_OBJECT_COLOR,1) != 0;
    minzoom = 1;
    maxzoom = PlanPanel.inch(1.5);
    set.model().fix();
    set.update();
    set.fit();
}

public evlelix.coach.utils.CloudConnection cloud()
{
    return cloud;
}

public Preferences preferences()
{
    return preferences;
}

public void invalidate()
{
    if (control != null) control.invalidate();
}

public boolean portrait()
{
    synchronized(this)
    {
        // Without a field the plan reports portrait.
        return field == null ? true : field.template().portrait();
    }
}

public boolean ghosts()
{
    synchronized(this)
    {
        return ghosts;
    }
}

public void ghosts(boolean ghosts)
{
    synchronized(this)
    {
        // The mask is rebuilt only on a real change, because ghost marks (value 2) enter the mask
        // only while ghosts is on.
        if (this.ghosts != ghosts)
        {
            this.ghosts = ghosts;
            buildMask();
            invalidate();
        }
    }
}

public String partName()
{
    synchronized(this)
    {
        return parts.get(planpart).name;
    }
}

public int part()
{
    synchronized(this)
    {
        return planpart;
    }
}

public int parts()
{
    synchronized(this)
    {
        return parts.size();
    }
}

public PlanPart part(int plan)
{
    synchronized(this)
    {
        // Out-of-range indexes give null instead of throwing.
        if (plan >= 0 && plan < parts.size()) return parts.get(plan);
        else return null;
    }
}

public void scene(int scene)
{
    synchronized(this)
    {
        // Indexes outside 0..scenes-1 are ignored. Dead spaces are recomputed with force because
        // they depend on positions in the new scene even when the model's modification count is
        // unchanged.
        if (scene >= 0 && scene < scenes)
        {
            this.scene = scene;
            buildMask();
            calculateDeadSpace(true);
            invalidate();
            control.drawer.invalidate();
        }
    }
}

public int scene()
{
    synchronized(this)
    {
        return scene;
    }
}

public int scenes()
{
    synchronized(this)
    {
        return scenes;
    }
}

public void deleteScene(Action refresh)
{
    synchronized(this)
    {
        // History.bulk() is called before any drop, so the whole deletion runs between it and the
        // commit below.
        History.bulk();
        // With one scene nothing can be removed, so scene 0's photos are deleted and every sketch
        // above layer 0 is dropped, while the scene count stays 1.
        if (scenes() == 1)
        {
            photoset.deleteScene(0);
            for(Sketch sketch : set.model().items())
            {
                if (sketch != null && sketch.layer > 0) 
                {
                    set.model().drop(sketch);
                }
            }
        }
        else
        {
            photoset.deleteScene(scene);
            for(Sketch sketch : set.model().items())
            {
                if (sketch != null)
                {
                    // A single-scene sketch active in the deleted scene is dropped; other
                    // single-scene sketches and every multi-scene sketch renumber their scene
                    // data.
                    if (sketch instanceof evlelix.coach.draw.SingleSceneSketch)
                    {
                        if (((evlelix.coach.draw.SingleSceneSketch)sketch).activeScene() == scene) 
                        {
                            set.model().drop(sketch);
                        }
                        else ((evlelix.coach.draw.SingleSceneSketch)sketch).deleteScene(scene);
                    }
                    else if (sketch instanceof evlelix.coach.draw.MultiSceneSketch)
                    {
                        ((evlelix.coach.draw.MultiSceneSketch)sketch).deleteScene(scene);
                    }
                }
            }
            // The view steps back one scene unless it is at scene 0. For example, scene 2 of 3
            // becomes scene 1 of 2, and scene 0 of 3 becomes scene 0 of 2. The history record
            // receives scenes + 1, which is the count before deletion.
            int was = scene;
            if (scene > 0) scene--;
            scenes--;
            if (scene >= scenes) scene--;
            set.model().modify(new DeleteSceneHistory(was, scene, scenes + 1, refresh));
        }
        set.model().commit();
        buildMask();
        calculateDeadSpace(true);
        invalidate();
    }
}

public void addScene(Action refresh)
{
    synchronized(this)
    {
        // At MAX_SCENES nothing happens. The new scene is inserted after the current one in the
        // photo set and in each sketch. The history record receives the old scene and the old
        // count (scenes - 1 after the increment), and only then does scene move to the new frame;
        // for example, scene 1 of 3 becomes scene 2 of 4.
        if (scenes < MAX_SCENES)
        {
            scenes++;
            photoset.insertScene(scene + 1);
            for(Sketch sketch : set.model().items())
            {
                if (sketch != null)
                {
                    if (sketch instanceof evlelix.coach.draw.MultiSceneSketch) ((evlelix.coach.draw.MultiSceneSketch)sketch).insertScene(scene);
                    if (sketch instanceof evlelix.coach.draw.SingleSceneSketch) ((evlelix.coach.draw.SingleSceneSketch)sketch).insertScene(scene);
                }
            }
            set.model().modify(new CreateSceneHistory(scene, scenes - 1, refresh));
            scene++;
            set.model().commit();
            buildMask();
            calculateDeadSpace(true);
            invalidate();
        }
    }
}

public void createArrowAccessories()
{
    synchronized(this)
    {
        // Only scenes after the first are handled, because ball and player movement is judged
        // between scene - 1 and scene.
        if (scene > 0)
        {
            BallFromTo from;
            // Ball arrows take this sport setting divided by 1000 as both end heights.
            double height = Sport.instance().real("arrow_height_ball") / 1000.0;
            // Ids of players that held the same ball in the previous and the current scene; these
            // players get a run-with-ball arrow instead of a plain run arrow.
            HashSet<Integer> run = new HashSet<Integer>();
            List<Sketch> items = set.model().items();
            for(int i=0; i<items.size(); i++)
            {
                Sketch alfa = items.get(i);
                if (alfa instanceof Ball && alfa.active())
                {
                    from = new BallFromTo((Ball)alfa);
                    // Every player is tried as giver and receiver; gates are tried only until one
                    // of them marks a goal.
                    for(Sketch beta : items)
                    {
                        if (beta instanceof Player) from.nearestPlayer((Player)beta, items, scene);
                        if (!from.goal && beta instanceof Gate) from.isGoal((Gate)beta, scene);
                    }
                    // The same player at both ends means the ball was carried, so no ball arrow is
                    // made; otherwise the ball gets a shot arrow when it scored and a pass arrow
                    // when it did not.
                    if (from.from != null && from.from == from.to)
                    {
                        run.add(from.from.id());
                    }
                    else
                    {
                        ArrowHeight heights = new ArrowHeight(height, height, 0);
                        from.ball.createAccessories(scene, from.goal ? PreferencesPanel.arrow_shot : PreferencesPanel.arrow_ball, heights);
                    }
                }
            }
            // This second pass runs after all balls are handled, so the run set is complete before
            // player arrows are made.
            for(int i=0; i<items.size(); i++)
            {
                Sketch alfa = items.get(i);
                if (alfa instanceof Player && alfa.active())
                {
                    boolean alone = run.contains(alfa.id());
                    ((Player)alfa).createAccessories(scene, 
                                                     alone ? PreferencesPanel.arrow_run_ball : PreferencesPanel.arrow_run, 
                                                     ArrowHeight.base());
                }
            }
            set.model().commit();
        }
        invalidate();
    }
}

/**
 * Fits buoys to the vertices of one region. Existing buoys that refer to regionId with an in-range
 * vertex index move onto that vertex and set its bit in used. When create is non-null, a new buoy
 * is added to create for every vertex whose bit stayed clear. For example, with 4 vertices and
 * buoys for 0 and 2, used ends as 0b0101, so new buoys come for 1 and 3, titled "2" and "4" when
 * increment is on.
 */
private void handleBouyAccessories(Vertex [] polygons, int regionId, ArrayList<Sketch> create, int accessoryColor)
{
    if (polygons != null)
    {
        long used = 0;
        for(Sketch alfa : set.model().items())
        {
            if (alfa instanceof evlelix.coach.draw.gadgets.Buoy)
            {
                evlelix.coach.draw.gadgets.Buoy buoy = (evlelix.coach.draw.gadgets.Buoy)alfa;
                if (buoy.getReferenceObjectId() == regionId)
                {
                    int parameter = buoy.getReferenceObjectParameter(); 
                    if (parameter >= 0 && parameter < polygons.length)
                    {
                        buoy.replace(polygons[parameter]);
                        used |= (1L << parameter);
                    }
                }
            }
        }
        if (create != null)
        {
            for(int i=0; i<polygons.length; i++)
            {
                if ((used & (1L << i)) == 0)
                {
                    // The buoy type comes from the sport settings. With smart line color on, the
                    // buoy takes the region's color; otherwise it takes the last gadget color.
                    int bouytype = Sport.instance().integer("buoytype");
                    evlelix.coach.draw.gadgets.Buoy buoy = new evlelix.coach.draw.gadgets.Buoy(this, 
                                                                                             polygons[i], 
                                                                                             bouytype, 
                                                                                             PreferencesPanel.smart_line_color 
                                                                                                 ? accessoryColor 
                                                                                                 : ColorButton.lastGadget(),
                                                                                             "");
                    buoy.setReferenceId(regionId);
                    buoy.setReferenceParameter(i);
                    if (increment) buoy.title(Integer.toString(i + 1));
                    create.add(buoy);
                }
            }                
        }
    }
}

/**
 * Refits buoys for the regions in scope: the single selection, the multi-selection while the
 * selector is the active tool, or else every model item. New buoys are collected in add and put
 * into the model only after every region is processed, and one commit then covers both moves and
 * additions.
 */
public void handleBouyAccessories(boolean create)
{
    synchronized(this)
    {
        ArrayList<Sketch> add = create ? new ArrayList<Sketch>() : null;
        List<Sketch> items = set.model().items();
        List<? extends Part> selected = null;
        if (selector.singleselect())
        {
            ArrayList<Part> s = new ArrayList<Part>();
            s.add(selector.selected());
            selected = s;
        }
        else if (set.tool() == selector && selector.multiselected()) selected = selector.selections;
        else selected = items;
        for(Part part : selected)
        {
            if (part instanceof evlelix.coach.draw.gadgets.Region)
            {
                evlelix.coach.draw.gadgets.Region region = (evlelix.coach.draw.gadgets.Region)part;
                handleBouyAccessories(region.vertices(), region.id(), add, region.color());                
            }
        }
        if (add != null)
        {
            for(Sketch alfa : add)
            {
                set.model().add(alfa);
            }
        }
        set.model().commit();
        invalidate();
    }    
}

/**
 * Needs exactly two origin-based sketches in a multi-selection; the first is the low end and the
 * second the top. The first existing ruler that accepts the pair through move(down, top, scene)
 * ends the call, and a new ruler is added only when none does.
 */
public void placeRuler()
{
    synchronized(this)
    {
        if (selector.multiselected())
        {
            ArrayList<evlelix.coach.draw.OriginedSketch> selected = new ArrayList<evlelix.coach.draw.OriginedSketch>();
            for(Part part : selector.selections)
            {
                if (part instanceof evlelix.coach.draw.OriginedSketch) selected.add((evlelix.coach.draw.OriginedSketch)part);
            }
            if (selected.size() == 2)
            {
                evlelix.coach.draw.OriginedSketch down = selected.get(0);
                evlelix.coach.draw.OriginedSketch top = selected.get(1);
                for(Sketch sketch : set.model().items())
                {
                    if (sketch instanceof evlelix.coach.draw.gadgets.Ruler)
                    {
                        evlelix.coach.draw.gadgets.Ruler ruler = (evlelix.coach.draw.gadgets.Ruler)sketch;
                        if (ruler.move(down, top, scene)) return;
                    }
                }
                evlelix.coach.draw.gadgets.Ruler ruler = new evlelix.coach.draw.gadgets.Ruler(this, down, top);
                set.model().add(ruler);
            }
        }
    }
}

/**
 * Turns players toward their nearest ball in the current scene. The scope follows the same
 * selection rules as handleBouyAccessories, and the whole model is passed as the fallback ball
 * source, so a selection holding only players still finds balls.
 */
public void focusOnBall()
{
    synchronized(this)
    {
        List<Sketch> items = set.model().items();
        List<NearestBall> balls;
        if (selector.singleselect())
        {
            ArrayList<Part> s = new ArrayList<Part>();
            s.add(selector.selected());
            balls = nearestBall(false, s, items);
        } 
        else if (set.tool() == selector && selector.multiselected()) balls = nearestBall(false, selector.selections, items);
        else balls = nearestBall(false, items, null);
        for(NearestBall ball : balls)
        {
            ball.lookAt(scene);
        }
        set.model().commit();
        invalidate();
    }    
}

/**
 * Recomputes dead-space polygons only when forced or when the model's modification count differs
 * from the stored one. For example, two calls with no edit between them do the work once.
 */
public void calculateDeadSpace(boolean force)
{
    int modifications = set.model().modifications();
    if (force || modifications != lastDeadSpace)
    {
        lastDeadSpace = modifications;
        for(NearestBall ball : nearestBall(true, set.model().items(), null))
        {
            ball.deadspace(scene);
        }
    }
}

/**
 * Makes one entry per Player in items; when active is true, only players with dead space enabled
 * are kept. Balls are searched in items if items holds any ball, otherwise in dball, and each
 * entry keeps the ball closest to it in the current scene. With dball null and no ball in items,
 * the entries have no ball.
 */
protected ArrayList<NearestBall> nearestBall(boolean active, List<? extends Part> items, List<? extends Part> dball)
{
    ArrayList<NearestBall> balls = new ArrayList<NearestBall>();
    List<? extends Part> ball = null;
    for(Part beta : items)
    {
        if (beta instanceof Player)
        {
            Player player = (Player)beta;
            if (!active || player.deadspace()) balls.add(new NearestBall(player));
        }
        if (ball == null && beta instanceof Ball) ball = items;
    }
    if (ball == null) ball = dball;
    if (ball != null)
    {
        for(Part beta : ball)
        {
            if (beta instanceof Ball)
            {
                Ball sketch = (Ball)beta;
                for(NearestBall from : balls)
                {
                    from.ball(sketch, scene);
                }
            }
        }
        return balls;
    }
    else return balls;
}

/**
 * Pairs a player with its closest ball; angle points from the player toward the ball.
 */
private class NearestBall
{
    public Player player;
    public Ball ball;
    public double distance;
    public double angle;

    public NearestBall(Player player)
    {
        this.player = player;
        distance = 0.0;
        angle = 0.0;
    }

    public void ball(Ball ball, int scene)
    {
        Vertex origin = player.getOrigin(scene);
        Vertex bball = ball.getOrigin(scene);
        double dist = origin.distance(bball);
        // The first ball is always taken; a later ball replaces it only when strictly closer.
        if (this.ball == null || dist < distance)
        {
            this.ball = ball;
            distance = dist;
            angle = Vertex.angle(origin, bball);
        }
    }

    public void lookAt(int scene)
    {
        // Players closer than 0.1 to their ball keep their current heading.
        if (ball != null && distance >= 0.1) player.angle(angle, scene);
    }

    /**
     * Point 15 units beyond end, on the ray from origin through end.
     */
    private Vertex deadFar(Vertex origin, Vertex end)
    {
        double a = Vertex.angle(origin, end);
        double length = 15.0;
        return new Vertex(end.x + length * Math.cos(a), end.y + length * Math.sin(a));
    }

    /**
     * Builds the shadow behind a player as seen from the ball, only for distances above 0.2 and
     * below 25; otherwise the polygon is cleared. The half-width grows with distance, so 5 apart
     * gives 0.5 + 0.5 = 1.0. Two corners sit either side of the player, perpendicular to the
     * player-ball line, and each far corner extends its near corner 15 further away from the ball.
     */
    public void deadspace(int scene)
    {
        if (ball != null && distance > 0.2 && distance < 25.0) 
        {
            Vertex origin = ball.getOrigin(scene);
            Vertex bball = player.getOrigin(scene);
            double size = 0.5 + (distance/ 10.0);
            double dx = size * Math.cos(angle + Math.PI/2);
            double dy = size * Math.sin(angle + Math.PI/2);
            Vertex [] poly = new Vertex[4];
            poly[0]= new Vertex(bball.x + dx, bball.y + dy);
            poly[1]= new Vertex(bball.x - dx, bball.y - dy);
            poly[2]= deadFar(origin, poly[1]);
            poly[3]= deadFar(origin, poly[0]);
            player.deadspace(poly);
        }
        else player.deadspace(null);
    }
}

/**
 * A ball and the player currently credited with holding it. distance starts at NEAR_BALL + 1, so
 * any player within NEAR_BALL beats the empty slot.
 */
private class PlayerWithBall
{
    public Ball ball;
    public Player player;
    public double distance;

    public PlayerWithBall(Ball ball)
    {
        this.ball = ball;
        player = null;
        distance = NEAR_BALL + 1.0;
    }

    public double distance(Player player, int scene)
    {
        return player.getOrigin(scene).distance(ball.getOrigin(scene));
    }
}

private static double NEAR_BALL = 0.8;

/**
 * A player marked balled takes the nearest ball within NEAR_BALL, but only if it is closer than
 * that ball's current holder. The displaced holder is retried against all balls, at most four
 * levels deep, which bounds the chain of reassignments. For example, if A holds a ball at 0.5 and
 * B comes to 0.3, B takes the ball and A is retried.
 */
private void ballInHand(ArrayList<PlayerWithBall> balls, Player player, int level)
{
    if (player.balled())
    {
        PlayerWithBall nearest = null;
        double ndistance = 100000.0;
        for(PlayerWithBall ball : balls)
        {
            double distance = ball.distance(player, scene);
            if (distance < NEAR_BALL && distance < ndistance && distance < ball.distance)
            {
                nearest = ball;
                ndistance = distance;
            }
        }
        if (nearest != null)
        {
            Player old = nearest.player;
            nearest.distance = ndistance;
            nearest.player = player;
            if (old != null && level < 4) ballInHand(balls, old, level + 1);
        }
    }
}

/**
 * Builds the 3D scene for the current mask. Balls held by a player are left out, and their holders
 * are built with level 99. Every other Sketch3D on a visible layer is built with that layer's mask
 * value, 1 for active or 2 for ghost, with layers walked in index order.
 */
private Model3D createModel()
{
    ArrayList<PlayerWithBall> balls = new ArrayList<PlayerWithBall>();
    for(Sketch beta : set.model().items())
    {
        if (beta != null && beta instanceof Ball) balls.add(new PlayerWithBall((Ball)beta));
    }
    for(Sketch beta : set.model().items())
    {
        if (beta != null && beta instanceof Player) ballInHand(balls, (Player)beta, 0);
    }
    HashSet<Sketch> excludes = new HashSet<Sketch>();
    HashSet<Sketch> includes = new HashSet<Sketch>();
    for(PlayerWithBall pwb : balls)
    {
        if (pwb.player != null)
        {
            excludes.add(pwb.ball);
            includes.add(pwb.player);
        }
    }
    Model3D model = new Model3D(field.blanco(), field.focus(), field.distance());
    byte [] mask = set.model().mask;
    for(int layer=0; layer<mask.length; layer++)
    {
        int active = mask[layer];
        if (active > 0)
        {
            for(Sketch alfa : set.model().items())
            {
                if (alfa != null && alfa.layer == layer)
                {
                    if (alfa instanceof Sketch3D && !excludes.contains(alfa)) 
                    {
                        Sketch3D sketch = (Sketch3D)alfa;
                        if (includes.contains(sketch)) sketch.build(model, 99);
                        else sketch.build(model, active);
                    }
                }
            }
        }
    }
    return model;
}

/**
 * Rewrites the model's own mask for the current scene, including ghost marks.
 */
private void buildMask()
{
    synchronized(this)
    {
        set.model().mask = buildMask(set.model().mask, scene, false);
    }
}

/**
 * Clears every layer between the two ends, then turns on the fixed layers and one layer per scene
 * block. A null mask is created with ends 0 and 306 on, and the clearing loop never touches them.
 * all leaves out layer 5 and the ghost marks, and captures build their mask this way. For example,
 * scene 2 with ghosts on sets layers 10, 60, 110, 160, 210 and 260 to 1, and layers 9, 59, 109,
 * 159 and 209 to 2.
 */
private byte [] buildMask(byte [] mask, int scene, boolean all)
{
    synchronized(this)
    {
        if (mask == null)
        {
            mask = new byte[307];
            mask[0] = 1;
            mask[306] = 1;
        }
        for(int i=1; i<306; i++)
        {
            mask[i] = 0;
        }
        if (!all) mask[5] = 1;
        mask[6]= 1;
        mask[7]= 1;
        mask[56]= 1;
        mask[57]= 1;
        mask[156]= 1;
        // every block of 50 layers starting at 8 holds one layer per scene
        for(int i=8; i<306; i+=50)
        {
            mask[i + scene] = 1;
        }
        // Ghost marks go on the previous scene's layer in the first five blocks; value 2 makes a
        // layer visible but not active, as layerVisible and layerActive show.
        if (scene > 0 && ghosts && !all)
        {
            mask[7 + scene]= 2;
            mask[57 + scene]= 2;
            mask[107 + scene]= 2;
            mask[157 + scene]= 2;
            mask[207 + scene]= 2;
        }
        return mask;
    }
}

public int layerByScene(int layer)
{
    synchronized(this)
    {
        // Layer of a block for the current scene; for example, block 2 in scene 3 is 8 + 100 + 3 =
        // 111.
        return 8 + 50*layer + scene;
    }
}

public int layerByScene(int layer, int scene)
{
    synchronized(this)
    {
        return 8 + 50*scene + layer;
    }
}

public int sceneByLayer(int layer)
{
    synchronized(this)
    {
        // Scene index of a per-scene layer, and -1 for the fixed layers below 8; for example,
        // layer 111 gives 103 % 50 = 3.
        return layer < 8 ? -1 : (layer - 8) % 50;
    }
}

public boolean layerActive(int layer)
{
    synchronized(this)
    {
        byte [] mask = set.model().mask;
        // Active means a mask value of exactly 1, so ghost layers are visible but not active;
        // out-of-range layers are neither.
        return layer >= 0 && layer < mask.length ? mask[layer] == 1 : false;
    }
}

public boolean layerVisible(int layer)
{
    synchronized(this)
    {
        byte [] mask = set.model().mask;
        return layer >= 0 && layer < mask.length ? mask[layer] > 0 : false;
    }
}

public int ambient(int color)
{
    // Ignores its argument and returns one fixed color; capture(Photo, int) uses it as the bitmap
    // background.
    return -13619152;
}

public void key(char key)
{
    synchronized(this)
    {
        // Typing is ignored during multi-selection. A keystroke goes to the selected title sketch,
        // or to the last recorded sketch when the selection is not a sketch, and any open popup
        // panel is notified.
        if (!selector.multiselected())
        {
            Part part = selector.selected();
            Sketch was = part instanceof Sketch ? (Sketch)part : last;
            if (was instanceof TitleSketch)
            {
                TitleSketch edit = (TitleSketch)was;
                edit.key(key);
                if (panel != null) panel.typed();
                invalidate();
            }
        }
    }
}

public void control(int key, boolean shift, boolean alt, boolean ctrl)
{
    synchronized(this)
    {
        // This key code sends character 0 to the same title-sketch target that key() uses; the
        // second code below drops the selection.
        if (key == 65795)
        {
            Part part = selector.selected();
            Sketch was = part instanceof Sketch ? (Sketch)part : last;
            if (was instanceof TitleSketch)
            {
                TitleSketch edit = (TitleSketch)was;
                edit.key((char)0);
                if (panel != null) panel.typed();
                invalidate();
            }
        }
        if (key == 65794) drop();
    }
}

/**
 * Loads both palettes from preferences, defaulting each base color to itself; the arrays are
 * allocated once and reused.
 */
private void fillPalette()
{
    synchronized(this)
    {
        if (fill1 == null)
        {
            fill1 = new int[ColorButton.fill.length];
            fill2 = new int[ColorButton.fill.length];
        }
        for(int i=0; i<ColorButton.fill.length; i++)
        {
            fill1[i] = preferences.integer(fillKey(1, ColorButton.fill[i]), ColorButton.fill[i]);
            fill2[i] = preferences.integer(fillKey(2, ColorButton.fill[i]), ColorButton.fill[i]);
        }
    }
}

private String fillKey(int fill, int color)
{
    synchronized(this)
    {
        // The preference key combines the palette number with the base color's integer value.
        return "PlanPaletteColor" + Integer.toString(fill) + "_" + Integer.toString(color);
    }
}

public int fill(int fill, int color)
{
    synchronized(this)
    {
        int index = ColorButton.fillIndex(color);
        // Colors missing from the base list map to index 0.
        if (index < 0) index = 0;
        return fill == 1 ? fill1 [index] : fill2 [index];
    }
}

public void fill(int fill, int index, int color)
{
    synchronized(this)
    {
        // Here index is a base color value, looked up like in the getter; unknown colors are
        // ignored, and preferences are written only when a panel is attached.
        int fillIndex = ColorButton.fillIndex(index);
        if (fillIndex >= 0)
        {
            if (fill == 1)
            {
                fill1 [fillIndex] = color;
            }
            else fill2 [fillIndex] = color;
            if (control != null) preferences.set(fillKey(fill, index), color);
        }
    }
}

protected String sheetName(String name)
{
    // Names a copied sheet. Only the last run of digits counts, and only when nothing but spaces
    // follows it: a letter after the digits resets the run, and digits after a space start a new
    // one. For "Drill 12" the prefix is "Drill " and the number is 12, and the result uses one
    // more than the highest number among sheets whose name starts with that prefix. A name without
    // such digits gets " 1" appended, and names under 3 characters use the default naming.
    if (name != null && name.length() >= 3)
    {
        boolean space = false;
        int nnumber = -1;
        int spos = -1;
        for(int i=0; i<name.length(); i++)
        {
            char c = name.charAt(i);
            if (c >= '0' && c <= '9')
            {
                if (spos < 0 || space)
                {
                    spos = i;
                    nnumber = 0;
                }
                nnumber = nnumber * 10 + (c - '0');
                space = false;
            }
            else if (c == ' ')
            {
                space = true;
            }
            else
            {
                nnumber = -1;
                spos = -1;
                space = false;
            }
        }
        if (spos < 0) return name + " 1";
        else
        {
            String prefix = name.substring(0, spos);
            int nmax = nnumber;
            for(PlanPart part : parts)
            {
                if (part.name.startsWith(prefix))
                {
                    try
                    {
                        // Sheets whose remaining text after the prefix is not a plain integer are
                        // skipped.
                        int num = Integer.parseInt(part.name.substring(prefix.length()));
                        if (nmax < num) nmax = num;
                    }
                    catch(NumberFormatException napka) { }
                }
            }
            return prefix + " " + Integer.toString(nmax + 1);
        }
    }
    else return sheetName();
}

protected String sheetName()
{
    // The default name is the caption plus one more than the highest number used after "caption ",
    // so sheets numbered 1 and 3 give 4. From 50 sheets on, the bare caption is returned.
    if (parts.size() == 0) return sheetCaption.value() + " 1";
    else
    {
        if (parts.size() < 50)
        {
            int nmax = 0;
            String prefix = sheetCaption.value() + " ";
            for(PlanPart part : parts)
            {
                if (part.name.startsWith(prefix))
                {
                    try
                    {
                        int num = Integer.parseInt(part.name.substring(prefix.length()));
                        if (nmax < num) nmax = num;
                    }
                    catch(NumberFormatException napka) { }
                }
            }
            return prefix + Integer.toString(nmax + 1);
        }
        else return sheetCaption.value();
    }
}

public void erase(boolean all)
{
    synchronized(this)
    {
        // all resets the plan to one fresh sheet without photos; otherwise only the current
        // sheet's model is emptied and it keeps its place in parts. In both cases the tool is
        // cleared first so panels close, the field is re-added, and scenes drop to one.
        if (all)
        {
            parts = new ArrayList<PlanPart>();
            parts.add(new PlanPart(cloud.author(), sheetName(), 1, ""));
            photoset.clear();
            planpart = 0;
        }
        tool(null);
        set.model().clear();
        set.model().add(field); 
        set.model().fix();
        set.model().update();
        if (all) modified = false;
        scene = 0;
        scenes = 1;
        buildMask();
        // The created and modified times passed to the panel are both the current time.
        long time = System.currentTimeMillis();
        control.loaded(cloud.author().name, time, time, true);
        invalidate();
    }
}

public TextProperties texts()
{
    synchronized(this)
    {
        return texts;
    }
}

public TextProperties labels()
{
    synchronized(this)
    {
        return labels;
    }
}


public Sketch last(Sketch last)
{
    synchronized(this)
    {
        // Stores the sketch and returns it.
        return this.last = last;
    }
}

public Field field()
{
    synchronized(this)
    {
        return field;
    }
}

public void field(Template template)
{
    synchronized(this)
    {
        // Switches the field template as one undoable step; a null template does nothing. The
        // history record is made before the change, so it keeps the old template. Embedded gates
        // are dropped, and parameters are rebuilt for the new template. When the orientation
        // flips, every sketch and the sheet's photos rotate, using the new width and length
        // together with the old orientation flag.
        if (field != null)
        {
            boolean was = field.template().portrait();
            if (template != null)
            {
                History.bulk();
                set.model().modify(new FieldTypeHistory(field, template));
                for(Sketch sketch : set.model().items())
                {
                    if (sketch instanceof Gate)
                    {
                        Gate gate = (Gate)sketch;
                        if (gate.embeded()) set.model().drop(gate);
                    }
                }
                field.template(template);
                templateParameters(template);
                set.update();
                if (was != template.portrait())
                {
                    double pWidth = template.width().value();
                    double pLength = template.length().value();
                    boolean portrait = was;
                    for(Sketch sketch : set.model().items())
                    {
                        if (sketch != null) sketch.rotate(pWidth, pLength, portrait);
                    }
                    photoset.rotate(part(), pWidth, pLength, portrait);
                }
                set.model().commit();
                set.fit(0.05);
                invalidate();
            }
        }
    }
}

protected void variant(Choice variant)
{
    synchronized(this)
    {
        // Applies a field variant without a history record.
        field.apply(variant);
        invalidate();
    }
}

public Sport sport()
{
    return control.sport();
}

public evlelix.coach.draw.Library library()
{
    return library;
}

public Set set()
{
    synchronized(this)
    {
        return set;
    }
}

public void grid(boolean grid)
{
    synchronized(this)
    {
        if (field != null) field.grid(grid);
    }
}

public void density(double density)
{
    synchronized(this)
    {
        if (field != null) field.density(density);
    }
}

public Map<String, Double> parameters()
{
    synchronized(this)
    {
        return parameters;
    }
    
}

public double parameter(String name)
{
    synchronized(this)
    {
        // A missing value falls back to the constraint default, and to 0 for a name with no
        // constraint.
        Double vobj = parameters.get(name);
        if (vobj == null) 
        {
            PlanParameterConstraint param = constraints.get(name);
            return param == null ? 0 : param.fault;
        }
        else return vobj;
    }
}

public boolean step(String name, boolean inc)
{
    synchronized(this)
    {
        // Moves a constrained parameter one step and clamps it. It returns false when there is no
        // constraint or the value cannot change; for example, player_size at 5.0 stepped up gives
        // 5.25, which clamps to 5.0, so the result is false. The history record is built before
        // the map changes, so it keeps the old value.
        Double vobj = parameters.get(name);
        PlanParameterConstraint param = constraints.get(name);
        if (param == null) return false;
        double value = vobj == null ? param.fault : vobj;
        double inval = value + (inc ? 1 : -1) * param.step;
        if (inval < param.min) inval = param.min;
        if (inval > param.max) inval = param.max;
        if (inval == value) return false;
        set.model().modify(new ParameterHistory(name, inval));
        parameters.put(name, inval);
        preferences.set(param.key, inval);
        return true;
    }
}

public double parameter(String name, double value, boolean lock)
{
    synchronized(this)
    {
        // The public form always writes the value to preferences.
        return parameter(name, value, lock, true);
    }
}

protected double parameter(String name, double value, boolean lock, boolean store)
{
    synchronized(this)
    {
        // Constrained names pass through the constraint's value(value, lock) and are written to
        // preferences when store is set and a panel exists. Names without a constraint are still
        // recorded and put into the map. The history record reads the old value, so it is created
        // before the put.
        PlanParameterConstraint param = constraints.get(name);
        if (param != null)
        {
            value = param.value(value, lock);
            if (store && control != null)
            {
                preferences.set(param.key, value);
            }
        }
        set.model().modify(new ParameterHistory(name, value));
        parameters.put(name, value);
        set.model().update();
        return value;
    }
}

protected PlanParameterConstraint constraint(String name)
{
    synchronized(this)
    {
        return constraints.get(name);
    }
}

private void templateParameters(Template template)
{
    // Rebuilds parameters and constraints from scratch for a template. Because the maps are new,
    // define installs every default, and stored preferences then override any name they hold. With
    // a panel attached, the template name becomes the default field read by the constructor and by
    // sheets without a saved field. field must already be set, because the method ends with
    // field.update().
    synchronized(this)
    {
        if (control != null)
        {
            preferences.set(DEFAULT_FIELD, template.name());
        }
        parameters = new TreeMap<String, Double>();
        constraints = new TreeMap<String, PlanParameterConstraint>();        
        define("player_size", 2.0, 1.0, 5.0, 0.25);
        define("player_label", 0.0, 0.0, 1.0, 1.0);
        define("player_yeti", 0.0, 0.0, 1.0, 1.0);
        define("foot_size", 2.0, 1.0, 5.0, 0.25);
        define("buoy_size", 2.0, 1.0, 5.0, 0.25);
        define("sign_size", 2.0, 1.0, 4.0, 0.25);
        define("ball_size", 2.0, 1.0, 5.0, 0.25);
        // The default for ball_type is read from preferences.
        define("ball_type", preferences.decimal("ball_type"), 0.0, 9.0, 1.0);
        define("$arrow_size", 2.0, 0.2, 5.0, 0.2);
        define("arrow_boxed", 0.0, 0.0, 1.0, 1.0);
        define("arrow_measure", 0.0, 0.0, 1.0, 1.0);
        define("$label_size", 1.0, 1.0, 5.0, 0.25);
        define("text_boxed", 0.0, 0.0, 1.0, 1.0);
        for(String name : constraints.keySet())
        {
            PlanParameterConstraint param = constraints.get(name);
            if (preferences.contains(param.key))
            {
                parameters.put(name, preferences.decimal(param.key, param.fault));
            }
        }
        field.update();
    }
}

public void define(String name, Dimension dim, double step)
{
    define(name, name, dim.value(), dim.min(), dim.max(), step);
}

public void define(String name, double fault, double min, double max, double step)
{
    define(name, name, fault, min, max, step);
}

public void define(String name, String dname, double fault, double min, double max, double step)
{
    synchronized(this)
    {
        // The preference key is PLAN_PROPERTY plus dname; an existing map value is kept and only
        // its constraint is replaced.
        if (!parameters.containsKey(name)) parameters.put(name, fault);
        constraints.put(name, new PlanParameterConstraint(PLAN_PROPERTY + dname, min, max, fault, step));
    }
}

public boolean alt()
{
    return control == null ? false : control.context().form().alt();
}

public boolean ctrl()
{
    return control == null ? false : control.context().form().ctrl();
}

public boolean shift()
{
    return control == null ? false : control.context().form().shift();
}

public void tool(Tool tool)
{
    synchronized(this)
    {
        // shifted resets on every tool change. Picking the selector or no tool resets the selector
        // if it became active and closes the popup panel; any other tool forgets the last sketch.
        shifted = false;
        set.tool(tool);
        if (tool == selector || tool == null)
        {
            if (set.tool() == selector) selector.reset();
            if (panel != null) 
            {
                panel.close();
                panel = null;
            }
        }
        else 
            last = null;
    }
}

protected boolean update(View view)
{
    // Applies a view only inside the zoom window, and only when the zoom moved by more than 0.001
    // or the offset is not near the current one. For example, zoom 1.0002 against 1.0 with the
    // same offset returns false.
    if (view.zoom >= minzoom && view.zoom < maxzoom && (Math.abs(set.view().zoom - view.zoom) > 0.001
                                                         || !set.view().offset.near(view.offset)))
    {
        set.view().zoom = view.zoom;
        set.view().offset = view.offset;
        invalidate();
        return true;
    }
    return false;
}

public int width()
{
    return control == null ? 100 : control.width();
}

public int height()
{
    return control == null ? 100 : control.height();
}

public void sizing(Sprite.Vector center, double scale)
{
    synchronized(this)
    {
        Vertex point = new Vertex(center.x, center.y); 
        // With the selector active, the plan view zooms around the center and the model updates if
        // the view changed; any other tool handles the zoom itself.
        if (set.tool() == selector)
        {
            if (update(set.view().zooming(point, scale))) set.model().update();
        }
        else set.tool().zoom(point, scale);
    }
}

public Selector selector()
{
    synchronized(this)
    {
        return selector;
    }
}

public void select(Part part, Element element)
{
    synchronized(this)
    {
        if (control != null) control.select(part, element);
    }
}

protected Photo capture(int x, int y, int width, int height, int dpi) 
{
    // A null photo from an empty crop skips the bitmap render.
    Photo photo = capture(x, y, width, height);
    if (photo != null) capture(photo, dpi);
    return photo;
}

protected Bounds crop(int x, int y, int width, int height) 
{
    // Converts the pixel rectangle to field coordinates through the view and clamps it to the
    // field bounds, so a capture stays inside the field.
    Bounds fb = field.bounds();
    Bounds b = new Bounds();
    b.add(set.view().meter(new Vertex(x, y)));
    b.add(set.view().meter(new Vertex(x + width, y + height)));
    if (b.min.x < fb.min.x) b.min.x = fb.min.x;
    if (b.min.y < fb.min.y) b.min.y = fb.min.y;
    if (b.max.x > fb.max.x) b.max.x = fb.max.x;
    if (b.max.y > fb.max.y) b.max.y = fb.max.y;
    return b;
}

protected Vertex cutting(int x, int y, int width, int height) 
{
    synchronized(this)
    {
        return crop(x, y, width, height).wide();
    }
}

protected Photo capture(int x, int y, int width, int height) 
{
    synchronized(this)
    {        
        // Describes a capture in units of its longer side: that side becomes 1 and zoom is its
        // inverse. For example, a 40 by 20 crop gives width 1, height 0.5 and zoom 0.025. A
        // zero-width or zero-height crop gives null.
        Bounds bounds = crop(x, y, width, height);
        Photo photo = new Photo(true, part(), scene());
        double px = bounds.wide().x;
        double py = bounds.wide().y;
        if (px <= 0.0 || py <= 0.0) return null;
        double ms = 0.0;
        if (px > py)
        {
            ms = 1 / px;
            photo.height = py / px;
            photo.width = 1.0;
        }
        else
        {
            ms = 1 / py;
            photo.width = px / py;
            photo.height = 1.0;
        }
        photo.zoom = ms;
        photo.x = bounds.min.x;
        photo.y = bounds.min.y;
        return photo;
    }
}

protected void capture(Photo photo, int dpi) 
{
    // Pixel size is the normalized size times dpi; for example, width 1 and height 0.5 at 300 dpi
    // give 300 by 150.
    int wide = (int)Math.round(photo.width * dpi);
    int height = (int)Math.round(photo.height * dpi);
    Bitmap bitmap = new Bitmap(wide, height, ambient(-1));
    Canvas canvas = bitmap.canvas();
    capture(photo, canvas, dpi);
    canvas.drop();
    photo.bitmap(bitmap);
}

private void capture(Photo photo, Canvas canvas, int dpi) 
{
    synchronized(this)
    {
        // scene and ghosts are set to the photo's scene and false for the print, then restored.
        // The mask built here is separate from the model's mask, so the editor's display mask is
        // untouched.
        View screen = new View();
        screen.zoom = photo.zoom * dpi;
        screen.offset = new Vertex(-photo.x * screen.zoom, -photo.y * screen.zoom - photo.height * dpi);
        int wide = (int)Math.round(photo.width * dpi);
        int height = (int)Math.round(photo.height * dpi);
        int scene = this.scene;
        this.scene = photo.scene;
        byte [] mask = buildMask(null, photo.scene, true);
        boolean ghosts = this.ghosts;
        this.ghosts = false;
        set.print(canvas, screen, wide, height, 0xFFFFFF, mask, field.blanco());
        this.ghosts = ghosts;
        this.scene = scene;
    }
}

public void animate(File file, evlelix.coach.utils.PrograssBar bar, int x, int y, int iwide, int iheight, boolean alpha, boolean alone, int slow, int slide) throws IOException
{
    // Writes an animated GIF through every scene. Each transition shows the earlier scene as a
    // held frame, then in-between frames along matching arrows, and the last scene gets a final
    // held frame. slow lengthens transitions, and slide sets the held delay to slide * 1000 + 100.
    if (scenes > 0)
    {
        double q = 1.0 + slow * 0.8;
        slow++;
        int sleep = slide * 1000 + 100;
        bar.start();
        AGIF gif = new AGIF(file, true);
        HashSet<Arrow> outAnimations = null;
        HashSet<Arrow> delAnimations = null;
        for(int scene=0; scene<scenes - 1; scene++)
        {
            AnimationProperties prop = new AnimationProperties(x, y, iwide, iheight, delAnimations, alpha, outAnimations, alone);
            // Balls kept by the same player from this scene into the next.
            HashSet<Sketch> hasBall = new HashSet<Sketch>();
            for(Sketch alfa : set.model().items())
            {
                if (alfa instanceof Ball && alfa.active()) 
                {
                    BallFromTo from = new BallFromTo((Ball)alfa);
                    for(Sketch beta : set.model().items())
                    {
                        if (beta instanceof Player) from.nearestPlayer((Player)beta, set.model().items(), scene + 1);
                    }
                    if (from.from != null && from.from == from.to)
                    {
                        hasBall.add(alfa);
                    }
                }
            }
            double maxdist = 1.0;            
            HashMap<Sketch, Path> paths = new HashMap<Sketch, Path>();
            HashMap<Sketch, Vertex> ball = new HashMap<Sketch, Vertex>();
            outAnimations = new HashSet<Arrow>();
            delAnimations = new HashSet<Arrow>();
            // Each origin-based sketch with an arrow into the next scene follows that arrow's
            // path. Ball arrows are recorded as out animations, and every arrow except those of
            // balls not held is recorded as deleted. These sets feed the next transition's
            // properties.
            for(Sketch part : set.model().items())
            {
                if (part instanceof OriginedSketch)
                {
                    Arrow arrow = getPath((OriginedSketch)part, scene, 3.0);
                    if (arrow != null)
                    {
                        paths.put(part, arrow.path());                                    
                        if (part instanceof Ball)
                        {
                            outAnimations.add(arrow);
                            if (hasBall.contains(part))
                            {
                                delAnimations.add(arrow);
                                ball.put(part, Vertex.substract(((Ball)part).origin(this.scene), arrow.begin()));
                            }
                        }    
                        else delAnimations.add(arrow);                        
                    }                                    
                    if (part instanceof Player)
                    {
                        // A player's travel is its arrow length or, without an arrow, the straight
                        // distance between scenes; the largest travel sets the frame count.
                        double len = arrow == null ? ((Player)part).origin(scene).distance(((Player)part).origin(scene + 1)) : arrow.length();
                        if (maxdist < len) maxdist = len; 
                    }
                }
            }
            // The step is 2 / maxdist clamped to 0.03..0.1, snapped to 1 over a whole number, then
            // divided by q. For example, maxdist 40 gives 0.05, which is 1/20; with slow 0 the
            // loop draws 19 frames at 0.05..0.95, and with slow 1, q = 1.8 gives about 0.028.
            double quality = 2.0 / maxdist;
            if (quality > 0.1) quality = 0.1;
            if (quality < 0.03) quality = 0.03;
            quality = 1.0 / Math.floor(1.0 / quality) / q;            
            gif.frame(animate(prop, scene), sleep);    
            bar.progress((double)scene / (scenes - 1));
            prop.transition(paths);
            // In-between frames get delay 75, and progress counts fractional scenes.
            for(double off = quality; off < 0.999; off += quality)
            {
                gif.frame(animate(prop, scene + off), 75);    
                bar.progress((scene + off) / (scenes - 1));
            }
        }
        // The final held frame reuses the arrow sets from the last transition.
        gif.frame(animate(new AnimationProperties(x, y, iwide, iheight, delAnimations, alpha, outAnimations, alone), scenes - 1), sleep);    
        bar.progress(1.0);
        gif.close();
    }
}

private Bitmap animate(AnimationProperties prop, double scene)
{
    // Renders one frame at a fractional scene. The current and next scene layers get weights 1 -
    // next and -next; for example, 2.25 gives 0.75 on layers 10, 60, … and -0.25 on layers 11, 61,
    // …. The crop's longer side maps to prop.size pixels.
    double [] mask = new double[307];
    for(int i=0; i<mask.length; i++)
    {
        mask[i] = 0.0;
    }
    mask[0] = 1.0;
    mask[306] = 1.0;
    mask[6]= 1;
    mask[7]= 1;
    mask[56]= 1;
    mask[57]= 1;
    mask[156]= 1;
    int root = (int)Math.floor(scene);
    double next = scene - root;
    for(int i=8; i<306; i+=50)
    {
        mask[i + root] = 1.0 - next;
        mask[i + root + 1] = -next;
    }

    synchronized(this)
    {        
        Bounds bounds = crop(prop.x, prop.y, prop.width, prop.height);
        double px = bounds.wide().x;
        double py = bounds.wide().y;
        if (px <= 0.0 || py <= 0.0) return null;
        double ms = 0.0;
        double wide = 0.0;
        double height = 0.0; 
        if (px > py)
        {
            ms = (double)prop.size / px;
            height = (double)prop.size * py / px;
            wide = (double)prop.size;
        }
        else
        {
            ms = (double)prop.size / py;
            wide = (double)prop.size * px / py;
            height = (double)prop.size;
        }
        double x = -bounds.min.x * ms;
        double y = -bounds.min.y * ms;

        View screen = new View();
        screen.zoom = ms;
        screen.offset = new Vertex(x, y - height);
        Bitmap bitmap = new Bitmap((int)wide, (int)height, 0xffffff);
        Canvas canvas = bitmap.canvas();
        set.animate(canvas, screen, (int)wide, (int)height, 0xFFFFFF, mask, scene, prop);
        
        // The scene number, counted from 1, is drawn in white on a red box in the corner at 6% of
        // the image height.
        double tsize = height * 0.06;
        String text = Integer.toString((int)Math.floor(scene + 1.0));
        canvas.font(tsize);
        int twidth = canvas.width(text);
        int border = canvas.descent();
        int theight = canvas.ascent(); 
        canvas.solid(0xFF0000);
        canvas.box(border, border, twidth + 2*border, border + theight);
        canvas.color(0xFFFFFF);
        canvas.text(text, border*2, border + theight);

        canvas.drop();
        return bitmap;
    }
}

/**
 * Works out which player gave and which received a ball between scene - 1 and scene, and whether
 * it scored. The constructor applies the sport's goal rule at the plan's current scene, and isGoal
 * can also set the flag from a gate.
 */
private class BallFromTo
{
    public Ball ball;
    public Player from;
    public Player to;
    public double dfrom;
    public double dto;
    public boolean goal;

    public BallFromTo(Ball ball)
    {
        this.ball = ball;
        goal = Sport.instance().goal(field.template(), ball.getOrigin(scene));
    }

    public void isGoal(Gate gate, int scene)
    {
        // Counts a goal when the ball's move crosses the gate's goal line and ends within 0.6 of
        // the gate width from the gate, with the crossing lying before the end point along the
        // move.
        if (goal) return;
        Vertex before = this.ball.getOrigin(scene - 1);
        Vertex after = this.ball.getOrigin(scene);
        Vertex gloc = gate.origin();
        Vertex crossing = gate.goalLine().intersection(new Line(before, after));
        if (crossing != null && gloc.distance(after) < gate.width() * 0.6)
        {
            if (before.distance(after) > before.distance(crossing)) goal = true;
        }
    }

    public void nearestPlayer(Player sketch, List<Sketch> items, int scene)
    {
        // rel -1 checks the previous scene for the giver and rel 0 the current scene for the
        // receiver. A player qualifies within 1.5 times player_size (3.0 with the default 2.0) if
        // closer than the current pick and if no other active ball lies nearer to that player.
        for(int rel=-1; rel<1; rel++)
        {
            Vertex origin = this.ball.getOrigin(scene + rel);
            Vertex bball = sketch.getOrigin(scene + rel);
            double dist = origin.distance(bball);
            if (dist < 1.5 * parameter("player_size"))
            {
                if (rel < 0)
                {
                    if (from == null || dfrom > dist)
                    {
                        if (nearestBall(sketch, items, scene + rel, bball, dist))
                        {
                            from = sketch;
                            dfrom = dist;
                        }
                    }
                }
                else
                {
                    if (to == null || dto > dist)
                    {
                        if (nearestBall(sketch, items, scene + rel, bball, dist))
                        {
                            to = sketch;
                            dto = dist;
                        }
                    }
                }
            }
        }
    }

    public boolean nearestBall(Player sketch, List<Sketch> items, int scene, Vertex source, double distance)
    {
        // True when no other active ball lies closer to source than distance.
        for(Sketch alfa : items)
        {
            if (alfa != this.ball && (alfa instanceof Ball) && alfa.active()
             && source.distance(((Ball)alfa).getOrigin(scene)) < distance) return false;
        }
        return true;
    }

}

private Arrow getPath(OriginedSketch sketch, int scene, double psize)
{
    // Finds the arrow drawn for the move from scene to scene + 1. Its begin and end must each lie
    // within psize times player_size of the sketch's two origins (6.0 with psize 3 and the default
    // size), and the smallest summed gap wins; null when none fits.
    Vertex from = sketch.origin(scene);
    Vertex to = sketch.origin(scene + 1);
    double size = psize * parameter("player_size");
    Arrow way = null;
    double dbest = 1000;
    for(Sketch alfa : set.model().items())
    {
        if (alfa instanceof Arrow)
        {
            Arrow arrow = (Arrow)alfa;
            if (arrow.scene() == (scene + 1))
            {
                double afrom = arrow.begin().distance(from);
                double ato = arrow.end().distance(to);
                if (afrom <= size && ato <= size && afrom + ato < dbest)
                {
                    way = arrow;
                    dbest = afrom + ato;
                }
            }
        }
    }
    return way;
}

public void drop()
{
    synchronized(this)
    {
        // Drops the selection and returns to the selector.
        selector.drop();
        tool(selector);
    }
}

public void serie(boolean on)
{
    synchronized(this)
    {
        serie = on;
        if (!on) tool(null);
    }
}

public void releaseShift()
{
    // Ends a shift-started series by clearing the tool.
    if (shifted) 
    {
        shifted = false;
        tool(null);
    }
}

public boolean serie()
{
    synchronized(this)
    {
        // Holding shift latches series mode until releaseShift or a tool change resets shifted.
        if (control == null) return false;
        else if (control.form().shift()) shifted = true;
        return serie || shifted;
    }
}

public void increment(boolean increment)
{
    this.increment = increment;
}

public boolean increment()
{
    return increment;
}

public Model3D model(int scene)
{
    synchronized(this)
    {
        // Builds a 3D model for another scene by switching scene and mask, then restoring both.
        int was = this.scene;
        this.scene = scene;
        buildMask();
        Model3D model = createModel();
        this.scene = was;
        buildMask();
        return model;
    }
}

public Model3D model()
{
    synchronized(this)
    {
        return createModel();    
    }
}

// --------------------------------------------------------------
// Modifications

public boolean modified()
{
    // True when either the plan flag or the model reports a change.
    return !modified && !set.model().modified() ? false : true;
}

public void modify()
{
    modified = true;
}

// --------------------------------------------------------------
// Parts

protected PlanPart addPart(int copy)
{
    synchronized(this)
    {
        // Adds a sheet, up to 50, and makes it current. The active sheet is saved first so its
        // source is up to date. With a valid copy index the new sheet reuses that sheet's source
        // and scene count and takes a numbered name from it; otherwise it starts empty. The photo
        // set gets a matching part, and the grid setting carries over.
        saveActiveModel();
        if (parts.size() < 50)
        {
            int scenes = 1;
            boolean grid = field.grid();
            modified = true;
            PlanPart part;
            if (copy >= 0 && copy < parts.size())
            {
                PlanPart was = parts.get(copy);
                scenes = was.scenes;
                part = new PlanPart(cloud.author(), sheetName(was.name), was.scenes, was.source);
            }
            else
            {
                part = new PlanPart(cloud.author(), sheetName(), 1, "");
            }
            parts.add(part);
            photoset.addPart(scenes);
            saveActiveModel();
            loadPartModel(parts.size() - 1);
            field.grid(grid);
            return part;
        }
        else return null;
    }
}

protected void deletePart()
{
    synchronized(this)
    {
        // Removes the current sheet unless it is the only one. The sheet now at the same index is
        // loaded, or the previous one when the last was removed; for example, deleting index 2 of
        // 3 loads index 1.
        saveActiveModel();
        if (planpart >= 0 && planpart < parts.size() && parts.size() > 1)
        {
            boolean grid = field.grid();
            modified = true;
            parts.remove(planpart);
            photoset.deletePart(planpart);
            int del = planpart;
            if (planpart >= parts.size()) del--;
            loadPartModel(del);
            field.grid(grid);
        }
    }
}

protected void moveUp()
{
    synchronized(this)
    {
        // Swaps the current sheet with the one above and follows it; the loaded model stays as is.
        saveActiveModel();            
        if (planpart > 0 && planpart < parts.size())
        {
            modified = true;
            PlanPart part = parts.remove(planpart);
            parts.add(planpart - 1, part);
            photoset.movePartUp(planpart);
            planpart --;
        }
    }
}

protected void moveDown()
{
    synchronized(this)
    {
        saveActiveModel();            
        if (planpart >= 0 && planpart < parts.size() - 1)
        {
            modified = true;
            PlanPart part = parts.remove(planpart);
            parts.add(planpart + 1, part);
            photoset.movePartDown(planpart);
            planpart ++;
        }
    }
}

protected void move(int pos, int to)
{
    synchronized(this)
    {
        // Moves a sheet and loads it at its new index.
        saveActiveModel();            
        if (pos != to && pos >= 0 && pos < parts.size() && to >= 0 && to < parts.size())
        {
            modified = true;
            PlanPart part = parts.remove(pos);
            parts.add(to, part);
            photoset.movePart(pos, to);
            planpart = to;
            loadPartModel(planpart);
        }
    }
}

protected void jumpPart(int part)
{
    synchronized(this)
    {
        if (part >= 0 && part < parts.size() && part != planpart)
        {
            saveActiveModel();
            loadPartModel(part);
            photoset.drawLoaded();
        }
    }
}

protected void jumpPart(int part, int scene, int view)
{
    synchronized(this)
    {
        // Also switches scene when the sheet changed or the scene differs, then opens the editor
        // for view 1 or the 3D view for view 2.
        boolean found = false;
        if (part >= 0 && part < parts.size() && part != planpart)
        {
            saveActiveModel();
            loadPartModel(part);
            photoset.drawLoaded();
            found = true;
        }
        if (found || scene != scene())
        {
            scene(scene);
            found = true;
        }
        if (view == 1 && !control.drawer.editing()) control.drawer.edit();
        if (view == 2 && (found || !control.drawer.viewing3D())) control.drawer.view(model(), true);         
    }
}

// Save

private void saveParam(Atom mdp, String name, String value)
{
    // Each call appends a parameter child holding name and value to mdp; loadPartModel reads these
    // back.
    Atom param = new Atom(mdp, "parameter");
    param.set("name", name);
    param.set("value", value);
}

private void saveParam(Atom mdp, String name, int value)
{
    Atom param = new Atom(mdp, "parameter");
    param.set("name", name);
    param.set("value", value);
}

private void saveParam(Atom mdp, String name, double value)
{
    Atom param = new Atom(mdp, "parameter");
    param.set("name", name);
    param.set("value", value);
}

protected void saveActiveModel()
{
    // Serializes the loaded sheet into its PlanPart: view and scene, scene count, field template
    // and size, variant, every parameter, both palettes and the model. A pending model change also
    // sets the plan's modified flag. Callers run it before loading another sheet, saving or
    // reordering.
    synchronized(this)
    {
        if (planpart >= 0 && planpart < parts.size())
        {
            if (set.model().modified()) modified = true;
            Atom mdp = new Atom();
            View view = set.view();
            Atom vv = new Atom(mdp, "view");
            vv.set("scene", scene);
            vv.set("x", view.offset.x);
            vv.set("y", view.offset.y);
            vv.set("zoom", view.zoom);
            saveParam(mdp, "scenes", scenes);
            saveParam(mdp, "field", field.template().name());
            saveParam(mdp, "width", field.template().width().value());
            saveParam(mdp, "length", field.template().length().value());
            saveParam(mdp, "variant", field.variant());
            for(String name : parameters.keySet())
            {
                saveParam(mdp, name, parameters.get(name));
            }
            for(int i=0; i<ColorButton.fill.length; i++)
            {
                Atom pal = new Atom(mdp, "palette");
                pal.set("index", ColorButton.fill[i]);
                pal.set("fill1", fill1[i]);
                pal.set("fill2", fill2[i]);
            }
            set.model().save(mdp);
            PlanPart part = parts.get(planpart);
            part.source = mdp.script();
            part.scenes = scenes;
        }
    }
}

/**
 * Typed holders for saved parameters that start with a default; each one registers itself under
 * its name, so loadPartModel can dispatch by name.
 */
abstract class ParameterLoader
{
    ParameterLoader(Map<String, ParameterLoader> list, String name)
    {
        list.put(name, this);
    }

    abstract void load(String value);
}

class IntegerLoader extends ParameterLoader
{
    int value;

    IntegerLoader(Map<String, ParameterLoader> list, String name, int value)
    {
        super(list, name);
        this.value = value;
    }

    @Override
    void load(String value)
    {
        // An unparsable value keeps the default.
        try
        {
            this.value = Integer.parseInt(value);
        }
        catch(NumberFormatException napka)
        {
        }
    }
}

class DoubleLoader extends ParameterLoader
{
    double value;

    DoubleLoader(Map<String, ParameterLoader> list, String name, double value)
    {
        super(list, name);
        this.value = value;
    }

    @Override
    void load(String value)
    {
        // An unparsable value keeps the default.
        try 
        {
            this.value = Double.parseDouble(value);
        }
        catch(NumberFormatException napka)
        {
        }
    }
}

class StringLoader extends ParameterLoader
{
    String value;

    StringLoader(Map<String, ParameterLoader> list, String name, String value)
    {
        super(list, name);
        this.value = value;
    }

    @Override
    void load(String value)
    {
        this.value = value;
    }
}

protected void loadPartModel(int index)
{
    // Loads sheet index into the shared model. A source without a model resets the current model
    // through erase(false); otherwise the model is rebuilt and its Field adopted. Field and scene
    // values go to the loaders, and any other numeric value goes through parameter(), which also
    // writes it to preferences, so templateParameters later reads constrained values back. A parse
    // error stops the load where it is.
    synchronized(this)
    {
        if (index >= 0 && index < parts.size())
        {
            try
            {
                PlanPart part = parts.get(index);
                String m = part.source.trim();
                Atom mdp = new Atom(new Parser(m));
                Atom mm = mdp.item("model");
                boolean getField = false;
                if (mm == null) erase(false);
                else set.model().load(mm);
                for(Sketch sketch : set.model().items())
                {
                    if (sketch instanceof Field)
                    {
                        field = (Field)sketch;
                        getField = true;
                        break;
                    }
                }                
                HashMap<String, ParameterLoader> loaders = new HashMap<String, ParameterLoader>();
                DoubleLoader fLength = new DoubleLoader(loaders, "length", 0.0);
                DoubleLoader fWidth = new DoubleLoader(loaders, "width", 0.0);
                IntegerLoader fSkin = new IntegerLoader(loaders, "skin", 0);
                IntegerLoader fVariant = new IntegerLoader(loaders, "variant", -1);
                IntegerLoader nScenes = new IntegerLoader(loaders, "scenes", 1);
                StringLoader fTemplate = new StringLoader(loaders, "field", preferences.string(DEFAULT_FIELD));
                int lscene = 0;
                Atom vv = mdp.item("view");
                if (vv != null)
                {
                    View view = set.view();
                    view.offset = new Vertex(vv.decimal("x"), vv.decimal("y"));
                    view.zoom = vv.decimal("zoom");
                    lscene = vv.integer("scene");
                }
                boolean ball_size = false;
                for(Atom params : mdp.items("parameter"))
                {
                    String name = params.string("name");
                    String value = params.string("value");
                    if (name.equals("ball_size")) ball_size = true;
                    ParameterLoader loader = loaders.get(name);
                    if (loader == null)
                    {
                        try
                        {
                            double p = Double.parseDouble(value);
                            parameter(name, p, false);
                        }
                        catch(NumberFormatException napka)
                        {
                        }
                    }
                    else
                    {
                        loader.load(value);
                    }
                }
                // A source without ball_size takes player_size for it.
                if (!ball_size && parameters.containsKey("player_size")) 
                {
                    parameter("ball_size", parameters.get("player_size"), false);                    
                }
                scenes = nScenes.value;
                fillPalette();
                // Saved palette entries override the preference palette only for matching base
                // colors.
                for(Atom palette : mdp.items("palette"))
                {
                    int fill = palette.integer("index", -1);
                    int fill1 = palette.integer("fill1", fill);
                    int fill2 = palette.integer("fill2", fill);
                    for(int i=ColorButton.fill.length - 1; i>=0; i--)
                    {
                        if (ColorButton.fill[i] == fill)
                        {
                            this.fill1[i] = fill1;
                            this.fill2[i] = fill2;
                        }
                    }
                }
                // Without a saved field, a new one is made from the saved or default template
                // name.
                if (!getField)
                {
                    field = new Field(this, fTemplate.value);
                    templateParameters(field.template());
                    serie = false;
                    increment = false;
                    shifted = false;
                    set.model().add(field);
                }
                else 
                {
                    templateParameters(field.template());
                }
                field.load(fWidth.value, fLength.value, fSkin.value, fVariant.value);
                planpart = index;
                set.update();
                // A source without a view is fitted to the window.
                if (vv == null) set.fit();
                set.model().fix();
                // A saved scene outside 0..scenes-1 falls back to 0.
                scene(lscene >= 0 && lscene < scenes ? lscene : 0);                        
            }
            catch(Parser.SyntaxException e)
            {
            }
        }
    }
}

public boolean save(OutputStream out, boolean all)
{
    // Saves every sheet (mask -1L) or only the current one (a single bit for planpart) after
    // refreshing the current source; only a full save clears modified.
    synchronized(this)
    {
        saveActiveModel();
        MSSDFormat format = new MSSDFormat(cloud.author());
        if (format.save(out, all ? -1L : 1L << planpart, parts, photoset))
        {
            if (all) modified = false;
            control.loaded(format.editor.name, format.createdate, System.currentTimeMillis(), true);
            return true;
        }
        else return false;
    }
}

public int flatLoad(byte [] data, boolean replace)
{
    // A result of 0 means the data parsed. replace builds at position 1, otherwise at -1, and only
    // replace marks the plan modified.
    synchronized(this)
    {
        tool(null);
        MSSDFormat format = new MSSDFormat(cloud.author());
        int result = format.flatLoad(data);
        if (result == 0)
        {            
            format.build(replace ? 1 : -1, parts, photoset);
            modified = replace; 
            control.loaded(format.editor.name, format.createdate, 0L, true);
            control.generateAll();
        }
        return result;
    }
}

public int load(InputStream in, boolean add)
{
    // When adding, the current sheet is saved first. A multi-sheet file opens the part selector,
    // and a single sheet is appended at Integer.MAX_VALUE unless that would exceed 50 sheets,
    // which returns 8. Without add, position -1 replaces the content.
    synchronized(this)
    {
        tool(null);
        MSSDFormat format = new MSSDFormat(cloud.author());
        int result = format.load(in);
        if (result == 0 && format.parts() > 0)
        {
            if (add) saveActiveModel();
            if (format.parts() > 1 && add)
            {
                partSelector.open(this, format);
            }
            else 
            {
                if (add && (parts() + 1) > 50) return 8;
                else
                {
                    int position = add ? Integer.MAX_VALUE : -1;
                    buildContent(format, position);
                }               
            }
        }
        return result;
    }
}

protected void buildContent(MSSDFormat format, int position)
{
    // A position of 0 or more adds content and marks the plan modified; -1 leaves it unmodified.
    format.build(position, parts, photoset);
    modified = position >= 0; 
    control.loaded(format.editor.name, format.createdate, 0L, true);
    control.generateAll();
}

public int closestObjectColor(Vertex point, int color, boolean players, boolean balls)
{
    // When enabled, returns the color of the nearest active player, ball or arrow tip within 1.5
    // of point, and otherwise the given color. Balls give the smart ball color, and arrows count
    // only when active in this or the previous scene.
    synchronized(this)
    {
        if (closestObjectColor)
        {
            List<Sketch> items = set.model().items();
            double cdist = 10000000;
            for(int i=0; i<items.size(); i++)
            {
                Sketch alfa = items.get(i);
                if (alfa != null && alfa.active())
                {
                    if (players && (alfa instanceof Player))
                    {
                        double dist = ((Player)alfa).distance(point, scene);
                        if (dist < 1.5 && dist < cdist)
                        {
                            color = ((Player)alfa).color();
                            cdist = dist;
                        }
                    }
                    if (balls && (alfa instanceof Ball))
                    {
                        double dist = ((Ball)alfa).distance(point, scene);
                        if (dist < 1.5 && dist < cdist)
                        {
                            color = ColorButton.smartBallColor();
                            cdist = dist;
                        }
                    }
                    if (alfa instanceof Arrow)
                    {
                        Arrow arrow = (Arrow)alfa;
                        int ascene = arrow.activeScene();
                        if (ascene == scene || ascene + 1 == scene)
                        {
                            double dist = point.distance(arrow.end());
                            if (dist < 1.5 && dist < cdist)
                            {
                                color = arrow.color();
                                cdist = dist;
                            }
                        }
                    }
                }
            }
        }
        return color;
    }
}

/**
 * Undo record for a field template switch; original is read at construction, so the record is
 * built before the template changes.
 */
protected class FieldTypeHistory extends History
{
    protected evlelix.coach.draw.field.Field field;
    protected evlelix.coach.draw.field.Template template;
    protected evlelix.coach.draw.field.Template original;

    public FieldTypeHistory(evlelix.coach.draw.field.Field field, evlelix.coach.draw.field.Template template)
    {
        super(AbstractProperty.adhoc());
        this.field = field;
        this.template = template;
        this.original = field.template();
    }
    
    @Override
    public void undo()
    {
        this.field.template(this.original);
        templateParameters(original);
        set.update();
    }

    @Override
    public void redo()
    {
        this.field.template(this.template);
        templateParameters(template);
        set.update();
    }
}

/**
 * scene and scenes hold the values before the insert; redo adds one to each.
 */
protected class CreateSceneHistory extends History
{
    protected int scene;
    protected int scenes;
    protected Action refresh;

    public CreateSceneHistory(int scene, int scenes, Action refresh)
    {
        super(AbstractProperty.adhoc());
        this.scene = scene;
        this.scenes = scenes;
        this.refresh = refresh;
    }
    
    @Override
    public void undo()
    {
        Plan.this.scenes = scenes;
        Plan.this.scene = scene;
        buildMask();
        this.refresh.execute();
    }

    @Override
    public void redo()
    {
        Plan.this.scenes = scenes + 1;
        Plan.this.scene = scene + 1;
        buildMask();
        this.refresh.execute();
    }

}

/**
 * scenes holds the count before deletion; redo removes one and moves to sceneAfter.
 */
protected class DeleteSceneHistory extends History
{
    protected int sceneBefore;
    protected int sceneAfter;
    protected int scenes;
    protected Action refresh;

    public DeleteSceneHistory(int scene, int sceneTo, int scenes, Action refresh)
    {
        super(AbstractProperty.adhoc());
        this.sceneBefore = scene;
        this.sceneAfter = sceneTo;
        this.scenes = scenes;
        this.refresh = refresh;
    }
    
    @Override
    public void undo()
    {
        Plan.this.scenes = scenes;
        Plan.this.scene = sceneBefore;
        buildMask();
        this.refresh.execute();
    }

    @Override
    public void redo()
    {
        Plan.this.scenes = scenes - 1;
        Plan.this.scene = sceneAfter;
        buildMask();
        this.refresh.execute();
    }

}

/**
 * Replays scene switches through scene(int), which also rebuilds the mask and refreshes.
 */
protected class StepSceneHistory extends History
{
    protected int from;
    protected int to;

    public StepSceneHistory(int from, int to)
    {
        super(AbstractProperty.adhoc());
        this.from = from;
        this.to = to;
    }
    
    @Override
    public void undo()
    {
        Plan.this.scene(from);
    }

    @Override
    public void redo()
    {
        Plan.this.scene(to);
    }
}

/**
 * Takes the map's current value, or 0 when absent, as the undo value, so it is created before the
 * map changes; undo and redo write preference key PLAN_PROPERTY + name.
 */
protected class ParameterHistory extends History
{
    protected String name;
    protected double original;
    protected double last;

    public ParameterHistory(String name, double value)
    {
        super(AbstractProperty.adhoc());
        this.name = name;
        Double vobj = parameters.get(name);
        original = vobj == null ? 0 : vobj;
        last = value;
    }
    
    @Override
    public void undo()
    {
        parameters.put(name, original);
        preferences.set(PLAN_PROPERTY + name, original);
        set.update();
    }

    @Override
    public void redo()
    {
        parameters.put(name, last);
        preferences.set(PLAN_PROPERTY + name, last);
        set.update();
    }

}

}
