package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.util.Rectangle;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

/**
 * Implements a basic menu logic to navigated via mouse and keyboard, with the
 * ability to vertically scroll and to swipe horizontally on touch screens.
 * Menu items are associated with actions, either given as simple Action
 * objects, or as objects cast to {@link Item}. When an item is selected, the
 * respective action is executed. Actions are also used to match keyboard
 * shortcuts.
 */
public abstract class Menu
{
    
    /**
     * Allowed accessor sides of a menu.
     */
    public static enum Side
    {
        LEFT, RIGHT, NONE;
    }
    
    /**
     * Name of the icon displayed upward when scrolling.
     */
    public static final String ICON_UP="menu-up";
    
    /**
     * Name of the icon displayed downward when scrolling.
     */
    public static final String ICON_DOWN="menu-down";
    
    /**
     * Maximum menu width in inches.
     */
    public static final double MAX_WIDTH=4.0;
    
    /**
     * Minimum menu width in inches. Even when no items are available, this width
     * is calculated.
     */
    public static final double MIN_WIDTH=1.5;
    
    /**
     * Length in inches of swipe necessary to trigger a close of an accessor
     * menu.
     */
    public static final double CLOSE_GESTURE_LENGTH=0.5;
    
    /**
     * Height of scroll indicator in inches.
     */
    public static final double INDICATOR_HEIGHT=0.15;
    
    /**
     * Margin between menu and items in inches.
     */
    public static final double ITEM_MARGIN=0.05;
    
    /**
     * Space between shortcut and caption, measured in inches.
     */
    public static final double ITEM_INNER_SPACE=0.15;
    
    protected static final int DIR_NONE=0; //no drag so far
    protected static final int DIR_OUTER=1; //drag outside of menu
    protected static final int DIR_HORIZONTAL=2; //horizontal drag
    protected static final int DIR_VERTICAL=3; //vertical drag
    
    /**
     * Interface needed by Menu to access a single, actionable item. A click on
     * a selectable item triggers the execution of its action.
     */
    public static abstract class Item
    {
        
        private int offset;
        private int height;
        
        /**
         * Check for support of navigation to this item using click and
         * arrow keys. If an item does not support this, scrolling may be still
         * possible by dragging the touch input.
         */
        public abstract boolean selectable();
        
        /**
         * Calculate the height for the item according to global values stored
         * in the skin or via specific customization of canvas properties.
         */
        public abstract int height(Canvas c, Skin s);
        
        /**
         * Calculate the width for the item according to global values stored in
         * the skin or via specific customization of canvas properties.
         * This is the width used by the menu to calculate the common width shared
         * by all items.
         */
        public abstract int width(Canvas c, Skin s);
        
        /**
         * Draw a background for the item depending on it being part of an
         * active selection. The margin is the strip between items, typically
         * used to leave space in the background drawing.
         */
        public abstract void background(Canvas c, Skin s, int x, int y,
                                        int w, int h, int m, boolean active);
        
        /**
         * Draw the contents of the item depending on it being part of an
         * active selection. The top-left coordinates are those of the top-left
         * corner of the item, the width and height are the measurements
         * calculated for this item by height() and width(), and adjusted for
         * common width and skin dependent margins. The margin is the padding
         * space above, below, and on the left of the contents.
         */
        public abstract void draw(Canvas c, Skin s, int x, int y, int w, int h,
                                  int m, boolean active);
        
        /**
         * Check whether a keyboard shortcut is bound to the action of this
         * item.
         */
        public abstract boolean match(int code, boolean shift, boolean ctrl,
                                      boolean alt);
        
        /**
         * Execute the action associated with this item. Usually the menu is
         * then closed.
         */
        public abstract void action();
        
    }
    
    /**
     * A non selectable, item of a menu rendered out as a line separator.
     * Optionally, it also shows a small caption.
     */
    public static class SeparatorItem extends Item
    {
        
