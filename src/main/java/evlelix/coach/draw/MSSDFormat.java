package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.util.Atom;
import evlelix.core.util.PNG;
import evlelix.core.util.Parser;
import evlelix.core.widget.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

/**
 * This class encompasses the binary structure of the .mss file format.
 * The following features define the format:
 * <ul>
 * <li> A header with a magic-number and a format version
 * <li> A sequence of chunks, each with a tag, length and checksum, closed by an end tag
 * <li> Chunks holding a thumbnail and further images
 * <li> Chunks encoding the creation and modification dates
 * <li> Chunks encoding the sources of plan parts as compressed text
 * <li> A chunk recording the name of the editor, masked by a simple XOR
 * <li> A compressed descriptor listing parameters and the names and authors of the parts
 * </ul>
 * Each chunk has the following structure:
 * <ul>
 * <li> tag (32 bits)
 * <li> chunk length (32 bits)
 * <li> checksum (32 bits)
 * <li> chunk contents
 * </ul>
 * Date chunks are the exception: their tag is followed directly by a 64 bit timestamp.
 */
public class MSSDFormat
{
	/** the actual user/author EDITING this script; this person is not necessarily the person in the file chunk **/
	protected MSSDAuthor editor;
	/** a text encoding for the name(s) of the author(s) of the contents of the file **/
	protected String authors;
	/** the date the file was created **/
	protected long createdate;

	/** this list holds all the bitmap images found in all content chunks stored in a file **/
	protected List<ByteArray> images;
	/** each of these entries corresponds to an independently authored piece of stencil-drawing content **/
	protected List<String> sources;

	/** a model of the descriptor as processed after loading **/
	protected Atom descriptor;
	/** a list of the plans preloaded into a file -lists names and other metadata **/
	protected ArrayList<PlanPart> loadedparts;

	// error code definitions
	/** Result code used when no errors were found **/
	public static final int ERROR_OK = 0;
	/** Result code signalling corruption making it impossible to open the named document **/
	public static final int ERROR_ACCESS = 1;
	/** Result code signalling that the file is not of an appropriate format at all **/
	public static final int ERROR_UNKNOWN_FORMAT = 2;
	/** Result code signalling that the chunk structure was corrupt **/
	public static final int ERROR_CRASHED = 3;
	/** Result code showing that the document was built with a later program, making it unreadable **/
	public static final int ERROR_NEW_FORMAT = 4;
	/** Result code showing that the document is too old to be readable **/
	public static final int ERROR_OLD_FORMAT = 5;
	/** Result code for missing privileges **/
	public static final int ERROR_PERMISSION = 6;
	/** Result from attempting to load a non-empty DEMO file **/
	public static final int ERROR_DEMO_VERSION = 7;
	/** Attempting to merge too many parts into a scene **/
	public static final int ERROR_MERGE_TOO_MANY = 8;
	/** This function translates an error code in to an error string suitable for display to the user **/
	public static String errors(int error)
	{
		switch (error)
		{
			case ERROR_OK: return("");
			case ERROR_ACCESS: return("error_load_general");
			case ERROR_UNKNOWN_FORMAT: return("error_load_format");
			case ERROR_CRASHED: return("error_load_format");
			case ERROR_NEW_FORMAT: return("error_load_format");
			case ERROR_OLD_FORMAT: return("error_load_deprecated");
			case ERROR_PERMISSION: return("error_load_role");
			case ERROR_DEMO_VERSION: return("error_load_demo");
			case ERROR_MERGE_TOO_MANY: return("error_merge_too_many");
			default: return("error_load_general");
		}
	}



	/** Creates a completely blank format namespace. **/
	public MSSDFormat(MSSDAuthor editor)
	{
		this.editor = editor;
		authors = editor.name;
		createdate = System.currentTimeMillis();

		images = new ArrayList<ByteArray>();
		sources = new ArrayList<String>();
	}



