/*
 * Shows a full-screen, paged tutorial. The constructor stores itself in a static field so that
 * show and knowledge can reach the panel. open picks the language and loads sheet 0, and clicks on
 * the image or on the circle row move between sheet images. The field next limits how far a circle
 * tap may jump. Loading the sheet after the last one opens the help page, hides the panel and runs
 * the stored action.
 */
package evlelix.coach.utils;

import evlelix.coach.draw.Action;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;

import java.util.Locale;

public class TutorialPanel extends Control {

	static TutorialPanel instance;
	Sport sport;
	Action action;
	String lang;
	Bitmap image;
	int sheet, sheets, margin, bar, knob, step, next;
	boolean begin;	
	
	public TutorialPanel(Window parent, Sport sport) {
		super(parent.child());		
		instance = this;
		this.sport = sport;
		sheets = 8; // number of tutorial sheets
		margin = inch(0.02); // used in draw
		bar = inch(0.3); // area for circles
		knob = inch(0.05); // circle radius
		step = inch(0.3); // distance between circles
		visible(false);		
	}
		
	public static void show(boolean begin, Action action) {
		if (instance != null) {
			instance.open(begin, action);
		}
	}

	public static void knowledge() {
		if (instance != null) {
			instance.language();
			Utility.browse("http://docs.tutorial.example/knowledge.php?lang=" + instance.lang + "&sport=" + Integer.toString(instance.sport.id()));			
		}
	}	

	public void open(boolean begin, Action action) {
		this.begin = begin;
		this.action = action;		
		if (! begin) {
			// When this is not a first-run tour, every circle can be jumped to from the start.
			next = sheets;
		}
		language();
		visible(true);
		load(0);		
	}

	void language() {
		lang = sport.preferences().string("gui_language", Locale.getDefault().getLanguage());
		// Only "hu" has its own sheets, and any other language falls back to "en".
		if (! lang.equals("hu")) {
			lang = "en";
		}
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		canvas.solid(0x000000);
		canvas.box(0, 0, width, height);
		if (image != null) {
			canvas.image(image, margin, margin, width - 2 * margin, height - margin - bar);
			// The row starts so that a span of sheets*step is centred, and the loop draws sheets+1
			// circles: one per image plus one for the help page.
			int x = (width - sheets * step) / 2;
			int y = height - (bar / 2);
			for (int i = 0; i <= sheets; ++i) {
				if (i == sheet) {
					canvas.solid(0xE0E0E0);
				} else {						
					canvas.color(i <= next ? 0xE0E0E0 : 0x606060);
				}
				canvas.circle(x, y, knob);
				x += step;
			}
		}
	}

	@Override
	public boolean click(Sprite.Vector point, Sprite.Click button) {
		if (point.y < height() - bar) {
			load(sheet + 1);
		} else {
			// Maps the click x to a circle index. For example, width 1000, step 30 and sheets 8
			// give a left edge of (1000-270)/2 = 365, so x 425 yields (425-365)/30 = 2.
			int s = ((int) point.x - ((width() - ((sheets + 1) * step)) / 2)) / step;
			if (s != sheet && s >= 0 && s <= next) {
				load(s);
			}
		}
		return true;
	}
	
	void load(int sheet) {
		// Index sheets is the help-page slot reached by paging past the last image, not an image
		// itself.
		if (sheet == sheets) {
			Utility.browse("http://docs.tutorial.example/help.php?lang=" + lang + "&sport=" + Integer.toString(sport.id()));
			visible(false);
			if (action != null) {
				action.execute();
			}			
		} else {
			// Any other out-of-range index restarts at sheet 0.
			if (sheet < 0 || sheet >= sheets) {
				sheet = 0;
			}
			this.sheet = sheet;
			// Unlocks the following circle so the user can jump one sheet ahead of the furthest
			// one seen.
			if (sheet + 1 > next) {
				next = sheet + 1;
			}
			// The sheet number is padded to two digits, so sheet 0 in English loads "en01.jpeg"
			// under the tutorial folder.
			String e = Integer.toString(sheet + 1);
			if (e.length() < 2) {
				e = "0" + e;
			}
			image = new Bitmap(sport.string("tutorial") + "/" + lang + e + ".jpeg");
			invalidate();		
		}
	}
	
	@Override
	public boolean escape() {
		// A first-run tour ignores escape and must be paged to the end; returning false lets the
		// key go elsewhere.
		if (! begin && visible()) {
			visible(false);
			if (action != null) {
				action.execute();
			}
			return true;
		}
		return false;
	}

}
