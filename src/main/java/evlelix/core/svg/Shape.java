/*
 * Holds the drawing attributes of an SVG-style shape: layer, view mask, brush, fill, frame,
 * thickness and stroke style. Subclasses supply closed() and draw(). Property reads these
 * attributes from an Atom, takes any it lacks from a parent Property, and links a "transform"
 * string onto the parent's chain of Matrix objects. MatrixSource and PathSource scan text through
 * the cursor in Source; each appends '~' so scanning stops at the end of the text. PathSource maps
 * every path point through a Matrix before passing it to a PathBase.
 */
package evlelix.core.svg;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.nio.charset.StandardCharsets;

/**
 * The <code>Shape</code> object delegates to editing and rendering methods
 * on the <code>Canvas</code> object when a shape is to be drawn.
 */
abstract public class Shape {

	/**
	 * Layer index in the range from 0 to 30. Values outside that range
	 * fall back to layer 0.
	 */
	protected int layer;

	/**
	 * The view layers from which to pick
	 * There is one bit in the 32 bit integer for each layer
	 */
	protected int mask;


	/**
	 * The brush from which the fill and frame color is pick
	 */
    protected int brush;

	/**
	 * Fill is the color used or special value to where application selects
	 * color on the issued brush. A value of -1 means no fill.
	 */
	protected int fill;

	/**
	 * Frame is the color of the outline or special value to where application
	 * selects color on the issued brush. A value of -1 means no frame.
	 */
    protected int frame;

	/**
	 * Frame thickness in model units
	 */
    protected double thickness;

	/**
	 * Frame stroke
	 */
	protected Canvas.Style stroke;


    /**
     * Defaults: layer 0 with its mask bit, no fill (-1), frame 0, thickness 1 and round stroke.
     */
    public Shape() {
		this.layer     = 0;
		this.mask      = 0x00000001;
		this.brush     = 0;
		this.fill      = -1;
		this.frame     = 0;
		this.thickness = 1;
		this.stroke    = Canvas.Style.ROUND;
    }

	/**
	 * Builds a Property from the parent and the atom, then copies it. The mask is derived from the
	 * already range-checked layer, so layer 3 gives 0x8.
	 */
	public Shape( Shape.Property base, Atom shape ) {
		Shape.Property local = new Shape.Property( base, shape );
		this.brush      = local.brush;
		this.fill       = local.fill;
		this.frame      = local.frame;
		this.layer      = local.layer;
		this.mask       = 0x1 << local.layer;
		this.thickness  = local.thickness;
		this.stroke     = local.stroke;
	}

	/**
	 * Keeps layer and mask in step. layer(5) sets mask 0x20, and layer(31) falls back to layer 0
	 * with mask 0x1. The 0..30 range keeps the shifted bit below the int sign bit.
	 */
	public void layer( int value ) { this.layer = value < 0 || value > 30 ? 0 : value; this.mask = 0x1 << this.layer; }
	public int layer() { return this.layer; }

	public int mask() { return this.mask; }

    public void brush( int value ) { this.brush = value; }
    public int brush() { return this.brush; }

	public void fill( int value ) { this.fill = value; }
	public int fill() { return this.fill; }

	public void frame( int value ) { this.frame = value; }
	public int frame() { return this.frame; }

	public void thickness( double value ) { this.thickness = value; }
	public double thickness() { return this.thickness; }

	public void stroke( Canvas.Style value ) { this.stroke = value; }
	public Canvas.Style stroke() { return this.stroke; }

	abstract public boolean closed();

    abstract public void draw( Canvas canvas, double x, double y, double doublechecked, double height );

	/**
	 * A set of attributes passed from a parent element to its children. system is the top of the
	 * transform chain, or null when no transform applies.
	 */
	public static class Property {
		protected int layer;
		protected int brush;
		protected int fill;
		protected int frame;
		protected double thickness;
		protected Shape.Matrix system;
		protected Canvas.Style stroke;

		/**
		 * Root defaults, matching Shape(). system stays null.
		 */
		public Property() {
			this.brush     = 0;
			this.fill      = -1;
			this.frame     = 0;
			this.layer     = 0;
			this.thickness = 1;
			this.stroke    = Canvas.Style.ROUND;
		}