	/**
	 * Writes the parts selected by the mask to the stream, together with the descriptor, the images,
	 * the dates and the editor name; the thumbnail is only written when the mask is negative.
	 */
	public boolean save(OutputStream stream,long partmask,ArrayList<PlanPart> parts,PhotoSet thumbnails)
	{
		DataOutputStream output = null;
		boolean ok = true;

		try
		{
			// create and update list of authors for the document
			TreeMap<Long,MSSDAuthor> authors = new TreeMap<Long,MSSDAuthor>();
			authors.put(editor.id,editor);
			for (PlanPart part : parts)
			{
				MSSDAuthor author = authors.get(part.author.id);
				// Only the highest version is kept for each author id. The editor is entered
				// first, so a part author with the editor's id and a higher version replaces it.
				if ((author == null)||(author.version < part.author.version)) authors.put(part.author.id,part.author);
			}

			// create the content of the descriptor string
			Atom descriptor = new Atom();
			Atom part;
			// This must run before the image chunks are written, since it adds entries to images
			// that the descriptor refers to.
			thumbnails.save(descriptor,images,partmask);
			for (int index = 0;index < parts.size();index++)
			{
				// Bit n of the mask selects part n. The shift uses only the low six bits of index,
				// so index 64 tests bit 0 again and a mask addresses at most 64 parts. This loop
				// and the plan chunk loop must select in the same order, because load pairs the
				// n-th descriptor part with the n-th plan chunk.
				if ((partmask&(1L<<index)) != 0)
				{
					PlanPart entry = parts.get(index);
					part = new Atom(descriptor,"part");
					part.set("name",entry.name);
					MSSDAuthor author = authors.get(entry.author.id);
					if ((author != null)&&(author.id > 0))
					{
						part.set("author_id",Long.toString(author.id));
						part.set("author_name",author.name);
						part.set("author_version",author.version);
					}
					part.set("scenes",entry.scenes);
				}
			}

			// write out the stored content
			output = new DataOutputStream(stream);
			output.writeInt(MSS_FILE_MAGIC);
			output.writeInt(MSS_FILE_VERSION_3);

			// write out the file thumbnail
			Bitmap bitmap = thumbnails.getThumbnail();
			// Only a negative mask writes the thumbnail, that is one with bit 63 set, such as -1
			// for all parts.
			if ((bitmap != null)&&(partmask < 0))
			{
				byte[] thumbnail = PNG.opaque(bitmap);
				output.writeInt(CHUNK_THUMBNAIL);
				output.writeInt(thumbnail.length);
				output.writeInt(crc32(thumbnail,MSS_FILE_VERSION_CRC));
				output.write(thumbnail);
			}

			// write out all stored image structures
			for (ByteArray image : images)
			{
				output.writeInt(CHUNK_IMG);
				output.writeInt(image.bytes.length);
				output.writeInt(crc32(image.bytes,MSS_FILE_VERSION_CRC));
				output.write(image.bytes);
			}

			// write the content of the descriptor chunk
			byte[] compressed = compressContent(descriptor.script());
			output.writeInt(CHUNK_GLOBALS);
			output.writeInt(compressed.length);
			output.writeInt(crc32(compressed,MSS_FILE_VERSION_CRC));
			output.write(compressed);

			// write out the file authorship and editing metadata
			output.writeInt(CHUNK_CREATE);
			output.writeLong(createdate);
			output.writeInt(CHUNK_LASTMOD);
			output.writeLong(System.currentTimeMillis());
			byte[] encoded = this.editor.name.getBytes(StandardCharsets.UTF_8);
			encodeAuthor(encoded);
			output.writeInt(CHUNK_EDITOR);
			output.writeInt(encoded.length);
			// The checksum covers the masked bytes, and load verifies it before unmasking.
			output.writeInt(crc32(encoded,MSS_FILE_VERSION_CRC));
			output.write(encoded);

			// process and store all the individual sources that are packaged
			for (int index = 0;index < parts.size();index++)
			{
				if ((partmask&(1L<<index)) != 0)
				{
					PlanPart entry = parts.get(index);
					compressed = compressContent(entry.source);
					output.writeInt(CHUNK_PLAN);
					output.writeInt(compressed.length);
					output.writeInt(crc32(compressed,MSS_FILE_VERSION_CRC));
					output.write(compressed);
				}
			}

			// terminator and close
			output.writeInt(CHUNK_END);
		}
		catch (IOException error)
		{
			ok = false;
		}
		try
		{
			// Closing the DataOutputStream also closes the caller's stream.
			if (output != null) output.close();
		}
		catch (IOException error)
		{
			ok = false;
		}

		return(ok);
	}



