/*
 * Base for the player markers drawn on a plan. Each subclass supplies a small icon and a full-size
 * draw routine, and reuses the helpers here. A subclass draw calls prepare to set the fill and get
 * the scaled radius, builds its outline with polygon or polar, and then stamps the number with
 * text. The static mirrored flag and iconColor are shared by every shape and every icon.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.skin.Box;

public abstract class AbstractShape {

    public static final int 
        MODEL_NEUTRAL       = 0,
        MODEL_PLAYER        = 1,
        MODEL_KEEPER        = 2,
        MODEL_OCCLUSION     = 3,
        MODEL_BLOCK         = 4;

    static final double ICON_RADIUS     = 0.27,
                        ICON_STICK      = 0.39,
                        ICON_THICKNESS  = 1.5;

    public static final double          PLAYERRADIUS    = 0.3;
    static final double PLAYERSTICK     = 0.15,
        LINETHICKNESS   = 0.06;

    static boolean      mirrored    = false;
    static int          iconColor   = 0xF0F0F0;
    
    String          name;
    boolean         neutral, striker, keeper, old, numbered;
    double          rotation;


    AbstractShape(boolean neutral, boolean striker, boolean keeper) {
        this.neutral    = neutral;
        this.striker    = striker;
        this.keeper     = keeper;
        this.old        = false;
        this.numbered   = true;
        this.name       = "";
        // Strikers start facing +PI/2 and other shapes face -PI/2, so the two sides point in
        // opposite directions.
        this.rotation   = (striker ? Math.PI / 2 : -Math.PI / 2); }

    double rotation() {
        // When mirrored is set, each shape not flagged old is turned half a turn. Old shapes keep
        // their stored rotation.
        return (mirrored && !old ? rotation + Math.PI : rotation); }

    int model() {
        // The neutral flag is checked before keeper, so a neutral keeper still reports
        // MODEL_NEUTRAL.
        return (neutral ? MODEL_NEUTRAL : keeper ? MODEL_KEEPER : MODEL_PLAYER); }
    
    abstract Box icon(boolean side);
    abstract void draw(Draw draw, Vertex position, double angle, double radius, int opaque, int gradient1, int gradient2, int text, String number);

    // Basic methods //
    
    double prepare(Draw draw, Vertex position, double radius, int gradient1, int gradient2) {
        // Scales the caller's radius by PLAYERRADIUS, so radius 2 gives 0.6.
        double newRadius = radius * PLAYERRADIUS;
        // A negative gradient2 selects a solid fill. Otherwise a gradient runs across the marker's
        // bounding square, from corner (+r,+r) to corner (-r,-r).
        if(gradient2 < 0) {
            draw.solid(gradient1); }
        else {
            draw.gradient(gradient1, gradient2, new Vertex(position.x+newRadius, position.y+newRadius), new Vertex(position.x-newRadius, position.y-newRadius)); }
        return newRadius; }
    
    Vertex polar(Vertex origin, double r, double theta) {
        return new Vertex(origin.x + r * Math.cos(theta), origin.y + r * Math.sin(theta)); }
    

    Vertex[] polygon(Vertex position, double radius, int sides, double angle) {
        Vertex[] poly   = new Vertex[sides];
        // Vertices are spaced evenly from the start angle. Zero sides returns an empty array, and
        // a negative count fails when the array is created.
        double step     = 2 * Math.PI / sides;
        for(int k = 0; k < sides; ++k) {
            poly[k] = polar(position, radius, angle);
            angle += step; }
        return poly; }

    
    void text(Draw draw, Vertex position, double radius, int textColor, String text) {
        int length = text.length();
        // Empty text returns before any font or colour is changed.
        if(length <= 0) {
            return; }
        double scale;
        // Font height shrinks with text length. One character uses 0.75 of the diameter, two use
        // 0.57, and three or more use 0.38. For example, radius 0.6 with "12" gives font 0.684.
        switch(length) {
            case 1  : scale = 0.75; break;
            case 2  : scale = 0.57; break;
            default : scale = 0.38; }
        draw.font(radius * 2 * scale);
        // Centres the text horizontally by half its measured width, and vertically by half of
        // ascent minus descent.
        Vertex pen = new Vertex(position.x - draw.width(text) / 2, position.y - (draw.ascent() - draw.descent()) / 2);
        draw.color(textColor);
        draw.text(text, pen); }
}
