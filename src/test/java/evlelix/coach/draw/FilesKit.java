package evlelix.coach.draw;

import com.zenletix.Board;
import evlelix.coach.draw.arrow.ArrowCreatorEx;
import evlelix.coach.draw.gadgets.BallCreator;
import evlelix.coach.draw.gadgets.TextCreator;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Container;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

import java.awt.FileDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Test helper for the file and export jobs: answers the desktop's file dialog, finds buttons, draws with the tools. */
class FilesKit {

    /** The dialogs answered already: a hidden dialog may still report itself showing for a moment. */
    private static final Set<FileDialog> answered = Collections.synchronizedSet(new HashSet<FileDialog>());

    /** The file name the last answered dialog offered. */
    static volatile String offered;

    /** Answers the next file dialog the program opens with the given file, as the user picking it would. */
    static void answer(File file) {
        // A FileDialog is modal by default, so showing it blocks the event thread; the answer has
        // to come from a separate thread started before the press that opens the dialog.
        Thread thread = new Thread(() -> {
            try {
                // The watcher polls 600 times at 50 ms, about 30 seconds, and then gives up
                // without any report, so the press is left to the real dialog.
                for (int wait = 0; wait < 600; wait++) {
                    for (java.awt.Window window : java.awt.Window.getWindows()) {
                        // add is false for a dialog answered already, so a hidden dialog that
                        // still reports itself showing is not answered twice. The set is never
                        // cleared, so each dialog object is answered once for the whole run.
                        if (window instanceof FileDialog && window.isShowing() && answered.add((FileDialog) window)) {
                            FileDialog dialog = (FileDialog) window;
                            // This is read before setFile overwrites it, so it holds the name the
                            // program proposed.
                            offered = dialog.getFile();
                            dialog.setDirectory(file.getParent());
                            dialog.setFile(file.getName());
                            // closed from the event thread, inside the dialog's own loop, as the user's click closes it
                            java.awt.EventQueue.invokeLater(() -> dialog.setVisible(false));
                            // One call answers exactly one dialog; each dialog needs its own call.
                            return;
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (InterruptedException ex) {
            }
        });
        // Daemon, so a watcher still polling after the last test does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** The button with the caption key under the sprite. */
    @SuppressWarnings("unchecked")
    static Button button(Sprite root, String key) throws Exception {
        // Depth first in child order: the first matching button wins.
        if (root instanceof Button && captioned(field(root, Button.class, "label"), Environment.caption(key))) {
            return (Button) root;
        }
        if (root instanceof Container) {
            // It walks a copy of the child list, so a change to the children during the search
            // cannot break the loop.
            for (Sprite sprite : new ArrayList<Sprite>((List<Sprite>) field(root, Container.class, "child"))) {
                Button button = button(sprite, key);
                if (button != null) {
                    return button;
                }
            }
        }
        // Null when nothing matches; press then fails with a NullPointerException inside the event
        // thread.
        return null;
    }

    private static boolean captioned(Object label, Caption caption) throws Exception {
        // Every declared field of every class up the chain is read, whatever its type, since the
        // caption may sit in a superclass field.
        for (Class<?> type = label.getClass(); type != null; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(label);
                if (value instanceof DoubleLineTitle) {
                    value = ((DoubleLineTitle) value).caption;
                }
                // a key without a text has a caption of its own at each use: the same text is enough
                if (value == caption || value instanceof Caption && ((Caption) value).value().equals(caption.value())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A private field of the program, read as the button that uses it would. */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        // The field is looked up on the given type, not on the owner's class, so a field declared
        // in a superclass is found by passing that superclass.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Presses the button with the caption key under the sprite. */
    static void press(Board board, Sprite root, String key) throws Exception {
        board.edt(() -> {
            button(root, key).action();
            return null;
        });
    }

    /** The button of the view bar with the caption key. */
    static ViewButton view(Board board, String key) {
        // Captions are compared by identity, so Environment.caption must return the same object
        // for the key each time.
        for (ViewButton button : board.drawer.host2d.bar.buttons) {
            if (button.caption == Environment.caption(key)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Converts a plan point in meters to view pixels through the plan's current view.
     */
    static Sprite.Vector pixel(Board board, double x, double y) {
        Vertex p = board.plan().set().view().pixel(new Vertex(x, y));
        return new Sprite.Vector(p.x, p.y);
    }

    /** Uses the tool at the point (meters) of the plan: a click, or a drag when the click made nothing; returns the new item. */
    static Sketch place(Board board, Tool tool, double x, double y) throws Exception {
        return board.edt(() -> {
            Plan plan = board.plan();
            // The list is read before the clicks and its size after them, so this relies on the
            // model updating this same list object.
            List<Sketch> items = plan.set().model().items();
            int before = items.size();
            Sprite.Vector p = pixel(board, x, y);
            plan.tool(tool);
            board.drawer.plan.click(p, Sprite.Click.SINGLE);
            if (items.size() == before) {
                // The tool is set again so the drag starts with the tool freshly armed, whatever
                // the click left behind.
                plan.tool(tool);
                board.drawer.plan.grab(p);
                // The drag offset is (40, -40) pixels and the drop lands at p plus that same
                // offset, so the two stay consistent.
                board.drawer.plan.drag(new Sprite.Vector(40, -40));
                board.drawer.plan.drop(new Sprite.Vector(p.x + 40, p.y - 40));
            }
            plan.tool(null);
            // The last item is taken as the new one; null when neither the click nor the drag
            // added anything.
            return items.size() > before ? items.get(items.size() - 1) : null;
        });
    }

    /** Draws an arrow of the type by two clicks and a closing click. */
    static Sketch arrow(Board board, int type, double x0, double y0, double x1, double y1) throws Exception {
        return board.edt(() -> {
            Plan plan = board.plan();
            List<Sketch> items = plan.set().model().items();
            plan.tool(new ArrowCreatorEx(plan, new Group(false), type));
            board.drawer.plan.click(pixel(board, x0, y0), Sprite.Click.SINGLE);
            board.drawer.plan.click(pixel(board, x1, y1), Sprite.Click.SINGLE);
            board.drawer.plan.click(pixel(board, x1, y1), Sprite.Click.SINGLE);
            plan.tool(null);
            // This assumes the arrow was made; otherwise it returns the previous last item, or
            // throws on an empty plan.
            return items.get(items.size() - 1);
        });
    }

    /** Drags an item of the plan from one point to another with the selector, as the mouse does. */
    static void move(Board board, double x0, double y0, double x1, double y1) throws Exception {
        board.edt(() -> {
            board.plan().tool(null);
            Sprite.Vector from = pixel(board, x0, y0);
            Sprite.Vector to = pixel(board, x1, y1);
            board.drawer.plan.grab(from);
            // drag takes the offset and drop takes the end point, as the mouse reports them.
            board.drawer.plan.drag(new Sprite.Vector(to.x - from.x, to.y - from.y));
            board.drawer.plan.drop(to);
            return null;
        });
    }

    /** Adds a phase with the view bar's button. */
    static void phase(Board board) throws Exception {
        board.edt(() -> {
            view(board, "drawer_bp_add_phase").action();
            return null;
        });
    }

    /**
     * A drawing with two phases: a player runs with the ball along an arrow, another player and a text,
     * and a photo of the frame added to the list with a description.
     */
    static void drawing(Board board) throws Exception {
        Plan plan = board.plan();
        Group group = new Group(false);
        ShapeFactory factory = ShapeFactory.factories(board.sport.id()).get(0);
        place(board, new PlayerCreator(plan, group, factory), 20, 30);
        // The ball sits one meter beside the first player, at (21, 30).
        place(board, new BallCreator(plan, group), 21, 30);
        place(board, new PlayerCreator(plan, group, factory), 40, 60);
        place(board, new TextCreator(plan, group), 10, 10);
        // The arrow runs from the first player at (20, 30) to (30, 45); in the new phase the
        // player is dragged along it to its end.
        arrow(board, 1, 20, 30, 30, 45);
        phase(board);
        move(board, 20, 30, 30, 45);
        photo(board, "a photo");
    }

    /** Adds the frame of the crop switch to the photo list and gives it a description. */
    static Photo photo(Board board, String description) throws Exception {
        return board.edt(() -> {
            // The crop switch is turned on, the frame is added through the cutter menu, then the
            // switch is turned off again.
            ViewButton crop = view(board, "drawer_bp_image_cropp");
            crop.action();
            view(board, "drawer_cutter_menu_editor").action();
            crop.action();
            PhotoManager manager = board.drawer.manager;
            manager.refresh();
            // The editor is closed with cancel, but the tests read the description afterwards, so
            // the typed value is kept.
            manager.edit(false);
            manager.editor.activetab.value(description);
            manager.cancel();
            // The selected item is taken to be the photo just added.
            return manager.items.get(manager.selected).photo;
        });
    }

    /** The saved script of every item, by id. */
    static Map<Integer, String> items(Plan plan) {
        // Sorted by id, so two maps compare equal whatever the order of the items in the model.
        Map<Integer, String> items = new TreeMap<Integer, String>();
        for (Sketch sketch : plan.set().model().items()) {
            if (sketch.persistent()) {
                Atom atom = new Atom(new Atom(), sketch.name());
                sketch.save(atom);
                items.put(sketch.id(), atom.script());
            }
        }
        return items;
    }

    /** The sources of the parts after the open one is stored. */
    static List<String> parts(Plan plan) {
        // Stores the open part first; otherwise its source would not hold the latest edits.
        plan.saveActiveModel();
        List<String> parts = new ArrayList<String>();
        for (int index = 0; index < plan.parts(); index++) {
            // the model's version counts the saves; the handball pitch's basic variant has a bit its template
            // drops on loading
            parts.add(plan.part(index).name + "\n" + plan.part(index).source.replaceAll("version = \"\\d+\"", "")
                .replaceAll("value = \"\\d+\"\n\tname = \"variant\"", ""));
        }
        return parts;
    }

    /** Presses the save button of the tool panel and answers its dialog with the file. */
    static void save(Board board, File file) throws Exception {
        // The watcher is started before the press, because the press opens the dialog and blocks
        // inside edt.
        answer(file);
        board.edt(() -> {
            button(board.drawer, "drawer_bp_save").action();
            return null;
        });
    }
}
