/*
 * Static registry of template factories, filled lazily on first lookup by build(), which resets
 * the map, list and alias list and then calls each template class's factorize(). Lookups go by
 * name or alias and fall back to overlapping sports bits. Each constructed factory keeps one
 * calculated sample Template.
 */
package evlelix.coach.draw.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TemplateFactory
{
	static HashMap<String,TemplateFactory> factoriez;
	static ArrayList<TemplateFactory> factories;
	static ArrayList<String> aliases;

	public static void build()
	{
		factoriez = new HashMap<>();
		factories = new ArrayList<>();
		aliases = new ArrayList<>();

		FifaTemplate.factorize();
		FutsalTemplate.factorize();
		GrassTemplate.factorize();
		HandballTemplate.factorize();
		HandballKidTemplate.factorize();
		HandballJuniorTemplate.factorize();
		FibaTemplate.factorize();
		KorfballTemplate.factorize();
		KorfballBeachTemplate.factorize();
	}

	static void register(TemplateFactory factory)
	{
		register(factory,null);		
	}
	
	static void register(TemplateFactory factory,String alias)
	{
		if(factory != null)
		{
			// A repeated name replaces the map entry, but the list keeps both factories.
			factoriez.put(factory.name,factory);
			factories.add(factory);

			if(alias != null)
			{
				factoriez.put(alias,factory);
				aliases.add(alias);
			}
		}
	}
	
	public static TemplateFactory factory(String name,int sports)
	{
		if(factoriez == null) build();
		TemplateFactory factory = factoriez.get(name);
		// A known name wins regardless of sports. An unknown name falls back to the first
		// registered factory whose sports bits overlap, else to the first registered at all, and
		// with nothing registered the result is null.
		if(factory == null)
			for(TemplateFactory testing:factories)
				if((testing.sports & sports) != 0)
					return testing;
				else if(factory == null)
					factory = testing;

		return factory;
	}

	public static Template template(String name,int sports)
	{
		TemplateFactory factory = factory(name,sports);

		// Every call makes a fresh instance and copies the name, category and orientation onto it.
		Template template = factory.instance();
		template.name = factory.name;
		template.category = factory.category;
		template.landscape = factory.landscape;

		return template;
	}

	public static List<TemplateFactory> factories(int sports)
	{
		if(factoriez == null) build();

		ArrayList<TemplateFactory> list = new ArrayList<>();
		for(TemplateFactory factory:factories)
			if((factory.sports & sports) != 0)
				list.add(factory);

		return list;
	}

	public static int count(int sports)
	{
		if(factoriez == null) build();

		int count = 0;
		for(TemplateFactory factory:factories)
			if((factory.sports & sports) != 0) count++;

		return count;
	}

	public static List<String> aliases()
	{
		if(factoriez == null) build();

		// The live list is returned, not a copy.
		return aliases;
	}

	int sports;
	String name;
	String category;
	boolean landscape;
	Template sample;

	public TemplateFactory(int sports,String name,String category,boolean landscape)
	{
		this.sports = sports;
		this.name = name;
		this.category = category;
		this.landscape = landscape;

		// instance() runs inside this constructor, so the sample is built and calculated before
		// any subclass fields are set.
		sample = this.instance();
		sample.name = name;
		sample.category = category;
		sample.landscape = landscape;
		sample.calculate();
	}
	
	public Template sample() { return sample; }
	public String name() { return name; }

	Template template()
	{
		Template template = this.instance();
		template.name = name;
		template.category = category;
		template.landscape = landscape;

		return template;
	}

	abstract Template instance();
}
