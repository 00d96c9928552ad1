package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Formatter;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * The file browser widget allows access to the file system for selecting a file
 */
public abstract class FileBrowser extends evlelix.core.widget.Grid {
    /**
     * Icon prototype names for directories, roots and the up button
     */
    public static final String
        ICON_DIRECTORY = "filebrowser-directory",
        ICON_ROOT = "filebrowser-root",
        ICON_UP = "filebrowser-up";
    /**
     * Special extension for directories
     */
    public static final String
        DIRECTORY = "*dir";
    /**
     * Special extension for files in the filter set (non cut mode)
     */
    public static final String
        HIGHLIGHTED = "*high";
    /**
     * Special extension for the default document icon
     */
    public static final String
        DEFAULT = "*doc";

    /**
     * Size units
     */
    protected static String[] units = {
        "B", "kB", "MB", "GB", "TB"
    };

    // view
    protected Heap heap;

    // model
    protected Heap.ItemModel model;

    // references
    protected Box dirIcon;
    protected Button upButton;
    protected Button rootButton;
    protected TitleBox titleBox;

    // extension icons + filters (inc directories, highlighted)
    protected Map<String, Box> iconz;
    protected Set<String> filterz;
    // filter mode (if true show only files in the filterz set)
    protected boolean cut;
    protected File parent;

    // constructor
    public FileBrowser(Context context, Map<String, Box> iconz) {
        // layout
        super(context,
            array(-1, inch(0.25), inch(0.25)),
            array(inch(0.3), -1));
        // icons
        Box.prototype(ICON_DIRECTORY, new Box.Prototype() {
            public Box build(Brush brush) {
                return Box.symbol("/", brush.foreground());
            }
        });
        Box.prototype(ICON_ROOT, new Box.Prototype() {
            public Box build(Brush brush) {
                return Box.symbol("/", brush.foreground());
            }
        });
        Box.prototype(ICON_UP, new Box.Prototype() {
            public Box build(Brush brush) {
                return Box.symbol("..", brush.foreground());
            }
        });

        // icons
        this.iconz = iconz;
        // title
        new Frame(cell(0, 0), titleBox = new TitleBox(context.skin()));
        // up button
        upButton = new Button(cell(1, 0), new Button.Single((Box) null)) {
            public void action() {
                FileBrowser.this.up();
            }
        };
        // root button
        rootButton = new Button(cell(2, 0), new Button.Single((Box) null)) {
            public void action() {
                FileBrowser.this.root();
            }
        };
        // file list
        heap = new Heap(grid(0, 1, 3, 1), Heap.Mode.CELL, model = new Heap.ItemModel());
        // no filter
        cut = true;
        // A null filter shows every file and gives unknown extensions the DEFAULT icon.
        filterz = null;
        // build icons
        update();
        // get default content
        root();
    }

    // rebuild
    public void update() {
        // directory icon
        dirIcon = Box.build(ICON_DIRECTORY, context.skin().button(), Box.empty());
        // rebuild root buttons
        if (upButton != null) {
            upButton.icon(Box.build(ICON_UP, context.skin().button(), Box.empty()));
            rootButton.icon(Box.build(ICON_ROOT, context.skin().button(), Box.empty()));
        }
    }

    // event handler for selecting a file
    public abstract void select(File file);

    /**
     * Display root
     */
    public void root() {
        // Null lists the file system roots.
        content((File) null);
    }

    /**
     * Move up one
     */
    public void up() {
        // A null parent means the roots are shown, so there is nothing above.
        if (parent == null) {
            // nowhere to go
        } else {
            // navigate to parent
            content(parent.getParentFile());
        }
    }

