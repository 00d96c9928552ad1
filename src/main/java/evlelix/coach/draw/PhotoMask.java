package evlelix.coach.draw;

import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PrograssBar;
import evlelix.coach.utils.Sport;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Clipboard;
import evlelix.core.platform.Utility;
import evlelix.core.util.PNG;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;

/**
 * Base for a crop frame laid over the drawing. The frame is kept as edges in screen pixels, and
 * actions receive it as left, top, right - left, bottom - top. Subclasses build the actual images.
 */
public abstract class PhotoMask
  {
  /** Поддерживаемые стандартные соотношения в экране. */
  protected static final String [] LABELS = new String [] { "9:16", "A", "1:1", "4:3", "A", "8:5", "16:9", "21:9" };
  /**
   * LABELS and RATES are parallel arrays, so they must keep the same length and order. Both drag()
   * snapping and the marks in draw() index them together. Index parity also decides which side a
   * label is drawn on, so inserting an entry moves every later label to the other side. The two
   * "A" entries form a pair: 0.707 is about 1 / 1.414.
   */
  protected static final double [] RATES  = new double [] { 0.562,  0.707, 1.0,   1.334, 1.414, 1.6,   1.778, 2.334  };
  
  /** Размеры PNG-изображения в пикселях для печати (300dpi) и другие размеры. */
  protected static final int PNG_MAX_LOCAL =  1920;
  protected static final int PNG_MAX_HTML  =  1800;
  protected static final int PNG_MAX_CARTOON =3600;
  protected static final int PNG_MAX_VIP   =  2400;
  protected static final int PNG_MAX_PRINT =  2400;
  protected static final int PNG_DPI       =   300;
  
  /** Минимальные размеры кадра в пикселях. */
  protected static final int MIN_SIZE = 250;

  /** Владелец окна и источник чертежа, связанный с маской. */
  protected Drawer drawer;
  protected Control owner;

  /** Прямой набор изображений, в который добавляются кадры. */
  protected PhotoSet photoset;

  /** Соединение с облаком и хост фона с удобными кнопками. */
  protected CloudConnection cloud;
  protected ViewHostPanel   host;

  /** Признак активности и размеры области вывода. */
  protected boolean active;
  protected int width;
  protected int height;

  /** Границы кадра на экране xy относительно левого верхнего угла. */
  protected int left;
  protected int top;
  protected int right;
  protected int bottom;

  /** Отступ кадра от краев и ширина чувствительных зон для перетаскивания. */
  protected int margin;
  protected int sense;

  /** Признаки перетаскивания границ по осям xy. */
  protected int dragx;
  protected int dragy;
  
  /** Режим просмотра фотоснимков. */
  protected boolean viewer;
  /** Признак связи с трехмерным чертежом. */
  protected boolean d3;

  /**
   * Конструктор графической декорации и элемента управления для кадрирования частей
   * изображений в чертеже. Декорация отображает границы в чертеже, а на панели
   * размещаются кнопки для действий с выбранным кадром.
   * @param drawer чертеж, из которого строятся изображения.
   * @param cloud для определения права доступа.
   * @param host фоновая панель для размещения кнопок для сохранения изображений.
   * @param d3 признак связи с трехмерным чертежом.
   */
  public PhotoMask(Drawer drawer, Control owner, PhotoSet photoset, CloudConnection cloud, ViewHostPanel host, boolean d3)
    {
    this.drawer = drawer;
    this.owner = owner;
    this.photoset = photoset;
    this.cloud = cloud;
    this.d3 = d3;
    this.host = host;
    active = false;
    viewer = false;
    // Margin and sense zone are given in inches, so they keep the same physical size at any pixel
    // density.
    margin = Utility.inch(0.3);
    sense = Utility.inch(0.1);
    // The handlers read the frame fields at click time, not at construction. close() runs last,
    // after the image has been built from the current frame.
    host.right(new ViewButton(2, 8, "image/doc_left.png", "drawer_cutter_menu_editor") { public void action() { addPhoto(left, top, right - left, bottom - top); drawer.manage(true); close(); } });
    host.right(new ViewButton(2, 8, "image/image_download_2.png", "drawer_cutter_menu_image") { public void action() { savePhoto(left, top, right - left, bottom - top); close(); } });
    host.right(new ViewButton(2, 8, "image/phase_1_big.png", "drawer_cutter_menu_phases") { public void action() { saveSlideshow(left, top, right - left, bottom - top); close(); } });
    host.right(new ViewButton(2, 16, "image/comic_big.png", "drawer_cutter_menu_cartoon") { public void action() { saveCartoon(left, top, right - left, bottom - top); close(); } });
    // The animation action is offered only when the mask is not tied to a 3D drawing.
    if (d3 == false)
      host.right(new ViewButton(2, 16, "image/animation.png", "drawer_cutter_menu_animation") { public void action() { saveAnimation(left, top, right - left, bottom - top); close(); } });
    }

  /**
   * Установка режима просмотра фотоснимков.
   * @param viewer true-включить, false-выключить.
   */
  public void viewer(boolean viewer)
    {
    this.viewer = viewer;
    }
  
  /////////////////////////////////////////////////////////////////////////////
//  /////////////////////////////////////////////////////////////////////////////

  /**
   * Сохранение текущих координат экрана в виде слайдов размером
   * 1800 px по максимальной стороне.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   */
  public void saveSlideshow(int left, int top, int width, int height)
    {
    HTMLBuilder html = new HTMLBuilder();
    if (html.save(drawer, true, d3))
      slideshow(html, left, top, width, height, PNG_MAX_HTML);
    // done() is called even when save() returned false.
    html.done();
    }

  /**
   * Сохранение текущих координат экрана в виде комикса.
   * @param x координата левой границы на экране от левого верхнего угла.
   * @param y координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   */
  public void saveCartoon(final int x, final int y, final int width, final int height)
    {
    Vertex p = crop(x, y, width, height);
    // The crop size sets the cartoon's pixel dimensions. Slides are then built with the layout's
    // own size limit rather than a PNG_MAX_* constant.
    new CartoonBuilder(drawer, (int)p.x, (int)p.y)
      {
      public void build(CartoonLayout layout) { slideshow(layout, x, y, width, height, layout.size()); }
      public byte [] png(Bitmap bitmap) { return PhotoMask.this.png(bitmap, PNG_DPI, true, drawer.sport(), PhotoMask.this.cloud); }
      };
    }

  /**
   * Сохранение фрагмента текущего чертежа.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   */
  public void savePhoto(int left, int top, int width, int height)
    {
    Photo photo = photo(left, top, width, height, 
        cloud.vip() ? PNG_MAX_VIP : PNG_MAX_LOCAL);
    if (photo == null) return;
    try
      {
      String name = new StringBuilder(String.valueOf(drawer.name()))
          .append(" - ").append(Integer.toString(scene() + 1)).toString();
      String path = Utility.save(owner.context(), 
          Environment.caption("drawer_bp_save_photo_dialog").value(), name);
      if (path != null)
        {
        // The extension is appended if the dialog returned a path without one.
        if (path.endsWith(".png") == false) path += ".png";
        FileOutputStream fos = new FileOutputStream(path);
        fos.write(PhotoMask.this.png(photo.bitmap(), PNG_DPI, true, drawer.sport(), 
            PhotoMask.this.cloud));
        fos.close();
        Utility.open(path);
        }
      }
    catch (Exception e) { drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS)); }
    }

  /**
   * Открытие диалога сохранения анимации для текущего кадра.
   * @param x координата левой границы на экране от левого верхнего угла.
   * @param y координата верхней границы на экране от левого верхнего угла.
   * @param w ширина прямоугольника кадра в пикселях экрана.
   * @param h высота прямоугольника кадра в пикселях экрана.
   */
  public void saveAnimation(int x, int y, int w, int h)
    {
    AnimationDialog.open(this, x, y, w, h);
    }

  /**
   * Помещение в системный буфер изображения с текущими координатами 
   * кадрирования целевого фрагмента чертежа.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   */
  public void copyPhoto(int left, int top, int width, int height)
    {
    Photo photo = photo(left, top, width, height, 
        cloud.vip() ? PNG_MAX_VIP : PNG_MAX_LOCAL);
    if (photo != null) Clipboard.bitmap(photo.bitmap());
    }

  /** 
   * Добавление нового кадра в общий набор изображений.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   */
  public void addPhoto(int left, int top, int width, int height)
    {
    // Frames added to the set are always built at the VIP size, whatever the account.
    Photo photo = photo(left, top, width, height, PNG_MAX_VIP);
    if (photo == null) return;
    photoset.add(photo);
    drawer.manager.list.setActive(photo);
    }

  /** 
   * Замена кадра в наборе изображений. При активной рамке используются ее границы.
   * @param photo заменяемый кадр.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   */
  public void changePhoto(Photo photo, int left, int top, int width, int height)
    {
    // While the frame is shown, its edges take precedence over the passed coordinates.
    if (active) { left = this.left; top = this.top; width = right - left; height = bottom - top; }
    Photo photo_new = photo(left, top, width, height, PNG_MAX_VIP);
    if (photo_new != null) photoset.change(photo, photo_new);
    }

  /**
   * Построение изображения указанного сектора в чертеже.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   * @param size наибольший размер изображения в пикселях.
   * @return построенный кадр или null.
   */
  public abstract Photo photo(int left, int top, int width, int height, int size);

  /**
   * Определение размеров кадрируемой области.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   * @return размеры кадра.
   */
  public abstract Vertex crop(int left, int top, int width, int height);

  /**
   * Подготовка фрагментов для добавления в слайдшоу.
   * @param assembler получатель построенных слайдов.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   * @param size наибольший размер изображения в пикселях.
   */
  public abstract void slideshow(SlideAssembler assembler, int left, int top, int width, int height, int size);
  
  /**
   * Создание анимации для кадра.
   * @param file путь и файл для сохранения анимации.
   * @param progress индикатор выполнения.
   * @param left координата левой границы на экране от левого верхнего угла.
   * @param top координата верхней границы на экране от левого верхнего угла.
   * @param width ширина прямоугольника кадра в пикселях экрана.
   * @param height высота прямоугольника кадра в пикселях экрана.
   * @param loop признак зацикливания анимации.
   * @param style дополнительный режим анимации.
   * @param count количество кадров в анимации.
   * @param fps частота смены кадров.
   * @throws IOException при ошибке доступа к файлам.
   */
  public abstract void animate(File file, PrograssBar progress, 
      int left, int top, int width, int height, boolean loop, boolean style, int count, int fps)
      throws IOException;

  /** Перерисовка. */
  public abstract void invalidate();

  /** Закрытие рамки кадрирования. */
  public abstract void close();

  /** Определение индекса текущей сцены чертежа. */
  public abstract int scene();

  /**
   * Создание изображения в формате PNG.
   * @param bitmap построенное изображение.
   * @param ppi точек на дюйм.
   * @param label признак вывода названия продукта в левом нижнем углу.
   * @param sport настройки продукта с его названием.
   * @param cloud ссылка на учетную запись для получения информации об авторе рисунка.
   * @return массив байт сформированного файла изображение PNG-типа
   */
  public static byte [] png(Bitmap bitmap, int ppi, boolean label, Sport sport, CloudConnection cloud)
    {
    String product = sport.string("product");
    if (label)
      {
      double size;
      if (bitmap.width() > bitmap.height())
        size = bitmap.width();
      else 
        size = bitmap.height();
      Canvas canvas = bitmap.canvas();
      // The label font scales with the longest side. For example, a 2400 px image gives bold size
      // 2400 / 55 ≈ 43.6.
      canvas.bold(size / 55);
      // Twice the descent is used both as the offset from the left edge and as the baseline height
      // above the bottom.
      double shift = canvas.descent() * 2;
      canvas.color(0x00FFFFFF);
      // Fill and outline use the same text and position, so the outline traces the filled glyphs.
      canvas.text(product, shift, bitmap.height() - shift);
      canvas.color(0x00000000);
      canvas.stroke(1.0);
      canvas.frame(product, shift, bitmap.height() - shift);
      canvas.drop();
      }
    // Metadata is written even when label is false.
    TreeMap<String, String> meta = new TreeMap<String, String>();
    meta.put("Software", product);
    meta.put("Author", cloud.author().name);
    return PNG.opaque(bitmap, ppi, meta);
    }
  
  /////////////////////////////////////////////////////////////////////////////
