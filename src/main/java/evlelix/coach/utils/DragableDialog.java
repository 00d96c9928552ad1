package evlelix.coach.utils;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public class DragableDialog extends Panel {
    
    // Fixed size of the inner margins and sizes of some of the UI components
    protected static final int MARGIN = 4;
    protected static final double HEADER = 0.3;
    
    // Primary control variables
    protected int margin;
    protected int header;
    protected int x, y;
    protected int banner;
    protected Caption title;
    protected Box icon;
    protected Grid grid;
    protected boolean grab;
    protected boolean center;
    
    public DragableDialog(Context context, int[] widths, int[] heights, String title, Box icon) {
        super(context.window().center().domain("popup"));
        
        // Use custom layout to center the dialog
        this.context().layout(new DialogLayout(context.window(), widths, heights));
        
        this.title = (title == null) ? null : Environment.caption(title);
        this.icon = icon;
        this.margin = MARGIN;
        this.header = inch(HEADER);
        // Use banner color from the sport
        this.banner = Sport.instance().integer("highlight_background");
        this.grid = new Grid(new Context(this, context, new ClientLayout()), widths, heights);
        this.grab = false;
        
        // Position of the control to be moved around
        x = y = 0;
        
        // Whether or not to center the panel, or allow it to stay where it is
        center = true;
        
        // Dialogs are not modal by default
        modal = false;

        // All dialogs are initially hidden
        visible(false);
    }
    
    public void grab(Vector world) {
        grab = world.y < (margin + header);
    }
    
    public void drag(Vector world) {
        if (grab) {
            // Panel is not centered anymore
            center = false;
            
            // Offset is accumulating the change in position
            x += world.x;
            y += world.y;
            context.window().arange();
        }
    }
    
    public void drop(Vector world) {
        grab = false;
    }
    
    public void release() {
        grab = false;
    }
    
    public boolean click(Vector window, Click click) {
        if (click == Click.DOUBLE && !center) {
            center = true;
            context.window().arange();
        }
        grab = false;
        return true;
    }

    public void label(String title) {
        this.title = new Caption(title);
    }
    
    public Context cell(int row, int column) {
        return grid.cell(row, column);
    }

    public Context grid(int row, int column, int rows, int columns) {
        return grid.grid(row, column, rows, columns);
    }
    
    public Grid grid() {
        return grid;
    }
    
    public void close() {
        if (visible()) {
            window().close(this);
        }
    }
    
    public boolean escape() {
        if (visible()  && !modal) {
            window().close(this);
            return true;
        }
        return false;
    }
    
    public void draw(Canvas canvas, int width, int height) {
        Skin skin = context.skin();
    
        // Override and draw background
        canvas.solid(banner);
        canvas.box(0, 0, width, height);
         
        // Draw border
        canvas.color(skin.frame());
        canvas.box(0, 0, width, height);
        int shading = skin.shading();
        if (shading != -1) {
            canvas.color(shading);
            canvas.box(1, 1, width - 2, height - 2);
        }
        
        // Draw title inside window border with a bit of margin
        int x = 2 * margin;
        if (icon != null) {
            icon.draw(canvas, margin, margin, header, header);
            x += margin + header;
        }
        if (title != null) {
            canvas.font(skin.font());
            canvas.color(skin.foreground());
            canvas.text(title.value(), x, margin + (header + canvas.ascent() - canvas.descent()) / 2);
        }
    }
    
    public static int[] array(int... values) { return values; }

    // Layout for the title bar area
    protected class LabelLayout extends Layout {
        
        @Override
        public void move(Context context, Sprite target) {
            target.move(margin, margin, DragableDialog.this.width() - 2 * margin, header);
        }
    }
    
    // Layout for the client area below the title bar
    protected class ClientLayout extends Layout {
        
        @Override
        public void move(Context context, Sprite target) {
            target.move(margin, margin + margin + header, DragableDialog.this.width() - 2 * margin, DragableDialog.this.height() -3 * margin - header);
        }
    }
    
    // Layout in which the size is predefined
    protected class DialogLayout extends Layout {

        protected Window window;
        protected int width;
        protected int height;
        
        public DialogLayout(Window window, int[] widths, int[] heights) {
            this.window = window;
            width = 2 * MARGIN;
            height = 3 * MARGIN + inch(HEADER);
            for (int value : widths) {
                width += (value < 0) ? inch(-0.15 * value) : value;
            }
            for (int value : heights) {
                height += (value < 0) ? inch(-0.15 * value) : value;
            }
        }
        
        @Override
        public void move(Context context, Sprite target) {
            // Center if specified
            if (center) {
                x = (window.width() - width) / 2;
                y = (window.height() - height) / 2;
            }

            // Check bounds and adjust
            if (x > window.width() - width) {
                x = window.width() - width;
            }
            if (y > window.height() - height) {
                y = window.height() - height;
            }
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            
            target.move(x, y, width, height);
        }
    }
}
