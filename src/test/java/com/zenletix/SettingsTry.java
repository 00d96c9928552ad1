package com.zenletix;

import evlelix.coach.utils.TutorialPanel;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Container;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper of the settings, language, licence, tutorial, about and quit jobs: finds the
 * button a user sees by its caption key and clicks it, and runs the program in a child JVM
 * where Form.shutdown may end the JVM and a stand-in xdg-open may sit on the PATH.
 */
public class SettingsTry {

    /** The first sprite under root that shows the caption of key and takes clicks. */
    public static Sprite find(Sprite root, String key) throws Exception {
        return find(root, Environment.caption(key));
    }

    /** The first sprite under root of the kind. */
    public static Sprite find(Sprite sprite, Class<?> kind) throws Exception {
        return search(sprite, kind::isInstance);
    }

    static Sprite find(Sprite sprite, Caption caption) throws Exception {
        return search(sprite, s -> s.enabled() && shows(s, caption, 3));
    }

    interface Match {
        boolean test(Sprite sprite) throws Exception;
    }

    /** The first sprite under root, root first, that matches. */
    static Sprite search(Sprite sprite, Match match) throws Exception {
        if (match.test(sprite)) {
            return sprite;
        }
        if (sprite instanceof Container) {
            Field child = Container.class.getDeclaredField("child");
            child.setAccessible(true);
            for (Object o : (List<?>) child.get(sprite)) {
                Sprite found = search((Sprite) o, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // whether the object's own fields (label, renderer, title) hold the caption
    static boolean shows(Object object, Caption caption, int depth) throws Exception {
        for (Class<?> c = object.getClass(); c != null && c.getName().startsWith("evlelix."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()
                        || Sprite.class.isAssignableFrom(f.getType()) || f.getType() == Sprite.Context.class) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(object);
                if (value == caption) {
                    return true;
                }
                if (value != null && depth > 0 && value.getClass().getName().startsWith("evlelix.")
                        && !(value instanceof Caption)) {
                    if (shows(value, caption, depth - 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A user's single click on the sprite, on the Swing thread. */
    public static void click(Board board, Sprite sprite) throws Exception {
        board.edt(() -> sprite.click(new Sprite.Vector(1, 1), Sprite.Click.SINGLE));
    }

    /** Clicks the button showing the caption of key. */
    public static void click(Board board, String key) throws Exception {
        Sprite button = board.edt(() -> find(board.window, key));
        if (button == null) {
            throw new AssertionError("no button " + key);
        }
        click(board, button);
    }

    /** Clicks the header of the side panel group named key, which opens or closes the group. */
    public static void header(Board board, String key) throws Exception {
        Sprite group = board.edt(() -> find(board.window, key));
        Field offset = group.getClass().getDeclaredField("offset");
        offset.setAccessible(true);
        int y = offset.getInt(group) + 1;
        board.edt(() -> group.context().owner().click(new Sprite.Vector(1, y), Sprite.Click.SINGLE));
    }

    /** The texts of the captions shown under root. */
    public static List<String> texts(Sprite root) throws Exception {
        List<String> texts = new java.util.ArrayList<>();
        texts(root, texts, 3);
        if (root instanceof Container) {
            Field child = Container.class.getDeclaredField("child");
            child.setAccessible(true);
            for (Object o : (List<?>) child.get(root)) {
                texts.addAll(texts((Sprite) o));
            }
        }
        return texts;
    }

    static void texts(Object object, List<String> texts, int depth) throws Exception {
        for (Class<?> c = object.getClass(); c != null && c.getName().startsWith("evlelix."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()
                        || Sprite.class.isAssignableFrom(f.getType()) || f.getType() == Sprite.Context.class) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(object);
                if (value instanceof Caption) {
                    texts.add(((Caption) value).value());
                } else if (value != null && depth > 0 && value.getClass().getName().startsWith("evlelix.")) {
                    texts(value, texts, depth - 1);
                }
            }
        }
    }

    /**
     * Runs this class's main in a child JVM with the settings under home and bin first on
     * the PATH; returns its exit code (the child is ended if it outlives the wait).
     */
    public static int child(Path home, Path bin, String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), SettingsTry.class.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        builder.environment().put("PATH", bin + java.io.File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            return -1;
        }
        return process.exitValue();
    }

    /**
     * Child: starts the edition args[0] behind the licence, then clicks the buttons named by
     * the other args in turn; "picture" clicks the tutorial's picture, "header:KEY" the header of the
     * side panel group KEY, "modify" marks the drawing modified, "close" closes the window as
     * its title bar does, "wait" waits a second.
     */
    public static void main(String[] args) throws Exception {
        Board board = Board.start(args[0]);
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("close")) {
                board.edt(() -> {
                    board.main.dispatchEvent(new java.awt.event.WindowEvent(board.main, java.awt.event.WindowEvent.WINDOW_CLOSING));
                    return null;
                });
            } else if (args[i].equals("picture")) {
                Sprite tutorial = board.edt(() -> find(board.window, TutorialPanel.class));
                click(board, tutorial);
            } else if (args[i].startsWith("header:")) {
                header(board, args[i].substring(7));
            } else if (args[i].equals("modify")) {
                // stands for any edit of the drawing
                board.edt(() -> {
                    board.plan().modify();
                    return null;
                });
            } else if (args[i].equals("wait")) {
                Thread.sleep(1000);
            } else {
                click(board, args[i]);
            }
        }
        Thread.sleep(3000);
        System.exit(3);
    }
}
