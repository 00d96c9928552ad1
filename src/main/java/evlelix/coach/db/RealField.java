/*
 * Binds one real-valued column: reads and writes go through record.real while holding the record's
 * monitor, NaN counts as empty, and a write commits only when the stored value differs.
 */
package evlelix.coach.db;

public class RealField extends AbstractField {
	public RealField(Structure type, String path) {
		super(type, path);
	}
	
	/**
	 * Because NaN never equals itself, writing NaN over a stored NaN still passes the != test and
	 * commits.
	 */
	public void value(Record record, double value) {
		if (compatible(record)) 
			synchronized (record) {
				if (record.real(id) != value) {
					record.real(id, value);
					record.commit(this);
				}
			}
	}

	public double value(Record record) {
		if (compatible(record)) 
			synchronized (record) {
				return record.real(id);
			}
		return Record.EMPTY_REAL;
	}
	
	public boolean empty(Record record) {
		if (compatible(record))
			synchronized (record) {
				return Double.isNaN(record.real(id));
			}
		return true;
	}
	
	public boolean empty(double value) {
		return Double.isNaN(value);
	}
	
	public void clear(Record record) {	
		value(record, Record.EMPTY_REAL);
	}
	
	public double abscissa(Record record) {
		if (compatible(record)) 
			synchronized (record) {
				return record.real(id);
			}
		return Double.NaN;
	}

	/**
	 * Empty values (NaN) sort before all numbers and two empties compare equal; for example NaN
	 * against 2.0 gives -1.
	 */
	public int compare(Record a, Record b) {
		double ax = Double.NaN, bx = Double.NaN;
		if (compatible(a))
			synchronized (a) {
				ax = a.real(id);
			}
		if (compatible(b))
			synchronized (b) {
				bx = b.real(id);
			}
		if (Double.isNaN(ax))
			return Double.isNaN(bx)?0:(-1);
		else 
			return Double.isNaN(bx)?1:((ax == bx)?0:((ax < bx)?-1:1));
	}
	
	public String string(Record record) {
		double value = value(record);
		return (Double.isNaN(value))?"":Double.toString(value);
	}
	
	/**
	 * Blank text and text that Double.parseDouble rejects both store EMPTY_REAL, and the result is
	 * true in every case.
	 */
	public boolean parse(Record record, String text) {
		if (compatible(record))
			try {
				if (text == null || text.length() == 0)
					record.real(id, Record.EMPTY_REAL);
				else
					record.real(id, Double.parseDouble(text));
			} catch (NumberFormatException x) {
				record.real(id, Record.EMPTY_REAL);
			}
		return true;
	}
}
