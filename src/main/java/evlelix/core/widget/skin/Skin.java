package evlelix.core.widget.skin;

import evlelix.core.platform.Font;

import java.util.TreeMap;

/**
 * A skin holds the display attributes. It can also hold a font and a brush
 * defined globally. Boxes can inherit values from a skin to provide the
 * default style.
 */
public class Skin extends Brush {

  private Skin base;
  private String name;  // Does not include the root skin
  private TreeMap<String, Skin> children;
  protected Font title; // Heading font, typically bold and/or larger than global.
  protected Font small; // Smaller global font
  protected Brush active; // Default brush for box that is active (checkbox checked, radio button turned on ...)
  protected Brush button; // Default brush for the button
  protected Brush extension; // Default brush for expandable sections like poppups and dropdowns

  public Skin() {
    this(null, null, null, null);
  }

  public Skin(Brush template) {
    this(template, null, null, null);
  }

  public Skin(Brush template, Brush button, Brush active) {
    this(template, button, active, null);
  }

  public Skin(Brush template, Brush button, Brush active, Brush extension) {
    this.name = "";
    if (template != null)
      copy(template);
    this.button = (button == null) ? ((template == null) ? new Brush() : new Brush(template)) : button;
    this.active = (active == null) ? flat(foreground, background) : active;
    this.extension = extension;
    if (this.button.font == null)
      this.button.font = this.font;
    if (this.active.font == null)
      this.active.font = this.font;
    if (this.extension != null && this.extension.font == null)
      this.extension.font = this.font;
  }

  /**
   * Constructor for a derived skin.
   * @param base Skin that will serve as template.
   * @param id Unique name of the skin within the tree of skins under the root skin (not including the root skin).
   */
  public Skin(Skin base, String id) {
    this.base = base;
    this.name = id;
    if (base.children == null)
      base.children = new TreeMap<>();
    base.children.put(id, this);
    this.copy(base);
    if (base.button != null)
      this.button = new Brush(base.button);
    if (base.active != null)
      this.active = new Brush(base.active);
    if (base.extension != null)
      this.extension = new Brush(base.extension);
    build();
  }

  /**
   * The name of the skin must be unique within the skin tree, excluding the root skin.
   */
  public String name() {
    return name;
  }

  @Override
  public void font(Font font) {
    this.font = font;
    if (button != null && button.font == null)
      button.font = font;
    if (active != null && active.font == null)
      active.font = font;
    if (extension != null && extension.font == null)
      extension.font = font;
  }

  public Font small() {
    if (small == null) {
      Font normal = (font == null) ? Font.global() : font;
      small = new Font(normal, 3 * normal.size() / 4);
    }
    return small;
  } 

  public void small(Font font) {
    small = font;
  }

  public void small(int size) {
    small = new Font((font == null) ? Font.global() : font, size);
  }

  public Font title() {
    return (title == null) ? (font == null) ? Font.global() : font : title;
  }

  public void title(Font font) {
    title = font;
  }

  public void title(int size) {
    title = new Font((font == null) ? Font.global() : font, size);
  }

  /**
   * Returns the skin identified by name inside the list of children.
   * Search starts locally and moves one level up if not found.
   */
  public Skin search(String id) {
    if (id == null)
      return this;
    Skin child = (children == null) ? null: children.get(id);
    if (child == null)
      child = (base == null) ? this : base.search(id);
    return child;
  }

  public Skin base() {
    return (base == null) ? this : base;
  }

  public Skin root() {
    Skin next = this;
    while (next.base != null)
      next = next.base;
    return next;
  }

  /**
   * Method called once when the skin is constructed to further
   * customize the skin.
   */
  public void build() {
  }

  public Brush button() {
    return (button == null) ? this : button;
  }

  public Brush active() {
    return (active == null) ? this : active;
  }

  public Brush extension() {
    return extension;
  }

  public void extension(Brush brush) {
    extension = brush;
  }

  @Override
  public String string(String name, String fallback) {
    if (stringz != null && stringz.containsKey(name))
      return stringz.get(name);
    return (base == null) ? fallback : base.string(name, fallback);
  }

  @Override
  public double decimal(String name, double fallback) {
    if (valuez != null && valuez.containsKey(name))
      return valuez.get(name).doubleValue();
    return (base == null) ? fallback : base.decimal(name, fallback);
  }

}
