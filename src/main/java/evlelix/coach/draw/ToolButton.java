/*
 * Label button that selects a drawing tool on a Plan. A single click applies the button's tool, or
 * clears the plan's tool when no tool was given and clear is set. A long click always clears the
 * tool, deactivates the button and calls the overridable settings() hook. The four constructors
 * differ only in whether LabelButton gets a Box or a String, and in whether they supply a tool or
 * a clear flag.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Tool;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class ToolButton extends LabelButton {
  private Plan plan;
  private Tool tool;
  private boolean clear;
  
  public ToolButton(Sprite.Context env, Box x, String label, Plan plan, Group group, Tool tool) {
    super(env, x, label, group);
    this.plan = plan;
    this.tool = tool;
    clear = false;
  }
  
  public ToolButton(Sprite.Context env, String x, String label, Plan plan, Group group, Tool tool) {
    super(env, x, label, group);
    this.plan = plan;
    this.tool = tool;
    clear = false;
  }
  
  public ToolButton(Sprite.Context env, Box x, String label, Plan plan, Group group, boolean clear) {
    super(env, x, label, group);
    this.plan = plan;
    tool = null;
    this.clear = clear;
  }
  
  public ToolButton(Sprite.Context env, String x, String label, Plan plan, Group group, boolean clear) {
    super(env, x, label, group);
    this.plan = plan;
    tool = null;
    this.clear = clear;
  }
  
  public void action(Sprite.Click click) {
    if (click == Sprite.Click.SINGLE) {
      action();
    }      
    if (click == Sprite.Click.LONG) {
      plan.tool(null);
      active(false);
      settings();
    }
  }
  
  /**
   * With no tool and clear false, the button does nothing on a single click.
   */
  public void action() {
    if (tool == null) {
      if (clear) {
        plan.tool(null);
      }
    } else {
      plan.tool(tool);
    }
  }
  /**
   * Empty by default. Subclasses override it to react to a long click.
   */
  public void settings() { }
  
}
