package evlelix.coach.draw.field;

// One-dimensional field size.
//
public class Dimension
  { double min,max,init,value; boolean sizeable;

   /* create non sizeable value
    * @param mean dimension */
   Dimension( double mean ) 
    { min=mean; max=mean; init=mean; value=mean; sizeable=false; }

   /* create sizeable value
    * @param minimal dimension, maximal dimension, initial dimension */
   Dimension( double minimal,double maximal,double mean )
    { min=minimal; max=maximal; init=mean; value=mean; sizeable=true; }

   public boolean sizeable() { return sizeable; }  
   public double min() { return min; }
   public double max() { return max; }
   public double value() { return value; }

   /* sets new value if possible
    * @param dimension ( clamped if out of range )
    * @return true if changed, false if already at the limit */
   public boolean value( double size )
    { if (size<=min) 
        { if (value>min) { value=min; return true; }
          else return false; }
     else 
     if (size>=max)
       { if (value<max) { value=max; return true; }
         else return false; }
     else { value=size; return true; } 
    }
  }
