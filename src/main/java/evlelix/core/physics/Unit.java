/*
 * Models measurement units as a linear scale (a multiplier plus an origin) over a base unit, each
 * tagged with an integer dimension code. A static alias table lets callers look units up by name.
 * The predefined constants are built during class initialization, and each register call adds one
 * alias to the shared table, which search then reads. base and unit convert values to and from the
 * base scale, and lonly lazily builds and caches a Dimension for the unit.
 */
package evlelix.core.physics;

import java.util.HashMap;

public class Unit {
	/**
	 * Declared before every constant so it already exists when their register calls run during
	 * static initialization; moved below them, register would hit a null map. Keys are aliases, so
	 * one unit can sit under several keys, and a reused key replaces the earlier unit.
	 */
	protected static final HashMap<String, Unit> map = new HashMap<String, Unit>();

	/**
	 * Each named base dimension has its own hex digit: length 0x1, mass 0x10, time 0x100,
	 * temperature 0x1000. AREA and VOLUME put 2 and 3 in the length digit.
	 */
	public static final int		CONSTANT = 0;
	public static final int		LENGTH = 1;
	public static final int		AREA = 2;
	public static final int		VOLUME = 3;
	public static final int		MASS = 16;
	public static final int		TIME = 256;
	public static final int		TEMPERATURE = 4096;
	/**
	 * 3841 is 0xF01, which is 1 in the length digit and 0xF in the time digit.
	 */
	public static final int		VELOCITY = 3841;

	/**
	 * Never registered, so search cannot return it.
	 */
	public static final Unit one = new Unit("", 1.0);
	public static final Unit percent = new Unit("%", 0.01, CONSTANT).register("percent");
	public static final Unit permille = new Unit("‰", 0.001, CONSTANT).register("permille");

	public static final Unit celsius = new Unit("°C", 1.0, TEMPERATURE).register("celsius");
	/**
	 * With origin 32, base(212) = (212 − 32) × 0.5555… ≈ 100, the Celsius value.
	 */
	public static final Unit fahrenheit = new Unit("°F", 0.5555555820465088, 32.0, TEMPERATURE).register("fahrenheit");

	public static final Unit s = new Unit("s", 1.0, TIME).register("s");
	public static final Unit min = new Unit("min", 60.0, TIME).register("min");
	public static final Unit h = new Unit("h", 3600.0, TIME).register("h");

	public static final Unit m = new Unit("m", 1.0, LENGTH).register("m");
	public static final Unit mm = new Unit("mm", 0.001, LENGTH).register("mm");
	public static final Unit cm = new Unit("cm", 0.01, LENGTH).register("cm");
	public static final Unit km = new Unit("km", 1000.0, LENGTH).register("km");

	public static final Unit m2 = new Unit("m²", 1.0, AREA).register("sqm").register("m2");
	public static final Unit ha = new Unit("ha", 10000.0, AREA).register("ha");
	public static final Unit km2 = new Unit("km²", 1000000.0, AREA).register("sqkm").register("km2");

	public static final Unit m3 = new Unit("m³", 1.0, VOLUME).register("cbm").register("m3");
	public static final Unit l = new Unit("l", 0.001, VOLUME).register("l");
	public static final Unit dl = new Unit("dl", 0.0001, VOLUME).register("dl");

	public static final Unit g = new Unit("g", 0.001, MASS).register("g");
	public static final Unit dkg = new Unit("dkg", 0.01, MASS).register("dkg");
	public static final Unit kg = new Unit("kg", 1.0, MASS).register("kg");
	public static final Unit t = new Unit("t", 1000.0, MASS).register("t");

	public static final Unit mps = new Unit("m ⁄ s", 1.0, VELOCITY).register("mps").register("m/s");
	/**
	 * 1 / 3.6 ≈ 0.2778, so base(36) gives 10 on the metres-per-second scale.
	 */
	public static final Unit kmph = new Unit("km ⁄ h", 1 / 3.6, VELOCITY).register("kmph").register("km/h");

