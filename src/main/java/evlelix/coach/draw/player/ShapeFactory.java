/*
 * Keeps a lazily built registry of player-shape factories, each keyed by a name derived from a
 * sample shape or by an extra alias key. The first factory() or factories() call runs build(),
 * which fills the map and the list through each shape class's factorize(). After that, lookups of
 * unknown keys fall back to a plain circle factory. instance() stamps the factory's derived name
 * onto each new shape, so a shape made through an alias still carries the derived name.
 */
package evlelix.coach.draw.player;

import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ShapeFactory
{
	static HashMap<String,ShapeFactory> factoriez;
	static ArrayList<ShapeFactory> factories;
	static ShapeFactory base;
	String caption,prefix,name;
	int sports;
	Box icon;

	private static void build()
	{
		if (factoriez == null)
		{
			factoriez = new HashMap<String, ShapeFactory>();
			factories = new ArrayList<ShapeFactory>();
					
			base = new ShapeFactory("",268435455,"") {
				@Override
				AbstractShape create() { return new Circle(true); }
			};
			
			SoccerDefender.factorize();
			SoccerDefenderKeeper.factorize();
			SoccerStriker.factorize();
			SoccerStrikerKeeper.factorize();
			
			HandballDefender.factorize();
			HandballStriker.factorize();
			HandballKeeper.factorize();
			HandballCoach.factorize();
			HandballAltStriker.factorize();
			
			Circle.factorize();
			Triangle.factorize();
			Rectangle.factorize();
			Pentagon.factorize();
			
			TopCircle.factorize();
			TopTriangle.factorize();
			TopSquare.factorize();
		}
	}
	
	static void register(ShapeFactory _factory)
	{
		register(_factory,null);
	}
	
	/**
	 * Builds a throwaway shape to derive the key and keep its unmirrored icon. The key is prefix-N
	 * for neutral shapes; otherwise it is prefix-S or prefix-D, with K appended for keepers. For
	 * example, a non-keeper soccer striker gives soccer-S.
	 */
	static void register(ShapeFactory _factory, String _name)
	{
		AbstractShape _shape = _factory.create();
		StringBuilder _sb = new StringBuilder(_factory.prefix);
		_sb.append("-");
		
		if (_shape.neutral)
			_sb.append("N");
		else
		{
			_sb.append(_shape.striker ? "S" : "D");
		
			if (_shape.keeper)
				_sb.append("K");
		}
		
		_factory.name = _sb.toString();
		_factory.icon = _shape.icon(false);
		
		// An alias goes only into the map, so it resolves its key but never appears in the lists
		// returned by factories(int).
		if (_name == null)
		{
			factoriez.put(_factory.name, _factory);
			factories.add(_factory);
		}
		else
			factoriez.put(_name, _factory);
	}
	
	public static ShapeFactory factory(String _name)
	{
		if (factoriez == null)
			build();
		
		ShapeFactory _factory =  factoriez.get(_name);
		// Unknown keys and null get base, whose name stays empty because it is never registered.
		return _factory == null ? base : _factory;
	}
	
	public static AbstractShape instance(String _name)
	{
		return factory(_name).instance();
	}
	
	public static List<ShapeFactory> factories(int _sports)
	{
		if (factoriez == null)
			build();
		
		ArrayList<ShapeFactory> _factories = new ArrayList<ShapeFactory>();
		
		for (ShapeFactory _f: factories)
			if ((_f.sports & _sports) != 0)
				_factories.add(_f);
		
		return _factories;
	}
	
	ShapeFactory(String _p, int _sports, String _c)
	{
		prefix = _p;
		sports = _sports;
		caption = _c;
		name = _p; 
	}

	abstract AbstractShape create();
	
	public AbstractShape instance()
	{
		AbstractShape _shape = create();
		_shape.name = this.name;
		return _shape;
	}
	
	public Box icon() { return icon; }
	public String caption() { return caption; }
}
