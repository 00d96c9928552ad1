package evlelix.coach.db;

/**
 * Represents a single data instance for any page.
 * The content of this class is managed via low level API
 * and typically should be accessed via specialized fields
 * or (as a last resort) generated as a part of control or
 * filter.
 */
public abstract class Record {
	public static final long EMPTY_INTEGER = Long.MIN_VALUE;
	public static final double EMPTY_REAL = Double.NaN;
	public static final long MODIFICATION_MASK = 0x00000003FFFFFFFFL;
	public static final long EXPIRED_FLAG = 0x0000001000000000L;
	/** used to mask out permanent flags */
	protected static final long PERMANENT_FLAG_MASK = 0x0000FFFFFFFFFFFFL;
	/** did not reach permanent store */
	protected static final long PENDING_CREATION_FLAG = 0x0001000000000000L;
	protected static final long NEW_FLAG = 0x0002000000000000L;
	protected static final long READ_ONLY_FLAG = 0x0008000000000000L;
	/** garbage limit below which modification times near the mask top count as wrapped around */
	protected static final long TIME_OWERFLOW_TRESHOLD = 0x0002000000L; 
	/** unique record identifier */
	protected long id;
	/** access flags combined with service flags and last modification */
	protected long flag;
	/** field access structure */
	protected Structure structure;

	/**
	 * Construct page.
	 * @param type access structure to be used.
	 * @param id unique record identifier.
	 * @param flags combined access and service flags.
	 */
	protected Record(Structure type, long id, long flags) {
		this.id = id;
		this.structure = type;
		this.flag = flags;
		clear();
		if (this.structure.set != null)
			this.structure.set.create(this);
	}

	/**
	 * Record unique identifier.
	 * @return identifier value to be used in future.
	 */
	public long id() {
		return id;
	}
	
	/**
	 * Get associated access structure.
	 * @return structure instance describing all relevant fields.
	 */
	public Structure structure() {
		return structure;
	}
	
	/**
	 * Get record type.
	 * @return structure type identifier.
	 */
	public int type() {
		return structure.id;
	}
	
	/**
	 * Record access permissions.
	 * @return flags without service fields.
	 */
	public long flag() {
		return flag & PERMANENT_FLAG_MASK;
	}
	
	/**
	 * Store record immediately or shedule execution of store procedure later.
	 */
	public void commit(AbstractField field) {
		if (structure.set != null && (flag & EXPIRED_FLAG) == 0)
		{
			if ((flag & PENDING_CREATION_FLAG) != 0)
				flag &= ~PENDING_CREATION_FLAG;
			if (structure.source.connection != null)
				new Connection.StoreQuery(structure.source.connection, this, field);
		}
	}
	
	/**
	 * Mark instance as deleted and remove it from store.
	 */
	public void delete() {
		if (structure.set != null && (flag & EXPIRED_FLAG) == 0)
		{
			flag |= EXPIRED_FLAG;
			new Connection.DeleteQuery(structure.source.connection, this, true);
		}
	}
	
	/**
	 * Mark instance as not deleted.
	 */
	public void restore() {
		if (structure.set != null && (flag & EXPIRED_FLAG) != 0)
		{
			flag &= ~EXPIRED_FLAG;
			new Connection.DeleteQuery(structure.source.connection, this, false);
		}
	}
	
	/**
	 * Check if this is a fresh record.
	 * @return true if it was newly created and not saved yet.
	 */
	public boolean newbie() {
		return ((flag & PENDING_CREATION_FLAG) != 0)?true:false;
	}
	
	/**
	 * Check if this is active record.
	 * @return false if deleted and waiting for purge;
	 */
	public boolean active() {
		return ((flag & EXPIRED_FLAG) == 0)?true:false;
	}
	
	/**
	 * Check if record is deleted.
	 * @return true if deleted and waiting for purge;
	 */
	public boolean expired() {
		return ((flag & EXPIRED_FLAG) != 0)?true:false;
	}
	
	/**
	 * Get last modification.
	 * @return time of last modification.
	 */
	public long modification() {
		return flag & MODIFICATION_MASK;
	}
	
	/**
	 * Set modification time together with the expired flag.
	 * @param value time of last modification.
	 */
	public void modified(long value) {
		flag = (flag & ~(EXPIRED_FLAG | MODIFICATION_MASK)) | (value & (EXPIRED_FLAG | MODIFICATION_MASK));
	}
	
	/**
	 * Check whether the record may be discarded.
	 * @return true if the record is pending creation, or deleted and new or older than the source garbage limit.
	 */
	public boolean garbage() {
		if ((flag & PENDING_CREATION_FLAG) != 0)
			return true;
		if ((flag & EXPIRED_FLAG) != 0) {
			if ((flag & NEW_FLAG) != 0)
				return true;
			long age = (flag & MODIFICATION_MASK);
			if (age < structure.source.garbage)
				return true;
			if (structure.source.garbage < TIME_OWERFLOW_TRESHOLD && age > (MODIFICATION_MASK - TIME_OWERFLOW_TRESHOLD))
				return true;
		}
		return false;
	}

	/**
	 * Merge attached persistent fields and content in one consistent state.
	 */
	protected void merge() {
		java.util.List<AbstractField> list = structure.fields();
		for (AbstractField field : list)
			field.merge(this);
	}
	
	/**
	 * Acquire content from text table with pre allocated fields.
	 * @param fields ordered field array.
	 * @param row column content for each one field.
	 */
	public void load(AbstractField[] fields, String[] row) {
		for (int i=((fields.length < row.length)?fields.length:row.length)-1;i>=0;i--)
			if (fields[i] != null)
				fields[i].parse(this, row[i]);
	}
	
	/**
	 * Simple check if current record is related to other referenced.
	 * @return true if linked record is present and its id equals the given one.
	 */
	public boolean reflection(int number, long id) {
		Record child = link(number);
		return (child == null)?false:(child.id == id);
	}
	
	/**
	 * Get access pattern. Default implementation just
	 * confirms writeable access. If need to narrow access
	 * this method should be overriden.
	 * @return access permissiveness.
	 */
	public Access access() {
		return Access.WRITEABLE;
	}
	
	/**
	 * Verify operation check. Default implementation just
	 * confirms writeable access. If need to narrow access
	 * this method should be overriden.
	 * @param field destination access field identifier.
	 * @return access permissiveness for the field.
	 */
	public Access access(AbstractField field) {
		return Access.WRITEABLE;
	}
	
	public abstract void clear();
		
	public abstract double real(int index);
		
	public abstract void real(int index, double value);
		
	public abstract long integer(int index);

	public abstract void integer(int index, long value);
	
	public abstract String string(int index);
	
	public abstract void string(int index, String value);

	public abstract Record link(int index);
		
	public abstract void link(int index, Record value);
		
	public abstract long reference(int index);
		
	public abstract void reference(int index, long value);
}