		/**
		 * Brush is not inherited: it is the CRC32 of the atom's "brush" string, cast to int, so it
		 * can be negative. For fill, frame, thickness and layer, the parent's value is passed as
		 * the default.
		 */
		public Property( Shape.Property base, Atom shape ) {
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update( shape.string( "brush" ).getBytes( StandardCharsets.UTF_8 ) );

			this.brush    = (int) crc.getValue();
			this.fill      = shape.integer( "fill", base.fill );
			this.frame     = shape.integer( "frame", base.frame );
			this.thickness = shape.decimal( "thickness", base.thickness );
			this.layer     = shape.integer( "layer", base.layer );
			// Uses the same 0..30 rule as Shape.layer(int).
			if ( this.layer < 0 || this.layer > 30 ) { this.layer = 0; }
			// The match ignores case. A keyword other than round, square or butt keeps the
			// parent's stroke.
			String keyword = shape.string( "stroke" ).toLowerCase();
			this.stroke    = base.stroke;
			if ( keyword.equals( "round" ) ) { this.stroke = Canvas.Style.ROUND; }
			if ( keyword.equals( "square" ) ) { this.stroke = Canvas.Style.SQUARE; }
			if ( keyword.equals( "butt" ) ) { this.stroke = Canvas.Style.BUTT; }

			// The new transform is built on top of the parent's chain, so the parent's matrices
			// still apply.
			if ( shape.contains( "transform" ) ) {
				this.system = new Shape.Matrix( shape.string( "transform" ), base.system );
			} else {
				this.system = base.system;
			}
			// Removes identity matrices from the top of the chain. An empty transform with a null
			// parent yields one identity Matrix, so the loop leaves system null.
			while ( this.system != null && this.system.identity ) {
				this.system = this.system.previous;
			}
		}
	}

	/**
	 * A character cursor over letter. Both subclasses end letter with '~'. space() and token()
	 * never step onto the last character, so the cursor cannot run past it.
	 */
	protected abstract static class Source {
		public char[] letter;
		public int cursor;

		public void space() {
			while ( this.cursor < this.letter.length - 1 &&
				( this.letter[ this.cursor ] == ' ' ||
				  this.letter[ this.cursor ] == '\t' ||
				  this.letter[ this.cursor ] == '\r' ||
				  this.letter[ this.cursor ] == '\n' ) ) { this.cursor++; }
		}

		/**
		 * Reads a run of ASCII letters after skipping whitespace. It returns an empty string when
		 * the cursor is not on a letter.
		 */
		public String token() {
			StringBuffer word = new StringBuffer();
			this.space();
			while ( this.cursor < this.letter.length - 1 &&
				( ( this.letter[ this.cursor ] >= 'a' && this.letter[ this.cursor ] <= 'z' ) ||
				  ( this.letter[ this.cursor ] >= 'A' && this.letter[ this.cursor ] <= 'Z' ) ) ) {
				word.append( this.letter[ this.cursor ] );
				this.cursor++;
			}
			return word.toString();
		}

		/**
		 * Parses an optional comma, sign, digits with at most one decimal point, and an optional
		 * exponent; whitespace may sit between these parts. Trace of "-1.25e2": value reaches 125
		 * and decimal 100, giving -1.25, then it is scaled by 10^2 to -125. When no digits follow,
		 * the result is 0.
		 */
		public double number() throws Error {
			double value = 0;
			double exponent = 0;
			double decimal = 0;
			double factor = 1;
			this.space();
			if ( this.letter[ this.cursor ] == ',' ) {
				this.cursor++;
				this.space();
			}

			if ( this.letter[ this.cursor ] == '+' ) {
				this.cursor++;
			} else {
				if ( this.letter[ this.cursor ] == '-' ) {
					this.cursor++;
					factor = -1;
                }
			}

			this.space();
			while ( ( this.letter[ this.cursor ] >= '0' && this.letter[ this.cursor ] <= '9' ) ||
					this.letter[ this.cursor ] == '.' ) {
				if ( this.letter[ this.cursor ] == '.' ) {
					// A second '.' ends the number, so "1.5.5" reads 1.5 and leaves ".5" for the
					// next call.
					if ( decimal != 0 ) {
						break;
                    }
					decimal = 1;
				} else {
					// Before the point, decimal is 0 and stays 0. After the point, it counts
					// powers of ten for the digits read.
					decimal *= 10;
					value = value * 10 + this.letter[ this.cursor ] - '0';
                }
				this.cursor++;
			}

			this.space();
			// decimal is greater than 1 only if a digit followed the point. For "3.", decimal
			// stays 1 and value stays 3.
			if ( decimal > 1 ) { value /= decimal; }
			value *= factor;

			if ( this.letter[ this.cursor ] == 'e' ||
				this.letter[ this.cursor ] == 'E' ) {
				this.cursor++;
				this.space();
				factor = 1;
				if ( this.letter[ this.cursor ] == '+' ) {
					this.cursor++;
				} else {
					if ( this.letter[ this.cursor ] == '-' ) {
						this.cursor++;
						factor = -1;
					}
				}

				this.space();
				while ( this.letter[ this.cursor ] >= '0' && this.letter[ this.cursor ] <= '9' ) {
					exponent = exponent * 10 + this.letter[ this.cursor++ ] - '0';
                }

				// 2.302585092994 is ln(10), so this scales by 10^exponent
				value *= java.lang.Math.exp( factor * exponent * 2.302585092994 );
			}
			return value;
		}
    }

