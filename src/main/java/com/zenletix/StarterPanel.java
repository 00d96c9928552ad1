/*
 * Shows the licence login screen while a background thread loads the player and object library,
 * then swaps itself for the drawing workspace once both jobs have finished. The constructor starts
 * the library build and either logs in with the stored key, waits for the user to type one, or
 * skips login in local mode. Each job reports to done(), which ORs its bit into a shared flag word
 * and opens the workspace when both bits are present. login() and the static doClearKey() send the
 * stored key and device pin to a licensing server on worker threads and update the saved
 * preferences from the reply.
 */
package com.zenletix;

import evlelix.coach.db.ExerciseStructure;
import evlelix.coach.db.Source;
import evlelix.coach.draw.Action;
import evlelix.coach.draw.ConfirmPanel;
import evlelix.coach.draw.Drawer;
import evlelix.coach.draw.Library;
import evlelix.coach.utils.Account;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.Sport;
import evlelix.coach.utils.TutorialPanel;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Preferences;
import evlelix.core.platform.Utility;
import evlelix.core.util.Atom;
import evlelix.core.util.GlobalExceptionHandler;
import evlelix.core.util.Hash;
import evlelix.core.util.HttpFormGet;
import evlelix.core.util.Parser;
import evlelix.core.util.ProcessLock;
import evlelix.core.util.XThread;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * License login and loading panel.
 */
public class StarterPanel extends Grid {
    /**
     * Status words the server may send as the first reply line; a match becomes the caption key
     * "error_" plus the word, and any other status shows "error_internal".
     */
    protected static final String[] errs = {"protocol", "server", "account", "expired", "licences", "access", "locked"};
    /**
     * Preference key for the saved licence key.
     */
    protected static final String LICENCE_KEY = "node";
    /**
     * Preference key for the device pin the server issues; login resends it with the stored key.
     */
    protected static final String DEVICE_PIN = "step";
    /**
     * Account property whose value login saves as the new device pin.
     */
    protected static final String MAP_STEP = "code";
    protected static final String MAP_PROTOCOL = "protocol";
    protected static final String MAP_VERSION = "application";
    /**
     * Completion bits: done() opens the workspace only when the flag word equals 3 (login and
     * build). DONE_FINAL (256) is ORed in at that point, so the word can never equal DONE again
     * and the workspace opens once.
     */
    protected static final int DONE_LOGIN = 1;
    protected static final int DONE_BUILD = 2;
    protected static final int DONE_FINAL = 256;
    protected static final int DONE = DONE_LOGIN | DONE_BUILD;

    protected static final String LICENCE_PROPERTIES = "logging.properties";

    /**
     * Form preference that is 0 until the tutorial has been finished once.
     */
    protected static final String RUNPREV = "MSSRunPreviously";
    /**
     * Minimum time in milliseconds the loading screen stays up, counted from the start of the
     * library build.
     */
    protected static final long START_DELAY = 2500L;

    protected Window window;
    protected Notes code;
    protected int done;
    protected Account account;
    protected String file;
    protected String key;
    protected String appVersion;
    protected int version;
    protected evlelix.core.widget.skin.Label msg;
    protected Button button;
    protected Library library;
    protected XThread login;

    /**
     * Static, so one retry dialog, one release request and one completion action are shared by
     * every panel; mutex guards the request thread field.
     */
    protected static ConfirmPanel clearKeyProblem;
    protected static XThread clearKeyThred;
    protected static Object mutex = new Object();
    protected static Action clearKeyDone;

