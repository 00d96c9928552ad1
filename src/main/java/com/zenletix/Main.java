/*
 * Desktop entry point that chooses a sport from the command line, prepares the platform taskbar
 * icon and About and Quit hooks, sizes the frame, then builds the Application inside it. The work
 * runs on the Swing event thread. The About and Quit handlers run later, when the user triggers
 * them, and reach the application field and the form's exit logic.
 */
package com.zenletix;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Form;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Taskbar;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Main window called from the command line.
 * The window is created on the event dispatch thread.
 */
public class Main extends Form {

  static final long serialVersionUID = 1L;

  private static final int width = 1000;
  private static final int height = 600;
  public Application application;

  public static void main(String[] args) {
    // The OpenGL rendering property is set before any Swing work starts, so that it is in place
    // when Java2D starts up.
    System.setProperty("sun.java2d.opengl", "true");
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The first argument picks the sport and the last argument becomes the text, so with a
        // single argument both get the same string. For example, "handball notes" gives Handball
        // with text "notes", while "x" gives Soccer with text "x".
        new Main(args.length > 0 ? args[0] : "", args.length > 0 ? args[args.length - 1] : "");
      }
    });
  }

  public Main(String type, String text) {
    Sport sport = null;
    if (type.equals("handball"))
      sport = new Sport.Handball();
    if (type.equals("korfball"))
      sport = new Sport.Korfball();
    // A missing or unknown type falls back to Soccer, so sport is never null below.
    if (sport == null || type.equals("soccer"))
      sport = new Sport.Soccer();

    System.setProperty("com.apple.mrj.application.apple.menu.about.name", sport.string("title"));
    Bitmap icons = new Bitmap(sport.string("icon"));
    // Set desktop icon
    if (Taskbar.isTaskbarSupported()) {
      var taskbar = Taskbar.getTaskbar();
      if (taskbar.isSupported(Taskbar.Feature.ICON_IMAGE))
        taskbar.setIconImage(icons.bitmap());
    }
    if (Desktop.isDesktopSupported()) {
      var desktop = Desktop.getDesktop();
      // Set Apple menu default action for "About ..."
      if (desktop.isSupported(Desktop.Action.APP_ABOUT))
        desktop.setAboutHandler(new AboutHandler() {
          @Override
          public void handleAbout(AboutEvent e) {
            // application is only assigned near the end of this constructor, but the handler runs
            // later, when the user opens About.
            application.about();
          }
        });
      // Call exit when Apple menu or Windows selects quit
      if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
        desktop.setQuitHandler(new QuitHandler() {
          @Override
          public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
            // Quitting goes ahead only if exit() agrees; in that case shutdown() runs before the
            // quit completes, and otherwise the platform quit is cancelled.
            if (exit()) {
              shutdown();
              response.performQuit();
            }
            else
              response.cancelQuit();
          }
        });
    }
    Insets insets = getInsets();
    // The frame insets are added so the content area is 1000 by 600 before the frame is maximised.
    int w = insets.left + insets.right + width;
    int h = insets.top + insets.bottom + height;
    // The minimum size is given in inches through Utility.inch, so it scales with screen density.
    setMinimumSize(new Dimension(Utility.inch(8.5), Utility.inch(4.9)));
    setBounds(0, 0, w, h);
    setExtendedState(JFrame.MAXIMIZED_BOTH);
    setBackground(new Color(0x404040));
    // The application fills the form before setVisible, so the window is shown fully built.
    application = new Application(this, sport, "", text);
    setVisible(true);
  }

}