	/**
	 * An affine transform linked to the one below it through previous. identity is true only for
	 * the no-argument constructor or for a copy of such a matrix.
	 */
	public static class Matrix {
		protected Shape.Matrix previous;
		protected double a;  //  x' = ax + cy + e
		protected double b;  //  y' = bx + dy + f
		protected double c;
		protected double d;
		protected double e;
		protected double f;
		protected boolean identity;

		public Matrix() {
			this.d = 1.0;
			this.a = 1.0;
			this.f = 0.0;
			this.e = 0.0;
			this.c = 0.0;
			this.b = 0.0;
			this.identity = true;
		}

		public Matrix( String notation ) {
			this( notation, null );
		}

		/**
		 * Copies the parsed chain's top matrix, so this object stands in for it, with the same
		 * previous. When parsing yields nothing and previous is null, it becomes an identity
		 * matrix.
		 */
		public Matrix( String notation, Shape.Matrix previous ) {
			Shape.Matrix context = ( new Shape.MatrixSource() ).parse( notation, previous );
			if ( context == null ) {
				context = new Shape.Matrix();
			}

			this.identity = context.identity;
			this.previous = context.previous;
			this.a = context.a;
			this.b = context.b;
			this.c = context.c;
			this.d = context.d;
			this.e = context.e;
			this.f = context.f;
		}

		/**
		 * Sets identity to false even when the values are unit values, as in translate(0).
		 */
		protected Matrix( Shape.Matrix previous, double a, double b, double c, double d, double e, double f ) {
			this.identity = false;
			this.previous = previous;
			this.a = a;
			this.b = b;
			this.c = c;
			this.d = d;
			this.e = e;
			this.f = f;
		}

		/**
		 * Maps the point through the previous chain first, then through this matrix. xx keeps the
		 * original x, because x is overwritten before y is computed. Example: translate(10) with
		 * scale(2) on top maps x=1 to (1+10)*2 = 22.
		 */
		public double X( double x, double y ) {
			if ( this.previous != null ) {
				double xx = x;
				x = this.previous.X( xx, y );
				y = this.previous.Y( xx, y );
			}

			return x * this.a + y * this.c + this.e;
		}

		public double Y( double x, double y ) {
			if ( this.previous != null ) {
				double xx = x;
				x = this.previous.X( xx, y );
				y = this.previous.Y( xx, y );
			}

			return x * this.b + y * this.d + this.f;
		}

		/**
		 * Multiplies by sqrt(|det|) at each level of the chain. scale(2,8) has det 16, so a length
		 * of 1 becomes 4.
		 */
		public double length( double length ) {
			if ( this.previous != null ) {
				length = this.previous.length( length );
			}

			return length * Math.sqrt( Math.abs( this.a * this.d - this.b * this.c ) );
		}

		/**
		 * Length of the mapped unit x-vector; subtracting the mapped origin cancels the
		 * translation. Any rotation gives 1, and scale(3,1) gives 3.
		 */
		public double scale() {
			double dx = this.X( 1, 0 ) - this.X( 0, 0 );
			double dy = this.Y( 1, 0 ) - this.Y( 0, 0 );
			return Math.sqrt( dx * dx + dy * dy );
        }
	}