    public StarterPanel(Window wd, Sport sp, String fl, boolean local, String flds, String version) {
        super(wd.child(), array(-1, 0, 0, 0, inch(0.8), inch(0.8), inch(0.8), -1), array(-2, inch(1.5), inch(0.2), inch(0.3), 4, inch(0.3), 4, inch(0.3), -3));
        appVersion = version;
        window = wd;
        file = fl;
        account = new Account();
        done = 0;
        if (!local) {
            background(1778731);
            buffered(new Bitmap(sp.string("launcher")), false);
        }
        // The error line spans the full bottom row; the key editor and login button sit in the
        // middle rows.
        msg = new evlelix.core.widget.skin.Label.Single(context.skin().search("error"), Caption.empty(), evlelix.core.widget.skin.Label.Align.CENTER);
        new Frame(grid(0, 7, 8, 1), msg);
        code = new Notes(grid(4, 3, 3, 1).domain("editor"));
        // The login button clears any earlier error, keeps the trimmed text in key for saving
        // after a good reply, and ignores an empty entry.
        button = new Button(cell(5, 5), new Button.Single(Environment.caption("login_login"))) {
            public void action() {
                msg.caption("");
                invalidate();
                key = code.value().trim();
                if (key.length() > 0) {
                    login(sp, key);
                }
            }
        };
        // Local mode needs no server: a matching checksum of flds counts as a finished login, and
        // any other value closes the form.
        if (local) {
            if (Hash.CRC64(flds) == 7107325842893870281L) {
                button.visible(false);
                code.visible(false);
                done(sp, DONE_LOGIN);
            } else {
                window.form().shutdown();
            }
        } else {
            // With a saved key the inputs stay hidden and login(null) resends the saved key and
            // pin; with none the user must type a key.
            Preferences prefs = new Preferences(LICENCE_PROPERTIES);
            key = prefs.string(LICENCE_KEY);
            if (key.length() > 0) {
                button.visible(false);
                code.visible(false);
                login(sp, null);
            }
        }
        // Created once for the whole process; answering yes repeats the key release request.
        if (clearKeyProblem == null) {
            clearKeyProblem = new ConfirmPanel(context, "confirm_retry_clear_key") {
                public void yes() {
                    doClearKey();
                }
            };
        }
        // Builds the library off the UI thread; the build bit is set even when a resource is
        // missing or fails to parse, since the errors are only printed.
        new XThread() {
            public void run() {
                long begin = System.currentTimeMillis();
                library = new Library();
                try {
                    // The players resource lists entries whose "file" names another resource
                    // holding that player's data; an error aborts the remaining players but the
                    // objects are still loaded.
                    InputStream in = Utility.resource(sp.string("players"));
                    if (in != null) {
                        for (Atom a : new Atom(new Parser(new BufferedReader(new InputStreamReader(in, "UTF8")))).items()) {
                            InputStream pin = Utility.resource(a.string("file"));
                            if (pin != null) {
                                library.player(a, new Atom(new Parser(new BufferedReader(new InputStreamReader(pin, "UTF8")))));
                            }
                        }
                    }
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                } catch (Parser.SyntaxException ex) {
                    System.out.println(ex.getMessage());
                }
                try {
                    InputStream in = Utility.resource("object.spt");
                    if (in != null) {
                        library.objects(new Atom(new Parser(new BufferedReader(new InputStreamReader(in, "UTF8")))));
                    }
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                } catch (Parser.SyntaxException ex) {
                    System.out.println(ex.getMessage());
                }
                long end = System.currentTimeMillis();
                // Sleeps only when more than 100 ms of the delay remain: a 1000 ms load sleeps
                // 1500 ms, while a 2450 ms load skips the 50 ms wait.
                if (begin + START_DELAY + -100L > end) {
                    try {
                        Thread.sleep(begin + START_DELAY - end);
                    } catch (InterruptedException | IllegalArgumentException ex) {
                    }
                }
                done(sp, DONE_BUILD);
            }
        }.start();
    }

    /**
     * Only one request runs at a time; a call while one is in flight does nothing. A null actkey
     * resends the saved key and pin, while a typed key goes with an empty pin. The process lock is
     * taken here and released by the worker after the reply is handled.
     */
    private void login(Sport sport, String actkey) {
        synchronized (this) {
            if (login == null) {
                HttpFormGet fg = new HttpFormGet("https://licensing.example/login.php");
                ProcessLock lock = new ProcessLock();
                lock.lock();
                Preferences prefs = new Preferences(LICENCE_PROPERTIES);
                if (actkey == null) {
                    fg.property("k", prefs.string(LICENCE_KEY));
                    fg.property("p", prefs.string(DEVICE_PIN));
                } else {
                    fg.property("k", actkey);
                    fg.property("p", "");
                }
                login = new XThread() {
                    public void run() {
                        String str = fg.response();
                        boolean cont = false;
                        int pos = 0;
                        boolean head = true;
                        synchronized (StarterPanel.this) {
                            // Check received data
                            if (str.length() != 0) {
                                // OK, process data
                                while ((pos = str.indexOf('\n')) >= 0) {
                                    // Splits the reply into lines, dropping a trailing carriage
                                    // return; text after the last newline is never processed.
                                    String nln = str.substring(0, pos > 0 && str.charAt(pos - 1) == '\r' ? pos - 1 : pos);
                                    str = str.substring(pos + 1);
                                    // The first line is the status; every later line is a
                                    // tab-separated name and value for the account, with both
                                    // sides trimmed and lines without a tab ignored.
                                    if (head) {
                                        // Check status
                                        if (nln.equals("ok")) {
                                            cont = true;
                                        } else {
                                            // On a failed status the typed or saved key goes back
                                            // into the editor and the inputs are shown again so
                                            // the user can retry.
                                            fg.close();
                                            String errmsg = "error_internal";
                                            for (String err : errs) {
                                                if (err.equals(nln)) {
                                                    errmsg = "error_" + err;
                                                    break;
                                                }
                                            }
                                            msg.caption(Environment.caption(errmsg));
                                            code.value(key);
                                            button.visible(true);
                                            code.visible(true);
                                            invalidate();
                                        }
                                        head = false;
                                    } else {
                                        // Add property
                                        pos = nln.indexOf('\t');
                                        if (pos >= 0) {
                                            account.property(nln.substring(0, pos).trim(), nln.substring(pos + 1).trim());
                                        }
                                    }
                                }
                                if (cont) {
                                    fg.close();
                                    // Check protocol version
                                    if (account.integer(MAP_PROTOCOL, 0) > 1) {
                                        msg.caption(Environment.caption("error_protocol"));
                                        cont = false;
                                    }
                                    prefs.set(LICENCE_KEY, key);
                                    prefs.set(DEVICE_PIN, account.string(MAP_STEP));
                                    // Correct data
                                    if (cont) {
                                        done(sport, DONE_LOGIN);
                                    } else {
                                        invalidate();
                                        button.visible(false);
                                        code.visible(false);
                                    }
                                }
                            } else {
                                msg.caption(Environment.caption("error_server"));
                                invalidate();
                            }
                            // Runs on every outcome: preferences are saved, login is cleared so
                            // another attempt may start, and the process lock is freed.
                            prefs.save();
                            login = null;
                            lock.release();
                        }
                    }
                };
                login.start();
            }
        }
    }