        protected Caption caption;
        
        /**
         * Create a simple separator line.
         */
        public SeparatorItem()
        {
        }
        
        /**
         * Create a small label for an optgroup-like separator line.
         */
        public SeparatorItem(String label)
        {
            this(new Caption(label));
        }
        
        /**
         * Create a separator line with a small title.
         */
        public SeparatorItem(Caption caption)
        {
            this.caption=caption;
        }
        
        @Override
        public boolean selectable()
        {
            return false;
        }
        
        @Override
        public int height(Canvas c, Skin s)
        {
            if (caption==null)
                return Utility.inch(0.08);
            else
                return (int) (s.small().size()*1.8);
        }
        
        @Override
        public int width(Canvas c, Skin s)
        {
            if (caption==null)
                return 0;
            else
            {
                c.font(s.small());
                return c.width(caption.value)+Utility.inch(0.1);
            }
        }
        
        @Override
        public void background(Canvas c, Skin s, int x, int y, int w, int h,
                               int m, boolean active)
        {
            Brush b;
            b=s.button();
            c.solid(b.background());
            c.box(x,y,w,h);
            if (b.frame()!=-1)
            {
                int x2=x+w;
                int y2=y+h-1;
                c.color(b.frame());
                c.line(x,y,x2,y);
                c.line(x,y2,x2,y2);
                if (b.shading()!=-1)
                {
                    y++;
                    y2--;
                    c.color(b.shading());
                    c.line(x,y,x2,y);
                    c.line(x,y2,x2,y2);
                }
            }
        }
        
        @Override
        public void draw(Canvas c, Skin s, int x, int y, int w, int h,
                         int m, boolean active)
        {
            if (caption!=null && caption.value.length()>0)
            {
                c.font(s.small());
                c.color(s.foreground());
                c.text(caption.value,x+Utility.inch(0.05),
                       y+(h+c.ascent()-c.descent())/2);
            }
        }
        
        @Override
        public boolean match(int code, boolean shift, boolean ctrl, boolean alt)
        {
            return false;
        }
        
        @Override
        public void action()
        {
        }
        
    }
    
    /**
     * A standard entry box for a menu, with caption, shortcut and icon.
     */
    public static class ActionItem extends Item
    {
        
        protected Action action;
        
        /**
         * Create a new item from an action containing caption, shortcut, and
         * action.
         */
        public ActionItem(Action action)
        {
            this.action=action;
        }
        
        @Override
        public boolean selectable()
        {
            return action.enabled;
        }
        
        @Override
        public int height(Canvas c, Skin s)
        {
            return Utility.inch(0.33);
        }
        
        @Override
        public int width(Canvas c, Skin s)
        {
            String shortcut;
            int width;
            width=0;
            c.font(s.font());
            if (action.shortcut!=null)
            {
                shortcut=action.shortcut.name();
                if (shortcut.length()>0)
                    width=c.width(shortcut)+Utility.inch(ITEM_INNER_SPACE);
            }
            return height(c,s)+c.width(action.caption())+width;
        }
        
        @Override
        public void background(Canvas c, Skin s, int x, int y, int w, int h,
                               int m, boolean active)
        {
            Brush b;
            b=active&&action.enabled() ? s.active() : s.button();
            if (b.background()!=-1)
            {
                if (b.gradient()==-1)
                    c.solid(b.background());
                else
                    c.gradient(b.background(),0,y,b.gradient(),0,y+h);
                c.box(x,y,w,h);
            }
        }
        
