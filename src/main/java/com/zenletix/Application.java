/*
 * Builds the application's user interface around a given form: it registers exception reporting
 * and fonts, derives a tree of named skins from one graphite base skin, selects the GUI language
 * with an English fallback, then creates the main window and hands it to each panel. The
 * constructor's order matters because later steps read state set by earlier ones: the bold font is
 * registered before a skin asks for it, and the global skin and language are applied before the
 * window and panels are built. The sport object supplies the title, icon, preferences and the
 * drawer highlight colour.
 */
package com.zenletix;

import evlelix.coach.draw.CartoonBuilder;
import evlelix.coach.utils.AboutPanel;
import evlelix.coach.utils.LanguageMap;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.TutorialPanel;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.util.GlobalExceptionHandler;
import evlelix.core.util.SSL;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Form;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

import java.util.Locale;

public class Application {

  /**
   * Main window wrapping the caller's form; it is created once in the constructor and shared with
   * every panel.
   */
  private Window window;

  public Application(Form form, Sport sport, String team, String text) {
    new GlobalExceptionHandler("https://reports.example/exceptions.php");
    // Both fonts must be registered here, before the skins below call Font.bold() to fetch the
    // bold one.
    Font.global("DejaVuSans.ttf", Utility.inch(0.14));
    Font.bold("DejaVuSans-Bold.ttf", Utility.inch(0.14));

    // Define global skin 
    Skin skin = new Skin(Skin.graphite());
    skin.active().background(0x909080);
    skin.active().foreground(0xf0f0f0);
    skin.button().background(0x383838);
    skin.button().frame(0x202020);
    skin.button().shading(0x484848);
    // Scrollbar
    Skin skin1 = new Skin(skin, "scroll");
    skin1.background(0x40ffffff);
    skin1.foreground(0x50ffffff);
    // Editor
    Skin skin2 = new Skin(skin, "editor");
    skin2.foreground(0xf0f0f0);
    skin2.background(0x383838);
    skin2.frame(0x202020);
    skin2.shading(0x484848);
    // Bold font notes
    Skin skin3 = new Skin(skin, "bignotes");
    skin3.font(Font.bold());
    skin3.foreground(0xf0f0f0);
    skin3.background(0x606060);

    // Error label
    Skin skin4 = new Skin(skin, "error");
    skin4.foreground(0xf00000);
    skin4.font(Font.bold());
    // Choice
    Skin skin5 = new Skin(skin, "choice");
    skin5.background(0x505050);
    // Popup menu
    Skin skin6 = new Skin(skin, "popup");
    skin6.background(0x242424);
    skin6.frame(0x141414);
    skin6.shading(0x383838);
    skin6.button().background(0x303030);
    skin6.button().frame(0xffffffff);
    skin6.active().background(0x606060);
    // Menu for navigation pane
    Skin skin7 = new Skin(skin, "drawer");
    skin7.background(0x2d2d2d);
    skin7.frame(0x181818);
    skin7.shading(0x484848);
    Brush button = skin7.button();
    button.background(0x2d2d2d);
    button.frame(0xffffffff);
    Brush active = skin7.active();
    // The drawer's active-item background comes from the sport rather than a fixed value, so its
    // highlight colour depends on the chosen sport.
    active.background(sport.integer("highlight_background"));

    SSL.TLS1_2.apply();
    // The skin becomes the global default here, before the window is created below.
    Environment.skin(skin);

    // Test if language setting is valid, otherwise use English
    LanguageMap languages = new LanguageMap();
    // The saved gui_language preference wins; when none is stored, the system locale's language is
    // tried, and if the map rejects the chosen code, English is applied instead.
    if (!languages.apply(sport.preferences().string("gui_language", Locale.getDefault().getLanguage())))
      languages.apply("en");

    String version = "21.07.1";
    GlobalExceptionHandler.version(version);
    // Display main window
    window = new Window(form);
    window.background(0x1b1b1b);
    window.form().title(sport.string("title") + " " + version);
    Bitmap icons = new Bitmap(sport.string("icon"));
    // One bitmap is scaled to 16, 32 and 64 pixels so the platform can choose the icon size it
    // needs.
    window.form().icon(icons.scale(16, 16), icons.scale(32, 32), icons.scale(64, 64));
    // Initialize panels
    new PreferencesPanel(window, sport, languages);
    new CartoonBuilder.LayoutSelector(window);
    new StarterPanel(window, sport, team, false, text, version);
    new AboutPanel(window, sport, version);
    new TutorialPanel(window, sport);
  }

  public void about() {
    AboutPanel.open();
  }

  /**
   * Whether horizontal swipe is used to select drawing modes.
   */
  public static boolean horizontal() {
    return false;
  }

}