//  /////////////////////////////////////////////////////////////////////////////

  /** 
   * Изменение активности. При активации проверяются границы рамки,
   * а при отключении рамка закрывается.
   * @param active true-включить, false-выключить.
   */
  public void active(boolean active)
    {
    // Repeating the current state returns early, so close() and invalidate() are not repeated.
    if (this.active == active) return;
    this.active = active;
    if (active) changed(); else close();
    invalidate();
    }
  
  // Приведение границ кадра к размерам области вывода.
  private void changed()
    {
    // A left edge below 1 means the frame has never been placed, so it is centred. Otherwise it is
    // only clamped back to the margins on an axis that overflows the area or is inverted.
    if (left < 1) center(); else
      {
      if (right > width - margin || left >= right)
        { right = width - margin; left = margin; }
      if (bottom > height - margin || top >= bottom) 
        { bottom = height - margin; top = margin; }
      }
    }

  // Установка области вывода bitmap по центру с равными отступами. 
  protected void center()
    {
    // The centred frame has a 1-inch inset on every side.
    left = top = Utility.inch(1.0);
    right = width - left;
    bottom = height - top;
    }

  /** 
   * Изменение размеров области вывода.
   * @param width ширина в пикселях.
   * @param height высота в пикселях.
   */
  public void size(int width, int height)
    {
    this.width = width;
    this.height = height;
    // A frame that no longer fits the new area is clamped at once.
    changed();
    }

  /** 
   * Обработка нажатия клавиш, которых нет в активных компонентах.
   * @param code код нажатой клавиши.
   * @param shift признак нажатия клавиши Shift.
   * @param ctrl признак нажатия клавиши Ctrl.
   * @param alt признак нажатия клавиши Alt.
   */
  public void control(int code, boolean shift, boolean ctrl, boolean alt)
    {
    if (code == 65795 || code == 65794) close();
    }

  /** 
   * Поиск активного маркера смещения рамки.
   * @param ray текущее положение мыши.
   * @return true - если в этой позиции найден активный маркер, false - если курсор
   * расположен вне активной зоны рамки.
   */
  public boolean grab(Sprite.Vector ray)
    {
    if (active == false) return false;
    // Any point left of left + sense counts as grabbing the left edge, including points outside
    // the frame; the same holds for the other three sides. Only a press inside the inner zone
    // returns false.
    dragx = ray.x < left + sense ? -1 : ray.x > right - sense ? 1 : 0;
    dragy = ray.y < top + sense ? -1 : ray.y > bottom - sense ? 1 : 0;
    if (dragx == 0 && dragy == 0) return false;
    return true;
    }

  /**
   * Перемещение активных границ.
   * @param ray смещение мыши.
   * @return true - если захвачен маркер, false - если рамка не активна
   * или маркер не захвачен.
   */
  public boolean drag(Sprite.Vector ray)
    {
    if (active == false) return false;
    boolean update = false;
    // Edges are changed on local copies. Each axis is committed only if its whole result stays
    // valid, so a rejected horizontal move does not block a vertical one.
    int left = this.left;
    int right = this.right;
    int top = this.top;
    int bottom = this.bottom;
    double x = ray.x;
    double y = ray.y;
    
    // The drag is ignored if grab() captured no edge.
    if (dragx == 0 && dragy == 0) return false;
    
    if (dragx < 0) left = (int)(left + x);
    if (dragx > 0) right = (int)(right + x);
    if (dragy < 0) top = (int)(top + y);
    if (dragy > 0) bottom = (int)(bottom + y);
    
    // An axis is accepted only if it stays within the margins and keeps at least MIN_SIZE, which
    // is 250 px.
    if (left >= margin && right >= left + MIN_SIZE && right <= width - margin)
      { this.left = left; this.right = right; update = true; }
    if (top >= margin && bottom >= top + MIN_SIZE && bottom <= height - margin)
      { this.top = top; this.bottom = bottom; update = true; }
    // Returning true keeps the drag captured even when this step moved nothing.
    if (update == false) return true;
    
    // Притягивание к стандартному соотношению сторон при близком значении.
    double value = (double)(this.right - this.left) / (this.bottom - this.top);
    for (int index = 0; index < LABELS.length; index++) 
      {
      // The tolerance is 0.01. For example, 800 x 601 gives 1.331, which lies within 0.01 of
      // 1.334, so the frame snaps to 4:3.
      if (Math.abs(value - RATES[index]) < 0.01)
        {
        
        // When a horizontal edge is being dragged, including at a corner, the height is adjusted.
        // For example, 800 / 1.334 = 599.7, which truncates to 599. Otherwise the width is
        // adjusted. The result is not checked against the margins again.
        if (dragy != 0)
          {
          int h = (int)((this.right - this.left) / RATES[index]);
          if (dragy < 0) this.top = this.bottom - h; else this.bottom = this.top + h;
          }
        else
          {
          int w = (int)((this.bottom - this.top) * RATES[index]);
          if (dragx < 0) this.left = this.right - w; else this.right = this.left + w;
          }
        }
      }
    
    invalidate();
    return true;
    }

  /** 
   * Завершение захвата маркеров при отпускании левой кнопки мыши.
   * @param ray текущее положение мыши.
   * @return true - если событие обработано, false - если курсор
   * расположен вне активной зоны рамки.
   */
  public boolean drop(Sprite.Vector ray)
    {
    if (active == false) return false;
    // The drop is consumed only if an edge was grabbed.
    if (dragx != 0 || dragy != 0) return true;
    return false;
    }

  /**
   * Отображение активной рамки для кадрирования. Если рамка активна, то область
   * вне кадра затеняется, а на границах кадра рисуются маркеры, позволяющие
   * менять размер кадра.
   * @param canvas канва для рисования.
   * @param w ширина видимой области экрана.
   * @param h высота видимой области экрана.
   */
  public void draw(Canvas canvas, int w, int h)
    {
    if (active == false) return;
    int accent = 0x00E00000;

    canvas.font(Utility.inch(0.13));
    int grip = Utility.inch(0.08);
    canvas.stroke(1.0);

    // Рисование четырех областей, затеняющих слегка прозрачным фоном видимое окружение
    // и оставляющих целевую область с учетом обозначения границы.
    canvas.solid(0xC0000000);
    canvas.box(0, 0, w, top);
    canvas.box(0, bottom, w, h - bottom);
    canvas.box(0, top, left, bottom - top);
    canvas.box(right, top, w - right, bottom - top);

    canvas.color(0x40FF0000);
    canvas.line(0, top, w, top);
    canvas.line(0, bottom, w, bottom);
    canvas.line(left, 0, left, h);
    canvas.line(right, 0, right, h);
    // (left + right) / 2 is integer division, done before conversion to double.
    double middlex = (left + right) / 2;
    double middley = (top + bottom) / 2;

    // Над кадром выводятся отметки ширины для стандартных соотношений сторон
    // при текущей высоте. Отметки вне экрана не рисуются.
    double centery = bottom - top;
    for (int index = 0; index < LABELS.length; index++) 
      {
      double dx = Math.round(centery * RATES[index] / 2);
      for (int sign = 0; sign < 2; sign++)
        {
        double x = middlex + dx;
        if (x >= 0 && x < w)
          {
          canvas.color(accent);
          canvas.line(x, top, x, top - grip);
          // Even-indexed labels go on the right mark and odd-indexed ones on the left, so
          // neighbouring ratios do not print over each other.
          if (index % 2 == sign)
            {
            canvas.color(0x00E0E0E0);
            canvas.text(LABELS[index], x - canvas.width(LABELS[index]) / 2, 
                top - grip - canvas.descent());
            }
          }
        dx *= -1;
        }
      }
    
    canvas.color(accent);
    canvas.box(left - 1, top - 1, right - left + 3, bottom - top + 3);
    
    canvas.line(middlex, top - grip, middlex, top + grip);
    canvas.line(middlex, bottom - grip, middlex, bottom + grip);
    canvas.line(left + grip, middley, left - grip, middley);
    canvas.line(right + grip, middley, right - grip, middley);

    // Integer division. For example, a frame 800 px wide gives a0 = 10, so a 50 x 40 block is
    // drawn 10 px inside the top-left corner.
    double a0 = (right - left) / 80;
    double a1 = 4 * a0;
    double a2 = 5 * a0;
    canvas.solid(accent);
    canvas.box(left + a0, top + a0, a2, a1);
    }
  }