        @Override
        public void draw(Canvas c, Skin s, int x, int y, int w, int h,
                         int m, boolean active)
        {
            Brush b;
            b=active&&action.enabled() ? s.active() : s.button();
            if (action.icon!=null)
            {
                int k;
                k=h-2*m;
                action.icon.draw(c,x,y+m,k,k);
            }
            String caption=action.caption();
            if (caption.length()>0)
            {
                String shortcut;
                shortcut=action.shortcut==null ? ""
                                               : action.shortcut.name();
                c.font(b.font());
                c.color(b.foreground());
                y+=(h+c.ascent()-c.descent())/2;
                if (shortcut.length()>0)
                {
                    int distance=Utility.inch(ITEM_INNER_SPACE);
                    int wc=c.width(caption);
                    int ws=c.width(shortcut);
                    if (wc+ws+distance<=w-h+m)
                        c.text(shortcut,x+w-ws-m,y);
                }
                c.text(caption,x+h-m,y);
            }
        }
        
        @Override
        public boolean match(int code, boolean shift, boolean ctrl, boolean alt)
        {
            return action.match(code,shift,ctrl,alt);
        }
        
        @Override
        public void action()
        {
            action.execute();
        }
        
    }
    
    protected Skin skin; //geometry and skin as updated
    protected Side side; //screen side for accessor menus
    protected java.util.List<Item> items; //items to scroll over
    protected int active; //active item for keyboard/mouse interaction (-1 none)
    protected int height; //menu height in pixels
    protected int width; //menu width in pixels
    protected int offset; //vertical scroll offset
    protected int direction; //direction of drag
    protected int displacement; //length of current swipe gesture
    protected int border; //border thickness
    protected Box iconUp; //icon used to tell that the menu can be scrolled up
    protected Box iconDown; //icon used to tell that the menu can be scrolled down
    
    /**
     * Create a new empty menu for interactions with a sprite. If items are
     * provided they are added via content(). The menu height can be
     * subsequently changed by adding or removing items.
     */
    public Menu(Side side, java.util.List<?> items)
    {
        this.items=new java.util.ArrayList<Item>();
        if (items!=null)
            content(items);
        this.side=side;
        height=-1;
        active=-1;
        offset=0;
    }
    
    /**
     * Get the side where this menu should be accessed from in full-screen
     * touch-based user interfaces. This information is set in the constructor.
     */
    public Side side()
    {
        return side;
    }
    
    /**
     * Get the height of the menu. The result is the sum of all items' heights
     * added to the upper and lower border.
     */
    public int height()
    {
        if (height<0)
            measure();
        return height+border*2;
    }
    
    /**
     * Get the default width of the menu.
     */
    public int width()
    {
        if (height<0)
            measure();
        return width+border*2;
    }
    
    /**
     * Update dimensions of the menu to reflect changes applied to the skin or
     * to menu elements.
     */
    public void update(Skin s)
    {
        skin=s;
        if (s.frame()==-1)
            border=0;
        else if (s.shading()==-1)
            border=1;
        else
            border=2;
        Brush b=skin.extension();
        if (b==null)
            iconDown=iconUp=null;
        else
        {
            iconUp=Box.build(ICON_UP,b,null);
            iconDown=Box.build(ICON_DOWN,b,null);
        }
        height=-1;
        active=-1;
        offset=0;
    }
    
    /**
     * Clear all items from the menu changing its height to 0.
     */
    public void clear()
    {
        items.clear();
        height=-1;
        active=-1;
        offset=0;
    }
    
    /**
     * Add an action to the menu.
     */
    public void add(Action action)
    {
        add(new ActionItem(action));
    }
    
    /**
     * Add an item to the menu.
     */
    public void add(Item item)
    {
        items.add(item);
        height=-1;
        active=-1;
        offset=0;
    }
    
    /**
     * Add actions, or items (implementers of Menu.Item), to the
     * collection of menu items. Other objects are ignored.
     */
    public void add(java.util.List<?> items)
    {
        for (Object o:items)
        {
            if (o instanceof Item)
                this.items.add((Item) o);
            else if (o instanceof Action)
                this.items.add(new ActionItem((Action) o));
        }
        height=-1;
        active=-1;
        offset=0;
    }
    
