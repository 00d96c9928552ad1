/*
 * Gives a Record a string column, read and written in the record's slot at this field's id while
 * holding the record's lock. Empty strings are stored as null, and reads turn null back into "".
 * Setting a value commits only on a real change. parse writes directly without a lock or a commit.
 * Sorting uses the owning source's collator and puts unset values first.
 */
package evlelix.coach.db;

import java.text.Collator;

public class StringField extends AbstractField {

	protected Collator collator;
	protected int index;

	public StringField(Structure structure, String name) {

		super(structure, name);

		this.collator = structure.source.collator;
	}

	public Collator collator() {
		return collator;
	}

	public int length() {
		return 4096;
	}

	public void value(Record record, String value) {

		if (!compatible(record)) return;

		synchronized (record) {

			// Treating "" as null means that setting "" on an unset slot is no change and does not
			// commit.
			if (value != null && value.length() == 0) value = null;

			String current = record.string(id);

			// further checks are necessary because of null possibility

			if (current == null && value != null || current != null
					&& value == null || current != null && value != null
					&& !current.equals(value)) {
				record.string(id, value);
				record.commit(this);
			}
		}
	}

	public String value(Record record) {

		// A record of another structure reads as "", the same as an unset value.
		if (!compatible(record)) return "";

		synchronized (record) {
			String value = record.string(id);
			return value == null ? "" : value;
		}
	}

	@Override
	public boolean empty(Record record) {

		if (!compatible(record)) return true;

		synchronized (record) {
			return record.string(id) == null;
		}
	}

	@Override
	public void clear(Record record) {
		value(record, null);
	}

	@Override
	public int compare(Record a, Record b) {

		String l = null;
		String r = null;

		if (compatible(a)) {
			synchronized (a) {
				l = a.string(id);
			}
		}

		if (compatible(b)) {
			synchronized (b) {
				r = b.string(id);
			}
		}

		// Unset or incompatible sides sort first, e.g. null vs "a" gives -1 and null vs null gives
		// 0.
		return l == null ? (r == null ? 0 : -1) : (r == null ? 1 : collator
				.compare(l, r));
	}

	@Override
	public String string(Record record) {
		return value(record);
	}

	@Override
	public boolean parse(Record record, String value) {

		if (!compatible(record)) return true;

		if (value != null && value.length() == 0) value = null;

		// Stores without locking or committing, and always reports success.
		record.string(id, value);
		return true;
	}
}
