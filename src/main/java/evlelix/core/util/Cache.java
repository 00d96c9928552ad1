/*
 * Caches the contents of remote URLs as files in a cache directory, with per-item metadata kept in
 * maps and persisted to a notes file. One global Cache is created on first use; it loads the notes
 * and then runs clear(), which drops expired items, evicts the least recently accessed ones over
 * the limits and deletes files that no map entry names. load() returns either the cached file or a
 * ProxiInputStream that copies the network stream into the cache file as the caller reads it.
 * save() writes only completed items to the notes and then calls clear().
 */
package evlelix.core.util;

import evlelix.core.platform.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TreeMap;

public class Cache {
	private static final int MAX_ITEMS = 1000;
	/**
	 * Seconds, as all times here are: 302400 / 3600 = 84 hours.
	 */
	private static final int DEFAULT_EXPIRATION = 302400;
	/**
	 * now() subtracts this offset from the Unix time in seconds so that timestamps fit in an int.
	 */
	private static final long NOW_START = 946684800L;

	private static Cache global = null;
	/**
	 * Total bytes allowed before eviction, default 64 MiB; zero or less turns off both the size
	 * and the item-count eviction in clear().
	 */
	private static long capacity = 64 * 1024 * 1024;
	private TreeMap<String, Item> namem;
	private TreeMap<String, Item> urlm;

