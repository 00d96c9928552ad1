/*
 * Builds a draggable dialog that shows the sport's title, icon and product name along with the
 * given version. The most recently constructed panel is kept in a static field. open shows that
 * panel through its own window and does nothing until a panel has been constructed.
 */
package evlelix.coach.utils;

import evlelix.core.widget.Caption;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

public class AboutPanel extends DragableDialog {
    
    // Global about instance
    static AboutPanel instance;
    
    public AboutPanel(Window window, Sport sport, String version) {
        
        super(window.context(), array(8, -20, 8), array(8, -3, 8, -3, 8), null, Box.icon(sport.string("icon"), 0.0, 0.4));
        label(sport.string("title"));
        
        new Frame(cell(1, 1), new Label.Single(context.skin(), new Caption(sport.string("product")), Label.Align.CENTER));
        new Frame(cell(1, 3), new Label.Single(context.skin(), new Caption(version), Label.Align.CENTER));

        // Register the instance
        instance = this;
    }

    // Statics
    public static AboutPanel instance() {
        // Null until a panel is constructed; each later construction replaces the earlier
        // instance.
        return instance;
    }

    public static void open() {
        if (instance != null) {
            instance.window().open(instance);
        }
    }
}
