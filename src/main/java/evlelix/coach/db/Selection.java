/*
 * Carries a query's outcome: done forwards a record list, its total and a limit flag to result,
 * while stop only sets the flag that stopped() reports.
 */
package evlelix.coach.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection class is similar to closure.
 */
public abstract class Selection {
	public static final int SUCCESS = 0;
	public static final int GENERAL_ERROR = 1;
	public static final int USER_BREAK_ERROR = 2;
	protected boolean stopped = false;
	protected boolean done = false;
	protected List<Record> content;
	protected int total;
	protected int error = SUCCESS;
	protected boolean limited;

	public void stop() {
		stopped = true;
	}
	
	public boolean stopped() {
		return stopped;
	}	
	
	protected void empty() {
		done(new ArrayList<Record>(), 0, false);
	}
	
	protected void done(List<Record> content, int total, boolean limit) {
		result(content, total, limit);
	}
	
	/**
	 * Stores the code while holding this object's lock; zero or negative codes become
	 * GENERAL_ERROR, so done(0) records 1, and error() is not called here.
	 */
	protected void done(int error) {
		synchronized (this) {
			this.error = (error > 0)?error:GENERAL_ERROR;
		}
	}
	
	public void done() {
	}
	
	public abstract void result(List<Record> content, int total, boolean limited);
	public abstract void error(int code);
}