	protected static class MatrixSource extends Shape.Source {
		/**
		 * Returns previous unchanged for a null or empty string. Each command wraps the chain
		 * built so far, so the first command listed is applied to points first. At the first
		 * malformed command, it stops and returns what it has built.
		 */
		public Shape.Matrix parse( String matrix, Shape.Matrix previous ) {
			if ( matrix == null || matrix.length() <= 0 ) { return previous; }
			this.cursor = 0;
			// '~' marks the end of the input
			this.letter = ( matrix + "~" ).toCharArray();
			this.space();

			while ( this.letter[ this.cursor ] != '~' ) {
				String command = this.token().toLowerCase();
				if ( command.length() <= 0 ) { break; }

				this.space();
				if ( this.letter[ this.cursor ] != '(' ) { break; }
				this.cursor++;
				if ( command.equals( "matrix" ) ) {
					// Java evaluates arguments left to right, so the six numbers fill a, b, c, d,
					// e and f in the order written.
					previous = new Shape.Matrix( previous, this.number(), this.number(), this.number(), this.number(), this.number(), this.number() );
                }

				if ( command.equals( "translate" ) ) {
					double tx = this.number();
					double ty = 0;
					this.space();
					// The second argument is optional. translate(5) gives ty 0, and scale(2) below
					// gives sy 2.
					if ( this.letter[ this.cursor ] != ')' ) { ty = this.number(); }
					previous = new Shape.Matrix( previous, 1, 0, 0, 1, tx, ty );
				}

				if ( command.equals( "scale" ) ) {
					double sx = this.number();
					double sy = sx;
					this.space();
					if ( this.letter[ this.cursor ] != ')' ) { sy = this.number(); }
					previous = new Shape.Matrix( previous, sx, 0, 0, sy, 0, 0 );
				}

				if ( command.equals( "rotate" ) ) {
					double angle = Math.PI * this.number() / 180.0;
					double s = Math.sin( angle );
					double c = Math.cos( angle );
					double cx = 0;
					double cy = 0;
					this.space();
					// With a centre, it first shifts by (-cx,-cy), then rotates and shifts back
					// through e and f. For rotate(90 10 0), the point (10,0) goes to (0,0), is
					// rotated, then returns to (10,0).
					if ( this.letter[ this.cursor ] != ')' ) {
						cx = this.number();
						cy = this.number();
						previous = new Shape.Matrix( previous, 1, 0, 0, 1, -cx, -cy );
					}
					previous = new Shape.Matrix( previous, c, s, -s, c, cx, cy );
				}

				// The tangent goes in c, so x' = x + t*y. skewY below puts it in b.
				if ( command.equals( "skewx" ) ) {
					double angle = Math.PI * this.number() / 180.0;
					double t = Math.tan( angle );
					previous = new Shape.Matrix( previous, 1, 0, t, 1, 0, 0 );
				}

				if ( command.equals( "skewy" ) ) {
					double angle = Math.PI * this.number() / 180.0;
					double t = Math.tan( angle );
					previous = new Shape.Matrix( previous, 1, t, 0, 1, 0, 0 );
				}

				this.space();
				// A missing ')' ends parsing and keeps what was built.
				if ( this.letter[ this.cursor ] != ')' ) { break; }
				this.cursor++;
				this.space();
				// One comma or semicolon may separate commands.
				if ( this.letter[ this.cursor ] == ',' || this.letter[ this.cursor ] == ';' ) { this.cursor++; }
				this.space();
			}
			return previous;
		}
	}

	/**
	 * gx and gy hold the current point in untransformed units. lx and ly hold the last control
	 * point, used for smooth curves. matrix must be non-null, because every emitted point goes
	 * through it.
	 */
	static protected class PathSource extends Shape.Source {
		public double gx;
		public double gy;
		public double lx;
		public double ly;
		public Shape.Matrix matrix;
		public PathBase path;

