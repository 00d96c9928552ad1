/*
 * Public mutable record of an author name with an id and version number.
 */
package evlelix.coach.draw;

public class MSSDAuthor
{
	public String name;
	public long id;
	public int version;



	/**
	 * Id and version default to zero.
	 */
	public MSSDAuthor(String name)
	{
		this.name = name;
		this.id = 0;
		this.version = 0;
	}



	public MSSDAuthor(String name,long id,int version)
	{
		this.name = name;
		this.id = id;
		this.version = version;
	}



	@Override public String toString(){ return(name); }
}
