/*
 * Collects the options for exporting the drawing as an animated GIF, then writes the file on a
 * background thread. Two buttons toggle the player-line and ball-line overlays, and two more cycle
 * through three timing and three delay settings. open() reuses a single static dialog, storing the
 * mask and the region to render before showing it. save() asks for a path, runs the mask's
 * animation with the progress bar and the chosen options, opens the result and closes the dialog.
 * Values set by open() are read later by the worker thread.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.DragableDialog;
import evlelix.coach.utils.PrograssBar;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;

import java.io.File;
import java.io.IOException;

public class AnimationDialog extends DragableDialog {
	
	protected static final double ITEM = 0.42;
	
	protected static int[] MATRIX = {
		4, -8, 4, -8, 4, -8, 4, -8, 4
	};

	protected static int[] MATRIY = {
		4, -9, 4, -3, 4, -1, 4
	};

	protected static AnimationDialog instance;
	
	private PhotoMask mask;

	/**
	 * Region passed unchanged to mask.animate; open() replaces it each time the dialog is shown.
	 */
	private int kx, ky, kw, kh;
	
	/**
	 * Both toggles start true, which matches the negative icons the two buttons are built with.
	 */
	private boolean other = true;
	
	private boolean ball = true;
	private PrograssBar progress;
	private ButtonLabelTile timingLabel;
	private ButtonLabelTile delayLabel;
	
	/**
	 * Index into three timing icons: 0 high, 1 mid, 2 low.
	 */
	private int timing;
	/**
	 * Index into three delay icons: 0, 1 and 3 seconds.
	 */
	private int delays;
	
	public AnimationDialog(Window window) {
		super(window.context(), MATRIX, MATRIY, "drawer_bp_save_animation_dialog", Box.icon("image/animation.png", 0.0, ITEM));
		
		String anm1;
		String anm2;
		
		// Sport id 2 selects a separate pair of ball-line icons; anm1 is shown while ball is true.
		if(Sport.instance().id() == 2) {
			anm1 = "image/x_kezilabda_animacio_negativ.png";
			anm2 = "image/x_kezilabda_animacio.png";
		}
		else {
			anm1 = "image/x_labda_animacio_negativ.png";
			anm2 = "image/x_labda_animacio.png";
		}

		new Button(grid(1, 1, 1, 1), new ButtonLabelTile(Environment.caption("drawer_cutter_save_animation_line"), Box.icon("image/x_jatekos_animacio_negativ.png", 0.0, 1.2))) {
			public void action() {
				other = !other;
				icon(Box.icon(other ? "image/x_jatekos_animacio_negativ.png" : "image/x_jatekos_animacio.png", 0.0, 1.2));
			}
		};

		new Button(grid(3, 1, 1, 1), new ButtonLabelTile(Environment.caption("drawer_cutter_save_animation_ballline"), Box.icon(anm1, 0.0, 1.2))) {
			public void action() {
				ball = !ball;
				icon(Box.icon(ball ? anm1 : anm2, 0.0, 1.2));
			}
		};
		
		timingLabel = new ButtonLabelTile(Environment.caption("drawer_cutter_save_animation_timing"), Box.icon("image/x_labda_animacio_negativ.png", 0.0, 1.2));
		new Button(grid(5, 1, 1, 1),timingLabel) {
			public void action() {
				// Steps down and wraps below zero, so presses go 1, 0, 2, 1, showing mid, high,
				// low in turn.
				timing--;
				if(timing < 0) timing = 2;
				setTiming();
			}
		};

		delayLabel = new ButtonLabelTile(Environment.caption("drawer_cutter_save_animation_delay"), Box.icon("image/x_0_sec.png", 0.0, 1.2));
		new Button(grid(7, 1, 1, 1), delayLabel) {
			public void action() {
				// Steps up and wraps past 2, so presses go 0, 1, 2, 0.
				delays++;
				if(delays > 2) delays = 0;
				setDelay();
			}
		};
	
		// Only setTiming is needed here because the delay label was already built with the
		// 0-second icon.
		timing = 1;
		delays = 0;
		setTiming();
		
		new Button(grid(2, 3, 5, 1), new Button.Single(Environment.caption("drawer_cutter_save_animation"))) {
			public void action() {
				save(other, ball, timing);
			}
		};
		
		progress = new PrograssBar(grid(1, 5, 7, 1));
	}
	
	void setTiming() {
		String s;
		switch(timing) {
			case 1:
				s = "image/x_txt_mid.png";
				break;
			case 2:
				s = "image/x_txt_low.png";
				break;
			default:
				s = "image/x_txt_high.png";
				break;
		}
		timingLabel.icon(Box.icon(s, 0.0, 1.2));
	}
	
	void setDelay() {
		String s;
		switch(delays) {
			case 1:
				s = "image/x_1_sec.png";
				break;
			case 2:
				s = "image/x_3_sec.png";
				break;
			default:
				s = "image/x_0_sec.png";
				break;
		}
		delayLabel.icon(Box.icon(s, 0.0, 1.2));
	}

	protected void save(final boolean other, final boolean balls, final int timing) {
		String filename = mask.drawer.name();
		// An empty drawer name falls back to a default base name for the file dialog.
		if(filename.length() == 0) filename = "mss";

		final String path = Utility.save(mask.drawer.context(), Environment.caption("drawer_bp_save_animation_dialog").value(), filename);
		if(path != null) {
			// Set while the worker runs; open() clears it again.
			modal = true;
			// A path such as "play" becomes "play.gif"; one already ending in ".gif" is kept as it
			// is.
			final String gifPath = path.endsWith(".gif") ? path : (path + ".gif");
			Thread thread = new Thread() {
				public void run() {
					try {
						// Delay index 2 is passed as 3, and 0 and 1 pass as they are, giving the
						// seconds that the delay icons show.
						mask.animate(new File(gifPath), progress, kx, ky, kw, kh, other, balls, timing, delays==2?3:delays);
						Utility.open(gifPath);
					} catch (IOException e) {
						mask.drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS));
					}
					// Runs on the worker thread after either a finished export or an IOException.
					close();
				}
			};
			thread.setName("animator");
			thread.start();			
		}
		else {
			// A null path from the file dialog closes the dialog without exporting.
			close();
		}
	}

	public static void open(PhotoMask mask, int kx, int ky, int kw, int kh) {
		// Created on the first call with the drawer's window; later calls reuse it, so toggles,
		// timing and delay carry over between openings.
		if (instance == null) instance = new AnimationDialog(mask.drawer.context().window());
		instance.modal = false;
		instance.mask = mask;
		instance.kx = kx;
		instance.ky = ky;
		instance.kw = kw;
		instance.kh = kh;
		// Hidden on every opening; the worker hands it to mask.animate.
		instance.progress.visible(false);
		instance.window().open(instance);
	}
}
