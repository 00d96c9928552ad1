package evlelix.coach.draw;

import com.zenletix.Board;

import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Container;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Heap;
import evlelix.core.widget.Sprite;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a user's hand on a Board. Presses the Drawer's buttons, picks items of their menus and
 * works the mouse on the plan through the PlanPanel's own mouse handlers.
 */
class Hand {

    final Board board;
    /**
     * This is the time of the last tap; a drag sets it to 0 so that a tap after a drag does not
     * wait.
     */
    private long time;

    private Hand(Board board) {
        this.board = board;
    }

    static Hand start(String edition) throws Exception {
        return new Hand(Board.start(edition));
    }

    void close() throws Exception {
        board.close();
    }

    <T> T edt(java.util.concurrent.Callable<T> step) throws Exception {
        return board.edt(step);
    }

    Plan plan() {
        return board.plan();
    }

    PlanPanel panel() {
        return board.drawer.plan;
    }

    List<Sketch> items() {
        // This returns a copy, so callers may change the list without touching the model.
        return new ArrayList<Sketch>(plan().set().model().items());
    }

    <T> List<T> items(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Sketch sketch : items()) {
            if (type.isInstance(sketch)) {
                found.add(type.cast(sketch));
            }
        }
        return found;
    }

    /** The visible sprites of a type in the window. */
    <T> List<T> sprites(Class<T> type) throws Exception {
        List<T> found = new ArrayList<T>();
        walk(board.window, type, found);
        return found;
    }

    <T> T sprite(Class<T> type) throws Exception {
        // If no sprite of the type is visible, this throws IndexOutOfBoundsException and not an
        // AssertionError.
        return sprites(type).get(0);
    }

    /** The visible sprite of a type inside another. */
    <T> T sprite(Sprite root, Class<T> type) throws Exception {
        List<T> found = new ArrayList<T>();
        walk(root, type, found);
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> void walk(Sprite sprite, Class<T> type, List<T> found) throws Exception {
        // An invisible sprite hides its whole subtree, so its children are never visited.
        if (!sprite.visible()) {
            return;
        }
        if (type.isInstance(sprite)) {
            found.add(type.cast(sprite));
        }
        if (sprite instanceof Container) {
            // The child list is read through Container's private field "child", so renaming that
            // field breaks this at run time, not at compile time.
            Field field = Container.class.getDeclaredField("child");
            field.setAccessible(true);
            // The walk iterates a copy of the child list, so a change to the children cannot upset
            // the loop.
            for (Sprite child : new ArrayList<Sprite>((List<Sprite>) field.get(sprite))) {
                walk(child, type, found);
            }
        }
    }

    /** The visible button labelled with the caption key, in the Drawer or a popup panel. */
    LabelButton button(String key) throws Exception {
        for (LabelButton button : sprites(LabelButton.class)) {
            // Captions are compared by identity, so a match needs Environment.caption to give the
            // same object for the key.
            if (button.renderer != null && button.renderer.caption.caption == Environment.caption(key)) {
                return button;
            }
        }
        throw new AssertionError("no button " + key);
    }

    void press(Sprite button) {
        // The point (1, 1) lies inside the button.
        button.click(new Sprite.Vector(1, 1), Sprite.Click.SINGLE);
    }

    void press(String key) throws Exception {
        press(button(key));
    }

    /** A long press on a menu button of the list, then a tap on the menu's tile with the key. */
    void choose(ChoiceToolList list, String key) {
        // Only the first button showing the list is tried, since the loop returns or throws on its
        // first pass. With no such button, nothing happens and no error is raised.
        for (ChoiceToolButton button : buttons(list)) {
            button.click(new Sprite.Vector(1, 1), Sprite.Click.LONG);
            for (ChoiceToolItem item : list.items) {
                if (item.key().equals(key)) {
                    // as the menu's gallery tile does on a tap
                    item.selected();
                    list.choice.close();
                    return;
                }
            }
            throw new AssertionError("no item " + key);
        }
    }

    List<ChoiceToolButton> buttons(ChoiceToolList list) {
        List<ChoiceToolButton> found = new ArrayList<ChoiceToolButton>();
        try {
            for (ChoiceToolButton button : sprites(ChoiceToolButton.class)) {
                if (button.list == list) {
                    found.add(button);
                }
            }
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
        return found;
    }

    /** The knob of a popup panel in a column and row of its raster. */
    Sprite knob(Sprite panel, int column, int row) throws Exception {
        java.util.TreeSet<Integer> xs = new java.util.TreeSet<Integer>();
        java.util.TreeSet<Integer> ys = new java.util.TreeSet<Integer>();
        List<Sprite> knobs = new ArrayList<Sprite>();
        for (Sprite child : sprites(Sprite.class)) {
            // A knob is any visible sprite whose context owner is the panel.
            if (child.context().owner() == panel) {
                knobs.add(child);
                xs.add(child.x());
                ys.add(child.y());
            }
        }
        for (Sprite child : knobs) {
            if (child.x() == new ArrayList<Integer>(xs).get(column) && child.y() == new ArrayList<Integer>(ys).get(row)) {
                return child;
            }
        }
        throw new AssertionError("no knob " + column + ", " + row);
    }

    /** The visible colour button captioned with the key. */
    ColorButton colors(String key) throws Exception {
        Field caption = ColorButton.class.getDeclaredField("caption");
        caption.setAccessible(true);
        for (ColorButton button : sprites(ColorButton.class)) {
            DoubleLineTitle title = (DoubleLineTitle) caption.get(button);
            if (title != null && title.caption == Environment.caption(key)) {
                return button;
            }
        }
        throw new AssertionError("no colour button " + key);
    }

    /** A tap on the colour button, then on the tile of the colour in its palette. */
    void color(ColorButton button, int[] palette, int color) throws Exception {
        button.click(new Sprite.Vector(1, 1), Sprite.Click.SINGLE);
        Field colors = ColorButton.class.getDeclaredField("colors");
        colors.setAccessible(true);
        int index = 0;
        // A colour missing from the palette runs past its end and throws
        // ArrayIndexOutOfBoundsException.
        while (palette[index] != color) {
            index++;
        }
        tile((Choice) colors.get(button), index);
    }

    /** A tap on a tile of an open gallery menu. */
    void tile(Choice choice, int index) throws Exception {
        // The gallery's private model and image list are read by reflection, so the index is the
        // tile's position in that list.
        Field model = Choice.class.getDeclaredField("model");
        model.setAccessible(true);
        Field images = Heap.GalleryModel.class.getDeclaredField("images");
        images.setAccessible(true);
        ((Heap.Image) ((List<?>) images.get(model.get(choice))).get(index)).click(Sprite.Click.SINGLE);
    }

    /** A tap on a row of an open list menu. */
    void row(Choice choice, int index) throws Exception {
        Field model = Choice.class.getDeclaredField("model");
        model.setAccessible(true);
        Field list = Heap.ItemModel.class.getDeclaredField("list");
        list.setAccessible(true);
        ((Choice.Item) ((List<?>) list.get(model.get(choice))).get(index)).click(Sprite.Click.SINGLE);
    }

    /** The menu list holding an item with the key. */
    ChoiceToolList list(String key) throws Exception {
        for (ChoiceToolButton button : sprites(ChoiceToolButton.class)) {
            for (ChoiceToolItem item : button.list.items) {
                if (item.key().equals(key)) {
                    return button.list;
                }
            }
        }
        throw new AssertionError("no menu with " + key);
    }

    void choose(String key) throws Exception {
        choose(list(key), key);
    }

    /** The pixel of the plan at a point in metres. */
    Vertex pixel(double x, double y) {
        return plan().set().view().pixel(new Vertex(x, y));
    }

    Vertex meter(Vertex pixel) {
        return plan().set().view().meter(pixel);
    }

    private MouseEvent event(int id, Vertex p, int count) {
        // The same rounded pixel is used as both the component point and the screen point. The
        // left button is held and the source is board.main.
        return new MouseEvent(board.main, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                (int) Math.round(p.x), (int) Math.round(p.y), (int) Math.round(p.x), (int) Math.round(p.y),
                count, false, MouseEvent.BUTTON1);
    }

    /** A tap with the mouse on the plan at a point in metres. */
    void tap(double x, double y) {
        tap(panel(), pixel(x, y));
    }

    void tap(Control control, Vertex p) {
        // the toolkit counts a second tap on the same spot within its delay as a double click
        while (System.currentTimeMillis() - time < 450) {
            Thread.onSpinWait();
        }
        control.mousePressed(event(MouseEvent.MOUSE_PRESSED, p, 1));
        control.mouseReleased(event(MouseEvent.MOUSE_RELEASED, p, 1));
        // The clock is stamped after the release, so the next tap waits a full 450 ms after it.
        time = System.currentTimeMillis();
    }

    /** A tap on a bare corner of the plan, as a user closes an open popup. */
    void away() {
        // This point is in pixels, not metres.
        tap(panel(), new Vertex(5, 5));
    }

    /** A double tap on the plan at a point in metres. */
    void doubleTap(double x, double y) {
        Vertex p = pixel(x, y);
        Control control = panel();
        // Both press and release pairs carry a click count of 1 and skip the wait, so they come
        // close enough to count as a double tap.
        for (int i = 0; i < 2; i++) {
            control.mousePressed(event(MouseEvent.MOUSE_PRESSED, p, 1));
            control.mouseReleased(event(MouseEvent.MOUSE_RELEASED, p, 1));
        }
        time = System.currentTimeMillis();
    }

    /** A drag with the mouse on the plan between two points in metres. */
    void drag(double x1, double y1, double x2, double y2) {
        drag(panel(), pixel(x1, y1), pixel(x2, y2));
    }

    void drag(Control control, Vertex from, Vertex to) {
        control.mousePressed(event(MouseEvent.MOUSE_PRESSED, from, 1));
        for (int step = 1; step <= 10; step++) {
            // The drag moves in ten equal steps, and step 10 lands exactly on the end point. For
            // example, from 0 to 100 it passes 10, 20 and so on up to 100.
            Vertex p = new Vertex(from.x + (to.x - from.x) * step / 10, from.y + (to.y - from.y) * step / 10);
            control.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, p, 1));
        }
        control.mouseReleased(event(MouseEvent.MOUSE_RELEASED, to, 1));
        time = 0;
    }

    /** The visible view bar button with the caption key, and the point of its middle on its bar. */
    Vertex viewButton(ViewButtonPanel bar, String key) {
        for (ViewButton button : bar.buttons) {
            if (button.visible && button.caption == Environment.caption(key)) {
                // A centre button is offset from the start of the centre group, and any other from
                // the bar's right edge. For example, with width 800, centerWidth 300 and
                // rightWidth 100, the centre group starts at (800 - 300 + 100) / 2 = 300.
                int x = button.center ? (bar.width() - bar.centerWidth + bar.rightWidth) / 2 + button.offset : bar.width() + button.offset;
                return new Vertex(x + button.width / 2, bar.height() / 2);
            }
        }
        throw new AssertionError("no view button " + key);
    }

    /** The view bar under the plan. */
    ViewButtonPanel viewBar() throws Exception {
        for (ViewButtonPanel bar : sprites(ViewButtonPanel.class)) {
            if (bar.context().owner() == panel().context().owner()) {
                return bar;
            }
        }
        throw new AssertionError("no view bar");
    }

    /** A turn of the mouse wheel over the plan at a point in metres. */
    void wheel(double x, double y, int rotation) {
        Vertex p = pixel(x, y);
        // Unlike event(), this truncates the pixel and sets no modifiers, and the scroll amount is
        // 1.
        panel().mouseWheelMoved(new java.awt.event.MouseWheelEvent(board.main, java.awt.event.MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, (int) p.x, (int) p.y, 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
    }
}
