/*
 * Holds records in memory in two lists: core, kept sorted by id, and growth, which takes new
 * records in arrival order and, outside build mode, also indexes them by id in a map. merge sorts
 * growth into core and clears the map. search binary-searches core and then falls back to the map.
 * select and process scan both lists while holding this object's lock, skipping inactive records
 * and, when a type is given, records that do not reflect that type and index.
 */
package evlelix.coach.db;

import evlelix.core.util.XThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class Set {

	protected Structure structure;

	protected ArrayList<Record> core;
	protected ArrayList<Record> growth;
	protected HashMap<Long, Record> map;

	protected Comparator<Record> comparator;

	public Set(Structure structure) {

		this.structure = structure;
		this.core = new ArrayList<Record>();
		this.growth = new ArrayList<Record>();
		this.map = new HashMap<Long, Record>();

		// Compares ids rather than subtracting them, because a long difference cast to int could
		// overflow and give the wrong sign.
		this.comparator = new Comparator<Record>() {
			public int compare(Record a, Record b) {
				return (a.id == b.id) ? 0 : (a.id < b.id ? -1 : 1);
			}
		};
	}

	public Structure structure() {
		return structure;
	}

	public String name() {
		return structure.name;
	}

	public String path() {
		return structure.path;
	}

	/**
	 * Returns true if any record's id, masked, equals key, e.g. mask 0xFF00 groups ids by their
	 * second byte.
	 */
	protected boolean used(long key, long mask) {

		// linear scan: every record has to be checked to tell whether the
		// id range is already in use

		for (Record r : core)
			if ((r.id & mask) == key) return true;

		for (Record r : growth)
			if ((r.id & mask) == key) return true;

		return false;
	}

	/**
	 * Numbers core first, then growth, e.g. with 3 core and 2 growth records, position 4 is growth
	 * index 1 and 5 gives null.
	 */
	public Record record(int position) {
		if (position < 0) return null;
		if (position < core.size()) return core.get(position);
		position -= core.size();
		return (position < growth.size()) ? growth.get(position) : null;
	}

	public void select(Selection selection, Filter filter[], int limit) {
		select(selection, -1, -1L, filter, limit);
	}

	protected void select(Selection selection, int type, long index, Filter[] filter, int limit) {

		// A zero or negative limit means no limit.
		if (limit <= 0) limit = Integer.MAX_VALUE;

		int scanned = 0;

		synchronized (this) {

			ArrayList<Record> matched = new ArrayList<Record>();
			scanned += select(selection, core, type, index, filter, matched, limit);
			scanned += select(selection, growth, type, index, filter, matched, limit);

			// one record beyond the limit is collected to tell whether more exist
			boolean more = false;
			if (matched.size() > limit) {
				matched.remove(matched.size() - 1);
				more = true;
			}

			if (selection.stopped()) {
				selection.error(2);
			} else {
				selection.done(matched, scanned, more);
			}
		}
	}

	private int select(Selection selection, ArrayList<Record> container, int type, long index, Filter[] filter, ArrayList<Record> matched,
			int limit) {

		int scanned = 0;
		if (filter != null) for (Filter f : filter)
			f.prepare();

		boolean extended = structure.source.extended;
		// Room left is limit plus one minus what was already matched, e.g. limit 10 with 11 core
		// matches leaves growth 0, so it is only counted.
		limit = (int) Math.min(Integer.MAX_VALUE, (long) limit + 1 - matched.size());
		for (Record r : container) {
			if (selection.stopped()) break;
			// Extended sources also return inactive records.
			if (!extended && !r.active()) continue;
			if (type > 0 && !r.reflection(type, index)) continue;
			// Counted before the filters run and after the limit is reached, so scanned can exceed
			// the number matched.
			scanned++;
			if (limit <= 0) continue;
			if (filter == null) {
				--limit;
				matched.add(r);
			} else {
				boolean accepted = true;
				for (Filter f : filter) {
					if (!f.match(r)) {
						accepted = false;
						break;
					}
				}
				if (accepted) {
					--limit;
					matched.add(r);
				}
			}
		}

		return scanned;
	}

	public void process(Process process) throws ProcessException {
		process(process, -1, -1L);
	}

	protected void process(Process process, int type, long index) throws ProcessException {

		synchronized (this) {

			// Visits growth before core, and only active records; a false result from execute ends
			// the walk early.
			for (Record r : growth) {
				if (XThread.interrupted()) throw new TaskInterruptedException();
				if (!r.active()) continue;
				if (type > 0 && !r.reflection(type, index)) continue;
				if (!process.execute(r)) return;
			}

			for (Record r : core) {
				if (XThread.interrupted()) throw new TaskInterruptedException();
				if (!r.active()) continue;
				if (type > 0 && !r.reflection(type, index)) continue;
				if (!process.execute(r)) return;
			}
		}
	}

	public boolean empty() {
		synchronized (this) {
			for (Record r : core) {
				if (r.active()) return false;
			}
			for (Record r : growth) {
				if (r.active()) return false;
			}
		}
		return true;
	}

	protected boolean empty(int type, long index) {
		synchronized (this) {
			for (Record r : core) {
				// Unlike select and process, reflection is checked here even when type is not
				// positive.
				if (r.active() && r.reflection(type, index)) return false;
			}
			for (Record r : growth) {
				if (r.active() && r.reflection(type, index)) return false;
			}
		}
		return true;
	}

	public void create(Record record) {

		// In build mode the record is left out of the map and is not locked, so search cannot find
		// it until merge.
		if (structure.source.build)
			growth.add(record);
		else {
			synchronized (this) {
				map.put(record.id, record);
				growth.add(record);
			}
		}
	}

	public void merge() {
		synchronized (this) {
			if (growth.size() > 0) {
				Collections.sort(growth, comparator);
				if (core.size() == 0) {
					ArrayList<Record> t = core;
					core = growth;
					growth = t;
				} else {
					// Core needs a full re-sort only when its last id exceeds the smallest new id,
					// e.g. core ending at 50 and growth starting at 51 just appends.
					long b = core.get(core.size() - 1).id;
					core.addAll(growth);
					if (b > growth.get(0).id) Collections.sort(core, comparator);
					growth.clear();
				}
				map.clear();
			}
		}
	}

	public Record search(long id) {
		// Long.MIN_VALUE is never looked up and always gives null.
		if (id == Long.MIN_VALUE) return null;
		synchronized (this) {
			int i = 0;
			int j = core.size() - 1;
			// Ids above the last core id skip the binary search and go straight to the map.
			if (j >= 0 && id <= core.get(j).id) {
				while (i <= j) {
					int m = (i + j) >>> 1;
					Record r = core.get(m);
					if (r.id == id) return r;
					if (r.id < id)
						i = m + 1;
					else
						j = m - 1;
				}
			}
			return map.get(id);
		}
	}
}
