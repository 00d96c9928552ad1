/*
 * Base of the editable sketch properties: it holds the key name, the plan's model that records
 * undo history, the sketch to refresh, and a numeric id.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Model;
import evlelix.core.draw.Sketch;

public abstract class AbstractProperty {
	public static final int FIELD_SIZE_PROPERTY = 1;

	/**
	 * Property ids count up from 1000 and adhoc ids count down from -1, so the two ranges never
	 * overlap.
	 */
	protected static int property = 1000;
	protected static int nonproperty = -1;

	protected int id;
	protected String name;
	protected Model model;
	protected Sketch sketch;

	public static int adhoc() {
		return nonproperty--;
	}

	public AbstractProperty(AbstractProperty property, Sketch sketch) {
		this.sketch = sketch;
		name = property.name;
		model = property.model;
		// A copy takes a fresh id instead of sharing the source's.
		id = AbstractProperty.property++;
	}

	public AbstractProperty(Plan plan, String name, Sketch sketch) {
		this.sketch = sketch;
		this.name = name;
		model = plan == null ? null : plan.set().model();
		id = property++;
	}

	public void impact() {
		if (sketch != null) {
			sketch.impact();
		}
	}

}
