/*
 * Collects drawable shapes from an Atom tree and draws or hit-tests them as one unit. build walks
 * the tree: path and circle items become shapes, and group items recurse with a Property resolved
 * over their parent's, so attributes and transforms inherit down the nesting, with every shape
 * offset by the center point and multiplied by scale. draw filters shapes by layer mask and passes
 * each color through fill and frame before calling the Canvas. hit checks the bounding Box first,
 * then walks the Region linked list, whose Box and Circle hold geometry already offset and scaled.
 */
package evlelix.core.svg;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;
import evlelix.core.util.Parser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Groups shapes together with named hit regions and a bounding box.
 */
public class Sprite {

	/**
	 * Shapes the sprite is drawn from
	 */
    protected ArrayList<Shape> paths;

	/**
	 * Linked list of named hit regions
	 */
	protected Region regions;

	protected Box bounds;

    /**
     * If the XML text fails to parse, the sprite is left with no shapes, a zero box and no
     * regions.
     */
    public Sprite( String xml ) {
		try {
			this.build( new Atom( new Parser( xml ) ) );
		} catch ( Parser.SyntaxException xc ) {
			this.paths = new ArrayList<Shape>();
			this.bounds = new Box();
		}
    }

	public Sprite( Atom xml ) {
		this.build( xml );
	}

	/**
	 * Copies references, so both sprites share one shape list, region chain and box.
	 */
	public Sprite( Sprite sprite ) {
		this.paths = sprite.paths;
		this.regions = sprite.regions;
		this.bounds = sprite.bounds;
	}

	public void build( Atom symbol ) {
		this.paths = new ArrayList<Shape>();

		// The optional center item gives the point all geometry is measured from; its own
		// transform moves that point, e.g. center (5,0) with translate(2) becomes (7,0).
		Atom shape = symbol.item( "center" );
		double cx;
		double cy;
		if ( shape == null ) {
			cx = 0;
			cy = 0;
		} else {
			cx = shape.decimal( "x" );
			cy = shape.decimal( "y" );
			String transform = shape.string( "transform" );
			if ( transform.length() > 0 ) {
				Shape.Matrix matrix = new Shape.Matrix( transform );
				double xx = cx;
				cx = matrix.X( cx, cy );
				cy = matrix.Y( xx, cy );
			}
		}

		double scale = symbol.decimal( "scale", 1.0 );
		this.bounds = new Box();
		this.build( new Shape.Property( new Shape.Property(), symbol ), symbol, cx, cy, scale );
	}

    /**
     * Recurses once per group level; a group's attributes override the inherited base only for
     * that group's items.
     */
    public void build( Shape.Property base, Atom symbol, double cx, double cy, double scale ) {
		for ( Atom primitive : symbol.items() ) {
			if ( primitive.node().equals( "path" ) ) {
				Path path = new Path( base, primitive, cx, cy, scale );
				if ( path.valid() ) { this.paths.add( path ); }
			}
			if ( primitive.node().equals( "circle" ) ) {
				// Fully qualified because the nested Sprite.Circle region would otherwise be
				// resolved by the simple name.
				this.paths.add( new evlelix.core.svg.Circle( base, primitive, cx, cy, scale ) );
			}
			if ( primitive.node().equals( "group" ) ) {
				this.build( new Shape.Property( base, primitive ),
					primitive,
					cx, cy, scale );
			}
		}
	}