		/**
		 * The text must begin with m or M. Trace of "M 0 0 10 0 z": move(0,0), then line(10,0),
		 * then close. It returns true only when all text up to '~' is used; on any failure it
		 * clears path.
		 */
		public boolean parse( String direction, Shape.Matrix matrix, PathBase path ) {
			this.matrix = matrix;
			this.path = path;
			this.letter = ( direction + "~" ).toCharArray();
			this.cursor = 0;
			this.gy = 0;
			this.gx = 0;

			this.space();
			if ( this.letter[ this.cursor ] == 'm' ) {
				this.cursor++;
				// The assignments inside the arguments set the current point before move receives
				// it.
				this.move( this.gx = this.number(), this.gy = this.number() );
				while ( this.continuing() ) {
					this.lx = this.gx;
					this.ly = this.gy;
					this.line( this.gx += this.number(), this.gy += this.number() );
				}
			} else {
				if ( this.letter[ this.cursor ] == 'M' ) {
					this.cursor++;
					this.move( this.gx = this.number(), this.gy = this.number() );
					while ( this.continuing() ) {
						this.lx = this.gx;
						this.ly = this.gy;
						this.line( this.gx = this.number(), this.gy = this.number() );
					}
				} else {
					path.clear();
					return false;
				}
            }

			// Any text left after parts() other than whitespace makes the parse fail.
			if ( this.parts() ) {
				this.space();
				if ( this.letter[ this.cursor ] == '~' ) { return true; }
				path.clear();
				return false;
			} else {
				path.clear();
				return false;
			}
        }

		public void move( double x, double y ) {
			this.path.move( this.matrix.X( x, y ), this.matrix.Y( x, y ) );
        }

		public void line( double x, double y ) {
			this.path.line( this.matrix.X( x, y ), this.matrix.Y( x, y ) );
        }

		public void curve( double cx, double cy, double x, double y ) {
			this.path.curve( this.matrix.X( cx, cy ), this.matrix.Y( cx, cy ), this.matrix.X( x, y ), this.matrix.Y( x, y ) );
        }

		public void curve( double cx, double cy, double dx, double dy, double x, double y ) {
			this.path.curve( this.matrix.X( cx, cy ), this.matrix.Y( cx, cy ), this.matrix.X( dx, dy ), this.matrix.Y( dx, dy ), this.matrix.X( x, y ), this.matrix.Y( x, y ) );
        }

		/**
		 * Radii are scaled by Matrix.length, endpoints are mapped by X and Y, and angle is passed
		 * through unchanged.
		 */
		public void arc( double radius_x, double radius_y, double angle, boolean large, boolean sweep, double gx, double gy, double x, double y ) {
			this.path.arc( this.matrix.length( radius_x ), this.matrix.length( radius_y ), angle, large, sweep,
						   this.matrix.X( gx, gy ), this.matrix.Y( gx, gy ), this.matrix.X( x, y ), this.matrix.Y( x, y ) );
		}

		/**
		 * Consumes a comma and answers true. It answers true without consuming when the next
		 * character can start a number. Any other character, such as a command letter or '~', ends
		 * the repeat loop.
		 */
		public boolean continuing() {
			this.space();
			if ( this.letter[ this.cursor ] == ',' ) { this.cursor++; return true; }
			if ( this.letter[ this.cursor ] == '+' || this.letter[ this.cursor ] == '-' || this.letter[ this.cursor ] == '.' ||
				( this.letter[ this.cursor ] >= '0' && this.letter[ this.cursor ] <= '9' ) ) { return true; }
			return false;
		}

