/*
 * Loads a player figure from a model description and up to 16 directional sprites, then draws it
 * in a chosen direction with caller-supplied colours. Each draw call first stores the colours and
 * ball visibility in the model's fields. PlayerSprite's fill and frame overrides then read those
 * fields to colour each brush, so the fields must be set before a sprite is drawn. PlayerIcon
 * wraps the same drawing into a widget tile with a caption band. PlayerTitles caches the localized
 * caption and, for long names, splits it into two lines.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ColorButton;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Shape;
import evlelix.core.svg.Sprite;
import evlelix.core.util.Atom;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Box;

public class PlayerModel {
	/**
	 * Brush handles are resolved once per class and compared by value in PlayerSprite.fill and
	 * frame to decide each part's colour.
	 */
	private static int hShirt = Sprite.brush("shirt");
	private static int hTrouser = Sprite.brush("trouser");
	private static int hSock = Sprite.brush("sock");
	private static int hSkin = Sprite.brush("skin");
	private static int hShoe = Sprite.brush("shoe");
	private static int hHair = Sprite.brush("hair");
	private static int hShadow = Sprite.brush("shadow");
	private static int hShine = Sprite.brush("shine");
	private static int hGlove = Sprite.brush("glove");
	private static int hPipe = Sprite.brush("pipe");
	private static int hBall = Sprite.brush("ball");
	private static int hPatch = Sprite.brush("patch");
	
	// current language code
	private static Caption language;
	protected String name; // model name
	protected String base;
	protected String group;
	
	protected boolean favorite;
	
	protected PlayerSprite[] sprites;
	protected int fBase; // frame color derived from skin color
	protected int cShirt; // active color for shirt
	protected int cSock; // active color for socks
	protected int cTrouser;
	protected int cSkin;
	protected boolean vBall;
	protected boolean balled; // some sprite shows a ball
	protected int icon; // default orientation as one of 16 angle steps
	protected PlayerTitles titles; // localized titles, recalculated when the language changes
	protected double textZ; // vertical position of text in model coordinates 
	protected double elevation; // vertical offset of the model
	protected double smartScale;
	
	public PlayerModel(Atom model, Atom sprites) {
		if (language == null) {
			language = Environment.caption("language_code");
			if (language.length() == 0) language = Environment.set("language_code", "");
		}
		this.name = model.string("name");
		this.base = model.string("base");
		this.icon = model.integer("icon");
		this.group = model.string("group");
		this.favorite = model.bool("favorite", false);
		this.titles = new PlayerTitles("", "");
		this.textZ = model.decimal("textz", 2.15);
		this.elevation = model.decimal("elevation", 0.00);
		this.smartScale = model.decimal("smartscale", 0.40);

		this.sprites = new PlayerSprite[16];
		this.balled = false;
		// Each sprite lands in the slot for its angle, and a later sprite with the same slot
		// replaces an earlier one; slots with no sprite stay null and draw nothing.
		for (Atom it : sprites.items("sprite")) {
			int dir = it.integer("angle", -180);
			// Integer division truncates toward zero: 90° gives 101/22 = 4 and 337° gives 15,
			// while 350° gives 16 and the default -180° gives -7, so both are dropped by the range
			// check.
			int index = (11 + dir) / 22; // map the angle in degrees to one of 16 segments
			if (index >= 0 && index < 16) {
			    this.sprites[index] = new PlayerSprite(it);
			    this.balled |= this.sprites[index].ball;
			}
		}

	}

	public String name() {
		return this.name;
	}
	
	public double textZ() {
		return this.textZ;
	}
	
	public double elevation() {
		return this.elevation;
	}
	
	public double smartScale() {
		return this.smartScale;
	}

	/**
	 * Halves each RGB channel and masks to 0x7F7F7F so a bit shifted out of one channel cannot
	 * enter the next; the top byte is cleared. For example 0xFF8040 becomes 0x7F4020.
	 */
	public int dark(int cColor) {
		return (cColor >> 1) & 8355711;
	}
	
	public void draw(Canvas canvas, int cSkin, int cShirt, int cTrouser, int cSock, double x, double y, double s, double h, double cAngle, boolean bInvert, boolean vBall) {
		this.cShirt = cShirt; this.cTrouser = cTrouser; this.cSock = cSock; this.cSkin = cSkin; 
		this.fBase = ColorButton.playerFrame(cSkin);
		this.vBall = vBall;
		// Converts radians to degrees and normalizes to [0, 360), so a negative angle such as -90°
		// becomes 270°.
		double cRotate = cAngle * (180 / Math.PI);
		while (cRotate < 0) cRotate += 360;
		while (cRotate >= 360) cRotate -= 360;
		// Rounds to the nearest 22.5° step, so 350° gives 15.56, which rounds to 16 and wraps to
		// 0, the same slot as 0°.
		int index = (int)Math.round(cRotate / 22.5);
		if (index == 16) index = 0;
		// Mirroring picks the opposite slot (4 becomes 12, 0 and 8 map to themselves) and negates
		// the horizontal scale to flip the image.
		if (bInvert) {
			index = index == 0 ? 0 : 16 - index; 
			s = -s;
		}
		if (this.sprites[index] != null) this.sprites[index].draw(canvas, x, y, s, h);
	}
	
    /**
     * Variant that takes a slot index directly and always shows the ball; h is captured before s
     * is negated, so only the horizontal scale is mirrored.
     */
    public void draw(Canvas canvas, int cSkin, int cShirt, int cTrouser, int cSock, double x, double y, double s, int index, boolean bInvert) {
        this.cShirt = cShirt; this.cTrouser = cTrouser; this.cSock = cSock; this.cSkin = cSkin;
        this.fBase = ColorButton.playerFrame(cSkin);
        this.vBall= true;

        double h = s;
        if (bInvert) {
            index = index == 0 ? 0 : 16 - index; 
            s = -s;
        }
        if (this.sprites[index] != null) this.sprites[index].draw(canvas, x, y, s, h);
    }

	public class PlayerSprite extends Sprite {
		
		boolean ball = false;

		/**
		 * Scans the sprite's shapes once, so that the model can report whether any of its
		 * directions contains a ball.
		 */
		public PlayerSprite(Atom sprite) {
			super(sprite);
			for (Shape it : this.paths)
				if (it.brush() == hBall) {
					this.ball = true;
					break;
				}
		}
		
		/**
		 * Colours come from the enclosing model's fields, so they reflect the arguments of the
		 * latest draw call; ball and patch brushes return -1 when the ball is switched off.
		 */
		public int fill(int hBrush, int cFill) {
			if (hBrush == hSkin) return cSkin;
			if (hBrush == hShoe) return 0x00f0f0f0;
			if (hBrush == hSock) return cSock;
			if (hBrush == hShirt) return cShirt;
			if (hBrush == hTrouser) return cTrouser;
			if (hBrush == hHair) return 0x00202020;
			if (hBrush == hGlove) return 0x00ffd000;
			if (hBrush == hPipe) return 0x00f0ebe2;
			if (hBrush == hShadow) return 0x40000000;
			if (hBrush == hShine) return 0x40ffffff;
			if (hBrush == hBall) return vBall ? 0xf08000 : -1; 
			if (hBrush == hPatch) return vBall ? 0x505050 : -1; 
			return cFill;
		}

		public int frame(int hBrush, int cFrame) {
			// Because && binds tighter than ||, the ball brush returns -1 only when vBall is
			// false; every other outlined brush uses the frame colour derived from the skin.
			if (hBrush == hShadow || hBrush == hShine || hBrush == hPatch || hBrush == hBall && !vBall) return -1;
			return fBase; 
		} 
		
	}
	
	public class PlayerIcon extends Box {
		protected int skin, color, fill1, fill2;
		protected double angle;
		protected boolean flip;
		
		/**
		 * Uses the model's default direction step; the int constructor converts steps to radians
		 * at π/8 each, so step 4 is 90°.
		 */
		public PlayerIcon() {
			this(icon);
			this.flip = false;
		}
		
		public PlayerIcon(int angle) {
			this.angle = angle * Math.PI / 8;
		}
		
		public void color(int skin, int color, int fill1, int fill2) {
			this.skin = skin; this.color = color; this.fill1 = fill1; this.fill2 = fill2; 
		}

		public void flip(boolean flip) {
			this.flip = flip;
		}
		
		public void draw(Canvas canvas, double x, double y, double w, double h) {
			// The bottom zc pixels hold the caption band, and the figure is scaled to the height
			// left above it. Its feet sit at nine tenths of that height, shifted down by the
			// model's elevation.
			int zc = inch(0.34);
			int pad = 0;
			double zh = h - zc;
			double s = 9.0 * zh / 2000;
			PlayerModel.this.draw(canvas, skin, color, fill1, fill2, x + w / 2, y + 9.0 * zh / 10 + elevation * 100.0 * s, s, s, angle, flip, true);
			canvas.solid(0x70181818);
			canvas.box(x + pad, y + h - pad - zc, w - pad * 2, zc);
			canvas.color(0x00e0e0e0);
			canvas.font(zc * 0.375);
			// Titles are rebuilt lazily only when the language value differs from the one they
			// were built for.
			if (!titles.lang.equals(language.value()))
				titles = new PlayerTitles(language.value(), Environment.caption("player_" + name).value());
			double zw = canvas.width(titles.title);
			double zy = y + h - pad - (zc + canvas.descent() - canvas.ascent()) / 2;
			double zd = w - pad * 2;
			// A title that fits is centred. Otherwise the band is clipped, and either the single
			// line is left-aligned or the two halves are each centred, clamped to the left edge,
			// half a band apart.
			if (zw < w - pad * 2) {
				canvas.text(titles.title, x + (w - zw) / 2, zy);
			} else {
				canvas.clip(x + pad, y + h - pad - zc, zd, zc);
				if (titles.title1 == null) 
					canvas.text(titles.title, x + pad, zy);
				else {
					zy = y + h - pad - (zc * 3 / 2 + canvas.descent() - canvas.ascent()) / 2;
					zw = canvas.width(titles.title1);
					double zx = (zd - zw) / 2;
					if (zx < 0) zx = 0; 
					canvas.text(titles.title1, x + zx, zy);
					zw = canvas.width(titles.title2);
					zx = (zd - zw) / 2;
					if (zx < 0) zx = 0; 
					zy += zc / 2;
					canvas.text(titles.title2, x + zx, zy);
				}
				canvas.clip();
			}
		}
		
	}
	
	public PlayerIcon icon() {
		return new PlayerIcon();
	}

	public PlayerIcon icon(int angle) {
		return new PlayerIcon(angle);
	}
	
	protected class PlayerTitles {
		String lang, title, title1, title2; 
		public PlayerTitles(String lang, String title) {
			this.lang = lang;
			this.title = title;
			// Names over 10 characters look for a space near mid = length/2 + 2, checking mid+i
			// before mid-i. For "Central Defender" (16), mid is 10 and the space at 7 is found at
			// i = 3, giving "Central" and "Defender". If no space is found, title1 stays null.
			if (title.length() > 10) {
				int mid = title.length() / 2 + 2;
				for (int i = 0; i < mid - 6; i++) {
					if (title.charAt(mid + i) == ' ') {
						title1 = title.substring(0, mid + i);
						title2 = title.substring(mid + i + 1);
						break;
					}
					if (title.charAt(mid - i) == ' ') {
						title1 = title.substring(0, mid - i);
						title2 = title.substring(mid - i + 1);
						break;
					}
				}
			}
		}
	}

}
