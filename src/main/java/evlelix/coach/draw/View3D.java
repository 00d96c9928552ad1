/*
 * Panel that renders a Model3D through a mirrored, tilted Perspective. It also owns a PhotoMask
 * overlay for cropping, photos and slideshows. The constructor registers scene, navigation, crop
 * and zoom buttons on the owner and adds keyboard accelerators for rotating and zooming. Pointer
 * input goes to the photomask first and falls back to rotating or panning the view. The zoom shown
 * is always zoom, fitted to the model, times zoom2, a user factor held between 1 and 12. The
 * capture methods store the current view as size-independent Photo geometry and later render it
 * off-screen at any resolution.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PrograssBar;
import evlelix.core.geometry.Perspective;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Accelerator;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

import java.io.File;

public class View3D extends Panel {

  protected static final double FOCUS = 70;
  /**
   * Evaluates to 160, the camera distance used until a model supplies its own.
   */
  protected static final double DISTANCE = FOCUS / 70.0 * 160;
  /**
   * Camera tilt in radians. Offscreen captures reuse it.
   */
  protected static final double TILE = 0.46;

  public View3D(Drawer drawer, ViewHostPanel owner, PhotoSet photoset, CloudConnection cloud) {
    super(owner.viewContext());
    this.drawer = drawer;
    this.photoset = photoset;
    viewer = false;      
    
    buffered(true);

    perspective = new Perspective(FOCUS, DISTANCE);
    perspective.mirror = true;
    perspective.zoom = 10;
    perspective.angle = 0;     
    perspective.tilt = TILE; 
    perspective.center.x = 34;
    perspective.center.y = 52;
    
    zoom2 = 1;
    zoom = 1;     
    
    // The scene step buttons act only once a model is shown and the panel is visible.
    owner.center(new ViewButtonPhase(this, drawer.plan()) {
      @Override public void forward() { if (model != null && visible()) drawer.setp3D(1); }
      @Override public void backward() { if (model != null && visible()) drawer.setp3D(-1); }
    });     

    // The switch has no handler of its own. pan() reads its value.
    owner.right(panRotateSwitch = new ViewButtonSwitch(2, 1,
        "3DNavigationMode", 1, "drawer_bp_3d_rotate_pan", "image/pan_rotate.png", "image/rotate_pan.png") {
      @Override
      public void switched(int mode) {
      }
    });

    // Toggling cropping also switches the owner's button visibility mask, choosing a different
    // mask when there is more than one scene.
    owner.right(imgCutter = new ViewButtonSwitch(2, 1, "drawer_bp_image_cropp", "image/img_cut.png", "image/img_cut_neg.png") {
      public void switched(int mode) {
        if (photomask.active) {
          photomask.active(false);
          owner.visibility(2);
        } else {
          photomask.active(true);
          owner.visibility(drawer.scenes() == 1 ? 8 : 24);
        }
      }
    });

    // Zooms around the panel centre. zoom() looks only at whether the factor is below 1, so each
    // press moves zoom2 by a fixed 1.05.
    owner.right(new evlelix.coach.draw.ViewButtonZoom() {
      public void zoom(double distance) {
        View3D.this.zoom(new Sprite.Vector(View3D.this.width() / 2, View3D.this.height() / 2),  distance > 0 ? 1.1 : 0.9);
      }
    });

    photomask = new PhotoMask(drawer, this, photoset, cloud, owner, true) {
      @Override
      public void invalidate() {
        View3D.this.invalidate();  
      }
      
      @Override
      public void close() { }

      // Reports only the crop size, as a Vertex of width and height.
      @Override
      public Vertex crop(int x, int y, int w, int h) {
        return new Vertex(w, h);
      }
      
      // The framing is captured once and then rendered for each scene. With 3 scenes the captions
      // read "3 / 1", "3 / 2" and "3 / 3".
      @Override
      public void slideshow(SlideAssembler assembler, int x, int y, int w, int h, int resolution) {
        Photo photo = View3D.this.capture(x, y, w, h);
        for (int i = 0; i < drawer.scenes(); ++i) {
          String caption = Integer.toString(drawer.scenes()) + " / " + Integer.toString(i + 1);
          photo.scene = i;
          View3D.this.capture(photo, resolution);
          assembler.slide(photo.bitmap, caption, "");
        }
      }
      
      @Override
      public Photo photo(int x, int y, int w, int h, int resolution) {
         return View3D.this.capture(x, y, w, h, resolution);
      }   
      
      @Override
      public int scene() {
        return View3D.this.drawer.scene();
      }
      
      @Override
      public void animate(File slideShow, PrograssBar progressBar, int photoMargin, int photoBorder, int photoHeight, int photoWidth, boolean rotate, boolean changeFonts, int finalSlides, int finalWidth) { }
    };
    
    // The two accelerators below rotate the view by 0.008 radians per action.
    new Accelerator(this, 66307, false, false, false) {
      @Override
      public void action() {
        perspective.angle += 0.008;
        invalidate();               
      } 
    };

    new Accelerator(this, 66308, false, false, false) {
      @Override
      public void action() {
        perspective.angle -= 0.008;
        invalidate();               
      } 
    };

    // The next two accelerators step zoom2 by 1.01, held within 1 to 12.
    new Accelerator(this, 66310, false, false, false) {
      @Override
      public void action() {
        zoom2 /= 1.01;
        if (zoom2 < 1) {
          zoom2 = 1;
        }
        perspective.zoom = zoom * zoom2;
        invalidate();
      } 
    };

    new Accelerator(this, 66309, false, false, false) {
      @Override
      public void action() {
        zoom2 *= 1.01;
        if (zoom2 > 12) {
          zoom2 = 12;
        }
        perspective.zoom = zoom * zoom2;
        invalidate();
      } 
    };
    owner.visibility(2);
  }
  
  public void viewer(boolean value) {
    if (viewer != value) {
      viewer = value;
      photomask.viewer(value);
      invalidate();
    }
  }
  
  protected PhotoMask photomask;
  protected boolean viewer;

  /**
   * photomask is assigned late in the constructor, so a move before that point skips it.
   */
  public void move(int x, int y, int w, int h) {
    super.move(x, y, w, h);
    if (photomask != null) {
      photomask.size(w, h);
    }
  }
  
  @Override
  public boolean subpixels() {
    return true;
  }

  //============================================================================
  //
  //  3D View 
  //
  //============================================================================
  protected Drawer drawer;    
  protected Perspective perspective;
  
  protected Model3D model;
  protected String name;
  
  /**
   * Zoom that fits the model to the panel, from model.zoom().
   */
  protected double zoom;
  /**
   * User zoom factor on top of the fit, within 1 to 12.
   */
  protected double zoom2;
  /**
   * Current pointer position during a rotate or pan. Null when no view drag is in progress.
   */
  protected Sprite.Vector drag;
  protected double angle;
  protected ViewButtonSwitch panRotateSwitch;
  protected ViewButtonSwitch imgCutter;
  protected Vertex lastCenter;

  /**
   * A modifier key inverts the switch. Switch value 0 pans without a modifier and rotates with
   * one, and any other value does the opposite.
   */
  protected boolean pan() { return (context.form().shift() || context.form().ctrl()) ^ (panRotateSwitch.value() == 0); }

  /**
   * Keeps the user's angle, pan and zoom2 when the new model has nearly the same centre as the
   * last one. Otherwise it recenters.
   */
  public void view(Model3D model, String name, boolean center) {

    Vertex model_center = model.center();
    
    this.model = model;
    this.name = name;

    // A camera differing by more than 1 in focus or distance is adopted. Clearing lastCenter then
    // forces center() below.
    if (Math.abs(perspective.focus - model.focus) > 1 || Math.abs(perspective.distance - model.distance) > 1) {
      perspective.focus = model.focus;
      perspective.distance = model.distance;
      lastCenter = null;
    }

    if (lastCenter != null && Math.abs(lastCenter.x - model_center.x) < 0.1 && Math.abs(lastCenter.y - model_center.y) < 0.1) {
      zoom = model.zoom(width(), height());
      perspective.zoom = zoom * zoom2;
    } else {
      center();
    }
    
     lastCenter = model_center; 
     
     // Passing center true also resets the crop switch to 0.
     if (center) {
       imgCutter.value(0);
     }
     
     visible(true);
  }

  /**
   * Requires a model set by view(). Because zoom2 becomes 1, perspective.zoom ends up equal to the
   * fitted zoom.
   */
  public void center() {
    perspective.zoom = zoom = model.zoom(width(), height());
    perspective.angle = 0;
    perspective.center = model.center();
    zoom2 = 1;    
  }

  public void draw(Canvas canvas, int width, int height) {
    canvas.solid(0x505050);
    canvas.box(0, 0, width, height);
    if (model != null) {
      perspective.x = width / 2;
      perspective.y = height / 2;
      model.draw(canvas, perspective, drag != null, drawer.plan().field().font());

      // The name is drawn centred along the top edge. A name wider than the panel is pinned to a
      // left margin equal to the descent.
      if (name != null && !drawer.manage()) {
        canvas.bold(inch(0.15));
        int w = canvas.width(name);
        int h = canvas.ascent();
        int n = canvas.descent();
        int x = (width - w) / 2;
        
        if (x < n) {
          x = n;
        }
        
        canvas.color(0xE0E0E0);
        canvas.text(name, x, h + n);
      }
      
      photomask.draw(canvas, width, height);
    } 
  }

  /**
   * Angle of the line from the pointer to the panel centre. Rotation adds the change in this angle
   * between pointer positions.
   */
  private double angle(Sprite.Vector drag) { return Math.atan2(height() / 2 - drag.y, width() / 2 - drag.x); }

  /**
   * The photomask gets the first chance at the press. If it takes it, no view drag starts.
   */
  public void grab(Sprite.Vector drag) {
    if (!photomask.grab(drag)) {
      angle = angle(drag);
      this.drag = drag;
      invalidate();
    } else {
      this.drag = null;
    }
  }
  
  /**
   * Here drag is a movement delta, so it is added to the stored position.
   */
  public void drag(Sprite.Vector drag) {
    if (!photomask.drag(drag)) {
      if (this.drag == null) {
        return;
      }

      // The screen delta is projected onto the tilted ground plane. When drag.y is 0, tan equals
      // tilt, so l equals h and h_l is 0, and a horizontal drag leaves the y of the centre
      // unchanged.
      if (pan()) {
        double f = perspective.focus + perspective.distance;
        double tan = perspective.tilt + Math.atan(- drag.y / perspective.focus / perspective.zoom);
        double h = f * Math.cos(perspective.tilt);
        double l = f * Math.sin(perspective.tilt) / Math.tan(tan);
        double h_l = l - h;

        double x = -drag.x / perspective.zoom * l / Math.cos(tan) / perspective.focus;

        // The offset is in view space, so it is rotated by the view angle about the old centre. It
        // is kept only if the model accepts the point as inner.
        Vertex p = new Vertex(perspective.center.x + x, perspective.center.y + h_l).rotate(perspective.center, perspective.angle);
        if (model.inner(p)) {
          perspective.center = p;
          invalidate();
        }
      } else {
        this.drag.x += drag.x;
        this.drag.y += drag.y;

        double a = angle(this.drag);
        perspective.angle += a - angle;
        angle = a;  
        invalidate();
      }      
    }
  }
  
  public void drop(Sprite.Vector drag) {
    photomask.drop(drag);
    release();
  }
  
  public void release() {  
    this.drag = null;
    invalidate();
  }
  
  public void roll(Sprite.Vector click, int delta) { zoom(click, delta < 0 ? zoomStepRate : 1 / zoomStepRate); }

  /**
   * Only whether delta is below 1 matters, and each step is 1.05. At a bound nothing changes and
   * no repaint is made. For example, 11.9 × 1.05 gives 12.495, which is clamped to 12.
   */
  public void zoom(Sprite.Vector click, double delta) {
    if (delta < 1) {
      if (zoom2 > 1) {
        zoom2 /= 1.05;        
        if (zoom2 < 1) {
          zoom2 = 1;
        }                     
        perspective.zoom = zoom * zoom2;
        invalidate();
      }
    } else {
      if (zoom2 < 12) {
        zoom2 *= 1.05;        
        if (zoom2 > 12) {
          zoom2 = 12;
        }                     
        perspective.zoom = zoom * zoom2;           
        invalidate();
      }
    }
  }
  
  /**
   * Any click ends a view drag. A double click recenters and consumes the event.
   */
  public boolean click(Sprite.Vector click, Sprite.Click type) {
    release();
    
    if (type == Sprite.Click.DOUBLE) {
      center();
      return true;
    }
    
    return false;
  }
  
  /**
   * Escape consumes the key only while cropping is active, and resets the crop switch.
   */
  public boolean escape() {
    if (photomask.active) {
      imgCutter.value(0);
      return true;
    }
    return false;
  }

  //============================================================================
  //
  //  3D View photo image
  //
  //============================================================================
  
  protected PhotoSet photoset;
  
  protected Photo capture(int x, int y, int w, int h, int resolution) {
    Photo photo;
    photo = capture(x, y, w, h);
    capture(photo, resolution);
    return photo;
  }

  /**
   * Normalises the crop so its longer side is 1. For a 400×200 crop, width becomes 1, height 0.5
   * and the scale 1/400. Zoom and the offset of the panel centre from the crop origin are stored
   * in those units.
   */
  protected Photo capture(int x, int y, double width, double height) {
    Photo photo = new Photo(false, drawer.part(), drawer.scene());
    double renderScale;
    double aspectX;
    double aspectY;
    if (width > height) {
      aspectX = 1;
      aspectY = height / width;
      renderScale = 1 / width;
    } else {
      aspectX = width / height;
      aspectY = 1;
      renderScale = 1 / height;
    }
    
    photo.center = new Vertex(perspective.center);
    photo.angle = perspective.angle;
    photo.zoom = renderScale * perspective.zoom;
    photo.x = renderScale * (width() / 2 - x);
    photo.y = renderScale * (height() / 2 - y); 
    photo.width = aspectX;
    photo.height = aspectY;
    return photo;
  }

  protected void changePhoto(PhotoItem source) {
    photomask.changePhoto(source.photo, 0, 0, width(), height());
  }

  /**
   * Multiplying by scale restores the screen framing at any size. A 400×200 crop at scale 800
   * gives an 800×400 bitmap with twice the screen zoom. It uses the focus and distance of the
   * photo's scene model.
   */
  protected void capture(Photo photo, int scale) {
    Model3D model3d = drawer.model(photo.scene);
    Perspective p = new Perspective(model3d.focus, model3d.distance);
    p.mirror = true;
    p.x = photo.x * scale;
    p.y = photo.y * scale;
    p.zoom = photo.zoom * scale;
    p.angle = photo.angle;
    p.tilt = TILE;
    p.center = photo.center;
    Bitmap bitmap = new Bitmap((int)Math.round(photo.width * scale), (int)Math.round(photo.height * scale), 0xFFFFFF);
    Canvas canvas = bitmap.canvas();    
    model3d.draw(canvas, p, false, drawer.plan().field().font());
    // The canvas is dropped before the bitmap is handed to the photo.
    canvas.drop();
    photo.bitmap(bitmap);
  }
}
