package evlelix.core.platform.base;

/**
 * Base class for GPS event listener.
 * 
 */
public abstract class GPSBase
{
   /**
    * Gps status.
    * 
    */
   public static enum Status
   {
      /**
       * GPS device does not support the GPS service. UNSUPPORTED.
       */
      UNSUPPORTED,
      /**
       * GPS device is disabled on the device. DISABLED.
       */
      DISABLED,
      /**
       * GPS device is enabled on the device. ENABLED.
       */
      ENABLED;
   }

   /**
    * Gps providers.
    * 
    */
   public static enum Provider
   {
      /**
       * Standard GPS location provider. GPS.
       */
      GPS,
      /**
       * Networks Location provider. WIFI + TOWER.
       */
      NETWORK;
   };

   /**
    * GPS location.
    * 
    */
   public static class Location
   {
      // earth radius in km
      private static final double radius = 6372.79;

      // cosine of an angle given in degrees
      static double cosgrd(double angle)
      {
         // Degrees are converted to radians first, so cosgrd(60) is 0.5.
         return Math.cos(angle * Math.PI / 180.0);
      }

      private double longitude;
      private double latitude;
      private double altitude;
      private double bearing;
      private long time;

      /**
       * @param latitude
       *           Floating point value of the latitude coordinate.
       * @param longitude
       *           Floating point value of the longitude coordinate.
       */
      public Location( final double latitude, final double longitude )
      {
         // Altitude and bearing default to 0 and the time stamp to the moment of construction.
         this( latitude, longitude, 0, 0, System.currentTimeMillis() );
      }

      /**
       * @param latitude
       *           Floating point value of the latitude coordinate.
       * @param longitude
       *           Floating point value of the longitude coordinate.
       * @param timestamp
       *           Time stamp location recieved in (UTC since epoch).
       */
      public Location( final double latitude, final double longitude, long timestamp )
      {
         this( latitude, longitude, 0, 0, timestamp );
      }

      /**
       * @param latitude
       *           Floating point value of the latitude coordinate.
       * @param longitude
       *           Floating point value of the longitude coordinate.
       * @param bearing
       */
      public Location( final double latitude, final double longitude, double altitude, double bearing )
      {
         this( latitude, longitude, altitude, bearing, System.currentTimeMillis() );
      }

      /**
       * @param latitude
       *           Floating point value of the latitude coordinate.
       * @param longitude
       *           Floating point value of the longitude coordinate.
       * @param altitude
       *           Altitude in meters.
       * @param bearing
       *           Bearing in degrees from north.
       * @param timestamp
       *           Time stamp location recieved in (UTC since epoch).
       */
      public Location( double latitude, double longitude, double altitude, double bearing, long timestamp )
      {
         // limit latitude
         if ( latitude < -90 || latitude > 90 ) latitude = 0;

         // map longitude to a circular range of -180, 180
         for ( ; longitude < -180; longitude += 360 )
            ;
         // Longitude is wrapped by whole turns, so 190 becomes -170 and -540 becomes -180. Both
         // -180 and 180 are kept as given. An out-of-range latitude is not clamped but replaced by
         // 0.
         for ( ; longitude > 180; longitude -= 360 )
            ;

         this.latitude = latitude;
         this.longitude = longitude;
         this.altitude = altitude;
         this.bearing = bearing;
         this.time = timestamp;
      }

      /**
       * Copy constructor.
       * 
       * @param location
       *           Location to be copied.
       */
      public Location( final Location location )
      {
         // Fields are copied directly without normalization, because the source already passed
         // through a normalizing constructor.
         this.longitude = location.longitude;
         this.latitude = location.latitude;
         this.altitude = location.altitude;
         this.bearing = location.bearing;
         this.time = location.time;
      }

      public double longitude()
      {
         return longitude;
      }

      public double latitude()
      {
         return latitude;
      }

      public double altitude()
      {
         return altitude;
      }

      public double bearing()
      {
         return bearing;
      }

      public long time()
      {
         return time;
      }

      /**
       * Returns the approximate distance in kilometers between this location and the given
       * location. Latitude -90, 90, longitude -180, 180.
       * 
       * @param dst
       *           Destination.
       * @return Distance in kilometers.
       */
      public double distance( Location dst )
      {
         // implementation of the haversine formula
         double a = ( 1 - cosgrd( dst.latitude - this.latitude ) ) / 2;
         // Since (1 - cos x) / 2 equals sin²(x / 2), a and b are the two haversine terms and c is
         // the haversine of the central angle.
         double b = cosgrd( this.latitude ) * cosgrd( dst.latitude ) * ( 1 - cosgrd( dst.longitude - this.longitude ) ) / 2;
         double c = a + b;

         // Identical points give 0, and rounding can push c slightly below 0, which sqrt cannot
         // take.
         if ( c <= 0 ) //
            return 0;

         double d = Math.sqrt( c );
         // Near-antipodal points snap to a half circle (about 20020.7 km), which also keeps asin
         // from getting rounding values above 1.
         if ( d > 0.9999 ) // fix for antipodals
            d = Math.PI / 2;
         else
            d = Math.asin( d );

         // For (0,0) to (0,90), c is 0.5, d is asin(0.7071), which is π/4, and the result is about
         // 10010.3 km.
         return 2 * radius * d;
      }
   }

   /**
    * GPS location listener.
    * 
    */
   public static abstract class Listener
   {
      /**
       * Location updates.
       * 
       * @param location
       *           Location.
       */
      public abstract void location( Location location );

      /**
       * Status information.
       * 
       * @param provider
       *           Gps provider.
       * @param status
       *           Status of the given provider.
       */
      public abstract void status( Provider provider, Status status );
   }

}
