package evlelix.core.platform.base;

import evlelix.core.util.Flag;

import java.util.Set;
import java.util.TreeMap;

/**
 * Persistent storage for values.
 * 
 */
public abstract class PreferencesBase
{
   /**
    * Map with keys and values.
    */
   protected TreeMap<String, String> map = new TreeMap<String, String>();

   protected Flag.Container flags;

   /**
    * Save stored values.
    */
   public abstract void save();

   /**
    * Called after a key was modified. The implementation should bundle reads and writes.
    * 
    * @param key
    */
   public abstract void modify( String key );

   /**
    * All keys.
    * 
    * @return Set of keys.
    */
   public Set<String> keys()
   {
      return map.keySet();
   }

   /**
    * Check if stored.
    * 
    * @param key
    * @return Yes if the key was stored.
    */
   public boolean contains( String key )
   {
      return map.containsKey( key );
   }

   /**
    * Drop key.
    * 
    * @param key
    */
   public void drop( String key )
   {
      map.remove( key );
      modify( key );
   }

   /**
    * Store string for key.
    * 
    * @param key
    * @param value
    */
   public void set( String key, String value )
   {
      map.put( key, value );
      modify( key );
   }

   /**
    * Get string.
    * 
    * @param key
    * @return String stored for key or empty.
    */
   public String string( String key )
   {
      return string( key, "" );
   }

   /**
    * Get string.
    * 
    * @param key
    * @param fallback
    * @return String stored for key or fallback.
    */
   public String string( String key, String fallback )
   {
      String string = map.get( key );

      return ( string == null ) ? fallback : string;
   }

   /**
    * Store integer.
    * 
    * @param key
    * @param value
    */
   public void set( String key, int value )
   {
      map.put( key, Integer.toString( value ) );
      modify( key );
   }

   /**
    * Get integer.
    * 
    * @param key
    * @return Value stored for key or 0.
    */
   public int integer( String key )
   {
      return integer( key, 0 );
   }

   /**
    * Get integer.
    * 
    * @param key
    * @param fallback
    * @return Value stored for key or fallback.
    */
   public int integer( String key, int fallback )
   {
      String string = map.get( key );

      if ( string != null ) try
      {
         return Integer.parseInt( string );
      }
      catch ( Exception e )
      {}

      return fallback;
   }

   /**
    * Store long.
    * 
    * @param key
    * @param value
    */
   public void set( String key, long value )
   {
      map.put( key, Long.toString( value ) );
      modify( key );
   }

   /**
    * Get long.
    * 
    * @param key
    * @return Value stored for key or 0.
    */
   public long longer( String key )
   {
      return longer( key, 0 );
   }

   /**
    * Get long.
    * 
    * @param key
    * @param fallback
    * @return Value stored for key or fallback.
    */
   public long longer( String key, long fallback )
   {
      String string = map.get( key );

      if ( string != null ) try
      {
         return Long.parseLong( string );
      }
      catch ( Exception e )
      {}

      return fallback;
   }

   /**
    * Store double.
    * 
    * @param key
    * @param value
    */
   public void set( String key, double value )
   {
      map.put( key, Double.toString( value ) );
      modify( key );
   }

   /**
    * Get double.
    * 
    * @param key
    * @return Value stored for key or 0.
    */
   public double decimal( String key )
   {
      return decimal( key, 0 );
   }

   /**
    * Get double.
    * 
    * @param key
    * @param fallback
    * @return Value stored for key or fallback.
    */
   public double decimal( String key, double fallback )
   {
      String string = map.get( key );

      if ( string != null ) try
      {
         return Double.parseDouble( string );
      }
      catch ( Exception e )
      {}

      return fallback;
   }

   /**
    * Define flag.
    * 
    * @param flag
    *           Flag to be defined.
    */
   public void define( final Flag flag )
   {
      if ( flags == null ) flags = new Flag.Container();

      flags.define( flag );
   }

   /**
    * Store flag.
    * 
    * @param key
    * @param value
    */
   public void set( String key, Flag value )
   {
      map.put( key, value.key() );
      modify( key );
   }

   /**
    * Get flag.
    * 
    * @param key
    * @return Flag stored for key or fault.
    */
   public Flag flag( String key )
   {
      return flag( key, Flag.fault );
   }

   /**
    * Get flag.
    * 
    * @param key
    * @return Flag stored for key or fallback.
    */
   public Flag flag( String key, Flag fallback )
   {
      if ( flags != null )
      {
         String string = map.get( key );

         if ( string != null ) return flags.search( string, fallback );
      }

      return fallback;
   }
}
