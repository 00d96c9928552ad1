/*
 * A 3D scene item that stores a player's look at construction and paints it on each draw. The draw
 * projects the centre, scales the figure by the perspective length of one unit there, and hands
 * the figure to PlayerModel with the heading relative to the camera. A non-empty text then adds a
 * label raised to the model's text height.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Perspective;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class Player3D extends Model3D.Item {

	private int skin, color0, color1, color2;
	private int textcolor, boxcolor;
	private double angle, zoom2d;
	private double size;
	private PlayerModel model;
	private String text;
	private boolean flip, ball;
	private PlayerHeight playerheight;
	
	public Player3D (PlayerModel model, PlayerHeight playerheight, Vertex center, int skin, int color0, int color1, int color2, int boxcolor, int textcolor, double angle, double size, double zoom2d, String text, boolean flip, boolean ball) {
		super (center);
		this.model = model;
		this.playerheight = playerheight;
		this.skin = skin;
		this.color0 = color0;
		this.color1 = color1;
		this.color2 = color2;
		this.boxcolor = boxcolor;
		// A negative boxcolor forces the text colour to 0x404040 whatever textcolor was passed.
		this.textcolor = boxcolor < 0 ? 0x404040 : textcolor;
		this.angle = angle;
		this.size = size;
		this.zoom2d = zoom2d;
		this.text = text;
		this.flip = flip;
		this.ball = ball;
	}
	
	@Override protected void draw (Canvas canvas, Perspective perspective, double avoid) {
		Vertex p = perspective.transformate (center);
		// Screen length of one unit at the centre, divided by 100.
		double ratio = perspective.length (center, 1) / 100;
		double height = size * ratio;
		double width;
		// Sizes of 1.25 and up get a width equal to the height. Smaller sizes ask playerheight,
		// scaling ratio by 10 going in and the result by 1/10 coming out.
		if (size >= 1.25) width = size * ratio;
		else width = playerheight.width (ratio * 10, size, model.smartScale ()) / 10;
		
		model.draw (canvas, skin, color0, color1, color2, p.x, p.y, width, height, angle - perspective.angle, flip, ball);

		// The label is anchored above the centre at model.textZ() × size, and null or empty text
		// draws none.
		if (text != null && text.length () > 0) text (canvas, perspective, avoid, new Vertex (center.x, center.y, model.textZ () * size), 0x404040, textcolor, boxcolor, text, zoom2d);
	}

}
