/*
 * Base for the named fields of a Structure. The constructor takes the id from the structure's
 * decoding of the name, and uses the id as the name when the name is null or empty. It then builds
 * a dotted path and registers the field with the structure. Subclasses supply comparing,
 * emptiness, clearing and string conversion both ways per record.
 */
package evlelix.coach.db;

public abstract class AbstractField {
	protected int 		id;
	protected Structure structure;
	protected String	name;
	protected String	path;

	public AbstractField(final Structure structure, final String name) {
		id = structure.decode(name);
		this.structure = structure;
		if (name != null && name.length() != 0) this.name = name;
		else this.name = Integer.toString(id);
		path = structure.path + "." + name;
		structure.register(this);
	}

	/**
	 * Unattached field: structure stays null and nothing is registered, so compatible() is false
	 * for any record whose structure is not null.
	 */
	protected AbstractField() {
		id = 0;
		name = "";
		path = "";
	}

	protected AbstractField parametric() { return this; }

	public boolean compatible(final Record record) {
		if (record != null && structure == record.structure()) return true;
		return false;
	}

	public Structure structure() { return structure; }
	public int id()              { return id; }
	public String name()         { return name; }
	public String path()         { return path; }
	
	public Access access(final Record record) { return record.access(this); }

	public abstract int compare(final Record a, final Record b);
	public abstract boolean empty(final Record record);
	public abstract void clear(final Record record);
	public abstract String string(final Record record);
	public abstract boolean parse(final Record record, final String string);
	public void merge(final Record record) {}
  		
}