	private int crc32(byte[] content,int version)
	{
		if (version == MSS_FILE_VERSION_1)
		{
			// calculate and store the checksum
			if (crc32_table == null)
			{
				crc32_table = new int[256];
			    for (int index = 0;index < 256;index++)
			    {
			        int r = index << 24;
			        for (int bit = 0;bit < 8;bit++)
			        {
						if ((r&0x80000000) != 0)
						{
							r = (r << 1)^CRC32_POLYNOMIAL;
						}
						else
						{
							r <<= 1;
						}
			        }
			        crc32_table[index] = r;
			    }
			}
			int crc = 0;
			for (int position = 0;position < content.length;position++)
			{
				// This is an MSB-first CRC with a zero start value and no final XOR, so it gives
				// other results than CRC32 for the same bytes. The shift of crc is arithmetic, but
				// the 0xff mask drops the sign-extended bits.
				crc = (crc << 8)^crc32_table[((crc >> 24)^content[position])&0xff];
			}
			return(crc);
		}
		CRC32 crc32 = new CRC32();
		crc32.update(content);
		// getValue holds the checksum in the low 32 bits of a long. The cast keeps those bits, so
		// the value compares equal to what readInt returns.
		return((int)crc32.getValue());
	}



	private void encodeAuthor(byte[] encoded)
	{
		// Applying the mask twice restores the bytes, so this one method masks on save and unmasks
		// on load.
		for (int index = 0;index < encoded.length;index++) encoded[index] ^= XOR[index%XOR.length];
	}



	/**
	 * Loads an uncompressed script as the only source, with the editor as author and the current time as
	 * creation date.
	 */
	public int flatLoad(byte[] document)
	{
		String content = new String(document,StandardCharsets.UTF_8);
		sources.add(content);

		createdate = System.currentTimeMillis();
		authors = this.editor.name;

		// The flat script serves as both the only source and the descriptor.
		return(load(MSS_FILE_VERSION_1,content));
	}



	/**
	 * Loads a binary stream in the chunked format and builds the plan parts it holds; returns one of the
	 * error codes.
	 */
	public int load(InputStream document)
	{
		String script = null;
		String defaultsource = null;

		DataInputStream input = new DataInputStream(document);
		createdate = 0L;
		authors = "";
		int result = ERROR_ACCESS;

		try
		{
			int tag = input.readInt();
			int version = input.readInt();
			// Only the upper 16 bits carry the version and the lower bits are ignored, so 0x30001
			// is accepted and 0x40000 is rejected.
			if ((tag != MSS_FILE_MAGIC)||((version&0xffff0000) > MSS_FILE_VERSION_3))
			{
				input.close();
				return(ERROR_UNKNOWN_FORMAT);
			}
			// From here on an IOException, such as the stream ending before the end tag, gives
			// ERROR_UNKNOWN_FORMAT. A failure within the 8 byte header gives ERROR_ACCESS.
			result = ERROR_UNKNOWN_FORMAT;

			int length;
			// read chunk heading
			// - date chunks carry a timestamp without length or checksum
			tag = input.readInt();
			while (tag != CHUNK_END)
			{
				// Tags whose top byte is 0x40 or 0xC0 (bit 31 is ignored) are date chunks. The tag
				// is followed by an 8 byte timestamp with no length or checksum, so such a chunk
				// takes 12 bytes in all. No other tag in use has that top byte, and a new tag that
				// did would be read as a date here.
				if (((tag&0x7f000000) == 0x40000000))
				{
					long timestamp = input.readLong();
					switch (tag)
					{
						case CHUNK_CREATE: createdate = timestamp; break;
					}
				}
				else
				{
					length = input.readInt();
					// Lengths above 1048576 (1 MiB) count as corruption, so a chunk larger than
					// that cannot be read back.
					if ((length < 0)||(length > 1048576))
					{
						input.close();
						return(ERROR_CRASHED);
					}
					int crc = input.readInt();

					byte[] content = new byte[length];
					int need = length;
					int space = 0;
					int count;
					// read may return fewer bytes than asked for. The loop runs until the chunk is
					// full or the stream ends (-1), and in the second case need stays above zero.
					do
					{
						count = input.read(content,space,need);
						if (count > 0)
						{
							space += count;
							need -= count;
						}
					} while ((count >= 0)&&(need > 0));
					// The checksum follows the file's own version. Only version 1 files use the
					// table algorithm; version 3 files, as written by save, use
					// java.util.zip.CRC32.
					if ((need > 0)||(crc != crc32(content,version)))
					{
						input.close();
						return(ERROR_CRASHED);
					}

					switch (tag)
					{
						case CHUNK_THUMBNAIL: // nothing to load
							break;
						case CHUNK_IMG: images.add(new ByteArray(content)); break;
						case CHUNK_AUTHOR: encodeAuthor(content); authors = new String(content,StandardCharsets.UTF_8); break;
						case CHUNK_GLOBALS: script = expandContent(content); break;
						case CHUNK_PLAN:
							String source = expandContent(content);
							if (defaultsource == null) defaultsource = source;
							sources.add(source);
							break;
					}
				}
				tag = input.readInt();
			}

			input.close();

			// check we have some sources to build scenes
			if (sources.size() < 1) return(ERROR_CRASHED);

			// create plan parts that can be used to build scene parts
			int error = load(version,script == null ? (defaultsource == null ? "" : defaultsource) : script);
			if (error != ERROR_OK) return(error);

			return(ERROR_OK);
		}
		catch (IOException error)
		{
			try
			{
				input.close();
			}
			catch (Exception error1)
			{
			}
			return(result);
		}
	}