    /**
     * Clear all items (if any) and add all items contained in the supplied
     * list. The implementation supports actions and objects implementing
     * Menu.Item.
     */
    public void content(java.util.List<?> items)
    {
        this.items.clear();
        add(items);
    }
    
    /**
     * Reset positioning of the menu (scrolling).
     */
    public void reset()
    {
        offset=0;
    }
    
    /**
     * Create a default canvas and calculate the height of the menu.
     */
    protected void measure()
    {
        if (items==null || skin==null)
        {
            height=0;
            offset=0;
            width=Utility.inch(MIN_WIDTH);
        }
        else
        {
            Canvas c=new Bitmap(4,4).canvas();
            measure(c);
            c.drop();
        }
    }
    
    /**
     * Calculate the measures of the menu using a canvas properly setup for the
     * menu skin.
     */
    private void measure(Canvas c)
    {
        height=0;
        offset=0;
        width=Utility.inch(MIN_WIDTH);
        if (items==null || skin==null)
            return;
        for (Item i:items)
        {
            i.offset=height;
            i.height=i.height(c,skin);
            height+=i.height;
            int w=i.width(c,skin);
            if (width<w)
                width=w;
        }
        width+=2*Utility.inch(ITEM_MARGIN);
        int m=Utility.inch(MAX_WIDTH);
        if (width>m)
            width=m;
    }
    
    /**
     * Calculate how much the height is greater than the specified area. If
     * height is smaller, the result is zero.
     */
    protected int overslip(Rectangle r)
    {
        int o;
        o=height-(int) r.height+2*border;
        return o<0 ? 0 : o;
    }
    
    /**
     * Draw the menu in the area specified by the rectangle.
     */
    public void draw(Canvas c, Rectangle r)
    {
        if (height<0)
            measure(c);
        if (skin==null)
            return;
        int sa=Utility.inch(INDICATOR_HEIGHT);
        int y=(int) r.y+border;
        int x=(int) r.x+border;
        int h=(int) r.height-2*border;
        int hp=offset+h;
        int w=(int) r.width-2*border;
        int m=Utility.inch(ITEM_MARGIN);
        int xi=x+m;
        int wi=w-2*m;
        Item item;
        Brush b;
        b=skin.button();
        c.solid(b.background());
        c.box(r.x,r.y,r.width,r.height);
        if (b.frame()!=-1)
        {
            c.color(b.frame());
            c.box(r.x,r.y,r.width,r.height);
            if (b.shading()!=-1)
            {
                c.color(b.shading());
                c.box(r.x+1,r.y+1,r.width-2,r.height-2);
            }
        }
        for (int i=0;i<items.size();i++)
        {
            item=items.get(i);
            if (item.offset>hp)
                break;
            if (item.offset+item.height<=offset)
                continue;
            int k=item.offset-offset;
            int off=k;
            int height=item.height;
            if (k<0)
            {
                height+=k;
                off=0;
            }
            if (off+height>h)
                height=h-off;
            if (height<=0)
                continue;
            k+=y;
            off+=y;
            c.clip(x,off,w,height);
            item.background(c,skin,x,k,w,item.height,m,i==active);
            c.clip();
            c.clip(xi,off,wi,height);
            item.draw(c,skin,xi,k,wi,item.height,m,i==active);
            c.clip();
        }
        if (r.height>4*sa)
        {
            if (offset>0 && iconUp!=null)
                iconUp.draw(c,x,y,w,sa);
            if (offset<overslip(r) && iconDown!=null)
                iconDown.draw(c,x,y+h-sa,w,sa);
        }
    }
    
