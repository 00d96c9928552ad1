/*
 * Base for record types. The id is the name's CRC32 with the top bit cleared and the type in the
 * low 4 bits. A named structure gets the path "source.name" and its own Set, and registers with
 * its Source while it is being built. Fields add themselves through register(AbstractField).
 * instance() takes an id from the source's sequence and adds the new record to the set.
 */
package evlelix.coach.db;

import evlelix.core.util.Hash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Structure {

	protected int id;
	protected Source source;
	protected String name;
	protected String path;

	protected Set set;

	protected ArrayList<AbstractField> fields;
	protected HashMap<String, AbstractField> fieldz;

	public Structure(Source source) {
		this(source, 0, "");
	}

	public Structure(Source source, String name) {
		this(source, 0, name);
	}

	public Structure(Source source, int type, String name) {

		// the low 4 id bits carry the type parameter

		id = Hash.CRC32(name) & 0x7FFFFFF0 | type & 0x0F;

		this.source = source;
		this.name = name;

		fieldz = new HashMap<String, AbstractField>();
		fields = new ArrayList<AbstractField>();

		if (name.length() > 0) {
			path = source.name + "." + name;
			set = new Set(this);
			// Runs inside the constructor, so the source stores this structure before any subclass
			// constructor has set its own fields.
			source.register(this);
		} else
			path = "";
	}

	public Source source() {
		return source;
	}

	public String name() {
		return name;
	}

	public String path() {
		return path;
	}

	public int id() {
		return id;
	}

	public Set set() {
		return set;
	}

	protected void register(AbstractField field) {
		fieldz.put(field.name, field);
		fields.add(field);
	}

	public AbstractField field(String name) {
		return fieldz.get(name);
	}

	public List<AbstractField> fields() {
		return fields;
	}

	public abstract int decode(String string);

	public abstract Record instance(long id, long mask);

	public Record instance() {

		// An unnamed structure has no set, so its records get id 0 and are not tracked.
		if (set == null) return instance(0L, 844424930131968L);

		Record record = instance(source.sequence(), 844424930131968L);
		set.create(record);
		return record;
	}
}
