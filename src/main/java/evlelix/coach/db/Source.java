/*
 * Holds one named database's structures and their record sets, its time zones and its connection,
 * and hands out record ids. Each named Structure registers itself while it is being built, which
 * fills the name and id maps and, when it owns a set, the ordered set list used for index lookups
 * and id-collision checks. sequence() works in one of two modes. With php32 it cycles a counter.
 * Otherwise each id packs a seconds time base in bits 32 and up, the device in bits 16 to 31, and
 * a counter in the low bits. exit() flushes the connection, so connection(Connection) must be
 * called first.
 */
package evlelix.coach.db;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Source {

	public static enum Zone {
		LOCAL, DATABASE
	}

	static private int ID_TIME_OFFSET = 32;
	static private int ID_DEVICE_OFFSET = 16;

	static private long RAW_TIME_MASK = 0x000000007FFFFFFFL;
	static private long RAW_DEVICE_MASK = 0x000000000000FFFFL;

	static private long ID_RANGE_MASK = 0x7FFFFFFFFFFF0000L;
	static private long ID_COUNTER_MASK = 0x0000000000000FFF;

	protected String name;

	protected Collator collator;

	protected long sequence;
	protected long device;

	protected long start;
	protected long garbage;

	protected boolean extended;

	protected boolean build;

	protected Map<String, Structure> structureByName;
	protected HashMap<Integer, Structure> structureById;
	protected ArrayList<Set> sets;
	protected Map<String, Set> setz;

	protected TimeZone tzDBT;
	protected TimeZone tzCPT;

	protected Connection connection;

	protected boolean php32;

	public Source(String name, long device, String timeZone, int ttl, boolean php32) {

		this.name = name;
		// Keeps only the low 16 device bits and moves them to bits 16 to 31, e.g. device 0x12345
		// becomes 0x23450000.
		this.device = (device & RAW_DEVICE_MASK) << ID_DEVICE_OFFSET;

		this.php32 = php32;

		start = System.currentTimeMillis();
		// Cutoff in epoch seconds, ttl days before start, e.g. ttl 30 is 2,592,000 seconds back.
		garbage = (start / 1000) - ttl * 86400;
		// In php32 mode the counter starts from the current seconds. Otherwise it starts at 0, so
		// the first call to sequence() picks a time base.
		sequence = php32 ? start / 1000 : 0;

		tzCPT = TimeZone.getDefault();
		if (timeZone == null || timeZone.length() == 0)
			tzDBT = tzCPT;
		else
			tzDBT = TimeZone.getTimeZone(timeZone);

		// TimeZone.getTimeZone returns GMT for ids it does not know, so an unknown name, like an
		// explicit GMT, falls back to the local zone.
		if (tzDBT.getID().equals(TimeZone.getTimeZone("GMT").getID())) tzDBT = tzCPT;

		extended = false;
		collator = Collator.getInstance();

		structureByName = new HashMap<String, Structure>();
		structureById = new HashMap<Integer, Structure>();
		sets = new ArrayList<Set>();
		setz = new HashMap<String, Set>();

		build = true;
	}

	protected void register(Structure structure) {
		structureByName.put(structure.name, structure);
		structureById.put(structure.id, structure);
		if (structure.set != null) {
			sets.add(structure.set);
			setz.put(structure.name, structure.set);
		}
	}

	public void connection(Connection connection) {
		this.connection = connection;
	}

	public Connection connection() {
		return connection;
	}

	public String name() {
		return name;
	}

	public void ready() {
		build = false;
	}

	protected void build() {

	}

	public Structure structure(String name) {
		return structureByName.get(name);
	}

	public Structure structure(int id) {
		return structureById.get(id);
	}

	public Set set(String name) {
		return setz.get(name);
	}

	public Set set(int index) {
		return (index >= 0 && index < sets.size()) ? sets.get(index) : null;
	}

	public long sequence() {
		if (php32) {
			// Results stay within 2^28 to 2^29-2, e.g. sequence 5 gives 6 + 268435456 = 268435462.
			return ++sequence % ((1 << 28) - 1) + (1 << 28);
		}
		// The low 12 counter bits are zero on the first call and after every 4096 ids, and a new
		// time base is chosen then.
		if ((sequence & ID_COUNTER_MASK) == 0) {
			long time = System.currentTimeMillis() / 1000;
			boolean used = true;
			do {
				// Tries the seconds after now one at a time, masked to 31 bits, with 0 skipped.
				time = ((time + 1) & RAW_TIME_MASK);
				if (time == 0) time = 1;
				sequence = (time << ID_TIME_OFFSET) | device;
				used = false;
				for (Set set : sets) {
					// The base is rejected if any set already holds an id with the same time and
					// device bits, and the loop moves on to the next second.
					if (set.used(sequence, ID_RANGE_MASK)) {
						used = true;
						break;
					}
				}
			} while (used);
		}
		// Post-increment, so the first id of a new base has counter 0.
		return sequence++;
	}

	public TimeZone zone(Zone to) {
		return to == Zone.LOCAL ? tzCPT : tzDBT;
	}

	public boolean extended() {
		return extended;
	}

	public void extended(boolean flag) {
		extended = flag;
	}

	public boolean exit() {
		connection.flush();
		return true;
	}
}