	public static final Unit inch = new Unit("in", 0.0254, LENGTH).register("in");
	public static final Unit foot = new Unit("ft", 0.3048, LENGTH).register("ft");
	public static final Unit yard = new Unit("yd", 0.9144, LENGTH).register("yd");
	public static final Unit mile = new Unit("mi", 1609.344, LENGTH).register("mi");

	public static final Unit sqin = new Unit("sq in", 0.00064516, AREA).register("sqin");
	public static final Unit sqft = new Unit("sq ft", 0.09290304, AREA).register("sqft");
	public static final Unit sqyd = new Unit("sq yd", 0.83612736, AREA).register("sqyd");
	public static final Unit sqmi = new Unit("sq mi", 2589988.11, AREA).register("sqmi");

	public static final Unit impfloz = new Unit("fl oz", 0.000028413062, VOLUME).register("implfoz");
	public static final Unit usfloz = new Unit("fl oz", 0.000029573529, VOLUME).register("usfloz");
	public static final Unit imppt = new Unit("pt", 0.00056826125, VOLUME).register("imppt");
	public static final Unit uslqpt = new Unit("lq pt", 0.000473176473, VOLUME).register("uslqpt");
	public static final Unit usdrpt = new Unit("dry pt", 0.000550610471, VOLUME).register("usdrypt");
	public static final Unit impgall = new Unit("gallon", 0.00454609, VOLUME).register("impgallon");
	public static final Unit usgall = new Unit("gallon", 0.003785411, VOLUME).register("usgallon");

	public static final Unit oz = new Unit("oz", 0.028349523125, MASS).register("oz");
	public static final Unit lb = new Unit("lb", 0.45359237, MASS).register("lb");
	public static final Unit longton = new Unit("ton", 1016.047, MASS).register("longton");
	public static final Unit shortton = new Unit("ton", 907.1847, MASS).register("shortton");
	public static final Unit mph = new Unit("mph", 0.44704, VELOCITY).register("mph");

/**
 * Returns null for any alias never passed to register; matching is exact and case-sensitive.
 */
public static Unit search(String label) {
		return map.get(label);
	}

	protected double	multiplier;
	protected double	origin;
	protected String	label;
	protected int		exponents;
	protected Dimension	lonly;

	public Unit(String scalar, double multiplier) {
		this(scalar, multiplier, 0.0, CONSTANT);
	}

	/**
	 * An int third argument picks the exponents constructor below and a double picks this origin
	 * one. The constants above that pass CONSTANT or another named code therefore get origin 0.
	 */
	public Unit(String scalar, double multiplier, double origin) {
		this(scalar, multiplier, origin, CONSTANT);
	}

	public Unit(String scalar, double multiplier, int exponents) {
		this(scalar, multiplier, 0.0, exponents);
	}

	public Unit(String scalar, double multiplier, double origin, int exponents) {
		this.label = scalar;
		this.multiplier = multiplier;
		this.origin = origin;
		this.exponents = exponents;
	}

	/**
	 * Returns this so that several aliases can be chained on one constant. It is package-private,
	 * so only this package can add entries.
	 */
	Unit register(String label) {
		map.put(label, this);
		return this;
	}

	/**
	 * lonly is not copied, so a copy builds its own Dimension on its first lonly call.
	 */
	public Unit(Unit unit) {
		label = unit.label;
		multiplier = unit.multiplier;
		origin = unit.origin;
		exponents = unit.exponents;
	}

	public String label() {
		return label;
	}

	public double multiplier() {
		return multiplier;
	}

	public double origin() {
		return origin;
	}

	public int exponents() {
		return exponents;
	}

	/**
	 * Shifts by origin, then scales into the base unit; unit below is its inverse. For km, base(2)
	 * = 2000 and unit(2000) = 2.
	 */
	public double base(double unit) {
		return (unit - origin) * multiplier;
	}

	public double unit(double base) {
		return (base / multiplier) + origin;
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public Dimension lonly() {
		if (lonly == null) {
			lonly = new Dimension(this);
		}
		return lonly;
	}

	public Unit copy() {
		return new Unit(this);
	}
}