    /**
     * Called by both the build thread and the login thread; whichever call completes the pair
     * builds the workspace, so the order of the two jobs does not matter.
     */
    private void done(Sport sport, int sts) {
        synchronized (this) {
            done |= sts;
            if (done == DONE && account != null) {
                done |= DONE_FINAL;
                // Hands the licence key to the global exception handler; in local mode this is
                // whatever key holds, possibly null.
                GlobalExceptionHandler.client(key);
                String cnt = "Training Planner Local";
                CloudConnection cs = new CloudConnection(sport, account, true, version > 1) {
                    // The window title is the author name, the id, then either the old-version
                    // message after " | " or the application label after " - ", and finally the
                    // version; the separator after the author appears only when the id is
                    // non-empty.
                    public void title(String id) {
                        // Create title
                        StringBuilder sb = new StringBuilder();
                        if (author.name.length() > 0) {
                            sb.append(author.name);
                            if (id.length() > 0) {
                                sb.append(" - ");
                            }
                        }
                        sb.append(id);
                        if (old) {
                            sb.append(" | ");
                            sb.append(Environment.caption("message_old").value());
                        } else {
                            sb.append(" - ");
                            sb.append(cnt);
                        }
                        sb.append(" ");
                        sb.append(appVersion);
                        window.form().title(sb.toString());
                    }

                    // Keeps the action so it runs once the server confirms the release, then
                    // starts the release request.
                    public void dropKey(Action action) {
                        clearKeyDone = action;
                        doClearKey();
                    }
                };
                cs.title("");
                Source src = new Source("mss", 0l, "", 180, true);
                ExerciseStructure structure = new ExerciseStructure(src);
                Drawer drawer = new Drawer(window.child(), library, cs, structure.items(), structure.ename());
                // A file name starting with "*" is not opened, nor is a null or empty one.
                if (file != null && file.length() > 0 && !file.startsWith("*")) {
                    drawer.open(file);
                }
                drawer.loaded(account.name(), System.currentTimeMillis(), 0, true);
                visible(false);
                // On the first run the workspace stays hidden until the tutorial finishes; the
                // flag is set only then, so a closed-early tutorial shows again next start.
                if (form().preferences().integer(RUNPREV) == 0) {
                    TutorialPanel.show(true, new Action() {
                        public void execute() {
                            form().preferences().set(RUNPREV, 1);
                            drawer.visible(true);
                            window.focus(drawer);
                        }
                    });
                } else {
                    drawer.visible(true);
                    window.focus(drawer);
                }
            }
        }
    }

    /**
     * Asks the server to free the saved key for this device. While a request is running, further
     * calls do nothing. The process lock taken here is released by the worker after the reply.
     */
    public static void doClearKey() {
        synchronized (mutex) {
            if (clearKeyThred == null) {
                ProcessLock lock = new ProcessLock();
                lock.lock();
                Preferences prefs = new Preferences(LICENCE_PROPERTIES);
                final HttpFormGet fg = new HttpFormGet("https://licensing.example/free.php");
                fg.property("k", prefs.string(LICENCE_KEY));
                fg.property("p", prefs.string(DEVICE_PIN));
                clearKeyThred = new XThread() {
                    public void run() {
                        String reply = fg.response();
                        fg.close();
                        synchronized (mutex) {
                            clearKeyThred = null;
                            // Only the first reply line counts; a reply starting with a newline
                            // keeps its full text and so matches none of the accepted words.
                            int n = reply.indexOf('\n');
                            if (n > 0) {
                                reply = reply.substring(0, n);
                            }
                            // "ok", "access" and "account" all wipe the saved key and pin and run
                            // the pending action; any other reply opens the retry dialog.
                            if (reply.equals("ok") || reply.equals("access") || reply.equals("account")) {
                                prefs.set(LICENCE_KEY, "");
                                prefs.set(DEVICE_PIN, "");
                                prefs.save();
                                if (clearKeyDone != null) {
                                    clearKeyDone.execute();
                                }
                            } else {
                                if (clearKeyProblem != null) {
                                    clearKeyProblem.open();
                                }
                            }
                            lock.release();
                        }
                    }
                };
                clearKeyThred.start();
            }
        }
    }
}
