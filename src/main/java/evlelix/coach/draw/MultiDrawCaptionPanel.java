/*
 * Dialog for editing the current part of a MultiDrawPanel's plan: a text field renames it, and
 * buttons clone, reorder, save, print, export or delete it. The plan-changing actions call
 * measure, then normalize, then invalidate on the panel. open sets the part, and renames change
 * nothing until it has run. The export writes JSON to a path chosen in a save dialog.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.DragableDialog;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

import java.io.FileOutputStream;

public class MultiDrawCaptionPanel extends DragableDialog {

	protected MultiDrawPanel mdp;
	protected PlanPart part;
	protected Notes notes;
	protected LabelButton deletor;
	
	private static final double
		MARGIN = 0.1,
		ITEM = 0.3,
		BUTTON_WIDTH = 0.6,
		BUTTON_HEIGHT = 0.48;
	
	/* ****************************************************************************
	 *
	 * Construction
	 * 
	 * ****************************************************************************  
	 */
	
	private static int[] rows() {
		final int 
			mrg = Utility.inch(MARGIN),
			itm = Utility.inch(ITEM);
		// Row sizes: margin, two zero rows, the text row (index 3), margin, the button row (index
		// 5), margin.
		return array(mrg,
					 0,0,itm,mrg,
					 Utility.inch(BUTTON_HEIGHT),mrg);
	}
	
	private static int[] cols() {
		final int 
			mrg = Utility.inch(MARGIN),
			btn = Utility.inch(BUTTON_WIDTH);
		// Columns: margin, six button columns (1–6), two zero columns, a -1 column, the delete
		// column (10), margin.
		return array(mrg,
					 btn, btn, btn, btn, btn, btn,
					 0, 0, 
					 -1, btn,
					 mrg);

	}

	public MultiDrawCaptionPanel(Sprite.Context context, final MultiDrawPanel mdp) { 
		super(context, cols(), rows(), "drawer_mdp_multi_draw", Box.icon("image/multi_pic_1.png", 0, ITEM));
		this.mdp = mdp;
		this.notes = new Notes(this.grid(1, 3, 10, 1).domain("editor"), new Notes.Observer() {
			public int changed(String text) {
				// Renames only once open has set a part; the text is trimmed.
				if (part != null) {
					part.name(text.trim());
					mdp.measure();
					mdp.normalize();
					mdp.plan().modify();
					mdp.invalidate();
				}
				return 0;
			}}, 
			Notes.Type.TEXT);
		final ConfirmPanel eraser = new ConfirmPanel(context, "drawer_mdp_delete", false) {
			public void yes() {
				mdp.plan().deletePart();
				mdp.measure();
				mdp.normalize();
				mdp.drawer.jumpOver();
				mdp.invalidate();
				MultiDrawCaptionPanel.this.close();
			}
		};
		// Delete only opens the confirmation; the part is removed in yes.
		this.deletor = new LabelButton(this.cell(10, 5), "image/delete.png", "drawer_mdp_delete") {
			public void action() {
				eraser.open();
			}					
		};
		int ci = 1;
		new LabelButton(this.cell(ci++, 5), "image/clone.png", "drawer_mdp_clone") {
			public void action() {
				// The new part becomes the edited one; a null result closes the dialog.
				part = mdp.plan().addPart(mdp.plan().part());
				mdp.measure();
				mdp.normalize();
				mdp.drawer.jumpOver();
				if (part == null)
					MultiDrawCaptionPanel.this.close();
				else {
					notes.value(part.name);
					context.window().focus(notes);
				}
				mdp.invalidate();
			}					
		};
		new LabelButton(this.cell(ci++, 5), "image/arrow_left.png", "drawer_mdp_up") {
			public void action() {
				mdp.plan().moveUp();
				mdp.measure();
				mdp.normalize();
				mdp.invalidate();
			}					
		};
		new LabelButton(this.cell(ci++, 5), "image/arrow_right.png", "drawer_mdp_down") {
			public void action() {
				mdp.plan().moveDown();
				mdp.measure();
				mdp.normalize();
				mdp.invalidate();
			}					
		};
		new LabelButton(this.cell(ci++, 5), "image/field_sheet_save.png", "drawer_mdp_save_single_draw") {
			public void action() {
				mdp.saveActiveDraw();
			}					
		};
		new LabelButton(this.cell(ci++, 5), "image/print.png", "drawer_lp_print") {
			public void action() {
				mdp.drawer.photos.print(PreferencesPanel.econoMode(), mdp.drawer.plan.part());
			}					
		};	
		new LabelButton(this.cell(ci++, 5), "image/talentx.png", "drawer_mdp_save_talentx") {
			public void action() {
				MultiDrawCaptionPanel.this.saveTalentix();
			}					
		};	
		this.visible(false);
		this.move(0, 0, inch(4), inch(0.9));
	}
	
	/* *************************************************************************
	 *
	 * I/O
	 * 
	 * **************************************************************************
	 */
	public void open(PlanPart part, boolean clone) {
		this.part = part;
		notes.value(part.name);
		// The delete button is shown only when clone is true.
		deletor.visible(clone);
		if (!this.visible())
			this.window().open(this);
		context.window().focus(notes);
	}
	
	protected void saveTalentix() {
		try {
			// With fewer than two parts the file takes the drawer's name, otherwise the part's
			// name.
			final String
				name = mdp.drawer.plan.parts() < 2 ? mdp.drawer.name() : part.name,
				ext = ".json";
			String
				path = Utility.save(this.context(), Environment.caption("drawer_bp_save_dialog").value(), name + ext);
			if (path != null) {
				// Appends .json unless the path already ends with it, ignoring case; 'a.json'
				// stays, 'plan' becomes 'plan.json'.
				if (path.length() <= 5 || !path.substring(path.length() - 5, path.length()).toLowerCase().equals(ext))
					path += ext;
				final FileOutputStream 
					fos = new FileOutputStream(path);
				fos.write(mdp.drawer.photos.talentix(mdp.drawer.plan.part(), name).getBytes("UTF-8"));
				fos.close();
			}
		} catch (Exception ex) {
			// Any exception during save, including write errors, shows the access error message.
			mdp.drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS));
		}
	}
}