    /**
     * Manage a mouse press or touch, activating the selectable item under it.
     * Returns false if the press is outside of the area.
     */
    public boolean grab(Sprite sprite, Sprite.Vector v, Rectangle r)
    {
        displacement=0;
        if (!r.hit(v.x,v.y))
        {
            direction=DIR_OUTER;
            return false;
        }
        int y=(int) v.y+offset-border-(int) r.y;
        int active=-1;
        for (int i=0;i<items.size();i++)
        {
            Item item=items.get(i);
            if (y>=item.offset && y<item.offset+item.height)
            {
                if (item.selectable())
                    active=i;
                break;
            }
        }
        if (this.active!=active)
        {
            this.active=active;
            sprite.invalidate();
        }
        direction=DIR_NONE;
        return true;
    }
    
    /**
     * Manage motion of mouse and touch across the surface of the sprite.
     * Visually, this translates into deactivation of items and scrolling of
     * menus, while a horizontal swipe may hide an accessor menu.
     */
    public void drag(Sprite sprite, Sprite.Vector v, Rectangle r)
    {
        boolean modified=false;
        if (active>=0)
        {
            active=-1;
            modified=true;
        }
        if (direction!=DIR_OUTER)
        {
            if (direction==DIR_NONE)
            {
                displacement=0;
                direction=Math.abs(v.x)>Math.abs(v.y) ?
                          DIR_HORIZONTAL : DIR_VERTICAL;
            }
            if (direction==DIR_HORIZONTAL && side!=Side.NONE)
            {
                displacement+=(int) v.x;
                int l=Utility.inch(CLOSE_GESTURE_LENGTH);
                if (side==Side.LEFT && displacement<-l
                 || side==Side.RIGHT && displacement> l)
                    hide();
            }
            else
            {
                int h=overslip(r);
                int off=offset-(int) v.y;
                if (off<0)
                    off=0;
                if (off>h)
                    off=h;
                if (off!=offset)
                {
                    offset=off;
                    modified=true;
                }
            }
        }
        if (modified)
            sprite.invalidate();
    }
    
    /**
     * Manage the end of a drag. This falls back to release().
     */
    public void drop(Sprite sprite, Sprite.Vector v)
    {
        release(sprite);
    }
    
    /**
     * Release a menu from drag and click interactions.
     */
    public void release(Sprite sprite)
    {
        if (active>=0)
        {
            active=-1;
            sprite.invalidate();
        }
    }
    
    /**
     * Manage a click, executing the action of the active item and closing the
     * menu.
     */
    public boolean click(Sprite sprite, Sprite.Vector v, Sprite.Click click,
                         Rectangle r)
    {
        if (r.hit(v.x,v.y))
        {
            if (active>=0 && active<items.size())
            {
                items.get(active).action();
                active=-1;
                sprite.invalidate();
                close();
            }
            return true;
        }
        else
            return false;
    }
    
    /**
     * Scroll the menu by half the area height in the given direction, if the
     * menu is taller than the area.
     */
    public void roll(Sprite sprite, int direction, Rectangle r)
    {
        int max=height-(int) r.height;
        if (max>0)
        {
            int off=offset;
            if (direction<0)
            {
                off=(int) (off-r.height/2.0);
                if (off<0)
                    off=0;
            }
            else
            {
                off=(int) (off+r.height/2.0);
                if (off>max)
                    off=max;
            }
            if (offset!=off)
            {
                offset=off;
                sprite.invalidate();
            }
        }
        else if (offset!=0)
        {
            offset=0;
            sprite.invalidate();
        }
    }
    
    /**
     * Ensure that the active item is shown, by scrolling if necessary. This
     * method is called in response to keyboard interactions.
     */
    protected void showActive(Sprite sprite, int height)
    {
        if (active<0 || active>=items.size())
            return;
        int ao=items.get(active).offset;
        if (ao<offset)
            offset=ao;
        else
        {
            height-=2*border;
            ao+=items.get(active).height;
            if (ao-offset>height)
                offset=ao-height;
        }
        sprite.invalidate();
    }
    