		/**
		 * Reads one command letter at a time and repeats its parameter sets while continuing()
		 * holds. It stops at z, Z, the sentinel, or a following M or m. It returns false for an
		 * unknown letter.
		 */
		public boolean parts() {
			boolean next = true;
			while ( next ) {
				this.space();
				boolean curved = false;
				// Keeps the point where this command starts, used for lx and ly below.
				double gx = this.gx;
				double gy = this.gy;
				if ( this.letter[ this.cursor ] == '~' ) {
					next = false;
				} else {
					char operation = this.letter[ this.cursor++ ];
					switch ( operation ) {
					case 'h':
						while ( this.continuing() ) {
							this.line( this.gx += this.number(), this.gy );
                        }
						break;
					case 'v':
						while ( this.continuing() ) {
							this.line( this.gx, this.gy += this.number() );
                        }
						break;
					case 'H':
						while ( this.continuing() ) {
							this.line( this.gx = this.number(), this.gy );
                        }
						break;
					case 'V':
						while ( this.continuing() ) {
							this.line( this.gx, this.gy = this.number() );
                        }
						break;
					case 'L':
						while ( this.continuing() ) {
							this.line( this.gx = this.number(), this.gy = this.number() );
                        }
						break;
					case 'l':
						while ( this.continuing() ) {
							while ( this.continuing() ) {
								this.line( this.gx += this.number(), this.gy += this.number() );
                            }
                        }
						break;
					case 'Z':
					case 'z':
						this.path.close();
						next = false;
						break;
					case 'C':
						while ( this.continuing() ) {
							// lx and ly take the second control point, so a following S reflects
							// it. After C 0 0 20 0 30 10, an S starts with control (40,20).
							this.curve( this.number(), this.number(), this.lx = this.number(), this.ly = this.number(), this.gx = this.number(), this.gy = this.number() );
                        }
						curved = true;
						break;
					case 'c':
						while ( this.continuing() ) {
							// Each offset is added to the point at the start of the segment. gx is
							// reassigned only by the fifth argument, and the sixth still reads the
							// old gy.
							this.curve( this.number() + this.gx, this.number() + this.gy, this.lx = this.number() + this.gx, this.ly = this.number() + this.gy, this.gx = this.number() + this.gx, this.gy = this.number() + this.gy );
                        }
						curved = true;
						break;
					case 'S':
						while ( this.continuing() ) {
							this.curve( 2 * this.gx - this.lx, 2 * this.gy - this.ly, this.lx = this.number(), this.ly = this.number(), this.gx = this.number(), this.gy = this.number() );
                        }
						curved = true;
						break;
					case 's':
						while ( this.continuing() ) {
							this.curve( 2 * this.gx - this.lx, 2 * this.gy - this.ly, this.lx = this.number() + this.gx, this.ly = this.number() + this.gy, this.gx = this.number() + this.gx, this.gy = this.number() + this.gy );
                        }
						curved = true;
						break;
					case 'Q':
						while ( this.continuing() ) {
							// The quadratic control point goes into lx and ly so that T and t can
							// reflect it.
							this.curve( this.lx = this.number(), this.ly = this.number(), this.gx = this.number(), this.gy = this.number() );
                        }
						curved = true;
						break;
					case 'q':
						while ( this.continuing() ) {
							this.curve( this.lx = this.number() + this.gx, this.ly = this.number() + this.gy, this.gx = this.number() + this.gx, this.gy = this.number() + this.gy );
                        }
						curved = true;
						break;
					case 'T':
						while ( this.continuing() ) {
							// Reflects the last control point through the current point and stores
							// the result for the next segment.
							this.curve( this.lx = 2 * this.gx - this.lx, this.ly = 2 * this.gy - this.ly, this.gx = this.number(), this.gy = this.number() );
                        }
						curved = true;
						break;
					case 't':
						while ( this.continuing() ) {
							this.curve( this.lx = 2 * this.gx - this.lx, this.ly = 2 * this.gy - this.ly, this.gx = this.number() + this.gx, this.gy = this.number() + this.gy );
                        }
						curved = true;
						break;
					case 'A':
						while ( this.continuing() ) {
							// Java evaluates the seventh argument, this.gx, before the eighth
							// reassigns it, so arc receives the start point and then the new end
							// point. A flag value of 1 is true and 0 is false.
							this.arc( this.number(), this.number(), Math.toRadians( this.number() % 360.0 ), this.number() > 0.5, this.number() > 0.5, this.gx, this.gy, this.gx = this.number(), this.gy = this.number() );
                        }
						break;
					case 'a':
						while ( this.continuing() ) {
							// Negative radii are made positive here; uppercase A passes them
							// unchanged.
							this.arc( Math.abs( this.number() ), Math.abs( this.number() ), Math.toRadians( this.number() % 360.0 ), this.number() > 0.5, this.number() > 0.5, this.gx, this.gy, this.gx = this.number() + this.gx, this.gy = this.number() + this.gy );
                        }
						break;
					case 'M':
					case 'm':
						next = false;
						// Steps back so the M or m stays unread for the caller.
						this.cursor--;
						break;
					default:
						return false;
                    }
				}

				// After a command that is not a curve, the stored control point becomes the point
				// where that command started.
				if ( !curved ) {
					this.lx = gx;
					this.ly = gy;
				}
			}
			return true;
		}
	}
}
