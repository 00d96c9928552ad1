/*
 * Abstract base for controls that keep a list of child sprites and pass rendering, invalidation,
 * updates, focus collection, commands, clicks, escape and exit on to them. Rendering paints the
 * background, the control's own content, the visible Patch children, then the foreground, and
 * finally asks the owning container to paint its foreground. Only invalidate, focusable, childMove
 * and update hold locker() while walking the children. Subclasses supply add, remove, clear and
 * focus tracking.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.List;

public abstract class Container extends Control
{
    protected List<Sprite> child;
    protected Box foreground;

    public Container(Context context)
    {
        super(context);
        child = new ArrayList<Sprite>();
    }

    protected abstract void add(Sprite child);

    public abstract void clear();

    protected abstract void remove(Sprite child);

    protected abstract void focusedChild(Control child);

    @Override
    protected void render(Canvas canvas, int width, int height)
    {
        if(background != null) background.draw(canvas, 0, 0, width, height);
        draw(canvas, width, height);
        if(child != null)
            for(Sprite w : child)
                if(w instanceof Patch && w.visible())
                {
                    // Moves the origin to the child's position so the child draws in its own
                    // coordinates; the origin is reset to zero after the loop.
                    canvas.origin(w.x(), w.y());
                    w.render(canvas, w.width(), w.height());
                }
        canvas.origin(0, 0);
        while(canvas.clip());
        if(foreground != null) foreground.draw(canvas, 0, 0, width, height);
        // Passes this control's position so the owner can place its own foreground over this area.
        if(context.owner() != null) context.owner().foreground(this, canvas, x(), y(),
                    width, height);
    }


    @Override
    public void invalidate()
    {
        super.invalidate();
        synchronized(locker())
        {
            if(child != null)
                for(Sprite w : child)
                    if(!(w instanceof Patch)) w.invalidate();
        }
    }

    @Override
    public void focusable(List<Control> list)
    {
        if(!visible()) return;
        // Registers as the window's barcode handler before the focus check.
        if(barCodeHandler()) context.window().barCodeHandler = this;
        synchronized(locker())
        {
            // A focusable container counts as one entry; otherwise its children contribute their
            // own entries recursively.
            if(!focusable()) for(Sprite w: child) w.focusable(list);
            else list.add(this);
        }
    }

    public Context whole()
    {
        // Builds a context that places a new child in this container using a client layout with
        // margin 0.
        return new Context(this, context, new Sprite.ClientLayout(0));
    }

    public Context whole(int margin)
    {
        return new Context(this, context, new Sprite.ClientLayout(margin));
    }

    public Context fixed()
    {
        return new Context(this, context, new Sprite.NullLayout());
    }

    public Context raster(int column, int row, int width, int height)
    {
        return new Context(this, context, new RasterLayout(column, row, width, height));
    }

    @Override
    protected Vector childMove(int deltax, int deltay)
    {
        synchronized(locker())
        {
            // Each child is repositioned by its own context; the deltas are not used.
            if(child != null) for(Sprite w : child) w.context.move(w);
        }
        return null;
    }

    @Override
    public void update()
    {
        super.update();
        synchronized(locker())
        {
            if(child != null) for(Sprite w : child) w.update();
        }
    }

    public Box foreground()
    {
        return foreground;
    }

    public void foreground(Box foreground)
    {
        this.foreground = foreground;
    }

    protected void foreground(Sprite sprite, Canvas canvas, int xorigin, int yorigin, int width, int height)
    {
        if(foreground != null)
        {
            canvas.origin(-xorigin, -yorigin);
            foreground.draw(canvas, xorigin, yorigin, width, height);
        }
        // Continues up the owner chain, so each ancestor paints its foreground in turn.
        if(context.owner() != null) context.owner().foreground(this, canvas, x(), y(), width, height);
    }

    @Override
    protected void sendCommand(int id, Object object)
    {
        // Handles the command itself first, then passes it depth-first to the children.
        command(id, object);
        for(Sprite w : child) w.sendCommand(id, object);
    }

    @Override
    protected Sprite clickTarget(int xclick, int yclick)
    {
        // Only Patch children are hit-tested, and the first match in list order wins. For example,
        // a child at x=10 with width 20 takes clicks from 10 to 29 but not 30. If no child
        // matches, the click goes to this container.
        for(Sprite w : child)
        {
            if((w instanceof Patch) && ((Patch)w).visible)
                if(w.x() <= xclick && xclick < w.x()+w.width() && w.y() <= yclick && yclick < w.y()+w.height())
                    return w;
        }
        return this;
    }

    @Override
    protected boolean escapeWalk()
    {
        // The first visible child that consumes escape stops the walk. Otherwise this container
        // handles escape only if it is visible.
        for(Sprite w: child) if(w.visible())
            if(w.escapeWalk()) return true;
        return (visible()) ? escape() : false;
    }

    @Override
    public void shutdown()
    {
        for(Sprite w: child) w.shutdown();
    }

    @Override
    public boolean exit()
    {
        // The first child that refuses to exit vetoes the exit, and the remaining children are not
        // asked.
        for(Sprite w: child)
            if(!w.exit()) return false;
        return true;
    }
}
