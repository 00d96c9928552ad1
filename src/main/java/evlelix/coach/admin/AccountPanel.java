/*
 * Account panel laid out as a Grid in a child of the given window, from two fixed size arrays.
 */
package evlelix.coach.admin;

import evlelix.core.widget.Grid;
import evlelix.core.widget.Window;

public class AccountPanel extends Grid {

	public AccountPanel(final Window window) {
		super(window.child(), 
				array(-1, 0, 0, 0, inch(0.8), inch(0.8), inch(0.8), -1), 
				array(-2, inch(1.5), inch(0.2), inch(0.3), 4, inch(0.3), 4, inch(0.3), -3)
				);
		
	}
	
}