	private int load(int version,String content)
	{
		try
		{
			descriptor = new Atom(new Parser(content));
		}
		catch (Parser.SyntaxException fault)
		{
			return(ERROR_CRASHED);
		}

		loadedparts = new ArrayList<PlanPart>();
		ArrayList<String> partnames = new ArrayList<String>();
		ArrayList<Integer> partscenes = new ArrayList<Integer>();
		ArrayList<MSSDAuthor> partauthor = new ArrayList<MSSDAuthor>();

		TreeMap<Long,MSSDAuthor> authors = new TreeMap<Long,MSSDAuthor>();
		for (Atom part : descriptor.items("part"))
		{
			partnames.add(part.string("name"));
			int scenes = part.integer("scenes");
			// Scene counts below 1 become 1.
			partscenes.add(scenes < 1 ? 1 : scenes);
			String idtext = part.string("author_id");

			long id = 0L;
			int version2 = part.integer("author_version");
			if (idtext.length() > 0)
			{
				try
				{
					id = Long.parseLong(idtext);
				}
				catch (NumberFormatException error)
				{
				}
				if (id > 0)
				{
					MSSDAuthor author = authors.get(id);
					// The map keeps the highest version for each id for the author list, but parts
					// added earlier keep the object they were given.
					if ((author == null)||(author.version < version2))
					{
						author = new MSSDAuthor(part.string("author_name"),id,version2);
						authors.put(id,author);
					}
					partauthor.add(author);
				}
			}
			// A missing, unparsable or non-positive author id makes the editor the author of the
			// part.
			if (id <= 0) partauthor.add(editor);
		}
		if (authors.size() > 0)
		{
			StringBuilder list = new StringBuilder();
			for (long id : authors.keySet())
			{
				if (list.length() > 0) list.append(", ");
				list.append(authors.get(id).name);
			}
			// Names are joined in ascending id order. For example, ids 7 and 3 give the name for
			// 3, then ", ", then the name for 7.
			this.authors = list.toString();
		}

		if (partnames.size() == 0)
		{
			// default part when the descriptor names none
			partnames.add(Environment.caption("drawer_mdp_sheet_title").value() + " 1");
			int scenes = 1;
			for (Atom parameters : descriptor.items("parameter"))
			{
				if (parameters.string("name").equals("scenes"))
				{
					scenes = parameters.integer("value",0,0,50);
					break;
				}
			}
			partscenes.add(scenes);
			// the editor is the author of the default part
			authors.put(editor.id,editor);
			partauthor.add(editor);
		}

		// create descriptions of the parts
		for (int index = 0;index < sources.size();index++)
		{
			// Sources beyond the parts named in the descriptor get an empty name, one scene and
			// the editor as author.
			String name = index < partnames.size() ? partnames.get(index) : "";
			int scenes = index < partscenes.size() ? partscenes.get(index) : 1;
			MSSDAuthor author = index < partauthor.size() ? partauthor.get(index) : editor;
			loadedparts.add(new PlanPart(author,name,scenes,sources.get(index)));
		}

		return(ERROR_OK);
	}




