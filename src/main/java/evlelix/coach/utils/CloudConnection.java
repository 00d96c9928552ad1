/*
 * Abstract base that holds the sport, the account and the local and old flags for a connection,
 * with the author first named after the account. Subclasses supply title and dropKey and may
 * override vip, which returns false here.
 */
package evlelix.coach.utils;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.MSSDAuthor;

public abstract class CloudConnection {

    protected Sport sport;
    protected Account account;
    protected MSSDAuthor author;
    protected boolean local;
    protected boolean old;
    
    public CloudConnection(Sport sport, Account account, boolean local, boolean old) {
        this.sport = sport;
        this.account = account;
        this.author = new MSSDAuthor(account.name());
        this.local = local;
        this.old = old;
    }
    
    public Sport sport() {
        return sport;
    }

    public boolean local() {
        return this.local;
    }
    
    public abstract void title(String title);
    public abstract void dropKey(Action action);

    /**
     * This replaces the author object instead of renaming it, so callers that hold the previous
     * one keep the old name.
     */
    public void author(String name) {
        author = new MSSDAuthor(name);
    }

    public MSSDAuthor author() {
        return author;
    }

    public boolean vip() {
        return false;
    }
}