	public static Cache instance() {
		if(global == null)
			global = new Cache();
		return global;
	}
	/**
	 * If global already exists, the new capacity only takes effect at the next clear().
	 */
	public static synchronized Cache instance(long capacity) {
		Cache.capacity = capacity;
		return instance();
	}
	public static void capacity(long capacity) {
		Cache.capacity = capacity;
	}
	/**
	 * Items whose download was never closed are left out of the notes, so the clear() that runs
	 * when the next global instance is built deletes their files.
	 */
	public static void save() {
		if(global != null) {
			synchronized(global) {
				Atom a = new Atom();
				for(Item item : global.namem.values())
					item.save(a);
				
				BufferedWriter w = null;
				// Write failures are ignored, which can leave the notes file partial.
				try {w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(global.notes()), StandardCharsets.UTF_8)); w.write(a.script());} catch(Exception e) {}
				try {if(w != null) w.close();} catch(Exception e) {}

				global.clear();
			}
		}
	}
	public static long MB(long v) {
		return 1024 * 1024 * v;
	}
	public static int minutes(int v) {
		return 60 * v;
	}
	public static int hours(int v) {
		return 60 * 60 * v;
	}
	public static int days(int v) {
		return 60 * 60 * 24 * v;
	}

	private Cache() {
		namem = new TreeMap<String, Item>();
		urlm = new TreeMap<String, Item>();
		try {
			// Any read or parse failure empties both maps, so the clear() below then deletes every
			// file in the cache directory.
			Atom g = new Atom(new Parser(new BufferedReader(new InputStreamReader(new FileInputStream(notes()), StandardCharsets.UTF_8)))); 
			for(Atom x : g.items()) {
				Item item = new Item(x);
				namem.put(item.name, item);
				urlm.put(item.url, item);
			}
		} catch(Exception e) {
			namem.clear();
			urlm.clear();
		}

		clear();
	}
	private File cache() {return Utility.directory(Utility.Directory.CACHE);}
	private File notes() {return new File(Utility.directory(Utility.Directory.APPLICATION), "cache.notes");}
	
	public void clear() {
		synchronized(this) {
			int now = now();
	
			long s = 0;
			int m = 0;
			ArrayList<Item> rem = new ArrayList<Item>(); 
			for(Item item : namem.values()) {
				if(item.expired(now))
					rem.add(item);
				else {
					s += item.size;
					m++;
				}
			}
			for(Item item : rem) {
				namem.remove(item.name);
				urlm.remove(item.url);
			}
	
			// With capacity 100 and items of 60 bytes (access 5) and 50 bytes (access 9), s = 110,
			// so the access-5 item is evicted, leaving s = 50.
			if(capacity > 0)
				while(s > capacity || m > MAX_ITEMS) {
					// evict the least recently accessed item
					Item rmx = null;
					for(Item item : namem.values())
						if(rmx == null || rmx.access > item.access)
							rmx = item;
					if(rmx == null)
						break;
					
					s -= rmx.size;
					m -= 1;
					namem.remove(rmx.name);
					urlm.remove(rmx.url);
				}
			
			// Matches files by name against namem, so expired and evicted items lose their files
			// here.
			File dir = cache();
			if(dir.isDirectory())
				for(File f : dir.listFiles())
					if(f.isFile() && !namem.containsKey(f.getName()))
						f.delete();
		}
	}

	public InputStream load(String url, int expiration, int version) throws IOException {
		synchronized(this) {
			int now = now();

			Item item = urlm.get(url);
			if(item == null) {
				item = new Item(uid(), url);
				namem.put(item.name, item);
				urlm.put(item.url, item);
				return load(item, expiration, version); 
			}
			
			// An expired or version-mismatched item is downloaded again under its existing file
			// name.
			if(item.expired(now) || item.version != version)
				return load(item, expiration, version);
			// Access time is refreshed only on a cache hit; load(Item, ...) sets it on a download.
			item.access = now;
			try {
				return new FileInputStream(new File(cache(), item.name));
			} catch(FileNotFoundException e) {}
			
			return load(item, expiration, version);
		}
	}
	
	/**
	 * done stays false until the returned stream is closed, so save() skips the item meanwhile; if
	 * openStream throws, the item stays in both maps with done false.
	 */
	private InputStream load(Item item, int expiration, int version) throws IOException {
		item.version = version;
		item.expiration = expiration;
		item.date = item.access = now();
		item.done = false;
	
		return new ProxiInputStream(
			new URL(item.url).openStream(),
			new File(cache(), item.name), item);
	}
	private String uid() {
		String uid;
		do {
			// Suffixes run from 10000 to 99999, and the loop retries until a name is unused in
			// namem.
			uid = "evlelix_cache_" + Integer.toString(10000 + (int)(Math.random() * 90000));
		} while(namem.containsKey(uid));
		
		return uid;
	}
	private static int now() {return (int)(System.currentTimeMillis() / 1000L - NOW_START);}

	private static class Item {
		public String name;
		public String url;
		public int version;
		public int date;
		public int access;
		public int expiration;
		public int size;
		public boolean done;
		
		/**
		 * Items read from the notes count as complete downloads.
		 */
		public Item(Atom a) {
			this.name = a.string("name");
			this.url = a.string("url");
			this.version = a.integer("version");
			this.date = a.integer("date");
			this.access = a.integer("access");
			this.expiration = a.integer("expiration", Cache.DEFAULT_EXPIRATION);
			this.size = a.integer("size");
			
			this.done = true;
		}
		/**
		 * A versioned item with expiration 0 or less never expires; otherwise, with date 100 and
		 * expiration 50, it expires once now reaches 151.
		 */
		public boolean expired(int now) {return (version == 0 || expiration > 0) && date + expiration < now;}
		public Item(String name, String url) {
			this.name = name;
			this.url = url;
			this.version = 0;
			this.expiration = DEFAULT_EXPIRATION;
			this.date = this.access = now();
			
			this.done = false;
		}
		public void save(Atom p) {
			if(done) {
				Atom a = new Atom(p, "item");
				a.set("name", name);
				a.set("url", url);
				a.set("version", version);
				a.set("date", date);
				a.set("access", access);
				a.set("expiration", expiration);
				a.set("size", size);
			}
		}
	}
	/**
	 * Forwards reads from the network stream and writes each byte it returns to the cache file,
	 * counting item.size as it goes.
	 */
	private static class ProxiInputStream extends InputStream {
		private InputStream input;
		private FileOutputStream output;
		private Item item;
		 
		public ProxiInputStream(InputStream input, File cache, Item item) {
			this.item = item;
			this.input = input;
			try {
				// If the file can't be opened, data still flows through without being cached.
				this.output = new FileOutputStream(cache);
			} catch(FileNotFoundException e) {
				output = null;
			}
			item.size = 0;
		}
		
		@Override public int available() throws IOException {return input.available();}
		/**
		 * If closing the input fails, the output is still closed, but the exception is rethrown
		 * and done stays false.
		 */
		@Override public void close() throws IOException {
			try {
				input.close();
			} catch(IOException e) {
				if(output != null) {
					output.flush();
					output.close();
				}
				throw e;
			}
			if(output != null) {
				output.flush();
				output.close();
			}
			item.done = true;
		}
		@Override public void mark(int readlimit) {}
		@Override public boolean markSupported() {return false;}
		@Override public void reset() throws IOException {throw new IOException();}
		@Override public int read() throws IOException {
			int v = input.read();
			if(v >= 0) {
				item.size++;
				if(output != null)
					output.write(v);
			}
			return v;
		}
		@Override public int read(byte[] buffer) throws IOException {return read(buffer, 0, buffer.length);}
		@Override public int read(byte[] buffer, int offset, int length) throws IOException {
			int c = input.read(buffer, offset, length);
			if(c > 0) {
				item.size += c;
				if(output != null)
					output.write(buffer, offset, c);
			}
			return c;
		}
		/**
		 * Reads rather than skips so the cache file keeps the skipped bytes; returns fewer than n
		 * when the stream ends first.
		 */
		@Override public long skip(long n) throws IOException {
			long skipped = 0;

			int z = 1024;
			byte[] c = new byte[z];
			while(n > 0) {
				int p = n < z ? (int) n : z;
				p = input.read(c, 0, p);
				if(p < 0)
					break;
				if(p > 0) {
					item.size += p;
					if(output != null)
						output.write(c, 0, p);
					skipped += p;
					n -= p;
				}
			}
				
			return skipped;
		}
	}
}