	/** This returns the number of parts held in the file, or zero if nothing has been loaded. **/
	public int parts(){ return(loadedparts == null ? 0 : loadedparts.size()); }



	/** This returns the name of a part that is held in the stream, or an empty string for an invalid index. **/
	public String name(int index){ return(loadedparts == null ? "" : index < 0 ? "" : index >= loadedparts.size() ? "" : loadedparts.get(index).name); }



	/** This builds plans for all plan parts selected in the current stream. **/
	public void build(long source,ArrayList<PlanPart> result,PhotoSet set)
	{
		if (descriptor != null)
		{
			if (source >= 0)
			{
				// select the entries the user has ticked
				for (int index = 0;index < loadedparts.size();index++) if ((source&(1L<<index)) != 0) result.add(loadedparts.get(index));
			}
			else
			{
				// select all entries if part number is unspecified
				result.clear();
				result.addAll(loadedparts);
			}

			set.load(loadedparts,descriptor,images,source);
		}
	}



	private byte[] compressContent(String content)
	{
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream(10000);
			BufferedOutputStream filter = new BufferedOutputStream(new DeflaterOutputStream(stream,new Deflater()));
			filter.write(content.getBytes(StandardCharsets.UTF_8));
			// Closing finishes the deflater. Calling toByteArray before close would miss the final
			// compressed block.
			filter.close();

			return(stream.toByteArray());
		}
		catch (IOException error)
		{
			return(new byte[0]);
		}
	}



	private String expandContent(byte[] content)
	{
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream(10000);
			BufferedOutputStream filter = new BufferedOutputStream(new InflaterOutputStream(stream,new Inflater()));
			filter.write(content);
			// Corrupt compressed data raises ZipException, an IOException, so a bad chunk expands
			// to an empty string and the load does not fail.
			filter.close();
			String text = new String(stream.toByteArray(),StandardCharsets.UTF_8);
			return(text);
		}
		catch (IOException error)
		{
			return("");
		}
	}



	/** Static mask used to obscure the editor name stored in a file (placeholder key). **/
	private static final byte[] XOR = new byte[]{0x01,0x23,0x45,0x67,(byte)0x89,(byte)0xab,(byte)0xcd};

	/** Tag for a chunk holding an image. **/
	private static final int CHUNK_IMG = 0x696d67a4;
	/** Tag for the chunk holding the file thumbnail. **/
	private static final int CHUNK_THUMBNAIL = 0x74687562;
	/** Tag for a chunk containing the file descriptor. **/
	private static final int CHUNK_GLOBALS = 0x676c6f62;
	/** Tag for a chunk holding the source of a part. **/
	private static final int CHUNK_PLAN = 0x706c616e;
	/** Tag for a chunk holding the name of the editor. **/
	private static final int CHUNK_EDITOR = 0xebd074ae;
	/** Tag for a chunk holding the author names. **/
	private static final int CHUNK_AUTHOR = 0xaa2874ae;
	private static final int CHUNK_CREATE = 0x40637274;
	private static final int CHUNK_LASTMOD = 0x406c7374;
	private static final int CHUNK_END = 0x656e64b7;
	protected static final int MAX_PARTS = 50;

	/** The magic number from any document of this type. **/
	private static final int MSS_FILE_MAGIC = 0x6d7373ba;
	/** This tag identifies version 1 of the binary format; it is never written out. **/
	private static final int MSS_FILE_VERSION_1 = 0x10000;
	/** This tag identifies version 3 of the binary format. **/
	private static final int MSS_FILE_VERSION_3 = 0x30000;
	/**
	 * This does not encode the actual version, just identifies that checksums are being tracked
	 * using the Java CRC32 structure.
	 */
	private static final int MSS_FILE_VERSION_CRC = 0x20000;
	/** This is the table that is used for a "shortcut" CRC check algorithm depending on the originating file format **/
	private static int[] crc32_table;
	// CRC Polynomial
	// x32+x26+x23+x22+x16+x12+x11+x10+x8+x7+x5+x4+x2+x+1
	private static final int CRC32_POLYNOMIAL = 0x04c11db7;
}
