/*
 * Builds the basic drawing sidebar: the file, field, lines, player, edit and tools panels, each
 * filled with buttons that act on one shared Plan, Drawer and set of sport preferences. The
 * constructor only stores the plan and cloud connection. build creates every control and must run
 * before load, opened, escape and updateControls, which use the fields it sets. Tool buttons share
 * one Group, and the last-used colours live in static ColorButton values that are saved under four
 * preference keys and restored at the end of build. Files come in through open, which picks a flat
 * or stream load and then calls opened to resync the controls.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.ArrowCreatorButton;
import evlelix.coach.draw.field.DimensionButton;
import evlelix.coach.draw.field.FieldChooser;
import evlelix.coach.draw.field.FieldVariantChooser;
import evlelix.coach.draw.field.GateCreator;
import evlelix.coach.draw.field.Template;
import evlelix.coach.draw.gadgets.AttackCreator;
import evlelix.coach.draw.gadgets.BallCreator;
import evlelix.coach.draw.gadgets.BallPanel;
import evlelix.coach.draw.gadgets.BosuCreator;
import evlelix.coach.draw.gadgets.BuoyCreator;
import evlelix.coach.draw.gadgets.BuoyType;
import evlelix.coach.draw.gadgets.CircleCreator;
import evlelix.coach.draw.gadgets.DollCreator;
import evlelix.coach.draw.gadgets.FootCreator;
import evlelix.coach.draw.gadgets.GymBenchCreator;
import evlelix.coach.draw.gadgets.GymMatCreator;
import evlelix.coach.draw.gadgets.HurdleCreator;
import evlelix.coach.draw.gadgets.KickPaleCreator;
import evlelix.coach.draw.gadgets.LadderCreator;
import evlelix.coach.draw.gadgets.LaserGateCreator;
import evlelix.coach.draw.gadgets.MedicineBallCreator;
import evlelix.coach.draw.gadgets.OffsideCreator;
import evlelix.coach.draw.gadgets.PicketCreator;
import evlelix.coach.draw.gadgets.PolygonCreator;
import evlelix.coach.draw.gadgets.RectangleCreator;
import evlelix.coach.draw.gadgets.RibbonCreator;
import evlelix.coach.draw.gadgets.RingCreator;
import evlelix.coach.draw.gadgets.RulerCreator;
import evlelix.coach.draw.gadgets.SignPanel;
import evlelix.coach.draw.gadgets.SingleDollCreator;
import evlelix.coach.draw.gadgets.StepBoxCreator;
import evlelix.coach.draw.gadgets.StickCreator;
import evlelix.coach.draw.gadgets.TextCreator;
import evlelix.coach.draw.player.HandballBlockingCreator;
import evlelix.coach.draw.player.HandballOcclusionCreator;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.coach.draw.player.PlayerModelButton;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.TutorialPanel;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Accelerator;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BasicPanel
extends PropertyPanel {
	/**
	 * Preference keys for the last skin, main fill, frame and gadget colours. The colour buttons'
	 * actions write them, and the end of build reads them back so the choices carry over between
	 * runs.
	 */
	private static final String KEY_LASTSKIN = "PlanLastActiveRS";
	private static final String KEY_LASTCOLOR = "PlanLastActiveFill";
	private static final String KEY_LASTFRAME = "PlanLastActiveFrame";
	private static final String KEY_LASTGADGET = "PlanLastActiveGadget";
	
	private Group group;
	/**
	 * fillButton0 holds the main colour, which the other actions read as "shirt". fillButton1 and
	 * fillButton2 show colours derived from it through plan.fill, and fillButton3 holds the skin
	 * colour.
	 */
	private ColorButton fillButton0;
	private ColorButton fillButton1;
	private ColorButton fillButton2;
	private ColorButton fillButton3;
	private ColorButton frameButton;
	private ColorButton gadgetButton;
	
	private Plan plan;
	private FieldChooser fieldChoice;
	private FieldVariantChooser variantChoice;
	private PlayerModelButton modelButton;
	private DimensionButton dimensionButton;
	private ToolButton multiselectButton;
	private ToolButton gridButton;
	private CloudConnection cloud;
	private Drawer drawer;
	private ConfirmPanel eraser;
	private ConfirmPanel opener;
	private ConfirmPanel exiter;

	public BasicPanel(
		final Sprite.Context context,
		final Drawer drawer,
		final PlanPanel panel,
		final CloudConnection cloud
	) {
		// The plan is passed to the superclass and also kept here, because open, opened and exit
		// use it directly.
		super(context, drawer, panel, panel.plan(), cloud);
		this.plan = panel.plan();
		this.cloud = cloud;
	}
	
	@Override
	public void build(
		final Drawer drawer,
		final PlanPanel panel,
		final Plan plan,
		final CloudConnection connection
	) {
		// drawer is only set here, not in the constructor, so exit checks it for null before
		// saving preferences.
		this.drawer = drawer;
		final Sport sport = drawer.sport();

		// When the group's action fires, both the active tool and multiselect mode are cleared, so
		// no creator or selection mode stays armed.
		this.group = new Group(false) {
			@Override
			public void action() {
				plan.tool(null);
				plan.selector().multiselect(null);
			}
		};
		
		final PanelGroup filePanel = panel("drawer_file");
		// Each of eraser, opener and exiter is opened only when the plan has unsaved changes.
		// Otherwise the button does the same work directly, without asking.
		eraser = new ConfirmPanel(context, "drawer_new_draw_confirm") {
			@Override
			public void yes() {
				drawer.erase();
			}
		};
		new ToolButton(new PanelGroup.ButtonContext(filePanel, 0, 0), "image/clean_field_big.png", "drawer_bp_new_draw", plan, null, null) {
			@Override
			public void action(Sprite.Click click) {
				if (plan.modified()) {
					eraser.open();
				} else {
					drawer.erase();
				}
			}
		};
		opener = new ConfirmPanel(context, "drawer_open_draw_confirm") {
			@Override
			public void yes() {
				// Opens as a replacement rather than a merge. open does nothing when it is given a
				// null name.
				BasicPanel.this.open(Utility.open(context(), Environment.caption("drawer_bp_open_dialog").value()), false, false);
			}
		};
		new ToolButton(new PanelGroup.ButtonContext(filePanel, 1, 0), "image/folder_big.png", "drawer_bp_open", plan, null, null) {
			@Override
			public void action() {
				if (plan.modified()) {
					opener.open();
				} else {
					BasicPanel.this.open(Utility.open(context(), Environment.caption("drawer_bp_open_dialog").value()), false, false);
				}
			}
		};
		// Save takes the extension from the sport's strings. It appends the drawing extension
		// unless the chosen name already ends with the drawing or the template extension, so
		// "drill" becomes "drill" plus the drawing extension. A null name skips the save entirely.
		// Any exception, including a write failure, is shown as an access error.
		new ToolButton(new PanelGroup.ButtonContext(filePanel, 3, 0), "image/file_big.png", "drawer_bp_save", plan, null, null) {
			@Override
			public void action() {
				try {
					final String extension = plan.sport().string("drawing_extension");
					String name = Utility.save(context(), Environment.caption("drawer_bp_save_dialog").value(), drawer.name() + extension);
					if (name != null) {
						if (!(name.endsWith(extension) || name.endsWith(plan.sport().string("template_extension")))) {
							name = name + extension;
						}
						FileOutputStream stream = new FileOutputStream(name);
						plan.save(stream, true);
						stream.close();
						// After a successful write, the cloud title and the drawer's loaded name
						// both follow the new file name.
						BasicPanel.this.cloud.title(name);
						drawer.loaded(name);
					}
				} catch (Exception exception) {
					drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS));
					
				}
				
			}
		};
		// Merge passes merge=true and asks for no confirmation even when the plan is modified. In
		// that mode open leaves the cloud title and loaded name unchanged.
		new ToolButton(new PanelGroup.ButtonContext(filePanel, 2, 0), "image/add_project.png", "drawer_bp_merge", plan, null, null) {
			@Override
			public void action() {
				BasicPanel.this.open(Utility.open(context(), Environment.caption("drawer_bp_open_dialog").value()), false, true);
			}
		};
		// Preferences are saved before shutdown, so colours chosen in this session survive. The
		// exit button and exit() both lead here when the plan is modified.
		exiter = new ConfirmPanel(context, "drawer_close_app_confirm") {
			@Override
			public void yes() {
				sport.preferences().save();
				context.form().shutdown();
			}
		};
		new ToolButton(new PanelGroup.ButtonContext(filePanel, 1, 1), "image/help.png", "drawer_bp_help", plan, null, null) {
			@Override
			public void action(Sprite.Click click) {
				// The drawer is hidden while the tutorial shows. The Action passed in restores its
				// visibility when the tutorial calls back.
				drawer.visible(false);
				TutorialPanel.show(
					false,
					new Action() {
						@Override
						public void execute() {
							drawer.visible(true);
						}
					}
				);
			}
		};
		new ToolButton(new PanelGroup.ButtonContext(filePanel, 2, 1), "image/talents.png", "drawer_bp_knowledge", plan, null, null) {
			@Override
			public void action(Sprite.Click click) {
				TutorialPanel.knowledge();
			}
		};
		// The exit button is created only for a local connection, so position (3,1) stays empty
		// otherwise.
		if (connection.local()) {
			new ToolButton(new PanelGroup.ButtonContext(filePanel, 3, 1), "image/x.png", "drawer_bp_exit", plan, null, null) {
				@Override
				public void action(Sprite.Click click) {
					if (plan.modified()) {
						exiter.open();
					} else {
						sport.preferences().save();
						context.form().shutdown();
					}
				}
			};
		}
		new ToolButton(new PanelGroup.ButtonContext(filePanel, 0, 1), "image/settings.png", "drawer_bp_preferences", plan, null, null) {
			@Override
			public void action(Sprite.Click click) {
				PreferencesPanel.open();
			}
		};

		final PanelGroup fieldPanel = panel("drawer_field");
		dimensionButton = new DimensionButton(new PanelGroup.ButtonContext(fieldPanel, 1, 0), plan);
		// For sport.match(8) the dimension button is still created but hidden, so dimensionButton
		// is never null after build.
		if (sport.match(8)) {
			dimensionButton.visible(false);
		}
		if (sport.match(1)) {
			new ToolButton(new PanelGroup.ButtonContext(fieldPanel, 3, 0), "image/offside_2.png", "drawer_bp_offside", plan, group, new OffsideCreator(plan, group));
		}
		// The grid button flips its own active state and copies it into the plan, then invalidates
		// to redraw. opened() reapplies this button's state to the plan after a file loads.
		gridButton = new ToolButton(new PanelGroup.ButtonContext(fieldPanel, 0, 1), "image/grid_line.png", "drawer_bp_grid", plan, null, null) {
			@Override
			public void action() {
				boolean active = !active();
				active(active);
				plan.grid(active);
				plan.invalidate();
			}
		};
		new ToolButton(new PanelGroup.ButtonContext(fieldPanel, 1, 1), "image/measure_2.png", "drawer_bp_measure", plan, group, new RulerCreator(plan, group));
		new ToolButton(new PanelGroup.ButtonContext(fieldPanel, 2, 1), "image/show_message.png", "drawer_bp_text", plan, group, new TextCreator(plan, group));

		final ChoiceToolList signMenu = SignPanel.signs(plan, this, sport, group);
		new ChoiceToolButton(new PanelGroup.ButtonContext(fieldPanel, 3, 1), group, signMenu);

		// The field button is created before the FieldChooser, which takes it as an argument. Its
		// action reads fieldChoice only at click time, after the assignment below.
		final ToolButton fieldButton = new ToolButton(new PanelGroup.ButtonContext(fieldPanel, 0, 0), "image/field.png", "drawer_bp_filed", plan, null, null) {
			@Override
			public void action() {
				plan.tool(null);
				fieldChoice.open(plan.field());
			}
		};
		fieldChoice = new FieldChooser(fieldButton, drawer.sport()) {
			@Override
			public void set(Template model) {
				// The template is replaced only when its name differs from the current one, so
				// choosing the current field again keeps the plan and the view fit unchanged. The
				// plan lock keeps the swap, refresh and fit together.
				synchronized (plan) {
					if (!model.name().equals(plan.field().template().name())) {
						plan.field(model);
						dimensionButton.refresh();
						plan.set().fit();
					}
				}
			}

			@Override
			public void set(int variant) {
				synchronized (plan) {
					plan.field().apply(variant);
					invalidate();
				}
			}
		};
		// The variant button and chooser exist only for sport.match(3). For other sports
		// variantChoice stays null and is read only inside this button's action.
		if (sport.match(3)) {
			final ToolButton variantButton = new ToolButton(new PanelGroup.ButtonContext(fieldPanel, 2, 0), "image/zone_2.png", "drawer_bp_zone", plan, null, null) {
				@Override
				public void action() {
					plan.tool(null);
					variantChoice.open(plan.field());
				}
			};
			variantChoice = new FieldVariantChooser(plan, variantButton);
		}

		final PanelGroup linesPanel = panel("drawer_lines");
		// The frame colour becomes the static last frame and is saved right away. The tools
		// panel's gadget button follows the same pattern.
		this.frameButton = new ColorButton(plan, new PanelGroup.ButtonContext(linesPanel, 0, 0), null, ColorButton.frame, "drawer_color_frame", ColorButton.Type.GENERAL) {
			@Override
			public void action(int color) {
				lastFrame(color);
				sport.preferences().set(KEY_LASTFRAME, color);
			}
		};

		// One surface menu backs several ChoiceToolButtons. Its buttons sit at (1,0) and (2,0), at
		// (3,0) unless sport.match(2), and at (3,1) when sport.match(8).
		final ChoiceToolList surfaceMenu = new ChoiceToolList(plan, this, drawer.sport(), "Surfaces", 1, 4, null);
		new ChoiceToolItem(surfaceMenu, "image/rect_tool.png", "drawer_bp_rectangle", new RectangleCreator(plan, group));
		new ChoiceToolItem(surfaceMenu, "image/circle_tool.png", "drawer_bp_circle", new CircleCreator(plan, group));
		new ChoiceToolItem(surfaceMenu, "image/arrow_tool.png", "drawer_bp_bigarrow", new AttackCreator(plan, group));
		new ChoiceToolItem(surfaceMenu, "image/poligon.png", "drawer_bp_polygon", new PolygonCreator(plan, group));
		new ChoiceToolButton(new PanelGroup.ButtonContext(linesPanel, 1, 0), group, surfaceMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(linesPanel, 2, 0), group, surfaceMenu);
		// The lines-panel layout depends on the sport. With match(2), arrow "4" takes (3,0)
		// instead of a surface button. With match(8), the second row shows arrows "0", "2" and "3"
		// plus a surface button, and arrow "1" is left out.
		if (sport.match(2)) {
			new ArrowCreatorButton(new PanelGroup.ButtonContext(linesPanel, 3, 0), plan, group, sport, "4", 131076);
		} else {
			new ChoiceToolButton(new PanelGroup.ButtonContext(linesPanel, 3, 0), group, surfaceMenu);
		}

		new ArrowCreatorButton(new PanelGroup.ButtonContext(linesPanel, 0, 1), plan, group, sport, "0", 131072);
		if (sport.match(8)) {
			new ArrowCreatorButton(new PanelGroup.ButtonContext(linesPanel, 1, 1), plan, group, sport, "2", 131074);
			new ArrowCreatorButton(new PanelGroup.ButtonContext(linesPanel, 2, 1), plan, group, sport, "3", 131075);
			new ChoiceToolButton(new PanelGroup.ButtonContext(linesPanel, 3, 1), group, surfaceMenu);
		} else {
			new ArrowCreatorButton(new PanelGroup.ButtonContext(linesPanel, 1, 1), plan, group, sport, "1", 131073);
			new ArrowCreatorButton(new PanelGroup.ButtonContext(linesPanel, 2, 1), plan, group, sport, "2", 131074);
			new ArrowCreatorButton(new PanelGroup.ButtonContext(linesPanel, 3, 1), plan, group, sport, "3", 131075);
		}

		final PanelGroup playerPanel = panel("drawer_player");
		// The model button's set stores lastModel and passes the model to the selector while
		// holding the plan lock. color and skin return the static last values, so the preview
		// follows whichever colour button changed last.
		modelButton = new PlayerModelButton(new PanelGroup.ButtonContext(playerPanel, 1, 0, 3, 4), plan, true) {
			@Override
			public void set(String model, boolean hidden) {
				synchronized (this.plan) {
					lastModel = model;
					this.plan.selector().player(model);
				}
			}

			@Override
			public int color() {
				return ColorButton.lastColor();
			}

			@Override
			public int skin() {
				return ColorButton.lastSkin();
			}
		};
		// The skin colour is stored as the static last skin, saved to preferences, and the model
		// preview is refreshed.
		fillButton3 = new ColorButton(plan, new PanelGroup.ButtonContext(playerPanel, 0, 0), group, ColorButton.skin, "drawer_color_3", plan.library(), "button_face", ColorButton.Type.SKIN) {
			@Override
			public void action(int color) {
				lastSkin(color);
				sport.preferences().set(KEY_LASTSKIN, color);
				modelButton.refresh();
			}
		};
		// A new main colour becomes the static last colour. The colours for indices 1 and 2 are
		// then recomputed with plan.fill(index, color) and shown on their buttons. fillButton1 and
		// fillButton2 are assigned further down but are only touched at click time.
		fillButton0 = new ColorButton(plan, new PanelGroup.ButtonContext(playerPanel, 0, 1), group, ColorButton.fill, "drawer_color", plan.library(), "button_shirt", ColorButton.Type.GENERAL) {
			@Override
			public void action(int color) {
				lastColor(color);
				fillButton1.set(plan.fill(1, color));
				fillButton2.set(plan.fill(2, color));
				sport.preferences().set(KEY_LASTCOLOR, color);
				modelButton.refresh();
			}
		};
		// The chosen colour for index 1 is passed to plan.fill together with the current main
		// colour. Then the panel and model preview are refreshed. Unlike the main colour, nothing
		// is written to preferences. fillButton2 does the same for index 2.
		fillButton1 = new ColorButton(plan, new PanelGroup.ButtonContext(playerPanel, 0, 2), group, ColorButton.fill, "drawer_color_1", plan.library(), "button_short", ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				final int shirt = lastColor();
				plan.fill(1, shirt, color);
				panel.refreshPanel();
				modelButton.refresh();
			}
		};
		fillButton2 = new ColorButton(plan, new PanelGroup.ButtonContext(playerPanel, 0, 3), group, ColorButton.fill, "drawer_color_2", plan.library(), "button_socks", ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				final int shirt = lastColor();
				plan.fill(2, shirt, color);
				panel.refreshPanel();
				modelButton.refresh();
			}
		};
		// Player.flipPreview3D toggles the 3D preview and returns the new state, which becomes
		// this button's active state.
		new ToolButton(new PanelGroup.ButtonContext(playerPanel, 2, 4), "image/activity_off.png", "drawer_bp_preview3d", plan, null, null) {
			@Override
			public void action() {
				plan.tool(null);
				active(Player.flipPreview3D());
				plan.invalidate();
			}
		};
		new ToolButton(new PanelGroup.ButtonContext(playerPanel, 3, 4), "image/focus_2.png", "drawer_bp_focus", plan, null, null) {
			@Override
			public void action() {
				plan.focusOnBall();
			}
		};

		// One player menu, listing each shape factory for the sport, backs four buttons. A fifth
		// button at (2,5) is added only when the menu has more than four items: three factories
		// give four buttons, six give five.
		final ChoiceToolList playerMenu = new ChoiceToolList(plan, this, sport, "Players", 3, 4, null);
		for (ShapeFactory factory : ShapeFactory.factories(sport.id())) {
			new ChoiceToolItem(playerMenu, factory.caption(), new PlayerCreator(plan, group, factory));
		}
		new ChoiceToolButton(new PanelGroup.ButtonContext(playerPanel, 0, 4), group, playerMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(playerPanel, 1, 4), group, playerMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(playerPanel, 0, 5), group, playerMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(playerPanel, 1, 5), group, playerMenu);
		if (playerMenu.items() > 4) {
			new ChoiceToolButton(new PanelGroup.ButtonContext(playerPanel, 2, 5), group, playerMenu);
		}

		final PanelGroup editPanel = panel("drawer_edit");
		// Numbering and series are plain toggles: each flips its button's state and passes the
		// result to the plan.
		new ToolButton(new PanelGroup.ButtonContext(editPanel, 0, 0), "image/show_numbers_off.png", "drawer_bp_numbering", plan, null, null) {
			@Override
			public void action() {
				boolean active = !active();
				active(active);
				plan.increment(active);
			}
		};
		new ToolButton(new PanelGroup.ButtonContext(editPanel, 1, 0), "image/sequence.png", "drawer_bp_serie", plan, null, null) {
			@Override
			public void action() {
				boolean active = !active();
				active(active);
				plan.serie(active);
			}
		};
		// The multiselect button belongs to the group, and its action reads the state it has
		// already switched to. When active, it turns multiselect on with a callback that
		// deactivates the button once the selector ends multiselect. When inactive, it turns
		// multiselect off.
		this.multiselectButton = new ToolButton(new PanelGroup.ButtonContext(editPanel, 2, 0), "image/multi_select.png", "drawer_bp_multiselect", plan, group, null) {
			@Override
			public void action(Sprite.Click click) {
				plan.tool(null);
				if (active()) {
					plan.selector().multiselect(new Action() {
						@Override
						public void execute() {
							multiselectButton.active(false);
						}
					});
				} else {
					plan.selector().multiselect(null);
				}
			}
		};
		// The current selection is dropped before the tool is cleared.
		new ToolButton(new PanelGroup.ButtonContext(editPanel, 3, 0), "image/multi_delete.png", "drawer_bp_delete", plan, null, null) {
			@Override
			public void action(Sprite.Click click) {
				plan.selector().drop();
				plan.tool(null);
			}
		};
		// After an undo, the tool is cleared and updateControls refreshes the dimension button and
		// drawer, so they match the restored state before the panel redraws. Redo below follows
		// the same steps.
		new ToolButton(new PanelGroup.ButtonContext(editPanel, 0, 1), "image/rotate_down_left.png", "drawer_bp_undo", plan, null, null) {
			@Override
			public void action(Sprite.Click click) {
				plan.set().model().undo();
				plan.tool(null);
				updateControls();
				invalidate();
			}
		};
		new ToolButton(new PanelGroup.ButtonContext(editPanel, 1, 1), "image/rotate_down_right.png", "drawer_bp_redo", plan, null, null) {
			@Override
			public void action(Sprite.Click click) {
				plan.set().model().redo();
				plan.tool(null);
				updateControls();
				invalidate();
			}
		};
		// Copy is reachable from this button and from the Accelerator below, and both run the same
		// two steps.
		new ToolButton(new PanelGroup.ButtonContext(editPanel, 3, 1), "image/copy.png", "drawer_bp_copy", plan, null, null) {
			@Override
			public void action() {
				plan.selector().copy();
				plan.invalidate();
			}
		};						
		new Accelerator(this, 260, false, true, false) {
			@Override
			public void action() {
				plan.selector().copy();
				plan.invalidate();
			}
		};

		final PanelGroup toolsPanel = panel("drawer_tools");
		gadgetButton = new ColorButton(plan, new PanelGroup.ButtonContext(toolsPanel, 0, 0), null, ColorButton.frame, "drawer_color_gadget", ColorButton.Type.GENERAL) {
			@Override
			public void action(int color) {
				lastGadget(color);
				sport.preferences().set(KEY_LASTGADGET, color);
			}
		};		
		// The ball has its own button rather than a menu entry. Its icon is a BallBox drawn from
		// the plan.
		new ToolButton(new PanelGroup.ButtonContext(toolsPanel, 1, 0), new BallPanel.BallBox(plan, 0.08), "drawer_bp_ball", plan, group, new BallCreator(plan, group));

		// In the gadget menu, each BuoyType index gets one item keyed "drawer_buoy_" plus the
		// index. Six buttons on the tools panel share this menu.
		final ChoiceToolList gadgetMenu = new ChoiceToolList(plan, this, sport, "Gadgets", 4, 4, null);
		new ChoiceToolItem(gadgetMenu, "image/goal.png", "drawer_bp_gate", new GateCreator(plan, group));
		for (int index = 0; index < BuoyType.count(); index++) {
			BuoyType type = BuoyType.type(index);
			new ChoiceToolItem(gadgetMenu, "drawer_buoy_" + Integer.toString(index), BuoyType.icon(index), type.caption(), new BuoyCreator(plan, group, index));
		}
		new ChoiceToolItem(gadgetMenu, HandballBlockingCreator.icon(), "drawer_bp_blocking", new HandballBlockingCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, HandballOcclusionCreator.icon(), "drawer_bp_occlusion", new HandballOcclusionCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/defensive_formation_three.png", "drawer_bp_wall", new DollCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/player.png", "drawer_bp_doll", new SingleDollCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/step.png", "drawer_bp_feet", new FootCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/training_gate.png", "drawer_bp_hurdle", new HurdleCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/training_ladder.png", "drawer_bp_ladder", new LadderCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/training_hoop.png", "drawer_bp_ring", new RingCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/laser_measure.png", "drawer_bp_laser", new LaserGateCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/training_box.png", "drawer_bp_box", new StepBoxCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/kicking_pal.png", "drawer_bp_kicking_pal", new KickPaleCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/rods.png", "drawer_bp_rods", new StickCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/rollup.png", "drawer_bp_ribbon", new RibbonCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/szonyeg.png", "drawer_bp_gymmat", new GymMatCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/training_box.png", "drawer_bp_gymbench", new GymBenchCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/medicin.png", "drawer_bp_medicineball", new MedicineBallCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/bosu.png", "drawer_bp_bosu", new BosuCreator(plan, group));
		new ChoiceToolItem(gadgetMenu, "image/rud.png", "drawer_bp_picket", new PicketCreator(plan, group));
		new ChoiceToolButton(new PanelGroup.ButtonContext(toolsPanel, 2, 0), group, gadgetMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(toolsPanel, 3, 0), group, gadgetMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(toolsPanel, 0, 1), group, gadgetMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(toolsPanel, 1, 1), group, gadgetMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(toolsPanel, 2, 1), group, gadgetMenu);
		new ChoiceToolButton(new PanelGroup.ButtonContext(toolsPanel, 3, 1), group, gadgetMenu);

		// Each saved colour falls back to the current static value, so a missing key leaves the
		// default unchanged. This must run after every ColorButton exists, because the buttons are
		// updated right after.
		ColorButton.lastSkin(sport.preferences().integer(KEY_LASTSKIN, ColorButton.lastSkin()));
		ColorButton.lastColor(sport.preferences().integer(KEY_LASTCOLOR, ColorButton.lastColor()));
		ColorButton.lastFrame(sport.preferences().integer(KEY_LASTFRAME, ColorButton.lastFrame()));
		ColorButton.lastGadget(sport.preferences().integer(KEY_LASTGADGET, ColorButton.lastGadget()));
		
		fillButton0.set(ColorButton.lastColor());
		// The colours for indices 1 and 2 are derived from the restored main colour rather than
		// stored separately.
		fillButton1.set(plan.fill(1, ColorButton.lastColor()));
		fillButton2.set(plan.fill(2, ColorButton.lastColor()));
		fillButton3.set(ColorButton.lastSkin());
		frameButton.set(ColorButton.lastFrame());
		gadgetButton.set(ColorButton.lastGadget());
	}
	
	@Override
	public boolean exit() {
		if (drawer != null) {
			drawer.sport().preferences().save();
		}
		if (plan != null && plan.modified()) {
			exiter.open();
			return false;
		}
		return true;
	}
	
	/**
	 * updateControls refreshes the dimension button when it exists, then the drawer. Undo and redo
	 * call it.
	 */
	protected void updateControls() {
		if (dimensionButton != null) {
			dimensionButton.refresh();
		}
		if (dimensionButton != null) {
			dimensionButton.refresh();
		}
		drawer.refresh();
	}

	/**
	 * open does nothing for a null name. The drawing extension is appended only when the name is
	 * not a .spd file for sport.match(1), has no template or drawing extension, and has no dot
	 * after its first character. So "drill" gets the extension, "drill.x" is kept, and ".x" gets
	 * the extension because lastIndexOf returns 0.
	 */
	public void open(final String fileName, final boolean simple, final boolean merge) {
		if (fileName != null) {
			boolean restored = plan.sport().match(1) && (fileName.endsWith(".spd"));
			boolean image = fileName.endsWith(plan.sport().string("template_extension"));
			boolean typed = fileName.lastIndexOf('.') > 0;
			String extension = plan.sport().string("drawing_extension");
			String name = restored || image || fileName.endsWith(extension) || typed ? fileName : fileName + extension;
			try {
				final FileInputStream stream = new FileInputStream(name);
				int result;
				if (restored) {
					// .spd files are read into memory and loaded flat
					final ByteArrayOutputStream output = new ByteArrayOutputStream();
					final byte[] buffer = new byte[1024];
					// read returns -1 at end of stream, which ends the loop. A zero count writes
					// nothing and reads again.
					for (;;) {
						final int count = stream.read(buffer);
						if (count < 0) {
							break;
						} else if (count > 0) {
							output.write(buffer, 0, count);
						}
					}
					stream.close();
					output.close();
					final byte[] data = output.toByteArray();
					result = plan.flatLoad(data, merge);
				} else {
					result = plan.load(stream, merge);
				}
				// A result of 0 means success, and any other value is passed to MSSDFormat for an
				// error message. For a non-merge load of a template, the drawer gets an empty
				// loaded name, while the cloud title still uses the file name.
				if (result == 0) {
					if (!merge) {
						cloud.title(name);
						drawer.loaded(image ? "" : name);
					}
					opened();
				} else {
					drawer.message(MSSDFormat.errors(result));
				}
			} catch (IOException exception) {
				drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS));
			}
		}
	}				
	
	/**
	 * After any successful open, including a merge, the derived colours for indices 1 and 2 are
	 * recomputed from the main colour button, and the grid button's state is pushed back into the
	 * plan. The view is then refreshed and the drawer switches to editing.
	 */
	protected void opened() {
		fillButton1.set(plan.fill(1, fillButton0.value()));
		fillButton2.set(plan.fill(2, fillButton0.value()));
		plan.grid(gridButton.active());
		plan.invalidate();
		dimensionButton.refresh();
		drawer.edit();
	}
	
	@Override
	protected void key(final char code) {
		plan.key(code);
	}
	
	@Override
	public boolean escape() {
		group.release();
		return false;
	}
	
	@Override
	public void load() {
		group.release();
		fillButton0.set(ColorButton.lastColor());
		fillButton1.set(plan.fill(1, ColorButton.lastColor()));
		fillButton2.set(plan.fill(2, ColorButton.lastColor()));
		frameButton.set(ColorButton.lastFrame());
		gadgetButton.set(ColorButton.lastGadget());
		gridButton.active(false);
		dimensionButton.refresh();
	}
}
