/*
 * Tests exclusive selection in Group with a stub Knob that only stores its state. Clicking a knob
 * turns the others off, and clicking the active knob turns it off unless the group is required.
 * release turns knobs off without calling action, but spares a knob clicked in the same event.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

public class GroupTest {

	static class Knob implements Group.Knob {
		boolean on;
		public void active(boolean active) { on = active; }
		public boolean active() { return on; }
		public Group group() { return null; }
	}

	/**
	 * Counts calls to action: the first test expects one over its three clicks and the release
	 * test expects none.
	 */
	int actions;
	Group group = new Group(false) {
		@Override
		public void action() {
			actions++;
		}
	};
	Knob first = new Knob();
	Knob second = new Knob();

	@Test
	public void clickIsExclusiveAndClickingTheActiveKnobTurnsItOff() {
		group.add(first);
		group.add(second);
		assertTrue(group.click(first));
		assertTrue(group.click(second));
		assertFalse(first.on);
		assertTrue(second.on);
		assertFalse(group.click(second));
		assertFalse(second.on);
		assertEquals(1, actions);
	}

	@Test
	public void requiredGroupKeepsTheActiveKnob() {
		Group required = new Group(true);
		required.add(first);
		assertTrue(required.click(first));
		assertTrue(required.click(first));
		assertTrue(first.on);
	}

	@Test
	public void releaseTurnsOffWithoutActionButSparesTheKnobBeingClicked() throws Exception {
		group.add(first);
		group.add(second);
		// The click and the release run in one event, so release spares the knob just clicked. A
		// release in a later event turns that knob off.
		EventQueue.invokeAndWait(() -> {
			group.click(second);
			group.release();
		});
		assertTrue(second.on);
		EventQueue.invokeAndWait(() -> group.release());
		assertFalse(second.on);
		assertEquals(0, actions);
	}
}