    /**
     * Display supplied path (file if possible)
     */
    public void content(String path) {
        // try file/directory
        File sample = new File(path);
        // An existing file is passed on as well; content(File) then shows its parent directory.
        if (sample.exists()) {
            // display content
            content(sample);
        } else {
            // walk path
            int a = path.lastIndexOf('\\');
            int b = path.lastIndexOf('/');
            // Whichever separator comes last wins, so mixed '\\' and '/' paths work;
            // "C:/docs/missing.txt" falls back to "C:/docs".
            int delim = a > b? a: b;
            // A missing path without any separator has no parent to try.
            if (delim < 0) {
                // nowhere - display root
                root();
            } else {
                // parent path
                File dir = new File(path.substring(0, delim));
                if (dir.exists()) {
                    // display parent
                    content(dir);
                } else {
                    // nowhere - display root
                    root();
                }
            }
        }
    }

    /**
     * Popup directory content
     */
    public void content(File dir) {
        // list files
        File[] files;
        if (dir == null) {
            // provide root names
            files = File.listRoots();
        } else {
            if (!dir.isDirectory()) {
                // try parent - we may have a file
                dir = dir.getParentFile();
            }
            // A file with no parent (for example a bare relative name) falls back to the roots
            // list.
            if (dir == null) {
                // unlisted root
                files = File.listRoots();
            } else {
                // provide all files
                files = dir.listFiles();
            }
        }
        // listFiles returns null when the directory cannot be read; the current view, parent and
        // title then stay unchanged.
        if (files != null) {
            // initialize
            ArrayList<FileItem> items = new ArrayList<FileItem>();
            // icon for directories
            Box directory = iconz == null ? dirIcon: iconz.get(DIRECTORY);
            // The map may lack a DIRECTORY entry, so the skin icon is the fallback.
            if (directory == null) {
                // use default directory
                directory = dirIcon;
            }
            // list entries
            root: for (File f: files) {
                // check for root entry, hiding or directory
                String    name    = f.getName();
                boolean   isDir;
                // Entries from listRoots have an empty getName, so the full path becomes the label
                // and the entry is treated as a directory.
                if (name.length() == 0) {
                    // root directory is not hidden
                    name = f.getPath();
                    isDir = true;
                } else if (f.isHidden()) {
                    // hidden files/directories are ignored
                    continue root;
                } else {
                    // check for directory
                    isDir = f.isDirectory();
                }
                // try extension
                String ext = "";
                // extension detection
                int dot = name.lastIndexOf('.');
                // Separators can only appear in root paths taken from getPath; a dot before them
                // is not an extension. Names without an extension skip the filter and stay visible
                // even in cut mode.
                int sep = name.lastIndexOf('/');
                int bak = name.lastIndexOf('\\');
                // extension only after the last separator and not leading
                if (dot > 0 && dot > sep && dot > bak) {
                    // retrieve extension
                    ext = name.substring(dot + 1);
                    // filter mode
                    if (cut && !isDir && filterz != null && ! filterz.contains(ext)) {
                        // ignored content
                        continue root;
                    }
                }
                // other information
                StringBuffer info = new StringBuffer("  ");
                // time
                info.append(Formatter.time(f.lastModified()));
                // icon
                Box icon;
                if (isDir) {
                    // get icon
                    icon = directory;
                } else {
                    // try icons if present
                    if (iconz == null) {
                        // no icon
                        icon = null;
                    } else {
                        // try extension
                        icon = iconz.get(ext);
                        // With a filter set, cut mode always falls back to DEFAULT; otherwise
                        // extensions in the filter set get HIGHLIGHTED.
                        if (icon == null) {
                            // try for default document
                            if (filterz == null) {
                                // unfiltered - get default
                                icon = iconz.get(DEFAULT);
                            } else {
                                // highlight filtered files in non cut mode
                                icon = iconz.get(
                                    cut|| filterz == null || ! filterz.contains(ext)?
                                        DEFAULT: HIGHLIGHTED);
                            }
                        }
                    }
                    // size
                    long size = f.length();
                    // compute units (skip small files at each unit)
                    int p = 0;
                    // Values stop being divided once they reach 10240 or less, so up to 10240 of a
                    // unit is shown before moving on; 5000000 bytes shows as 4882kB and 10240
                    // bytes stays 10240B.
                    for (; p < 5 && size > 10240L; p++, size /= 1024L) {}
                    // add size
                    info.append("   ");
                    info.append(Long.toString(size));
                    info.append(units[p]);
                }
                // add item
                items.add(new FileItem(f, icon, name, info.toString()));
            }
            // sort items
            Collections.sort(
                items,
                new Comparator<FileItem>() {
                    public int compare(FileItem a, FileItem b) {
                        // Directories (priority 1) sort before files (2); ties go by getName,
                        // which is empty for roots, so roots keep their listRoots order because
                        // Collections.sort is stable.
                        if (a.priority == b.priority) {
                            // just sort by name
                            return a.file.getName().compareTo(b.file.getName());
                        } else {
                            return a.priority < b.priority? -1: 1;
                        }
                    }
                });
            // display
            model.content(items);
            // parent dir
            this.parent = dir;
            // At root level the title is empty and TitleBox draws nothing.
            titleBox.path(dir == null? "": dir.getAbsolutePath());
            changed(dir);
            // invalidate grid
            invalidate();
        }
    }