	/**
	 * Same CRC32 hash Shape.Property applies to the brush attribute, so a name can be compared
	 * with Shape.brush().
	 */
	static public int brush( String name ) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update( name.getBytes( StandardCharsets.UTF_8 ) );
		return (int) crc.getValue();
    }

	public Region region( String label ) {
		for ( Region next = this.regions; next != null; next = next.next ) {
			if ( next.label().equals( label ) ) { return next; }
		}
		return null;
	}

	/**
	 * Returns the color unchanged; draw calls it with each shape's brush and skips the pass when
	 * the result is -1.
	 */
	public int fill( int brush, int fill ) { return fill; }

	public int frame( int brush, int frame ) { return frame; }

    public void draw( Canvas canvas, double x, double y, double doublechecked, double height ) {
		// All bits set, so shapes on every layer are drawn.
		this.draw( canvas, x, y, doublechecked, height, 0xFFFFFFFF );
    }

	public void draw( Canvas canvas, double x, double y, double doublechecked, double height, int visibility ) {
		for ( Shape splash : this.paths ) {
			// A shape is drawn only if its layer bit is in visibility, e.g. 0x5 shows layers 0 and
			// 2.
			if ( ( splash.mask() & visibility ) == 0 ) { continue; }

			// Closed shapes get a fill pass at stroke 1 and then an outline pass, so one shape may
			// be drawn twice; open shapes get only the outline.
			if ( splash.closed() ) {
				int filling = fill( splash.brush(), splash.fill() );
				if ( filling != -1 ) {
					canvas.stroke( 1 );
					canvas.solid( filling );
					splash.draw( canvas, x, y, doublechecked, height );
                }
            }

			int border = frame( splash.brush(), splash.frame() );
			if ( border != -1 ) {
				canvas.stroke( splash.thickness(), splash.stroke() );
				canvas.color( border );
				splash.draw( canvas, x, y, doublechecked, height );
			}
		}
    }

    public boolean hit( double x, double y ) { return this.hit( x, y, null ); }

    /**
     * The bounding box is checked first; a null label accepts any region, otherwise only regions
     * with that label are tested.
     */
    public boolean hit( double x, double y, String label ) {
		if ( this.bounds.hit( x, y ) ) {
			for ( Region next = this.regions; next != null; next = next.next ) {
				if ( label == null || next.label().equals( label ) ) {
					if ( next.hit( x, y ) ) { return true; }
                }
            }
			return false;

		} else {
			return false;
        }
    }

	/**
	 * Axis-aligned rectangle stored as corner x, y with non-negative width and height, already
	 * offset by the center and scaled; x() and y() report its center.
	 */
	public static class Box extends Region {
		protected double x;
		protected double y;
		protected double width;
		protected double height;

		protected Box() {
			this.x = 0;
			this.y = 0;
			this.width = 0;
			this.height = 0;
		}

		/**
		 * The corner goes through the matrix, but width and height are only multiplied by its
		 * x-axis scale; negative sizes are flipped, e.g. x 10 with width -4 becomes x 6 with width
		 * 4.
		 */
		protected Box( Atom shape, Shape.Matrix matrix, double cx, double cy, double scale ) {
			double x = shape.decimal( "x" );
			double y = shape.decimal( "y" );
			double width = shape.decimal( "width" );
			double height = shape.decimal( "height" );
			String transform = shape.string( "transform" );
			if ( transform.length() > 0 ) {
				matrix = new Shape.Matrix( transform, matrix );
			}

			if ( matrix != null ) {
				double xx = x;
				x = matrix.X( x, y );
				y = matrix.Y( xx, y );
				double multiple = matrix.scale();
				width *= multiple;
				height *= multiple;
			}

			this.x = ( x - cx ) * scale;
			this.y = ( y - cy ) * scale;
			this.width = width * scale;
			this.height = height * scale;

			if ( this.width < 0 ) {
				this.x += this.width;
				this.width = -this.width;
			}

			if ( this.height < 0 ) {
				this.y += this.height;
				this.height = -this.height;
			}
		}

		public double x() { return this.x + this.width / 2.0; }

		public double y() { return this.y + this.height / 2.0; }

		public double width() { return this.width; }

		public double height() { return this.height; }

		public double diameter() { return this.width > this.height ? this.width : this.height; }

		public boolean hit( double x, double y ) {
			if ( this.x <= x && this.x + this.width >= x &&
				 this.y <= y && this.y + this.height >= y ) {
				return true;
			} else {
				return false;
            }
		}

		/**
		 * Grows this box to cover region, reading region's x() and y() as a center; a box with
		 * zero width and height adopts region's box outright. E.g. box (0,0,10,10) and a 4 by 4
		 * region centered at (12,5) give corner (10,3), so width grows to 14.
		 */
		protected void sum( Region region ) {
			double ax = region.x();
			double ay = region.y();
			double aw = region.width();
			double ah = region.height();

			double bx = ax - aw / 2.0;
			double by = ay - ah / 2.0;

			if ( this.width == 0 && this.height == 0 ) {
				this.x = bx;
				this.y = by;
				this.width = aw;
				this.height = ah;

			} else {
				if ( this.x > bx ) { this.width += this.x - bx; this.x = bx; }
				if ( this.y > by ) { this.height += this.y - by; this.y = by; }

				if ( this.x + this.width < bx + aw ) {
					this.width = bx + aw - this.x;
				}

				if ( this.y + this.height < by + ah ) {
					this.height = by + ah - this.y;
				}
			}
        }
    }

	public static class Circle extends Region {
		protected double x;
		protected double y;
		protected double diameter;

		/**
		 * Radius is multiplied by the matrix's x-axis scale, then the center is offset and scaled
		 * as in Box.
		 */
		protected Circle( Atom shape, Shape.Matrix matrix, double cx, double cy, double scale ) {
			double x = shape.decimal( "x" );
			double y = shape.decimal( "y" );
			double radius = shape.decimal( "radius" );
			String transform = shape.string( "transform" );
			if ( transform.length() > 0 ) {
				matrix = new Shape.Matrix( transform, matrix );
			}

			if ( matrix != null ) {
				double xx = x;
				x = matrix.X( x, y );
				y = matrix.Y( xx, y );
				double multiple = matrix.scale();
				radius *= multiple;
			}

			this.x = ( x - cx ) * scale;
			this.y = ( y - cy ) * scale;
			this.diameter = 2.0 * radius * scale;
		}

		public double x() { return this.x; }

		public double y() { return this.y; }

		public double width() { return this.diameter; }

		public double height() { return this.diameter; }

		public double diameter() { return this.diameter; }

		/**
		 * Compares four times the squared distance with the squared diameter, avoiding a square
		 * root; diameter 10 still hits at distance 5, since 4·25 = 100.
		 */
		public boolean hit( double x, double y ) {
			double dx = this.x - x;
			double dy = this.y - y;
			if ( ( dx * dx + dy * dy ) * 4 <= this.diameter * this.diameter ) {
				return true;
			} else {
				return false;
            }
        }
	}

	/**
	 * Node of the singly linked list in Sprite.regions; label is what region() and hit() match on.
	 */
	abstract public static class Region {
		protected Region next;
		protected String label;

		public String label() { return this.label; }

		abstract public double x();

		abstract public double y();

		abstract public double width();

		abstract public double height();

		abstract public double diameter();

		abstract public boolean hit( double x, double y );
	}
}
