/*
 * Popup menu of actions on the selected frame region: a row of up to five buttons passes the
 * mask's rectangle to a PhotoMask method and then closes the popup. The constructor stores itself
 * as the static instance and sets the static sizes that PanelLayout reads to place the popup.
 * Because open() does nothing while instance is null, a menu must be built before open() is
 * called. Each call to open() sets the current mask and shows or hides the cartoon and animation
 * buttons.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

/**
 * Всплывающее меню действий с выбранным кадром.
 */
public class PhotoMaskMenu extends Grid
  {
  protected static final double HEAD = 0.0;

  /** Высота заголовка, число колонок и размеры кнопок. */
  protected static int head;
  protected static int columns;
  protected static int bw;
  protected static int bh;

  protected static PhotoMaskMenu instance;
  
  protected int banner;
  
  protected PhotoMask photomask;
  
  protected LabelButton animationBtn;
  protected LabelButton cartoonBtn;
  
  public PhotoMaskMenu(PlanPanel panel)
    {
    // The column spec has five flexible cells between two 4-unit borders, which matches columns =
    // 5 and cell(1..5, 2). The rows are border, header, buttons and border, so the buttons sit in
    // row 2.
    super(panel.context().window()
        . center().domain("popup"), 
        array(4, -1, -1, -1, -1, -1, 4), 
        array(4, inch(HEAD), -1, 4));
    context.layout(new PanelLayout(panel));
    
    // Кнопки действий с кадром: добавление в редактор, сохранение изображения,
    // слайдов, комикса и анимации.
    banner = Sport.instance().integer("highlight_background");
    instance = this;
    // These statics are shared with PanelLayout, so building a menu also fixes the size it is laid
    // out with.
    head = inch(HEAD); bw = inch(0.6); bh = inch(0.48); columns = 5;

    new LabelButton(cell(1, 2), "image/doc_left.png", "drawer_cutter_menu_editor")
      { public void action()
        { 
        // Every button passes the same rectangle: its origin is left/top, and its size is right -
        // left by bottom - top.
        photomask.addPhoto(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top); 
        photomask.drawer.manage(true); 
        close(); 
        } };
    new LabelButton(cell(2, 2), "image/spicture_big.png", "drawer_cutter_menu_image")
      { public void action()
        { 
        photomask.savePhoto(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top); 
        close(); 
        } };
    new LabelButton(cell(3, 2), "image/phase_1_big.png", "drawer_cutter_menu_phases")
      { public void action()
        { 
        photomask.saveSlideshow(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top); 
        close();
        } };
    cartoonBtn = new LabelButton(cell(4, 2), "image/comic_big.png", "drawer_cutter_menu_cartoon")
      { public void action()
        { 
        photomask.saveCartoon(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top); 
        close();
        } };
    animationBtn = new LabelButton(cell(5, 2), "image/animation.png", "drawer_cutter_menu_animation")
      { public void action() 
        { 
        photomask.saveAnimation(photomask.left, photomask.top, photomask.right - photomask.left, photomask.bottom - photomask.top); 
        close();
        } };
    visible(false);
    }

  public void draw(Canvas canvas, int w, int h)
    {
    Skin skin = context.skin();

    // The banner colour fills the whole popup first, and the background is then drawn 4 units
    // inside it. This leaves a 4-unit banner border that lines up with the grid's 4-unit border
    // cells.
    canvas.solid(banner);
    canvas.box(0, 0, w, h);

    canvas.solid(skin.background());
    canvas.box(4, 4, w - 8, h - 8);
    canvas.color(skin.frame());
    canvas.box(0, 0, w, h);
    canvas.color(skin.frame());
    canvas.box(0, 0, w, h);

    int shading = skin.shading();
    // A shading value of -1 means no inner outline; any other value is drawn 1 unit inside the
    // frame.
    if (shading != -1)
      { canvas.color(shading); canvas.box(1, 1, w - 2, h - 2); }
    }
  
  ///////////////////////////////////////////////////////////////////////////////
//  ///////////////////////////////////////////////////////////////////////////////
  
  public static void open(PhotoMask photomask)
    {
    // The instance is the most recently constructed menu.
    if (instance == null) return;
    instance.photomask = photomask;
    // If scenes() is 1, both buttons are hidden. Animation is also hidden whenever d3 is true.
    instance.cartoonBtn.visible(photomask.drawer.scenes() > 1);
    instance.animationBtn.visible(photomask.drawer.scenes() > 1 && photomask.d3 == false);
    instance.window().open(instance);
    }
  
  /**
   * The visible() check lets each button call close() without closing a popup that is already
   * hidden.
   */
  public void close() { if (visible()) window().close(this); }

  public boolean escape()
    {
    // Returning false when the popup is hidden reports the escape as not handled.
    if (visible() == false) return false;
    window().close(this);
    return true;
    }

  /////////////////////////////////////////////////////////////////////////////
//  /////////////////////////////////////////////////////////////////////////////

  /** 
   * Компоновщик меню: размещает его в правом нижнем углу панели
   * с отступом от краев.
   */
  protected static class PanelLayout extends Sprite.Layout
    {
    PlanPanel panel;

    PanelLayout(PlanPanel panel)
      {
      this.panel = panel;
      }

    public void move(Sprite.Context context, Sprite sprite)
      {
      // The 8 is the two 4-unit borders. The popup is placed inch(0.3) in from the panel's right
      // and bottom edges.
      int width = columns * bw + 8;
      int height = head + bh + 8;
      sprite.move(panel.width() - width - inch(0.3), panel.height() - height - inch(0.3), width, height);
      }
    }
  }
