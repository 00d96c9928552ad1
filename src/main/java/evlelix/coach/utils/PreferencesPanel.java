/*
 * A dialog for drawing preferences: unit system, tool set, default arrow types, line colouring,
 * numbering start, print mode, language and a key-drop button. Each choice is saved in the current
 * sport's Preferences as soon as it is clicked. Two-option rows are Flop objects holding 1 or 2,
 * and arrow rows are PreferenceArrow objects that copy the chosen type into static fields. The
 * constructor registers the panel as the static instance. assign() then attaches a Drawer and Plan
 * and forces modified(true), which pushes the stored choices into static fields and the plan.
 * Until assign runs, clicks only save preferences.
 */
package evlelix.coach.utils;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.ViewButtonZoom;
import evlelix.coach.draw.arrow.ArrowButton;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Group;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

public class PreferencesPanel extends DragableDialog
   {
   public static final String   KEY_UNIT_SYS = "pref_unit";
   public static final String   KEY_TOOLS = "pref_tools";
   public static final String   KEY_ARROW_RUN = "pref_arrow_run";
   public static final String   KEY_ARROW_RUNBALL = "pref_arrow_runball";
   public static final String   KEY_ARROW_BALL = "pref_arrow_ball";
   public static final String   KEY_ARROW_SHOT = "pref_arrow_shot";
   public static final String   KEY_LINE_COLOR = "pref_smart_line_color";
   public static final String   KEY_NUMBERING = "pref_auto_numbering";
   public static final String   KEY_ECONO = "pref_print_mode";

   public final static double   MARGIN = 0.1;
   public final static double   ITEM = 0.42;
   public final static double   NARROW = 0.3;

   /**
    * Static copies of the current choices, so drawing code can read them without the panel. The
    * arrow fields are set by PreferenceArrow; num_start, unit_sys and smart_line_color are set
    * only by modified().
    */
   public static int            arrow_run;
   public static int            arrow_run_ball;
   public static int            arrow_ball;
   public static int            arrow_shot;
   public static int            num_start;
   public static int            unit_sys;
   public static boolean        smart_line_color;

   /**
    * Set as the last step of the constructor; the static helpers below do nothing while it is
    * null.
    */
   protected static PreferencesPanel instance;

   protected Sport              sport;
   protected Plan               plan;
   /**
    * Grid row of the row being built: frame() advances it, and every widget created after it uses
    * the same value.
    */
   protected int                row;
   
   protected PreferenceArrow    ab_run;
   protected PreferenceArrow    ab_ball;
   protected PreferenceArrow    ab_shot;
   protected Flop               f_unit;
   protected Flop               f_tools;
   protected Flop               f_line_color;
   protected Flop               f_numbering;
   protected Flop               f_econo;

   protected Drawer             drawer;
   protected Button             dropKey;

   public PreferencesPanel(Window window, final Sport sport, final LanguageMap languages)
      {
      // The second list alternates 2-unit gaps with item heights, matching frame() stepping row by
      // two.
      super
        (
        window.context(),
        array(0, -12,
          inch(MARGIN),
          inch(ITEM), 2,
          inch(ITEM) - 2, 2,
          inch(0.21) - 2, 2,
          inch(ITEM),
          inch(0.63),
          0, 2),
        array(2, 0,
          0, inch(ITEM),
          2, inch(ITEM),
          2, inch(ITEM),
          2, inch(ITEM),
          2, inch(ITEM),
          2, inch(ITEM),
          2, inch(ITEM),
          2, inch(ITEM),
          2, inch(ITEM),
          2, inch(NARROW),
          2, inch(ITEM),
          2
        ),
        "drawer_preferences",
        Box.icon("image/settings.png", 0.0, ITEM)
      );

      visible(false);

      this.sport = sport;
      // Starting at 1 makes the first frame() place its label on row 3.
      row = 1;
      
      frame("drawer_preference_unit_system");
      // Widths 5 and 2 put the buttons on columns 3–7 and 9–10, the same span as the language
      // chooser's grid(3, row, 8, 1).
      f_unit = new Flop("pref_unit", 1, "drawer_preference_unit_system_si", 5, "drawer_preference_unit_system_imperial", 2, true);

      frame("drawer_preference_tools");
      // Switching the tool set asks the drawer to refresh.
      f_tools = new Flop("pref_tools", 1, "drawer_preference_tools_basic", 5, "drawer_preference_tools_extended", 2, true)
        {
        public void action(int value)
          {
          drawer.refresh();
          }
        };

      // Each PreferenceArrow adds its own labelled row; the anonymous type() only routes the
      // chosen value into the matching static field.
      ab_run = new PreferenceArrow(KEY_ARROW_RUN)
        {
        void type(int value) { arrow_run = value; }
        };

      // The run-with-ball row is built only when the sport id lacks the KORFBALL bit. It is kept
      // in no field, so it is reached only through its own button.
      if (!Sport.instance().match(Sport.KORFBALL))
         new PreferenceArrow(KEY_ARROW_RUNBALL)
           {
           void type(int value) { arrow_run_ball = value; }
           };

      ab_ball = new PreferenceArrow(KEY_ARROW_BALL)
        {
        void type(int value) { arrow_ball = value; }
        };

      ab_shot = new PreferenceArrow(KEY_ARROW_SHOT)
        {
        void type(int value) { arrow_shot = value; }
        };

      frame("drawer_preference_line_color");
      f_line_color  = new Flop(KEY_LINE_COLOR, 2, "drawer_preference_line_color_manual", "drawer_preference_line_color_smart", true);

      frame("drawer_preference_numbering");
      // Not canonical, so both labels are shown as written and not looked up as captions; the
      // chosen 1 or 2 becomes num_start.
      f_numbering = new Flop(KEY_NUMBERING, 1, "1 ...", "2 ...", false);
      
      frame("drawer_preference_printing");
      f_econo = new Flop(KEY_ECONO, 1, "drawer_preference_printing_color", "drawer_preference_printing_econo", true)
        {
        public void action(int value)
          {
          if (drawer != null)
             {
             drawer.setEconoMode(true);
             }
          }
        };

      frame("drawer_preference_language");
      // The observer applies a language only when it differs from the current language_code
      // caption. It then redraws the window and stores the code under gui_language. Any change
      // call with the current value is a no-op.
      new Chooser.Touch
        (
        grid(3, row, 8, 1).domain("editor"),
        languages.choices(),
        new Chooser.Observer()
          {
          public void changed(String value)
            {
            if (!value.equals(Environment.caption("language_code").value()))
               {
               languages.apply(value);
               context.window().invalidate();

               sport.preferences().set("gui_language", value);
               }
            }
          }
        )
        .value(Environment.caption("language_code").value());

      frame("drawer_preference_licence_move");
      // The cloud's drop is started only when a plan is attached, and its callback hides this
      // button when it finishes. The dialog closes immediately either way, without waiting for the
      // callback.
      dropKey = new Button(grid(3, row, 8, 1), new Button.Single(Environment.caption("drawer_preference_drop_key")))
        {
        public void action()
          {
          if (plan != null)
            {
            plan.cloud().dropKey(new Action()
              {
              public void execute()
                {
                dropKey.visible(false);
                }
              });
            }

          close();
          }
        };

      // Assigned last, so the static methods never see a half-built panel; building another panel
      // replaces it.
      instance = this;
      }

   public static PreferencesPanel instance()
      {
      return instance;
      }

   /**
    * Forcing modified(true) reapplies the unit system even when it has not changed, so a newly
    * attached plan gets the stored units.
    */
   public static void assign(Drawer drawer, Plan plan)
      {
      if (instance != null)
         {
         instance.plan   = plan;
         instance.drawer = drawer;

         instance.modified(true);
         }
      }

   public static void open()
      {
      if (instance != null)
         {
         instance.window().open(instance);
         }
      }

   /**
    * Unit changes are pushed only when forced or when the Flop differs from unit_sys. For example,
    * going from 1 to 2 turns metric texts off, sets density to 0.9144, and updates the drawer's
    * units. Numbering, line colour and zoom-button visibility are copied on every call. The method
    * does nothing until both plan and drawer are set.
    */
   protected void modified(boolean forced)
      {
      if (plan != null && drawer != null)
         {
         if (forced || unit_sys != f_unit.value)
            {
            unit_sys = f_unit.value;
            plan.texts().metric(unit_sys == 1);
            plan.density((unit_sys == 1) ? 1.0 : 0.9144);

            plan.invalidate();
            drawer.updateUnit();
            }

         num_start = f_numbering.value;
         smart_line_color = f_line_color.value == 2;

         ViewButtonZoom.visible(f_tools.value == 2);

         plan.invalidate();
         }
      }

   /**
    * Advances two rows and puts a right-aligned caption in column 1; the row's controls then start
    * at column 3.
    */
   protected void frame(String label)
      {
      row += 2;
      new Frame
        (
        cell(1, row),
        new Label.Single(context.skin(), Environment.caption(label), Label.Align.RIGHT)
        );
      }

   /**
    * Reads the saved preference, not the Flop, defaulting to 1; only a stored 2 means economy
    * printing. Returns false when no panel exists.
    */
   public static boolean econoMode()
      {
      return (instance == null) ?  false : (instance.sport.preferences().integer(KEY_ECONO, 1) == 2);
      }

   /**
    * Two buttons in one group that hold value 1 or 2. Each click saves the value, calls the action
    * hook, then runs modified(false).
    */
   protected class Flop
      {
      public Button btn1;
      public Button btn2;

      public int value;
      
      public Flop(String key, int defaultValue1, String label1, String label2, boolean canonical)
         {
         this(key, defaultValue1, label1, 5, label2, 2, canonical);
         }

      public Flop(final String key, int defaultValue, String label1, int width1, String label2, int width2, boolean canonical)
         {
         value = sport.preferences().integer(key, defaultValue);
         // Any stored value other than 1 or 2 falls back to the default for this session; it is
         // not written back.
         if (value != 1 && value != 2) value = defaultValue;

         Caption text1;
         Caption text2;

         if (canonical)
            {
            text1 = Environment.caption(label1);
            text2 = Environment.caption(label2);
            }
         else   
            {
            text1 = new Caption(label1);
            text2 = new Caption(label2);
            }

         Group group = new Group(true);
         btn1 = new Button
              (
              grid(3, row, width1, 1),
              new Button.Single(text1),
              group
              )
              {
              public void action()
                {
                // The assignment updates the field and the stored preference in one step.
                // modified(false) then reapplies units only if they changed.
                sport.preferences().set(key, Flop.this.value = 1);
                Flop.this.action(1);

                PreferencesPanel.this.modified(false);
                }
              };

         // Placed one column after the first button: with width1 = 5 it starts at column 9.
         btn2 = new Button
              (
              grid(4 + width1, row, width2, 1),
              new Button.Single(text2),
              group
              )
              {
              public void action()
                {
                sport.preferences().set(key, Flop.this.value = 2);
                Flop.this.action(2);

                PreferencesPanel.this.modified(false);
                }
              };

         // Marks the button matching the loaded value as the selected one.
         group.click((value == 1) ? btn1 : btn2);
         load(value);
         }

      int load(int value)
         {
         return 9;
         }

      /**
       * No-op hook run after each click; rows that need side effects override it.
       */
      public void action(int result) {}
      }

   /**
    * One labelled arrow-picker row. The label comes from sport.string(key), which maps the
    * preference key to a caption key. The picked type is saved under the same key.
    */
   private abstract class PreferenceArrow
      {      
      ArrowButton button;
      
      PreferenceArrow(final String key)
         {
         frame(sport.string(key));
         button = new ArrowButton(cell(3, row), null)
           {
           public void action(int type)
             {
             PreferenceArrow.this.type(type);
             sport.preferences().set(key, type);
             }
           };

         // The stored type is shown on the button and copied into the static field once at build
         // time. This works because each subclass's type() only assigns a static field.
         int value = sport.preferences().integer(key);
         button.set(value);
         type(value);
         }

      abstract void type(int value);
      }
   }
