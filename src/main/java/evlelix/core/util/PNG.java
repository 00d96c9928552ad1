/*
 * Encodes a Bitmap's ARGB pixels as a PNG byte array, and streams successive bitmaps into an
 * animated PNG file. The static path writes, in memory, the signature and IHDR, an optional pHYs
 * resolution chunk, one IDAT of deflated scanlines, iTXt text chunks from the bitmap's properties
 * and a caller map, and finally IEND. The shared write helpers emit big-endian values while
 * feeding a CRC32; each chunk resets it after writing its length, so the checksum covers only the
 * type and data. Animation writes its chunks straight to a RandomAccessFile, and close writes
 * anything only if frame was called at least once, then patches the frame count into space
 * reserved at the start.
 */
package evlelix.core.util;

import evlelix.core.platform.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Class to support static image creation and spooling into a file as an animation.
 * No external libraries or Java imaging are used.
 */

public class PNG
 {
 /**
  * Written before the IHDR type and left out of its CRC, since encode resets the CRC right after.
  */
 private static final byte[] PNGID = { (byte)0x89, (byte)'P', (byte)'N', (byte)'G', (byte)'\r', (byte)'\n', (byte)0x1a, (byte)'\n', 0, 0, 0, (byte)'\r' };
 // Bit depth 8, colour type, then compression, filter and interlace methods
 private static final byte[] SOLID = new byte[] { 8, 2, 0, 0, 0 };
 /**
  * Colour type 6 stores RGBA and SOLID's type 2 stores RGB; this choice decides whether an alpha
  * byte is written for each pixel.
  */
 private static final byte[] TRANSPARENT = new byte[] { 8, 6, 0, 0, 0 };
 /**
  * pHYs unit specifier: 1 means pixels per metre.
  */
 private static final byte[] METER = new byte[] { 0x01 };
 /**
  * The iTXt fields after the keyword: its NUL terminator, a compression flag and method of zero
  * (uncompressed), and empty language and translated-keyword fields, each ended by NUL.
  */
 private static final byte[] ITEXT = new byte[5]; // Adds NUL's to the tail of the data...
 /**
  * fcTL closing fields: a delay denominator of 0, which APNG reads as 100 so the delay is in
  * hundredths of a second, then dispose and blend operations of 0.
  */
 private static final byte[] FCTLTAIL = new byte[4]; // Adds NUL's to the tail of the data...
 private static final int ARRAYSIZE = 32768;

 public static byte[] opaque( Bitmap bitmap )
  {
  return encode( bitmap, false, 0, null );
  }

 public static byte[] opaque( Bitmap bitmap, int dpi )
  {
  return encode( bitmap, false, dpi, null );
  }

 public static byte[] opaque( Bitmap bitmap, Map<String, String> itx )
  {
  return encode( bitmap, false, 0, itx );
  }

 public static byte[] opaque( Bitmap bitmap, int dpi, Map<String, String> itx )
  {
  return encode( bitmap, false, dpi, itx );
  }

 public static byte[] transparent( Bitmap bitmap )
  {
  return encode( bitmap, true, 0, null );
  }

 public static byte[] transparent( Bitmap bitmap, int dpi )
  {
  return encode( bitmap, true, dpi, null );
  }

 public static byte[] transparent( Bitmap bitmap, Map<String, String> itx )
  {
  return encode( bitmap, true, 0, itx );
  }

 public static byte[] transparent( Bitmap bitmap, int dpi, Map<String, String> itx )
  {
  return encode( bitmap, true, dpi, itx );
  }

 /**
  * Big-endian, as PNG lengths, sizes and CRCs require.
  */
 private static void write( OutputStream out, CRC32 crc, int value ) throws IOException
  {
  write( out, crc, new byte[] { (byte)( ( value >> 24 ) & 255 ), (byte)( ( value >> 16 ) & 255 ), (byte)( ( value >> 8 ) & 255 ), (byte)( value & 255 ) } );
  }

 private static void write( OutputStream out, CRC32 crc, String text ) throws IOException
  {
  write( out, crc, text.getBytes() );
  }

 private static void write( OutputStream out, CRC32 crc, byte[] values ) throws IOException
  {
  out.write( values, 0, values.length );
  crc.update( values );
  }

 /**
  * If an IOException reaches the outer handler, the result is an empty array rather than a partial
  * image.
  */
 private static byte[] encode( Bitmap bitmap, boolean transparent, int dpi, Map<String, String> itx )
  {
  try
   {
   ByteArrayOutputStream out = new ByteArrayOutputStream( ARRAYSIZE );
   CRC32 crc = new CRC32();
   int w = (int)bitmap.width();
   int h = (int)bitmap.height();

   write( out, crc, PNGID );

   crc.reset();
   write( out, crc, "IHDR" );
   write( out, crc, w );
   write( out, crc, h );
   write( out, crc, transparent ? TRANSPARENT : SOLID );
   // The int cast keeps the low 32 bits of the CRC.
   write( out, crc, (int)crc.getValue() );

   // Pixels are read row by row, w per row, so the array must hold at least w*h entries.
   int[] argb = bitmap.pixels();
   ByteArrayOutputStream bos = new ByteArrayOutputStream( ARRAYSIZE );
   BufferedOutputStream bfo = new BufferedOutputStream( new DeflaterOutputStream( bos, new Deflater() ) );
   int pos = 0;
   int rgb;
   int x, y;
   try
    {
    for( y = 0; y < h; y++ )
     {
     // Each scanline starts with filter type 0 (None).
     bfo.write( 0 );
     for( x = 0; x < w; x++ )
      {
      rgb = argb[pos++];
      // Each ARGB int becomes R, G and B, with alpha last for colour type 6.
      bfo.write( (byte)( ( rgb >> 16 ) & 255 ) );
      bfo.write( (byte)( ( rgb >> 8 ) & 255 ) );
      bfo.write( (byte)( rgb & 255 ) );
      if ( transparent )
       bfo.write( (byte)( ( rgb >> 24 ) & 255 ) );
      }
     }
    // Closing flushes the buffer and finishes the deflate stream, so bos.size() below is the full
    // compressed length.
    bfo.close();
    }
   catch(IOException e)
    {
    }

   // An explicit dpi of 0 falls back to the bitmap's own; a result of 0 or below skips pHYs, which
   // must come before IDAT.
   dpi = dpi == 0 ? bitmap.dpi : dpi;
   if ( dpi > 0 )
    {
    // The pHYs data is 9 bytes: two 4-byte densities and the unit byte.
    write( out, crc, 9 );
    crc.reset();
    write( out, crc, "pHYs" );
    // Converts dots per inch to pixels per metre: 72 dpi gives round(2834.64) = 2835, used for
    // both axes.
    dpi = (int)Math.round( dpi * 39.37 );
    write( out, crc, dpi );
    write( out, crc, dpi );
    write( out, crc, METER );
    write( out, crc, (int)crc.getValue() );
    }

   write( out, crc, bos.size() );
   crc.reset();
   write( out, crc, "IDAT" );
   write( out, crc, bos.toByteArray() );
   write( out, crc, (int)crc.getValue() );

   // Bitmap properties are written before the caller's map, so a key present in both produces two
   // chunks.
   property( bitmap.properties(), out );
   property( itx, out );

   // IEND carries no data, so its length is 0.
   write( out, crc, 0 );
   crc.reset();
   write( out, crc, "IEND" );
   write( out, crc, (int)crc.getValue() );
   return out.toByteArray();
   }
  catch(IOException e)
   {
   }
  return new byte[0];
  }

 /**
  * Writes one iTXt chunk per entry in the map's iteration order. Empty keys are skipped, as are
  * keys whose UTF-8 form is 80 bytes or more, keeping to PNG's 1 to 79 byte keyword limit; a null
  * map writes nothing.
  */
 private static void property( Map<String, String> values, OutputStream out ) throws IOException
  {
  if ( values != null )
   {
   byte[] kb;
   byte[] vb;
   String valstr;
   CRC32 crc = new CRC32();
   for( String key : values.keySet() )
    if ( key.length() > 0 )
     {
     valstr = values.get( key );
     kb = key.getBytes( StandardCharsets.UTF_8 );
     vb = valstr.getBytes( StandardCharsets.UTF_8 );
     if ( kb.length > 0 && kb.length < 80 )
      {
      // The length counts the keyword, the five fixed bytes and the value.
      write( out, crc, kb.length + vb.length + ITEXT.length );
      crc.reset();
      write( out, crc, "iTXt" );
      write( out, crc, kb );
      write( out, crc, ITEXT );
      write( out, crc, vb );
      write( out, crc, (int)crc.getValue() );
      }
     }
   }
  }

 /**
  * Writes an APNG in which the first frame is also the default image, stored in IDAT, and later
  * frames go into fdAT chunks.
  */
 public static class Animation implements Closeable
  {
  protected File file;
  protected RandomAccessFile handler;
  protected CRC32 crc;
  protected boolean transparent;
  /**
   * File offset of the acTL type field, recorded when the file is opened so close can overwrite
   * the placeholder.
   */
  protected long actl;
  protected int frames;
  /**
   * A single counter shared by the fcTL and fdAT chunks, starting at 0.
   */
  protected int sequence;

  /**
   * Opens nothing; the file is created by the first frame.
   */
  public Animation( File file, boolean transparent )
   {
   this.file = file;
   this.transparent = transparent;
   crc = new CRC32();
   }

  private void write( int value ) throws IOException
   {
   write( new byte[] { (byte)( ( value >> 24 ) & 255 ), (byte)( ( value >> 16 ) & 255 ), (byte)( ( value >> 8 ) & 255 ), (byte)( value & 255 ) } );
   }

  private void write( String text ) throws IOException
   {
   write( text.getBytes() );
   }

  private void writeShort( short value ) throws IOException
   {
   write( new byte[] { (byte)( ( ( (int)value ) >> 8 ) & 255 ), (byte)( ( (int)value ) & 255 ) } );
   }

  private void write( byte[] values ) throws IOException
   {
   handler.write( values, 0, values.length );
   crc.update( values );
   }

  public void frame( Bitmap bitmap, int millis ) throws IOException
   {
   // The first frame creates the file and writes the signature and IHDR at this bitmap's size;
   // later bitmaps set only their own fcTL size.
   if ( handler == null )
    {
    handler = new RandomAccessFile( file, "rw" );
    write( PNGID );
    crc.reset();
    write( "IHDR" );
    write( (int)bitmap.width() );
    write( (int)bitmap.height() );
    write( transparent ? TRANSPARENT : SOLID );
    write( (int)crc.getValue() );

    // Room for the acTL chunk, filled in on close
    write( 8 );
    // acTL needs 8 data bytes; the four zero ints after this reserve its type, two fields and CRC,
    // 16 bytes that close overwrites in place.
    actl = handler.getFilePointer();
    write( 0 );
    write( 0 );
    write( 0 );
    write( 0 );
    }

   write( 26 ); // Size is constant
   crc.reset();
   write( "fcTL" );
   // Numbers run as: frame 1 fcTL 0; frame 2 fcTL 1, fdAT 2; frame 3 fcTL 3, fdAT 4.
   write( sequence++ );

   int w = (int)bitmap.width();
   int h = (int)bitmap.height();
   write( w );
   write( h );

   write( 0 ); // x offset
   write( 0 ); // y offset
   // With the zero denominator, 250 ms becomes 25 hundredths; the division truncates, so 255 ms
   // also gives 25.
   writeShort( (short)( millis / 10 ) );
   write( FCTLTAIL );
   write( (int)crc.getValue() );

   int[] argb = bitmap.pixels();
   ByteArrayOutputStream bos = new ByteArrayOutputStream( ARRAYSIZE );
   BufferedOutputStream bfo = new BufferedOutputStream( new DeflaterOutputStream( bos, new Deflater() ) );
   int pos = 0;
   int rgb;
   for( int y = 0; y < h; y++ )
    {
    bfo.write( 0 );
    for( int x = 0; x < w; x++ )
     {
     rgb = argb[pos++];
     bfo.write( (byte)( ( rgb >> 16 ) & 255 ) );
     bfo.write( (byte)( ( rgb >> 8 ) & 255 ) );
     bfo.write( (byte)( rgb & 255 ) );
     if ( transparent )
      bfo.write( (byte)( ( rgb >> 24 ) & 255 ) );
     }
    }
   bfo.close();

   // Only the first frame (sequence went from 0 to 1) goes into IDAT; later frames use fdAT, whose
   // data starts with a 4-byte sequence number, hence the +4.
   if ( sequence < 2 )
    {
    write( bos.size() );
    crc.reset();
    write( "IDAT" );
    }
   else
    {
    write( bos.size() + 4 );
    crc.reset();
    write( "fdAT" );
    write( sequence++ );
    }
   write( bos.toByteArray() );
   write( (int)crc.getValue() );

   frames++;
   }

  @Override
  public void close() throws IOException
   {
   if ( handler != null )
    {
    // IEND goes at the end before seeking back to patch acTL.
    write( 0 );
    crc.reset();
    write( "IEND" );
    write( (int)crc.getValue() );

    // Cuts off anything left over from an earlier, longer file at the same path.
    handler.setLength( handler.getFilePointer() );
    // Writing at the reserved slot replaces the zeros without moving later chunks.
    handler.seek( actl );

    crc.reset();
    write( "acTL" );
    write( frames );
    // A play count of 0 means the animation loops forever.
    write( 0 );
    write( (int)crc.getValue() );

    handler.close();
    // Clearing the handle makes a second close do nothing.
    handler = null;
    }
   }
  }
 }
