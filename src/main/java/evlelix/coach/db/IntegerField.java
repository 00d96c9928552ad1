/*
 * Stores a long per record in the integer slot at this field's id, with Record.EMPTY_INTEGER
 * marking no value. Setters lock the record and commit only on change; value() reports an empty
 * slot as 0, while raw() returns the marker itself.
 */
package evlelix.coach.db;

public class IntegerField extends AbstractField {
	public IntegerField(Structure type, String path) {
		super(type, path);
	}
	
	public void value(Record record, long value) {
		synchronized (record) {
			// Writing the same value again triggers no commit, so no store query is queued.
			if (record.integer(id) != value) {
				record.integer(id, value);
				record.commit(this);
			}
		}
	}
	
	public long value(Record record) {
		synchronized (record) {
			long value = record.integer(id);
			return (value == Record.EMPTY_INTEGER)?0:value;
		}
	}
	
	public long raw(Record record) {
		synchronized (record) {
			return record.integer(id);
		}
	}
	
	public boolean empty(Record record) {
		synchronized (record) {
			return (record.integer(id) == Record.EMPTY_INTEGER);
		}
	}
	
	public boolean empty(long value) {
		return (value == Record.EMPTY_INTEGER)?true:false;
	}
	
	public void clear(Record record) {
		value(record, Record.EMPTY_INTEGER);
	}

	/**
	 * An incompatible record counts as 0, and an empty one as Long.MIN_VALUE, so empty sorts
	 * first: empty versus 5 gives -1.
	 */
	public int compare(Record a, Record b) {
		long ax = 0, bx = 0;
		if (compatible(a))
			synchronized (a) {
				ax = a.integer(id);
			}
		if (compatible(b))
			synchronized (b) {
				bx = b.integer(id);
			}
		return (ax == bx)?0:((ax < bx)?-1:1);
	}
	
	public String string(Record record) {
		return Long.toString(value(record));
	}
	
	/**
	 * Loads text without committing; null, empty or unparseable text such as "12a" stores the
	 * empty marker, and the result is true in every case.
	 */
	public boolean parse(Record record, String text) {
		if (compatible(record)) 
			try {
				if (text == null || text.length() == 0)
					record.integer(id, Record.EMPTY_INTEGER);
				else
					record.integer(id, Long.parseLong(text));
			} catch (NumberFormatException x) {
				record.integer(id, Record.EMPTY_INTEGER);
			}
		return true;
	}
}
