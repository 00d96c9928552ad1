package evlelix.core.util;

import evlelix.core.platform.Utility;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class ProcessLock
 {
 private static final byte[] CONTENT = new byte[] { (byte)0x52, (byte)0xd7 };

 protected File file;
 protected RandomAccessFile mutex;
 protected FileLock lock;

 public ProcessLock()
  {
  this( "process.lock" );
  }

 /**
  * @param fileName
  *         In order to allow multiple process locks it is necessary to have a file lock name for each one.
  */
 public ProcessLock(String fileName)
  {
  file = new File( Utility.directory( Utility.Directory.APPLICATION ), fileName );
  if ( !file.exists() )
   try
    {
    RandomAccessFile raf = new RandomAccessFile( file, "rw" );
    raf.write( CONTENT );
    raf.close();
    }
   catch(IOException e)
    {
    }
  }

 /**
  * Get a process lock.
  */
 public void lock()
  {
  if ( mutex == null )
   try
    {
    mutex = new RandomAccessFile( file, "rw" );
    lock = mutex.getChannel().lock();
    }
   catch(IOException e)
    {
    }
  }

 /**
  * Release lock.
  */
 public void release()
  {
  if ( mutex != null )
   try
    {
    lock.release();
    mutex.close();
    lock = null;
    mutex = null;
    }
   catch(IOException e)
    {
    }
  }
 }
