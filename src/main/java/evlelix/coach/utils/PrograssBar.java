/*
 * A bordered horizontal bar showing a fraction from 0 to 1. start() shows and resets it, and
 * progress() raises the fill, clamped to 1. Updates come at most once per 50 ms, and lower rates
 * are ignored.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

public class PrograssBar extends Control
   {
   long  updated;
   double value;

   public PrograssBar(Sprite.Context context)
      {
      super(context);
      }

   public void start()
      {
      visible(true);
      value = 0.0;
      updated = System.currentTimeMillis();
      invalidate();
      }

   public void progress(double rate)
      {
      long current = System.currentTimeMillis();
      if (value < rate && updated + 50 < current)
         {
         value = rate < 1.0 ? rate : 1.0;
         updated = current;
         invalidate();
         }
      }

   public void draw(Canvas canvas, int width, int height)
      {
      int foreground = context.skin().foreground();
      canvas.color(foreground);
      canvas.box(0.0, 0.0, width, height);

      canvas.solid(foreground);
      // At 0 the fill is 4 px wide. At 1 it is width − 4 px, leaving 2 px inside each edge.
      canvas.box(2.0, 2.0, (width - 8.0) * value + 4.0, height - 4.0);
      }
   }
