/*
 * A button that offers a fixed list of lengths in millimetres. Pressing it opens a popup Choice
 * with one formatted item per value. Choosing an item puts that text on the button and passes the
 * value to the abstract action(int). Texts follow the plan's metric setting, and an optional aux
 * array adds a second dimension shown as "a×b". set shows the listed value nearest to a given
 * length and rebuilds the items when the unit setting has changed.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.core.widget.Button;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

public abstract class LengthButton extends Button
   {
   /**
    * Heights in millimetres from 1450 to 2000 in steps of 50.
    */
   public static final int[] playerHeight={1450,1500,1550,1600,1650,1700,1750,1800,1850,1900,1950,2000};
   
   /**
    * Gate sizes are in metres as doubles, unlike the int tables in millimetres; gateDefaultHeight
    * and gateDefaultDepth have the same five entries as gateWidth.
    */
   public static final double gateWidthMax=7.315;
   public static final double gateFifaWidth=7.315;
   public static final double gateHeightMax=2.438;
   
   public static final double[] gateWidth={1,2,3,5,7.315};
   public static final double[] gateHeight={1,2,2.438};
   public static final double[] gateDefaultHeight={1,1,2,2,2.438};
   public static final double[] gateDefaultDepth={0.75,0.75,1,1,1.5};

   /**
    * Each ...Base constant is one of the values in its table, so set(base) shows it exactly.
    */
   public static final int ladderStepBase=500;
   public static final int[] ladderStep={400,500,600};
   
   public static final int hurdleHeightBase=450;
   public static final int[] hurdleHeight={300,450,600,750,900};

   public static final int stepBoxHeightBase=450;
   public static final int[] stepBoxHeight={300,450,600,750,900};
   
   public static final int ringDiameterBase=600;
   public static final int[] ringDiameter={400,500,600,700};
   
   public static final int stickLengthBase=500;
   public static final int[] stickLength={400,500,600,700,800};
      
   protected Plan plan;
   protected int base;
   /**
    * Selectable lengths in millimetres, in item order; every index used by caption and search
    * refers to this array.
    */
   protected int[] mm;
   /**
    * Optional second dimension in metres, read at the same index as mm and multiplied by 1000;
    * null means a single dimension.
    */
   protected double[] aux;
   protected Choice choice;
   /**
    * Unit setting the current items were built with; set compares it with the plan's setting to
    * decide on a rebuild.
    */
   protected boolean metric;
   /**
    * True shows whole metres or feet, false shows centimetres or feet and inches.
    */
   protected boolean big;

   public LengthButton(Sprite.Context context,Plan plan,final int base,final int[] mm,boolean big,String caption)
      {
      this(context,plan,base,mm,null,big,caption);
      }
   
   public LengthButton(Sprite.Context context,Plan plan,final int base,final int[] mm,final double[] aux,boolean big,String caption)
      {
      super(context);
      this.mm=mm;
      this.aux=aux;
      this.base=base;
      this.plan=plan;
      this.big=big;
      choice=new Choice(new PopupContext(this,inch(0.9),inch(1.5)).domain("choice"));
      // build sets metric and fills the items first, so set finds matching units and only needs to
      // put on the caption for base.
      build();
      set(base);
      }
   
   /**
    * Rebuilds all items from the current unit setting; each item keeps its own index, so choosing
    * it shows that caption and calls action with mm at that index.
    */
   private void build()
      {
      metric=plan.texts().metric();
      ArrayList<Choice.Item> content=new ArrayList<Choice.Item>();
      final int rowheight=inch(0.33);
      for (int i=0;i<mm.length;i++)
         {
         final int index=i;
         content.add(new Choice.Item(caption(index))
            {
            @Override public void selected() {LengthButton.this.caption(LengthButton.this.caption(index));LengthButton.this.action(mm[index]);}
            @Override public int height() {return rowheight;}
            });
         }
      choice.content(content);
      }

   /**
    * Formats one entry, e.g. metric big 7315 gives "7.3 m", metric small 455 gives "45 cm",
    * imperial big 7315 gives "24'", and imperial small 1750 gives floor(5.74)=5 feet and
    * round(226/25.4)=9, so 5'9".
    */
   protected String caption(int index)
      {
      StringBuffer caption=new StringBuffer();
      int main=mm[index];
      // A missing aux gives -1, so all the second > 0 tests skip the second dimension; an aux
      // value of zero is skipped in the same way.
      int second=aux==null?-1:(int)(aux[index]*1000);
      if (metric)
         {
         if (big)
            {
            // Keeps only the hundreds digit, truncating, e.g. 2438 gives "2.4" and 2000 gives "2"
            // with no decimal part.
            int hm=(main%1000)/100;
            caption.append(Integer.toString(main/1000));
            if (hm>0)
               {
               caption.append(".");
               caption.append(Integer.toString(hm));
               }
            if (second>0)
               {
               caption.append("\u00d7");
               hm=(second%1000)/100;
               caption.append(Integer.toString(second/1000));
               if (hm>0)
                  {
                  caption.append(".");
                  caption.append(Integer.toString(hm));
                  }
               }
            caption.append(" m");
            }
         else
            {
            caption.append(Integer.toString(main/10));
            if (second>0)
               {
               caption.append("\u00d7");
               caption.append(Integer.toString(second/10));
               }
            caption.append(" cm");
            }
         }
      else
         {
         double fmain=main;
         if (big)
            {
            caption.append(Long.toString(Math.round(main/304.8)));
            caption.append("'");
            if (second>0)
               {
               caption.append("\u00d7");
               caption.append(Long.toString(Math.round(second/304.8)));
               caption.append("'");
               }
            }
         else
            {
            int feet=(int)Math.floor(fmain/304.8);
            caption.append(Integer.toString(feet));
            caption.append("'");
            caption.append(Long.toString(Math.round((main-feet*304.8)/25.4)));
            caption.append("\"");
            }
         }
      return caption.toString();
      }
   
   /**
    * Returns the index of the nearest value; because the test is strict, a tie keeps the earlier
    * index, e.g. 450 in {400,500,600} gives index 0.
    */
   protected int search(int mm)
      {
      int best=0;
      int diff=0;
      for (int i=0;i<this.mm.length;i++)
         {
         int d=Math.abs(mm-this.mm[i]);
         if (i==0 || diff>d)
            {
            diff=d;
            best=i;
            }
         }
      return best;
      }

   /**
    * Shows the caption of the nearest listed value, e.g. 580 in {400,500,600} shows 600, but does
    * not call action.
    */
   public void set(int mm)
      {
      int best=0;
      int diff=0;
      for (int i=0;i<this.mm.length;i++)
         {
         int d=Math.abs(mm-this.mm[i]);
         if (i==0 || diff>d)
            {
            diff=d;
            best=i;
            }
         }
      // The rebuild happens before the caption is set, so the caption already uses the current
      // units.
      if (metric!=plan.texts().metric()) build();
      caption(caption(best));
      }
      
   @Override public void action() {choice.open();}
   
   /**
    * Receives the millimetre value of a chosen item; only item selection calls it, never set.
    */
   public abstract void action(int mm);
   }
