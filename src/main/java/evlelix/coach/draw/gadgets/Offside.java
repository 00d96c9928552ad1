/*
 * Draws an offside line across the field at one scalar offset, horizontal in portrait plans and
 * vertical otherwise, running from 0 to the field template width. The offset is a plan property:
 * move adds only the vector component along the offset axis, and rotate does nothing. update
 * refreshes the cached width and the band-shaped bounds, and draw, draft, build and elements all
 * read that cached width, so update has to run after any change of offset or template. tool lazily
 * builds a mover and a selector, and releasing either one with the line off the field passes it to
 * model.drop. save writes the offset and the layer for the Atom constructor.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.DoubleProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

// line to depict offside line
public class Offside extends Sketch3D {

	/**
	 * Stroke width in meters for the 2D line; it is also the gap added before the labels and the
	 * thickness of the 3D floor line.
	 */
	private static final double LINETHICKNESS = 0.2;
	private static final int LINECOLOR = 0xffa000;
	private static final int TEXTCOLOR = 0xffff80;

	protected static final String NAME_OFFSET = "offset";


	private Plan plan;

	private DoubleProperty offset;

	/**
	 * Line length cached from the field template by update; it stays 0.0 until update first runs.
	 */
	private double width;

	private Tool mover;
	private Tool selector;

	// constructor
	public Offside(Plan plan_, Vertex offset_) {

		super(plan_.set().model());

		plan = plan_;
		// A new line takes the layer the plan gives for scene 0, while the Atom constructor
		// restores a saved layer instead.
		layer = plan_.layerByScene(0);

		// Only the coordinate along the offset axis is kept, y in portrait and x otherwise, so the
		// line passes through the given point.
		offset = new DoubleProperty(plan_, NAME_OFFSET, true, 
			this, plan.portrait() ? offset_.y : offset_.x);
		
		update();
	}

	// new from atom
	public Offside(Plan plan_, Atom atom) {

		super(plan_.set().model());

		plan = plan_;
		// Restores the layer that save writes.
		layer = atom.integer("layer", 8, 8, 306);

		offset = new DoubleProperty(plan_, NAME_OFFSET, true,
			this, atom, atom.decimal("y"));

		update();
	}
	
	
	// copy constructor
	public Offside(Offside toCopy) {

		super(toCopy.model);
		plan = toCopy.plan;
		// The layer is copied directly, and the offset gets a new property bound to the copy.
		layer = toCopy.layer;
		offset = new DoubleProperty(toCopy.offset, this);
		update();
	}
	
	@Override
	public String name() { return "offside"; }
	
	/**
	 * Rotation has no effect, because the line always spans the field along a fixed axis.
	 */
	@Override
	public void rotate(double sine, double cosine, boolean round) {  }

	@Override
	public void move(Vertex vector, boolean round) {

		// Only the component along the offset axis counts: in portrait, a vector (2, 3) moves an
		// offset of 10 to 13, and the sideways part is dropped.
		offset.modify(offset.value() + (plan.portrait() ? vector.y : vector.x));
		update();
	}
	
	@Override
	public Tool tool(Element element) {

		if (mover == null) {

			selector = new Tool() {

				// The selector grabs on any press, with no hit test.
				@Override
				public boolean grab(Vertex whichpixel, boolean post) { return true; }

				@Override
				public void drag(Vertex where) {

					// The pixel step is converted to meters with its vertical component negated,
					// so model y runs opposite to pixel y.
					Offside.this.move(new Vertex(
						set.view().meter(where.x), set.view().meter(-where.y)));

					invalidate();
				}

				@Override
				public void drop(Vertex where) {

					// The bounds check uses the end of the line at coordinate 0 on the other axis;
					// for example, an offset of 40 in landscape tests (40, 0).
					Vertex check = plan.portrait() ?
						new Vertex(0.0, offset.value()) : new Vertex(offset.value(), 0.0);

					// Only a line released off the field is passed to model.drop, and only then is
					// the active tool cleared.
					if (!plan.field().bounds().inner(check)) {

						model.drop(Offside.this);
						set.tool(null);
						set.tool().reset();
					}
				}

				// The selector never consumes clicks.
				@Override
				public boolean click(Vertex whichpixel, boolean primary, boolean post) { return false; }

				@Override
				public void draft(Draw draw) { Offside.this.draft(draw); }
			};

			mover = new Tool() {

				@Override
				public void drag(Vertex where) {

					Offside.this.move(new Vertex(
						set.view().meter(where.x), set.view().meter(-where.y)));

						invalidate();
				}

				@Override
				public void drop(Vertex where) {

					Vertex check = plan.portrait() ?
						new Vertex(0.0, offset.value()) : new Vertex(offset.value(), 0.0);
					
					// set.tool(null) runs on every drop, whatever the bounds check returns.
					if (!plan.field().bounds().inner(check)) model.drop(Offside.this);
						set.tool(null);
				}

				@Override
				public boolean click(Vertex whichpixel, boolean primary, boolean post) {

					Selector selector_ = (Selector)set.selector();
					selector_.select(element.part(), selector);

					return true;
				}
			};
		}

		return mover;
	}
	
	@Override
	public void update() {

		// width is read again from the field template on each update, so the line follows a
		// template change once update runs.
		width = plan.field().template().width().value();
		double delta = 0.8;

		bounds = new Bounds();

		// Bounds form a band 0.8 m either side of the line: in portrait, offset 30 and width 68
		// give corners (0, 30.8) and (68, 29.2).
		if (plan.portrait()) {

			bounds.add(new Vertex(0.0, offset.value() + delta));
			bounds.add(new Vertex(width, offset.value() - delta));
		}
		else {

			bounds.add(new Vertex(offset.value() + delta, 0.0));
			bounds.add(new Vertex(offset.value() - delta, width));
		}
	}

	@Override
	public void draw(Draw draw, int status, boolean selected) {

	    // line
	    draw.color(status == 1 ? LINECOLOR : selected ? 0x38000000 : 0xa0ffffff);
	    // The colour chosen above is LINECOLOR for status 1, a translucent dark tone when
	    // selected, and a translucent white otherwise; the stroke is LINETHICKNESS meters wide
	    // with butt ends.
	    draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		if (plan.portrait()) draw.line(0.0, offset.value(), width, offset.value());
		else draw.line(offset.value(), 0.0, offset.value(), width);

		// text
		draw.color(status == 1 ? TEXTCOLOR : selected ? 0x40000000 : 0xc0ffffff);
		// Font size is 3.0 × 0.3 = 0.9 times player_size times the field font, so 0.9 × 1.2 × 1.0
		// gives 1.08.
		draw.font(3.0 * plan.parameter("player_size") * 0.3 * plan.field().font());

		// length measures "offside " including the trailing space and is used to keep the far
		// label inside the field.
		double length = draw.width("offside ");
		// Labels sit beyond the line by the text descent plus the line thickness, so offset 30
		// with descent 0.2 gives 30.4.
		double offside = offset.value() + draw.descent() + LINETHICKNESS;

		if (plan.portrait()) {

			// In portrait one label starts at the left edge with a leading space, and the other
			// ends at width - length.
			draw.text(" offside", 0.0, offside);
			draw.text("offside", width - length, offside);
		}
		else {

			// In landscape both labels are rotated by -π/2 and placed along the line at length and
			// at width.
			draw.text("offside", offside, length, -Math.PI / 2.0);
			draw.text(" offside", offside, width, -Math.PI / 2.0);
		}
	}

	@Override
	public void draft(Draw draw) {

		// Two passes over the same line: a 3-pixel light grey stroke under a 1-pixel dark red one.
		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);

		if (plan.portrait()) draw.line(0.0, offset.value(), width, offset.value());
		else draw.line(offset.value(), 0.0, offset.value(), width);

		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xa00000);

		if (plan.portrait()) draw.line(0.0, offset.value(), width, offset.value());
		else draw.line(offset.value(), 0.0, offset.value(), width);
	}
	
	@Override
	public void build(Model3D set, int status) {

		// Only status 1 adds the line, on the floor of the 3D model; other statuses add nothing in
		// 3D.
		if (status == 1) {

			if (plan.portrait()) set.floor(new Model3D.Line(
				new Vertex(0.0, offset.value()), new Vertex(width, offset.value()), LINECOLOR, LINETHICKNESS));
			else set.floor(new Model3D.Line(
				new Vertex(offset.value(), 0.0), new Vertex(offset.value(), width), LINECOLOR, LINETHICKNESS));

		}
	}

	@Override
	public List<Element> elements() {

		Vertex edge1, edge2;
		
		List<Element> list = new ArrayList<Element>();

		if (plan.portrait()) {

			edge1 = new Vertex(0.0, offset.value());
			edge2 = new Vertex(width, offset.value());
		}
		else {

			edge1 = new Vertex(offset.value(), 0.0);
			edge2 = new Vertex(offset.value(), width);
		}

		// The two ends are part 0 GIZMO handles, and the segment between them is part 1.
		list.add(new Element.Vertex(0, this, edge1, Element.Vertex.Type.GIZMO));
		list.add(new Element.Vertex(0, this, edge2, Element.Vertex.Type.GIZMO));
		list.add(new Element.Line(1, this, new Line(edge1, edge2)));

		return list;
	}

	/**
	 * Always returns false, so any point-in-shape test on the line comes back negative.
	 */
	@Override
	public boolean inner(Vertex where) { return false; }

	@Override
	public void save(Atom atom) {

		atom.set("name", "offside");

		// The offset and the layer are written for the Atom constructor to read back.
		offset.save(atom);
		atom.set("layer", layer);

	}

	@Override
	public Sketch copy() { return new Offside(this); }
}

// EOF //
