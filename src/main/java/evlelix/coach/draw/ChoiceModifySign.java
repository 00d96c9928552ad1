/*
 * Reads and sets the type of Sign sketches; other sketches are left unchanged and read as an empty
 * string.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.Sign;
import evlelix.core.draw.Sketch;

public class ChoiceModifySign extends ChoiceModifySketch {

	public void modify(Sketch sketch, String key) {
		if(sketch instanceof Sign) ((Sign)sketch).type(key);
	}
	
	public String value(Sketch sketch) {
		return (sketch instanceof Sign) ? ((Sign)sketch).type() : "";
	}
}
