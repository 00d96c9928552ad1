/*
 * Sketch for a plan's playing field that hands geometry, drawing and 3D building to a Template
 * looked up by id. It keeps the variant bitmask in an IntegerProperty. Width, length and variant
 * are remembered in the plan preferences under names built from the template category, so a new
 * field of that category starts from the last settings. Size changes go through an undo entry that
 * restores the template dimensions. Choosing another template reloads these values and recomputes
 * the bounds, which draw and build read.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.IntegerProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Grid;
import evlelix.core.draw.History;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Field extends Sketch3D {
    private static final String PN_VARIANT = "variant";
    private static final String PN_SKIN_ = "skin";

    private Plan plan;
    private List<Element> elements;
    private Template template;
    private Grid grid;
    private IntegerProperty variant;


    /**
     * The copy takes only the plan and the template name, so its variant and size are read again
     * from the plan preferences, not from the copied field.
     */
    public Field(Field copy) {
        this(copy.plan, copy.template().name());
    }

    public Field(Plan p, String id) {
        super(p.set().model());
        plan = p;
        template = TemplateFactory.template(id, p.sport().id());
        elements = new ArrayList<>();
        layer = 0;
        grid = new Grid(1.0);
        grid.enabled = false;
        // Variant and size come from the plan preferences for the template category, falling back
        // to the template's own defaults.
        variant = new IntegerProperty(p, PN_VARIANT, this, p.preferences().integer(variantName(), template.basic));
        template.width().value(p.preferences().decimal(widthName(), template.width().value()));
        template.length().value(p.preferences().decimal(lengthName(), template.length().value()));
    }

    public Field(Plan p, Atom a) {
        super(p.set().model());
        plan = p;
        template = TemplateFactory.template(a.node(), p.sport().id());
        elements = new ArrayList<>();
        // Missing attributes read as -1 and are left to template.validate; missing size attributes
        // fall back to the template values.
        int var = a.integer(PN_VARIANT, -1);
        int skin = a.integer(PN_SKIN_, -1);
        variant = new IntegerProperty(p, PN_VARIANT, this, template.validate(var, skin));
        template.width().value(a.decimal("width", template.width().value()));
        template.length().value(a.decimal("length", template.length().value()));
        layer = 0;
        grid = new Grid(1.0);
        grid.enabled = false;
    }

    @Override
    public String name() {
        return "field";
    }

    private String variantName() {
        return template.category() + "Variant";
    }

    private String widthName() {
        return template.category() + "Width";
    }

    private String lengthName() {
        return template.category() + "Length";
    }

    @Override
    public boolean persistent() {
        return false;
    }

    @Override
    public void rotate(double fx, double fy, boolean angle) {
    }

    /**
     * Undo entry for a size change. The old values are taken at construction, so it must be
     * created before the template dimensions change, as size does. The action runs after every
     * undo and redo so the caller can refresh what it shows.
     */
    protected class SizeHistory extends History {
        double oldwidth;
        double oldlength;
        double newwidth;
        double newlength;
        Action rfh;

        public SizeHistory(double w, double l, Action rf) {
            super(id);
            oldwidth = template.width().value();
            oldlength = template.length().value();
            newwidth = w;
            newlength = l;
            rfh = rf;
        }

        @Override
        public void undo() {
            template.width().value(oldwidth);
            template.length().value(oldlength);
            rfh.execute();
        }

        @Override
        public void redo() {
            template.width().value(newwidth);
            template.length().value(newlength);
            rfh.execute();
        }

        @Override
        public Sketch sketch() {
            return Field.this;
        }
    }

    public void size(double w, double l, Action rf) {
        // Recording first captures the old size before it is overwritten. The new size is also
        // stored in preferences for the next field of this category.
        plan.set().model().modify(new SizeHistory(w, l, rf));
        template.width().value(w);
        template.length().value(l);
        plan.preferences().set(widthName(), w);
        plan.preferences().set(lengthName(), l);
    }

    /**
     * Switching template reloads variant and size from the preferences of the new template's
     * category, then update recomputes the bounds.
     */
    public void template(Template tpl) {
        template = tpl;
        variant.load(plan.preferences().integer(variantName(), template.basic));
        template.width().value(plan.preferences().decimal(widthName(), template.width().value()));
        template.length().value(plan.preferences().decimal(lengthName(), template.length().value()));
        update();
    }

    public Template template() {
        return template;
    }

    public double focus() {
        return template.focus;
    }

    public double distance() {
        return template.distance;
    }


    public boolean blanco() {
        return template.blanco(variant.value());
    }

    public void grid(boolean on) {
        grid.enabled = on;
    }

    public boolean grid() {
        return grid.enabled;
    }

    public double font() {
        return template.font;
    }

    public void apply(int var) {
        if (var != variant.value()) {
            variant.modify(var);
            invalidate();
            plan.preferences().set(variantName(), var);
        }
    }

    /**
     * Applies only a choice from the current template's own variant set. The bits under the
     * choice's mask are replaced by its bits; for example, variant 0xB0102 with mask 0xFF and bits
     * 1 gives 0xB0101. Returns true only when the variant changed.
     */
    public boolean apply(Choice c) {
        if (c.variants.template.name() == template.name()) {
            int var = (variant.value() & ~c.mask) | c.bits;
            if (var != variant.value()) {
                variant.modify(var);
                invalidate();
                plan.preferences().set(variantName(), var);
                return true;
            }
        }
        return false;
    }

    /**
     * Size is applied only when both values exceed 1, and the variant only when skin or var is
     * positive, so zero or negative inputs leave the current settings.
     */
    public void load(double w, double l, int skin, int var) {
        if (w > 1 && l > 1) {
            template.width().value(w);
            template.length().value(l);
        }
        if (skin > 0 || var > 0) {
            variant.load(template.validate(var, skin));
        }
    }

    public int variant() {
        return variant.value();
    }

    public void density(double d) {
        grid.density(d);
    }

    @Override
    public void move(Vertex shift, boolean duplicate) {

    }

    public void rotate(Vertex c, double angle) {

    }

    @Override
    public void update() {
        // Bounds follow the template's current size, and both the grid drawing and build read
        // them.
        if (template != null)
            bounds = template.calculate();
    }

    @Override
    public int foreground() {
        return 0x132;
    }

    @Override
    public void foreground(Draw DRAW, int mode, boolean preview) {
        draw(DRAW, mode, preview, false);
    }

    @Override
    public void draw(Draw DRAW, int mode, boolean preview) {
        draw(DRAW, mode, preview, true);
    }

    @Override
    public void animate(Draw DRAW, int mode, double start, double end, Path p) {
        draw(DRAW, 1, false, mode == 0);
    }

    /**
     * static_ separates the static pass, which also draws the grid unless printing, from the
     * foreground pass; animate uses the static pass only for animation mode 0.
     */
    private void draw(Draw DRAW, int mode, boolean preview, boolean static_) {
        if (template != null) {
            template.draw(DRAW, variant.value(), static_);
            if (static_ && grid != null && !DRAW.printing())
                grid.draw(DRAW.canvas(), DRAW.view(), bounds.middle(), bounds);
        }
    }

    @Override
    public void draft(Draw DRAW) {
        // do nothing.
    }

    @Override
    public void build(Model3D models, int mode) {
        models.bounds(bounds);
        template.build(models, variant.value());
    }

    @Override
    public List<Element> elements() {
        return elements;
    }

    @Override
    public boolean inner(Vertex fp) {
        return false;
    }

    @Override
    public void save(Atom a) {
    }

    @Override
    public Sketch copy() {
        return new Field(this);
    }
}