    /**
     * Overide this to listen for changes
     * @param root displayed directory, null for roots
     */
    public void changed(File root) {}

    /**
     * Displayed directory, null for root
     */
    public File actual() {
        // Null while the roots are listed.
        return parent;
    }

    protected class FileItem extends Heap.BasicItem {
        protected File file;
        protected int priority;

        // constructor
        public FileItem(File file, Box icon, String label, String info) {
            super(icon, label, info);
            this.file = file;
            // folders have higher priority
            this.priority = file.isDirectory()? 1: 2;
        }

        // click item
        public void click(Sprite.Click click) {
            if (file.isDirectory()) {
                // select directory
                FileBrowser.this.content(this.file);
            } else {
                // select file
                FileBrowser.this.select(this.file);
            }
        }
    }

    // directory display
    protected class TitleBox extends Box {
        protected Skin skin;
        protected String path;
        /**
         * -1 means remeasure, 0 means there is nothing to draw.
         */
        protected int nwidth;
        protected int swidth;

        public TitleBox(Skin skin) {
            this.skin = skin;
            this.path = "";
            this.nwidth = 0;
            this.swidth = 0;
        }

        public void path(String path) {
            this.path = path;
            // -1 marks the width as stale; it is measured on the next draw because measuring needs
            // the canvas font.
            this.nwidth = -1;
        }

        /**
         * a, b, c, d are x, y, width and height; the baseline is centred vertically, e.g. d=20,
         * ascent 12, descent 4 puts it at b+14.
         */
        public void draw(Canvas canvas, double a, double b, double c, double d) {
            boolean font = true;
            if (nwidth < 0) {
                // name
                if (path == null || path.length() == 0) {
                    // no name
                    nwidth = 0;
                } else {
                    // measure
                    canvas.font(skin.font());
                    nwidth = canvas.width(path);
                    // The font was already set for measuring, so it is not set again below.
                    font   = false;
                }
            }
            if (nwidth > 0) {
                // font if required
                if (font) {
                    canvas.font(skin.font());
                }
                // text color
                canvas.color(skin.foreground());
                // text delta
                int delta = 1 + skin.border();
                // draw directly if it fits
                if (nwidth <= c - 2 * delta) {
                    // fits: draw text
                    canvas.text(path,
                        a + delta, b + (d + canvas.ascent() - canvas.descent()) / 2.0);
                } else {
                    // doesn't fit: draw text in clip right aligned
                    canvas.clip(a + delta, b, c - 2 * delta, d);
                    // Right aligned inside the clip, the end of the path (the innermost directory)
                    // stays visible when it is too long.
                    canvas.text(path,
                        a + c - nwidth - delta, b + (d + canvas.ascent() - canvas.descent()) / 2.0);
                    // Resets the clip so later drawing is not cut to the title area.
                    canvas.clip();
                }
            }
        }
    }
}
