/*
 * Per-sport configuration. Each nested subclass fills tables of resource paths, file extensions,
 * colours and caption keys, and seeds a properties file of its own with default preferences. The
 * constructor records the most recently built sport as the static instance, which the rest of the
 * code reads through instance(). Subclasses also supply the PlayerHeight model and a goal-area
 * test. match() compares the id against bit flags.
 */
package evlelix.coach.utils;

import evlelix.coach.draw.field.Template;
import evlelix.coach.draw.player.PlayerHeight;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Preferences;

import java.util.HashMap;

public abstract class Sport
   {
   /**
    * Keys into the integer table rather than into preferences.
    */
   public static final String HIGHLIGHT_BACKGROUND = "highlight_background";
   public static final String FLOATING_BUTTON = "floating_button";

   /**
    * Ids are separate bits so match() can test several sports at once. OTHERS (−16) sets every bit
    * from 16 upward, so none of the three subclasses here matches it.
    */
   public static final int    SOCCER = 1;
   public static final int    HANDBALL = 2;
   public static final int    BASKETBALL = 4;
   public static final int    KORFBALL = 8;
   public static final int    OTHERS = -16;

   /**
    * Replaced by every constructor call; only the last sport built is visible.
    */
   static Sport instance;

   int id;
   HashMap<String, String> stringz;
   HashMap<String, Integer> integerz;
   Preferences preferences;

   public static Sport instance()
      {
      return instance;
      }

   /**
    * Private, so only the nested classes can extend Sport. The instance is published before the
    * subclass body fills the tables. The preferences file name comes from the id, e.g.
    * sport_2.properties for handball.
    */
   private Sport(int id)
      {
      instance = this;

      this.id = id;
      this.stringz   = new HashMap<String, String>();
      this.integerz  = new HashMap<String, Integer>();
      this.preferences = new Preferences("sport_" + Integer.toString(id) + ".properties");
      }

   public abstract PlayerHeight player();

   public abstract boolean goal(Template template, Vertex reference);

   public int id()
      {
      return id;
      }

   public Preferences preferences()
      {
      return preferences;
      }

   /**
    * Writes only when the name is absent, so saved user choices survive each start while new keys
    * still get a default.
    */
   public void define(String name, String value)
      {
      if (!preferences.contains(name))
         preferences.set(name, value);
      }

   public void define(String name, int value)
      {
      if (!preferences.contains(name))
         preferences.set(name, value);
      }

   /**
    * Missing names give an empty string rather than null.
    */
   public String string(String name)
      {
      String value = stringz.get(name);
      return value == null ? "" : value;
      }

   /**
    * Missing names give 0.
    */
   public int integer(String name)
      {
      Integer value = integerz.get(name);
      return value == null ? 0 : value;
      }

   /**
    * Reads the same integer table, widened to double; missing names give 0.
    */
   public double real(String name)
      {
      Integer value = integerz.get(name);
      return value == null ? 0 : value;
      }

   /**
    * Bitwise test: Korfball's id 8 matches KORFBALL, but not SOCCER | HANDBALL (3).
    */
   public boolean match(int type)
      {
      return (id & type) != 0;
      }

   public static class Soccer extends Sport
      {
      /**
       * Shared by every Soccer object and built once, on the first player() call.
       */
      static PlayerHeight heights;

      public Soccer()
         {
         super(SOCCER);

         stringz.put("title", "ZenleTix");
         stringz.put("product", "ZenleTix \u00ae");
         stringz.put("icon", "soccer/icon.png");
         stringz.put("logo", "soccer/logo.png");
         stringz.put("launcher","soccer/login.jpg");
         stringz.put("background", "soccer/background.png");
         stringz.put("players", "soccer/players.txt");
         stringz.put("credit", "Puskás Aréna");
         stringz.put("drawing_extension",".mssd");
         stringz.put("template_extension",".msst");
         stringz.put("file_type", "");
         stringz.put("ball_3d", "soccer-ball");
         stringz.put("standard_player","standing");
         stringz.put("tutorial", "tutorial");

         integerz.put("buoytype", 0);
         integerz.put("arrow_height_ball", 0);
         integerz.put("arrow_basket_height", -1);

         stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
         stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
         stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
         stringz.put("pref_arrow_shot", "drawer_preference_shot_arrow");

         integerz.put(HIGHLIGHT_BACKGROUND, 0x2ca05a);
         integerz.put(FLOATING_BUTTON, 0xA000);

         // Seeds defaults for the keys PreferencesPanel reads; a value of 1 or 2 selects the first
         // or second Flop button.
         define("pref_unit", 1);
         define("pref_tools", 1);
         define("pref_arrow_run", 0x20002);
         define("pref_arrow_runball", 0x20003);
         define("pref_arrow_ball", 0x20000);
         define("pref_arrow_shot", 0x20001);
         define("pref_smart_line_color", 2);
         define("pref_auto_numbering", 1);
         define("pref_print_mode", 1);
         define("BuoyCreatorButtonType", 0);
         define("ball_type", 0);
         // These copy whatever arrow preferences are stored by now, so they must come after the
         // pref_arrow_* defines. Since define never overwrites, later arrow changes do not reach
         // these keys.
         define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run"));
         define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
         define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
         define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));
         }

      public PlayerHeight player()
         {
         if (heights == null)
            {
            heights =  new PlayerHeight(1800)
              {
              public double width(double height, double length, double scale)
                 {
                 // With length 1 the result equals height for any scale. Longer lengths blend
                 // height / length with a term that grows with base() and scale.
                 return height * (480.0 + (length - 1.0) * base() * scale) / (480.0 * length);
                 }
              };
            }

         return heights;
         }

      /**
       * l is the position along the field's length and w the distance from the width's centre
       * line, both picked by orientation. For example, landscape with length 105, width 68 and
       * reference (−1, 36) gives l = −1 and w = 2, so the result is true.
       */
      public boolean goal(Template template, Vertex reference)
         {
         double l = template.landscape() ? reference.x : reference.y;
         double w = Math.abs(template.width().value() / 2.0 - (template.landscape() ? reference.y : reference.x));

         return ((l < 0.0) || (l > template.length().value())) && (w < 5.0);
         }
      }

   public static class Handball extends Sport
      {
      static PlayerHeight heights;

      public Handball()
         {
         super(HANDBALL);

         stringz.put("title", "MyHandballSystem");
         stringz.put("product", "MyHandballSystem \u00ae");
         stringz.put("icon", "handball/icon.png");
         stringz.put("logo", "handball/logo.png");
         stringz.put("launcher","handball/login.png");
         stringz.put("background", "handball/background.jpg");
         stringz.put("players", "handball/players.txt");
         stringz.put("drawing_extension",".mhsd");
         stringz.put("template_extension",".mhst");
         stringz.put("file_type", "");
         stringz.put("ball_3d", "handball-ball");
         stringz.put("standard_player","standing");
         stringz.put("tutorial", "tutorial");

         integerz.put("buoytype", 2);
         integerz.put("arrow_height_ball", 1600);
         integerz.put("arrow_basket_height", -1);

         stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
         stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
         stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
         stringz.put("pref_arrow_shot", "drawer_preference_shot_arrow");

         integerz.put(HIGHLIGHT_BACKGROUND, 0x2c60ff);
         integerz.put(FLOATING_BUTTON, 0xf0);

         define("pref_unit", 1);
         define("pref_tools", 1);
         define("pref_arrow_run", 0x20000);
         define("pref_arrow_runball", 0x20003);
         define("pref_arrow_ball", 0x20002);
         define("pref_arrow_shot", 0x20001);
         define("pref_smart_line_color", 2);
         define("pref_auto_numbering", 1);
         define("pref_print_mode", 1);
         define("BuoyCreatorButtonType", 2);
         define("ball_type", 2);
         define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run"));
         define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
         define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
         define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));
         // Handball seeds a fifth arrow-creator slot that the other sports do not define.
         define("ArrowCreatorButtonType4", 0x20007);
         }

      public PlayerHeight player()
         {
         if (heights == null)
            {
            heights =  new PlayerHeight(1900)
              {
              public double width(double height, double length, double scale)
                 {
                 return height * (480.0 + (length - 1.0) * base() * scale) / (480.0 * length);
                 }
              };
            }

         return heights;
         }

      public boolean goal(Template template, Vertex reference)
         {
         double l = template.landscape() ? reference.x : reference.y;
         double w = Math.abs(template.width().value() / 2.0 - (template.landscape() ? reference.y : reference.x));

         // Same test as soccer, with a narrower band of 1.8 around the centre line.
         return ((l < 0.0) || (l > template.length().value())) && (w < 1.8);
         }
      }

   public static class Korfball extends Sport
      {
      static PlayerHeight heights;

      public Korfball()
         {
         super(KORFBALL);

         stringz.put("title", "MyKorfballSystem");
         stringz.put("product", "MyKorfballSystem \u00ae");
         stringz.put("icon", "korfball/icon.png");
         stringz.put("logo", "korfball/logo.png");
         stringz.put("launcher","korfball/login.jpg");
         stringz.put("background", "korfball/background.png");
         stringz.put("players", "korfball/players.txt");
         stringz.put("credit", "");
         stringz.put("drawing_extension",".mksd");
         stringz.put("template_extension",".mkst");
         stringz.put("file_type", "");
         stringz.put("ball_3d", "korfball-ball");
         stringz.put("standard_player","11_atadas_egykezes_also_fiu");
         stringz.put("tutorial", "tutorial");

         integerz.put("buoytype", 0);
         integerz.put("arrow_height_ball", 1600);
         integerz.put("arrow_basket_height", 3850);

         stringz.put("pref_arrow_run", "drawer_preference_run_arrow");
         stringz.put("pref_arrow_runball", "drawer_preference_run_ball_arrow");
         stringz.put("pref_arrow_ball", "drawer_preference_ball_arrow");
         stringz.put("pref_arrow_shot", "drawer_preference_shot_arrow");

         integerz.put(HIGHLIGHT_BACKGROUND, 0x2ca05a);
         integerz.put(FLOATING_BUTTON, 0xA000);

         define("pref_unit", 1);
         define("pref_tools", 1);
         define("pref_arrow_run", 0x20002);
         define("pref_arrow_runball", 0x20003);
         define("pref_arrow_ball", 0x20000);
         define("pref_arrow_shot", 0x20001);
         define("pref_smart_line_color", 2);
         define("pref_auto_numbering", 1);
         define("pref_print_mode", 1);
         define("BuoyCreatorButtonType", 0);
         define("ball_type", 0);
         define("ArrowCreatorButtonType0", preferences.integer("pref_arrow_run"));
         define("ArrowCreatorButtonType1", preferences.integer("pref_arrow_runball"));
         define("ArrowCreatorButtonType2", preferences.integer("pref_arrow_ball"));
         define("ArrowCreatorButtonType3", preferences.integer("pref_arrow_shot"));
         }

      public PlayerHeight player()
         {
         if (heights == null)
            {
            heights =  new PlayerHeight(1800)
              {
              public double width(double height, double length, double scale)
                 {
                 return height * (480.0 + (length - 1.0) * base() * scale) / (480.0 * length);
                 }
              };
            }

         return heights;
         }

      /**
       * No position counts as a goal area for this sport.
       */
      public boolean goal(Template template, Vertex reference)
         {
         return false;
         }
      }
   }
