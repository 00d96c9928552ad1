/*
 * Holds a list of queries, empty when the job is created.
 */
package evlelix.coach.admin;

import java.util.ArrayList;

public class QueryJob {

	protected ArrayList<Query> queries;
	
	public QueryJob() {
	  queries = new ArrayList<Query>();
	}
	
}
