/*
 * Keeps the session state of one login to a remote server and sends its requests one at a time on
 * a background worker thread. Each Query subclass builds an HTTP form request in its constructor
 * and passes itself to download(), which appends it to a linked queue or merges it into the last
 * queued entry. The worker takes the head, sends it and hands the response stream to done(), or
 * reports a "server" error when no stream comes back. Lazy queries hold the queue back by WAIT ms,
 * pushed later by each further lazy query but never past 2*WAIT after the first. LoginQuery fills
 * the session fields that later query constructors read, so its reply must be processed before
 * those queries are built.
 */
package evlelix.coach.db;

import evlelix.core.platform.Bitmap;
import evlelix.core.util.HttpFormGet;
import evlelix.core.util.HttpFormPost;
import evlelix.core.util.HttpFormRequest;
import evlelix.core.util.XThread;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Connection {

	/**
	 * Base host given at construction; clear() resets host to it, and a login reply can then point
	 * host elsewhere.
	 */
	protected String 	center;
	protected String	host;
	protected String	name;
	protected String	title;
	protected String	database;
	protected String	nick;
	protected String	password;
	protected String	timezone;
	/**
	 * Set from the "password" key of the login reply and sent as the password of later requests
	 * instead of the plain one.
	 */
	protected String	digest;
	
	/**
	 * These ids come from the login reply; ready() needs user, root, rights and session above
	 * zero.
	 */
	protected long		user;
	protected long		root;
	protected long		rights;
	protected long		owns;
	protected long		expiration;
	protected long		session;
	protected boolean	unique;
	protected boolean	php32;
	/**
	 * Zero means no delay; otherwise the time in epoch milliseconds before which the worker takes
	 * nothing from the queue.
	 */
	protected long		waitfor;
	/**
	 * Upper bound for waitfor, set when a lazy query arrives at an empty queue.
	 */
	protected long		maxwaitfor;
	
	/**
	 * Head and tail of the pending queue, linked through Query.next and guarded by the worker
	 * thread's monitor.
	 */
	protected Query	first;
	protected Query	last;
	protected XThread	thread;

	protected static long WAIT = 1000;


	public Connection(final String center, final String database) { this(center, database, false); }
	public Connection(final String center, final String database, final boolean php32) {
		this.center = center;
		this.database = database;
		this.php32 = php32;
		clear();
		// Inside run, synchronized(this) locks the thread object itself, the same monitor every
		// other method takes through synchronized(thread).
		thread = new XThread() {
					@Override public void run() {
						while (! interrupted()) {
							// wait until the pending lazy delay has elapsed
							for (;;) {
								synchronized(this) {
									// The delay check is done under the lock because download()
									// may move waitfor at any time.
									if (waitfor == 0 || waitfor < System.currentTimeMillis()) {
										waitfor = 0;
										break;	
									}
								}
								// The worker polls every 100 ms, so flush() takes effect within
								// about that long; an interrupt while sleeping ends the worker.
								try { sleep(100); }
								catch (final InterruptedException ex) { return; }
							}
							// When the queue becomes empty last is cleared too, so download()
							// starts a fresh queue and no query is merged into one already taken
							// for sending.
							Query query = null;
							synchronized (this) {
								if (first != null) {
									query = first;
									first = first.next;
									if (first == null) last = null;
								}
							}
							if (query != null) {
								// Sending happens outside the lock so callers can keep enqueuing
								// while the request is on the network.
								InputStream stream = query.query.send();
								if (stream == null) query.error("server", "");
								else query.done(stream);
								query.query.close();
							}
						}
					}
		};
		thread.start();
	}

	public boolean php32() { return php32; }

	/**
	 * Drops all session data of a previous login and points requests back to the base host.
	 */
	protected void clear() {
		host = center;
		digest = "";
		timezone = "";
		password = "";
		nick = "";
		title = "";
		name = "";
		session = 0;
		expiration = 0;
		owns = 0;
		rights = 0;
		root = 0;
		user = 0;
		unique = true;
	}

	/**
	 * True only once a login reply has supplied host, nick, digest and positive rights, user, root
	 * and session.
	 */
	protected boolean ready() {
		if (host.length() > 0 && nick.length() > 0 && digest.length() > 0 &&
		    rights > 0 && user > 0 && root > 0 && session > 0) {
			return true;
		}
		return false;
	}

	public String host()     { return host; }
	public String name()     { return name; }
	public String title()    { return title; }
	public String database() { return database; }
	public String timezone() { return timezone; }
	public long session()    { return session; }

	/**
	 * Cancels the lazy delay so queued queries go out on the worker's next poll.
	 */
	public void flush() {
		synchronized(thread) {
			maxwaitfor = 0;
			waitfor = 0;
		}
	}

	/**
	 * Interrupting makes the worker return at its next sleep; queries still queued are not sent.
	 */
	public void close() {
		synchronized(thread) {
			maxwaitfor = 0;
			waitfor = 0;
			thread.interrupt();
		}
	}
		
	/**
	 * A query the worker has already taken is no longer in the queue, so this can be true while a
	 * request is still running.
	 */
	public boolean empty() {
		synchronized(thread) { return first == null; } 
	}

	/**
	 * Callers are the query constructors; non-lazy queries clear the delay so everything queued
	 * goes out at once.
	 */
	protected void download(final Query query) {
		synchronized(thread) {
			if (first == null) {
				first = query;
				last = query;
				// Example: a lazy query arriving at t=0 sets waitfor to 1000 and maxwaitfor to
				// 2000.
				waitfor = (query.lazy ? System.currentTimeMillis() + WAIT : 0);
				maxwaitfor = (query.lazy? System.currentTimeMillis() + 2 * WAIT : 0);
			} else {
				// Only the tail is offered the new query; if it absorbs it, the new query is never
				// sent or called back itself.
				if (! last.merge(query)) {
					last.next = query;
					last = query;
				}
				// Continuing the example, a lazy query at t=800 moves waitfor to 1800 and one at
				// t=1500 is capped at 2000; a delay that is already cleared stays cleared.
				if (query.lazy && waitfor > 0) {
					waitfor = System.currentTimeMillis() + WAIT;
					if (waitfor > maxwaitfor) waitfor = maxwaitfor;
				} else waitfor = 0;
			}
		}
	}

	// --- Query -----------------------------------------------------------------------------------------------------------------
	public static abstract class Query {
		/**
		 * Link to the next queued query; set only by download().
		 */
		protected Query next;
		/**
		 * Lazy queries may wait in the queue so later ones can be merged or batched.
		 */
		protected boolean lazy = false;
		protected HttpFormRequest query;
		
		/**
		 * Returning true means this queued query has taken over the given one.
		 */
		public boolean merge(final Query query) { return false; }
		public abstract void done(final InputStream stream);
		public abstract void error(final String type, final String message);
	}

	// --- Notifier ---------------------------------------------------------------------------------------------------------------
	public static abstract class Notifier {
		public abstract void done(final String product);
		public abstract void error(final int type, final String message);
	}

	// --- TextQuery --------------------------------------------------------------------------------------------------------------
	public static abstract class TextQuery extends Query {
		/**
		 * Called once per body line with a zero-based index; null continues, any other value stops
		 * reading and is reported as the error type.
		 */
		public abstract String process(int index, String line);
		public abstract void done();

		/**
		 * The first line decides: "ok" means body lines follow, anything else is an error header;
		 * an empty reply gives a "server" error and a read failure an "internal" one.
		 */
		@Override
		public void done(final InputStream stream) {
			String row;
			final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
			try {
				row = reader.readLine();
				if (row == null) {
					error("server", "");
					System.out.println("no_response");
				} else {
					if (row.equals("ok")) {
						String error = null;
						// Stops at end of stream or at the first line for which process returns an
						// error.
						for (int i = 0; error == null && (row = reader.readLine()) != null; i++) {
							error = process(i, row);
						}
						reader.close();
						
						if (error == null) done();
						else error(error, "");
						
					} else {
						// Example: "denied\tbad\tmore" gives error("denied", "bad"), and "denied"
						// with no tab gives error("denied", "").
						final int ix = row.indexOf('\t');
						if (ix < 0) error(row, "");
						else {
							final String a = row.substring(0, ix);
							row = row.substring(ix + 1);
							final int iy = row.indexOf('\t');
							if (iy < 0) error(a, row);
							else error(a, row.substring(0, iy));
						}
					}
				}
			} catch (final IOException ex) { error("internal", ""); }
		}
		
		/**
		 * Any text that is not a whole decimal long, including null or empty, yields 0.
		 */
		protected long integer(final String value) {
			try { return Long.parseLong(value); } 
			catch (final NumberFormatException ex) { return 0; }
		}
	}

	public static abstract class DownloadQuery extends Query {
	
		/**
		 * Plain GET of one attachment of a record, queued on the connection reached through the
		 * record's structure and source.
		 */
		public DownloadQuery(final Record record, final int attachment) {
			query = new HttpFormGet(record.structure().source.connection.host);
			query.property("action", "download");
			query.property("id", record.id());
			query.property("root", record.structure().source.connection.root);
			query.property("attachment", attachment);
			record.structure().source.connection.download(this);
		}
	}

	public static abstract class UploadQuery extends EmptyQuery {
	
		/**
		 * Multipart POST carrying the attachment bytes; the reply body is ignored and only its ok
		 * or error header counts.
		 */
		public UploadQuery(final Record record, final int attachment, final byte[] content, final byte[] thumbnail, final boolean image) {
			query = new HttpFormPost(record.structure().source.connection.host);
			query.property("action", "upload");
			query.property("id", record.id());
			query.property("root", record.structure().source.connection.root);
			query.property("attachment", attachment);
			if (image) query.property("mime", "image");
			// The thumbnail part is named after the record id with "-tn" appended so both parts
			// can be told apart.
			query.file("content", Long.toString(record.id()), content);
			if (thumbnail != null) query.file("thumbnail", Long.toString(record.id()) + "-tn", thumbnail);
			record.structure().source.connection.download(this);
		}
	}

	public static abstract class DownloadByteArrayQuery extends DownloadQuery {
	
		public DownloadByteArrayQuery(final Record record, final int attachment) {
			super(record, attachment);
		}
	
		/**
		 * Reads the whole reply into memory in 4096-byte chunks; on an IOException neither
		 * done(byte[]) nor error is called.
		 */
		@Override
		public void done(final InputStream stream) {
			try {
				final ByteArrayOutputStream os = new ByteArrayOutputStream();
				final byte[] buffer = new byte[4096];
				int delta;
				while ((delta = stream.read(buffer)) >= 0) 
					os.write(buffer, 0, delta);
				done(os.toByteArray());
			} catch (final IOException e) {}
		}
		
		public void done(final byte[] data) {}
	}


	// --- EmptyQuery  ------------------------------------------------------------------------------------------------------------
	public abstract static class EmptyQuery extends TextQuery {
		/**
		 * Accepts any body after "ok", so done() runs for every successful reply.
		 */
		@Override public String process(final int index, final String line) { return null; }
	}
	
	// --- LoginQuery  ------------------------------------------------------------------------------------------------------------
	public abstract static class LoginQuery extends TextQuery {
		protected Connection connection;
		
		/**
		 * Session data is reset and the login fields stored before the request is queued, so
		 * ready() stays false until the reply fills the rest.
		 */
		public LoginQuery(final Connection connection, final String database, final String nick, final String password) {
			this.connection = connection;
			connection.clear();
			query = new HttpFormPost(connection.host);
			query.property("action", "login");
			query.property("user", nick);
			query.property("password", password);
			connection.database = database;
			connection.nick = nick;
			connection.password = password;
			connection.download(this);
		}
		
		@Override
		public String process(final int index, final String row) {
			// Each line is a key and a value split at the first tab; lines without a tab, or
			// starting with one, are ignored, as are unknown keys, and the key is matched without
			// case.
			final int ix = row.indexOf('\t');
			if (ix > 0) {
				final String a = row.substring(0, ix).trim().toLowerCase();
				final String b = row.substring(ix + 1).trim();
				if (a.equals("protocol")) {
					// Accepts protocol values 1000 to 1999: 1500/1000 is 1, while 2000 or a
					// non-number gives 2 or 0 and aborts the login.
					if (integer(b) / 1000 != 1) return "protocol"; 	
				}else if (a.equals("id"))			    connection.user = integer(b);
				else if (a.equals("name"))		    connection.name = b;
				else if (a.equals("root"))				connection.root = integer(b);
				else if (a.equals("rights"))			connection.rights = integer(b);
				else if (a.equals("owns"))				connection.owns = integer(b);
				else if (a.equals("expiration"))	connection.expiration = integer(b);
				else if (a.equals("session"))			connection.session = integer(b);
				else if (a.equals("url"))					connection.host = b;
				else if (a.equals("timezone"))		connection.timezone = b;
				else if (a.equals("database"))		connection.title = b;
				else if (a.equals("password"))		connection.digest = b;
			} 
			return null;
		}
	}

	// --- LoadQuery  -------------------------------------------------------------------------------------------------------------
	public abstract static class LoadQuery extends TextQuery {
	
		protected Source source;
		protected Structure structure;
		protected AbstractField[] fields;
		/**
		 * Parser state: 0 expects a structure name, 1 a header line, 2 data rows, and 99 skips
		 * lines until a blank one.
		 */
		protected int state;
		/**
		 * Column positions of the reserved header names, -1 until the header names them.
		 */
		protected int iid;
		protected int iroot;
		protected int imodification;
		protected int iuser;
		protected int iaccess;
		protected int iexpired;
		protected int irecord;
		/**
		 * Values taken from the reserved columns of the row being parsed.
		 */
		protected long vid;
		protected long vflag;
		protected long vmodified;
		/**
		 * Records whose field values failed to parse; they are merged only in done().
		 */
		protected List<Record> merges;

		public LoadQuery(final Connection connection, final Source source) {
			this.source = source;
			query = new HttpFormGet(connection.host);
			if (source.build) query.property("action", "load");
			else query.property("action", "load");
			query.property("root", connection.root);
			query.property("user", connection.user);
			query.property("password", connection.digest);
			state = 0;
			iexpired = -1;
			iaccess = -1; 
			iuser = -1;
			imodification = -1;
			iroot = -1;
			iid = -1;
			merges = new ArrayList<>();
			connection.download(this);
		}

		/**
		 * Replies hold blocks of a structure name, a header and rows; a blank line ends a block
		 * and a line starting with '.' merges the current set without ending it.
		 */
		@Override
		public String process(final int index, final String line) {
			Record record = null;
			int ix;
			if (line.length() == 0) {
				state = 0;
				if (structure != null) structure.set().merge();
			} else if (line.charAt(0)  == '.'){
				if (structure != null) structure.set().merge();
			} else if (state == 0) {
				// An unknown structure or one without a set makes the whole block be skipped.
				structure = source.structure(line);
				state = structure != null && structure.set() != null ? 1 : 99;
			} else if (state == 1) {
				final List<AbstractField> fields = new ArrayList<AbstractField>(); 
				final List<Integer> columns = new ArrayList<Integer>(); 
				int maxc = -1;
				int ii = 0;
				String row = line;
				// Only tab-terminated names are read, so the text after the last tab is not a
				// column.
				while ((ix = row.indexOf('\t')) >= 0){
					maxc = header(ii++, row.substring(0, ix), fields, columns, maxc);
					row = row.substring(ix + 1);
				}
				// A header with no known field, or without id, root, modification or access, skips
				// the block.
				if (maxc < 0 || iid < 0 || iroot < 0 || imodification < 0 || iaccess < 0) state = 99;
				else {
					this.fields = new AbstractField[maxc + 1];
					for (int i = 0; i < fields.size(); i++)
						this.fields[columns.get(i)] = fields.get(i);
					state = 2;
					// irecord is the highest reserved column, so id and flags are all read before
					// the record is fetched; e.g. id 0, root 1, modification 2, access 3 gives 3.
					irecord = iid > iroot ? iid : iroot;
					if (irecord < imodification) irecord = imodification;
					if (irecord < iaccess) irecord = iaccess;
					if (irecord < iuser) irecord = iuser;
					if (irecord < iexpired) irecord = iexpired;
				}
			} else if (state == 2) {
				int ii = 0;
				String row;
				// vmodified is not reset here; vid and vflag start at zero for each row.
				vflag = 0;
				vid = 0;
				boolean valid = true;
				row = line;
				while ((ix = row.indexOf('\t')) >= 0) {
					valid &= load(record, ii, row.substring(0, ix));
					// The record exists only from this column on, so load() applies field values
					// only in later columns.
					if (ii == irecord) {
						if (source.build) record = structure.instance(vid, vflag);
						else {
							record = structure.set().search(vid);
							if (record == null) record = structure.instance(vid, vflag);
							else {
								// Skips the rest of the row when the local copy is at least as new
								// as the server's.
								if (vmodified <= record.modification()) break;
								record.modified(vflag);
							}
						}
					}
					row = row.substring(ix + 1);
					ii++;
				}
				// A record with any field that failed to parse is kept for a later merge.
				if (record != null && ! valid) merges.add(record);
			}
			return null;
		}
		
		/**
		 * Returns the highest column that maps to a field of the structure; unknown names are
		 * dropped.
		 */
		protected int header(final int index, final String name, final List<AbstractField> fields, final List<Integer> columns, int max) {
			if (name.equals("root")) iroot = index;
			else if (name.equals("id")) iid = index;
			else if (name.equals("modification")) imodification = index;
			else if (name.equals("user")) iuser= index;
			else if (name.equals("access")) iaccess= index;
			else if (name.equals("expired")) iexpired= index;
			else {
				final AbstractField field = structure.field(name);
				if (field != null) {
					fields.add(field);
					columns.add(index);
					if (max < index) max = index;
				}
			}
			return max;
		}
		
		/**
		 * Returns false only when a field's parse rejects the content; reserved and unknown
		 * columns count as valid.
		 */
		protected boolean load(final Record record, final int index, final String content) {
			if (index == iid) vid = integer(content);
			else if (index == iroot) {
			} else if (index == imodification) {
				vmodified = integer(content);
				if (vmodified <= 0) vmodified = 0;
				else {
					// Keeps the low 34 bits of the time and stores them in the low 34 bits of
					// vflag, leaving its upper bits; e.g. 5 sets those bits to 5, and zero or less
					// leaves vflag unchanged.
					vmodified = vmodified & 0x3ffffffffl;
					vflag = (vflag & 0xfffffffc00000000l) | vmodified;
				}
			} else if (index == iuser) {
			} else if (index == iaccess) {
				// Any access value other than "write" sets bit 51 of the flags.
				if (! content.equals("write"))  vflag |= 0x0008000000000000l;
			} else if (index == iexpired) {
				// Only the exact text "true" sets bit 36.
				if (content.equals("true")) vflag |= 0x1000000000l;
			} else if (record != null && index < fields.length) {
				if (fields[index] != null) return fields[index].parse(record, content);
			}
			return true;
		}
		
		

		/**
		 * Runs only after every line parsed without error, so failed replies leave merges pending.
		 */
		@Override
		public void done() {
			for (final Record record : merges) record.merge();
			merges.clear();
			structure = null;
			fields = null;
		}


	}
	
	// --- LogoQuery  -------------------------------------------------------------------------------------------------------------
	public abstract static class LogoQuery extends Query {
	
		/**
		 * Asks for the logo image with the session credentials.
		 */
		public LogoQuery(final Connection connection) {
			query = new HttpFormGet(connection.host);
			query.property("action", "logo");
			query.property("root", connection.root);
			query.property("user", connection.user);
			query.property("password", connection.digest);
			connection.download(this);
		}
		
		/**
		 * Failures are ignored, so a missing logo calls nothing.
		 */
		@Override public void error(final String type, final String message) {}

		@Override 
		public void done(final InputStream stream) {
			final Bitmap bitmap = new Bitmap(stream);
			// done(Bitmap) runs only when the stream decodes to a valid bitmap.
			if (bitmap.valid()) done(bitmap);
		}
		
		public abstract void done(final Bitmap bitmap);
	}

	// --- StoreQuery  ------------------------------------------------------------------------------------------------------------
	public static class StoreQuery extends TextQuery {
		protected Record record;
		protected AbstractField field;
	
		/**
		 * Sends one field value of a record; the reply body and errors are ignored.
		 */
		public StoreQuery(final Connection connection, final Record record, final AbstractField field) {
			lazy = true;
			this.record = record;
			this.field = field;
			query = new HttpFormGet(connection.host);
			query.property("action", "save");
			query.property("root", connection.root);
			query.property("user", connection.user);
			query.property("password", connection.digest);
			query.property("model", record.structure().name());
			query.property("id", record.id());
			query.property(field.name(), field.string(record));
			connection.download(this);
		}
		
		/**
		 * Folds a later save of the same record into this still-queued request, so one request
		 * carries several fields.
		 */
		@Override
		public boolean merge(final Query query) {
			if (! (query instanceof StoreQuery)) return false;
			final StoreQuery sq = (StoreQuery) query;
			// Structures are compared by reference, so the same id in another structure stays a
			// separate request.
			if (sq.record.id() != record.id() || sq.record.structure() != record.structure()) return false;
			this.query.property(sq.field.name(), sq.field.string(record));
			return true;
		}

		@Override public String process(final int index, final String line) { return null; }
		@Override public void done() {}
		@Override public void error(final String type, final String content) {}
	}

	// --- DeleteQuery  ----------------------------------------------------------------------------------------------------------
	public static class DeleteQuery extends TextQuery {
		public DeleteQuery(final Connection connection, final Record record, final boolean deleted) {
			lazy = true;
			query = new HttpFormGet(connection.host);
			// The flag chooses between deleting and restoring the record.
			query.property("action", deleted ? "delete" : "restore");
			query.property("root", connection.root);
			query.property("user", connection.user);
			query.property("password", connection.digest);
			query.property("model", record.structure().name());
			query.property("id", record.id());
			connection.download(this);
		}

		@Override public String process(final int index, final String line) { return null; }
		@Override public void done() {}
		@Override public void error(final String type, final String content) {}
	}
	
	

}