    /**
     * Manage a key pressed: enter executes the active item and hides the menu,
     * up and down move the active item, other keys are matched against the
     * items' shortcuts.
     */
    public boolean control(Sprite sprite, int height, int code, boolean shift,
                           boolean ctrl, boolean alt)
    {
        switch (code)
        {
            case 65793: //enter
                if (active>=0 && active<items.size())
                    items.get(active).action();
                hide();
                return true;
            case 66309: //up
            {
                int i=active<1 ? items.size()-1 : active-1;
                while (i>=0 && !items.get(i).selectable())
                    i--;
                if (i<0)
                {
                    i=items.size()-1;
                    while (i>=0 && i>active && !items.get(i).selectable())
                        i--;
                }
                if (i>=0 && i!=active)
                {
                    active=i;
                    showActive(sprite,height);
                }
                return true;
            }
            case 66310: //down
            {
                int i=active<0 ? 0 : active+1;
                while (i<items.size() && !items.get(i).selectable())
                    i++;
                if (i>=items.size())
                {
                    i=0;
                    while (i<active && !items.get(i).selectable())
                        i++;
                }
                if (i!=active)
                {
                    active=i;
                    showActive(sprite,height);
                }
                return true;
            }
            default:
                for (Item item:items)
                {
                    if (item.match(code,shift,ctrl,alt))
                    {
                        item.action();
                        return true;
                    }
                }
                return false;
        }
    }
    
    /**
     * Manage a shortcut key, executing the action of the first matching item.
     */
    public boolean control(int code, boolean shift, boolean ctrl, boolean alt)
    {
        for (Item item:items)
        {
            if (item.match(code,shift,ctrl,alt))
            {
                item.action();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Present the menu.
     */
    public abstract void show();
    
    /**
     * Hide the menu.
     */
    public abstract void hide();
    
    /**
     * Close the menu making it no longer visible if it is to be displayed as
     * a popup, or making it go out of scope if not.
     */
    public abstract void close();
    
    /**
     * A popup with a menu. The popup delegates interactions to its menu and
     * closes when the menu is hidden or closed.
     */
    public static class Bearing extends Popup
    {
        
        protected Menu menu;
        protected Sprite field;
        
        /**
         * Create a popup with a menu, limited in size by the given field.
         */
        public Bearing(Sprite.Context context, Sprite field)
        {
            super(context,8,8);
            this.field=field;
            menu=new Menu(Side.NONE,null)
            {
                @Override
                public void close()
                {
                    Bearing.this.close();
                }
                @Override
                public void hide()
                {
                    Bearing.this.close();
                }
                @Override
                public void show()
                {
                }
            };
            menu.update(context().skin());
        }
        
        @Override
        public void update()
        {
            if (menu!=null)
                menu.update(context().skin());
        }
        
        /**
         * Get the menu used by this popup.
         */
        public Menu menu()
        {
            return menu;
        }
        
        @Override
        public void grab(Sprite.Vector v)
        {
            menu.grab(this,v,new Rectangle(0,0,width,height));
        }
        
        @Override
        public void drag(Sprite.Vector v)
        {
            menu.drag(this,v,new Rectangle(0,0,width,height));
        }
        
        @Override
        public void drop(Sprite.Vector v)
        {
            menu.drop(this,v);
        }
        
        @Override
        public boolean click(Sprite.Vector v, Sprite.Click c)
        {
            return menu.click(this,v,c,new Rectangle(0,0,width,height));
        }
        
        @Override
        public void release()
        {
            menu.release(this);
        }
        
        @Override
        public void open(Sprite trigger, int x, int y, int w, int h)
        {
            width=menu.width();
            height=menu.height();
            if (field!=null)
            {
                int w1=(int) (0.8*field.width());
                int h1=(int) (0.8*field.height());
                if (width>w1) width=w1;
                if (height>h1) height=h1;
            }
            super.open(trigger,x,y,w,h);
        }
        
        @Override
        public void draw(Canvas c, int w, int h)
        {
            menu.draw(c,new Rectangle(0,0,w,h));
        }
        
    }
    
}
