package evlelix.core.util;

import evlelix.core.platform.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** Downloads queued items on a small pool of threads.
 */
public class Downloader {
	private static final int MAXTHREADS = 10;

	private Process[] thread;
	private int cursor;
	private ArrayList<Item> queue;
	private boolean closed;
	private int faults;
	
	/** Create downloader instance with 1 thread. */
	public Downloader() {this(1);}
	/** Create downloader instance with threads.
	 * 
	 * @param threads
	 */
	public Downloader(int threads) {
		// Counts are clamped, so 0 gives one worker and 50 gives ten.
		if(threads < 1) threads = 1;
		if(threads > MAXTHREADS) threads = MAXTHREADS;
		
		this.thread = new Process[threads];
		this.queue = new ArrayList<Item>();
		this.cursor = 0;
		this.faults = 0;
		this.closed = false;
	}
	/** Done processing.
	 * 
	 * @param faults
	 */
	public void complete(int faults) {
	}
	/** Schedule close request.
	 * 
	 */
	public void close() {
		closed = true;
		// Passing -1 frees no slot, but complete still fires at once when no worker was ever
		// started.
		exit(-1);
	}
	
	private void add(Item i) {
		synchronized(this) {
			if(!closed) {
				queue.add(i);				
				// Each accepted item starts at most one new worker, in the first free slot; items
				// added after close are dropped.
				for(int p = 0; p < thread.length; p++)
					if(thread[p] == null) {
						thread[p] = new Process(p);
						thread[p].start();
						break;
					}
			}
		}
	}
	/**
	 * Caller must hold the lock on this downloader; the cursor only moves forward and items stay
	 * in the list.
	 */
	private Item next() {
		Item result = null;
		if(cursor < queue.size()) {
			result = queue.get(cursor);
			cursor++;
		}
		return result;
	}
	private void exit(int thread) {
		synchronized(this) {
			if(thread >= 0)
				this.thread[thread] = null;

			if(closed) {
				int p = this.thread.length - 1;
				while(p >= 0 && this.thread[p] == null)
					p--;
				
				// All slots empty means the last worker has left, so the fault total is reported
				// once and the queue released.
				if(p < 0) {
					complete(faults);
					this.queue = null;
				}
			}
		}
	}
	
	/** Source reference to delegate InputStream to result in collection.
	 *   
	 */
	public static abstract class Item {
		protected Downloader downloader;
		protected String url;
		protected int version;
		protected int expiration;
		
		/** Read content, but do not cache locally.
		 * 
		 * @param downloader
		 * @param url
		 */
		public Item(Downloader downloader, String url) {
			this.downloader = downloader;
			this.url = url;
			this.expiration = 0;
			this.version = 0;
			
			downloader.add(this);
		}
		/** Read content and cache locally with the given expiration.
		 * 
		 * @param downloader
		 * @param url
		 * @param expiration
		 */
		public Item(Downloader downloader, String url, int expiration) {
			this.downloader = downloader;
			this.url = url;
			this.expiration = expiration;
			this.version = 0;
			
			downloader.add(this);
		}
		/** Full query with cacheing.
		 * 
		 * @param downloader
		 * @param url
		 * @param expiration
		 * @param version
		 */
		public Item(Downloader downloader, String url, int expiration, int version) {
			this.downloader = downloader;
			this.url = url;
			this.expiration = expiration;
			this.version = version;
			
			downloader.add(this);
		}
		
		/** Retrieve the reference.
		 */
		public String url() {return url;}
		/** Process the read stream.
		 * Downloader will check the return value in your action to increment the fault counter.
		 * 
		 * @param ps
		 * @return true on success, false to count a fault.
		 */
		public abstract boolean done(InputStream ps);
		/** The download fault will result in a count in the total faults to a complete handler.
		 * 
		 * @return true to not increment a fault.
		 */
		public boolean fault() {return false;}
	}
	
	private class Process extends XThread {
		private int index;
		
		public Process(int index) {
			this.index = index;
		}
		@Override
		public void run() {
			Item item;
			boolean closed;
			byte[] c = new byte[1024];
			InputStream input = null;
			
			// Workers keep polling every 10 ms until close is seen with nothing left, so items
			// queued before close are still drained.
			do {
				synchronized(Downloader.this) {
					item = next();
					closed = Downloader.this.closed;
				}

				if(item != null) {
					try {
						int k = item.url.indexOf(':');
						String protocol = k < 0 ? "" : item.url.substring(0, k).toLowerCase();
						
						// A URL with no colon reads through Utility.resource; the cache is used
						// only when expiration or version is nonzero and a Cache instance exists.
						if(!protocol.equals("http") && !protocol.equals("https"))
							input = Utility.resource(item.url);
						else if(item.version == 0 && item.expiration == 0 || Cache.instance() == null)
							input = new URL(item.url).openStream();
						else
							input = Cache.instance().load(item.url, item.expiration, item.version);

						// The body is fully buffered and the source closed before done runs.
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						int q;
						while((q = input.read(c)) >= 0)
							if(q > 0)
								output.write(c, 0, q);
						input.close();
						input = null;
						output.close();
						
						byte[] result = output.toByteArray();
						if(!item.done(new ByteArrayInputStream(result)))
							synchronized(Downloader.this) {
								faults++;
							}
					} catch(Exception e) {
						// Exceptions thrown by done also land here, so fault decides whether they
						// are counted.
						if(!item.fault())
							synchronized(Downloader.this) {
								faults++;
							}
					}
					
				}
				
				if(item == null && !closed)
					try {sleep(10);} catch(Exception e) {}
			} while(item != null || !closed);
			
			Downloader.this.exit(index);
		}
	}
}
