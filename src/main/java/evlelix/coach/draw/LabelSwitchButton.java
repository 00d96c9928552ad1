/*
 * A label button that steps through a set of icons on each press, wrapping back to the first. When
 * both a sport and a preference name are given, the starting index is read from that sport's
 * preferences and each press writes the new index back. Subclasses react to every change through
 * switched.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public abstract class LabelSwitchButton extends LabelButton
   {
   String name;
   Sport sport;
   Box[] icons;
   int index;
   
   public LabelSwitchButton(Sprite.Context context,String text,Box... icons)
      {
      this(context,null,null,0,text,icons);
      }
   
   public LabelSwitchButton(Sprite.Context context,Sport sport,String name,int default_,String text,Box... icons)
      {
      // At least one icon is required, since the first is shown initially.
      super(context,icons[0],text,null);
      this.sport=sport;
      this.name=name;
      this.icons=icons;
      if (sport==null || name==null) index=0;
      else load(sport.preferences().integer(name,default_));
      }
   
   public void load(int index)
      {
      // Out-of-range values, stored ones included, fall back to the first icon.
      if (index<0 || index>=icons.length) index=0;
      this.index=index;
      renderer.update(icons[index]);
      }
   
   public void value(int index)
      {
      // Calls switched only on a real change, and unlike action does not store the index in
      // preferences.
      if (this.index!=index)
         {
         load(index);
         switched(this.index);
         }
      }
   
   public int value() {return index;}

   @Override public void action()
      {
      index++;
      if (index>=icons.length) index=0;
      renderer.update(icons[index]);
      if (sport!=null && name!=null) sport.preferences().set(name,index);
      switched(index);
      }
   
   public abstract void switched(int index);
   }
