/*
 * Keeps an ordered list of parts, each a PartScenes holding scenes of photos, and edits, exports
 * and prints them. The running total of photos is kept in count, capped at MAX_PHOTOS. Each edit
 * changes the list, recomputes counts, part indexes and the thumbnail as needed, then calls
 * modify() and drawer.refresh(). The drawer supplies the selected part, the plan, the name and the
 * print header. Loading and saving pick parts through a bit mask. items() flattens the tree into
 * numbered PhotoItems, which the HTML export and the print job (PhotoJob with PhotoItemPart,
 * TextPart and FooterPart) then lay out.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Base64;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.print.Job;
import evlelix.core.print.Part;
import evlelix.core.print.Printer;
import evlelix.core.text.Metrics;
import evlelix.core.text.Wrap;
import evlelix.core.util.Atom;
import evlelix.core.util.PNG;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;

import java.util.ArrayList;
import java.util.List;

public class PhotoSet {
    
    /**
     * A line whose first char is this zero-width space is drawn bold and without the half-font
     * indent by PhotoItemPart and TextPart.
     */
    protected static final char BOLD_INDICATOR = (char)0x200B;
    
    /**
     * init keeps its parts argument below this bound.
     */
    protected static final int MAX_SCENES = 10;
    /**
     * Upper bound on count: add() refuses photos and load() skips them once it is reached.
     */
    protected static final int MAX_PHOTOS = 50;
    
    /**
     * List position is the part index; recalcPart() copies it into each photo's part field, which
     * PhotoJob.build filters on.
     */
    protected List<PartScenes> parts;
    /**
     * Cached total of photos over all parts; count() rebuilds it, while add, load and delete also
     * adjust it directly by one.
     */
    protected int count;
    protected Drawer drawer;
    protected PhotoDescription description;
    
    public PhotoSet(Drawer drawer) {
        this.drawer = drawer;
        init(1);
    }
    
    /**
     * Resets to a fresh description and a list holding one empty PartScenes, then recomputes count
     * and redraws.
     */
    private void init(int parts) {
        description = new PhotoDescription(true);
        // parts is held within 1..MAX_SCENES-1, so the 0 passed by clear() becomes 1.
        if(parts < 1)
            parts = 1;
        if(parts >= MAX_SCENES)
            parts = MAX_SCENES - 1;
        this.parts = new ArrayList<PartScenes>();
        this.parts.add(new PartScenes());
        count();
        drawer.refresh();
    }
    
    private void count() {
        count = 0;
        for (PartScenes part : parts)
            count += part.count();
    }
    
    /**
     * Reads the cached count, so it is true only when count is 0.
     */
    public boolean empty() {
        if(count == 0)
            return true;
        return false;
    }
    
    public void clear() {
        init(0);
    }
    
    /**
     * An out-of-range part index rotates nothing, but the drawer is still refreshed.
     */
    public void rotate(int part, double x, double y, boolean rl) {
        if(part >= 0 && part < parts.size())
            parts.get(part).rotate(x, y, rl);
        drawer.refresh();
    }
    
    /**
     * Each part receives the candidate chosen so far and returns the next one, so a later part can
     * replace an earlier choice; null is returned when every part returns null.
     */
    public Photo thumbnail() {
        Photo thumbnail = null;
        for (PartScenes part : parts)
            thumbnail = part.thumbnail(thumbnail);
        if(thumbnail != null)
            thumbnail.thumbnail = true;
        return thumbnail;
    }
    
    public void thumbnail(Photo photo) {
        for (PartScenes part : parts)
            part.setThumbnail(photo);
    }
    
    public void stepPercent(Photo photo) {
        photo.stepPercent();
    }
    
    public void drawLoaded() {
        drawer.drawLoaded();
    }
    
    /**
     * Bit i of the parts mask selects planParts[i]. A negative mask first loads the description
     * and empties the list, so the selected parts replace the old ones; otherwise they are
     * appended. Example: two existing parts and mask 0b101 add plan part 0 at index 2 and plan
     * part 2 at index 3. A mask of -1 has every bit set, so it replaces all parts with every plan
     * part.
     */
    public void load(List<PlanPart> planParts, Atom atom, List<ByteArray>moreData, long parts) {
        if(parts < 0) {
            description.load(atom);
            this.parts = new ArrayList<PartScenes>();
            this.count = 0;
        }
        int i = 0;
        // part0 is the list index the next loaded PartScenes gets, passed on to PartScenes.load.
        int part0 = this.parts.size();
        while(i < planParts.size()) {
            if((parts & (1L << i)) != 0) {
                PlanPart partPart = planParts.get(i);
                PartScenes ps = new PartScenes(partPart.scenes);
                this.parts.add(ps);
                // Photos are matched to a plan part by their "part" attribute, which defaults to 0
                // when absent.
                for (Atom photoAtom : atom.items("photo")) {
                    int part = photoAtom.integer("part", 0);
                    // count goes up only when PartScenes.load reports success, and stops taking
                    // photos at MAX_PHOTOS.
                    if(part == i && count < MAX_PHOTOS)
                        if(ps.load(photoAtom, moreData, part0))
                            ++count;
                }
                ++part0;
            }
            ++i;
        }
        thumbnail();
        // Recomputes count from the parts after the loop, so the total matches the loaded content.
        count();
        drawer.refresh();
    }
    
    /**
     * Bit i of the mask selects this.parts[i]; the saved parts are renumbered from 0 through
     * part0, so mask 0b110 writes part 1 as 0 and part 2 as 1. The description is always saved.
     */
    public void save(Atom atom, List<ByteArray>moreData, long parts) {
        description.save(atom);
        int part0 = 0;
        for(int i = 0; i < this.parts.size(); ++i) {
            if((parts & (1L << i)) != 0) {
                PartScenes ps = this.parts.get(i);
                ps.save(part0++, atom, moreData);
            }
        }
    }
    
    public Bitmap getThumbnail() {
        // Pass 0 asks every part with false before pass 1 asks any part with true; the first
        // non-null bitmap wins.
        for(int i = 0; i < 2; ++i) {
            for (PartScenes part : this.parts) {
                Bitmap b = part.getThumbnail(i == 1);
                if(b != null)
                    return b;
            }
        }
        return null;
    }
    
    /**
     * Moves a photo one place earlier. A type 0 photo at the top of its scene goes to the end of
     * the previous scene, or to the last scene of the previous part when it is in the first scene.
     * The first photo of the first part stays put. Any photo at k > 0 swaps with its predecessor.
     * A photo of another type at k == 0 does not move. Photos are matched by identity.
     */
    public boolean up(Photo photo) {
        boolean found = false;
        for(int i = 0; i < parts.size(); ++i) {
            PartScenes part = parts.get(i);
            for(int j = 0; j < part.scenes.size(); ++j) {
                ScenePhotos scene = part.scenes.get(j);
                for(int k = 0; k < scene.photos.size(); ++k) {
                    Photo p = scene.photos.get(k);
                    if(p == photo) {
                        if(p.type == 0 && k == 0) {
                            if(i > 0 || j > 0) {
                                scene.photos.remove(k);
                                if(j > 0)
                                    part.scenes.get(j - 1).add(photo);
                                else
                                    parts.get(i - 1).last().add(photo);
                                found = true;
                            }
                        } else if(k > 0) {
                            scene.photos.remove(k);
                            scene.photos.add(k - 1, photo);
                            found = true;
                        }
                    }
                }
            }
        }
        if(found) {
            modify();
            drawer.refresh();
        }
        return found;
    }
    
    /**
     * Mirror of up(): a type 0 photo at the end of its scene goes to the front of the next scene,
     * or to the first scene of the next part. Otherwise the photo swaps with its successor when
     * one exists. Returns false when nothing moved.
     */
    public boolean down(Photo photo) {
        boolean found = false;
        search:
        for(int i = 0; i < parts.size(); ++i) {
            PartScenes part = parts.get(i);
            for(int j = 0; j < part.scenes.size(); ++j) {
                ScenePhotos scene = part.scenes.get(j);
                for(int k = 0; k < scene.photos.size(); ++k) {
                    Photo p = scene.photos.get(k);
                    if(p == photo) {
                        if(p.type == 0 && k == scene.photos.size() - 1) {
                            if(j < part.scenes.size() - 1) {
                                scene.photos.remove(k);
                                ScenePhotos sc = part.scenes.get(j + 1);
                                sc.photos.add(0, photo);
                                found = true;
                            } else if(i < parts.size() - 1) {
                                scene.photos.remove(k);
                                ScenePhotos sc = parts.get(i + 1).scenes.get(0);
                                sc.photos.add(0, photo);
                                found = true;
                            }
                        } else
                            if(k < scene.photos.size() - 1) {
                            scene.photos.remove(k);
                            scene.photos.add(k + 1, photo);
                            found = true;
                        }
                        // the photo is moved by one step only
                        break search;
                    }
                }
            }
        }
        if(found) {
            modify();
            drawer.refresh();
        }
        return found;
    }
    
    /**
     * Appends to the part the drawer has selected; the call is ignored when MAX_PHOTOS is reached
     * or the selection is out of range.
     */
    public void add(Photo photo) {
        int selectedPart = drawer.part();
        if(count < MAX_PHOTOS && selectedPart >= 0 && selectedPart < parts.size()) {
            parts.get(selectedPart).add(photo);
            ++count;
            drawer.refresh();
            thumbnail();
            modify();
        }
    }
    
    /**
     * Swaps updated in for photo only when photo lies in the drawer's active part. updated
     * inherits photo's description text, thumbnail flag and scene number. The search ends at the
     * first identity match whether or not it was replaced, and count is unchanged.
     */
    public void change(Photo photo, Photo updated) {
        int activePart = drawer.part();
        
        for(int i = 0; i < parts.size(); ++i) {
            PartScenes scenes = parts.get(i);
            for(int j = 0; j < scenes.scenes.size(); ++j) {
                ScenePhotos scene = scenes.scenes.get(j);
                for(int k = 0; k < scene.photos.size(); ++k) {
                    Photo p = scene.photos.get(k);
                    if(p == photo) {
                        if(activePart == i) {
                            updated.description.copy(photo.description);
                            updated.thumbnail = photo.thumbnail;
                            updated.scene = photo.scene;
                            scene.photos.set(k, updated);
                            modify();
                            drawer.refresh();
                        }
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Removes the first entry identical to photo and returns true; the thumbnail is re-chosen
     * because the removed photo may have been the one flagged.
     */
    public boolean delete(Photo photo) {
        for(int i = 0; i < parts.size(); ++i) {
            PartScenes part = parts.get(i);
            for(int j = 0; j < part.scenes.size(); ++j) {
                ScenePhotos scene = part.scenes.get(j);
                for(int k = 0; k < scene.photos.size(); ++k) {
                    Photo p = scene.photos.get(k);
                    if(p == photo) {
                        scene.photos.remove(k);
                        --count;
                        thumbnail();
                        modify();
                        drawer.refresh();
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /** Sets the part index of every photo. */
    protected void recalcPart() {
        // Must run after any part is inserted, removed or moved, or photos keep a part number that
        // PhotoJob.build would print under the wrong part.
        for(int i = 0; i < parts.size(); ++i) {
            PartScenes ps = parts.get(i);
            for (ScenePhotos scene : ps.scenes) {
                for (Photo photo : scene.photos)
                    photo.part = i;
            }
        }
    }
    
    /**
     * Inserts an empty scene at row in the selected part; every existing scene first gets
     * moveScene(row, 1) so scene numbers at and after row shift by one. A row at or past the end
     * appends.
     */
    public void insertScene(int row) {
        int part = drawer.part();
        if(part >= 0 && part < parts.size()) {
            PartScenes ps = parts.get(part);
            for (ScenePhotos scene : ps.scenes)
                scene.moveScene(row, 1);
            // List.add(index, …) accepts index == size, but this branch also covers larger rows by
            // appending.
            if(row < ps.scenes.size())
                ps.scenes.add(row, new ScenePhotos());
            else
                ps.scenes.add(new ScenePhotos());
            recalcPart();
            thumbnail();
            modify();
            drawer.refresh();
        }
    }
    
    /**
     * Removes scene row from the selected part after telling each scene to shift numbers by -1.
     * The last remaining scene is cleared instead, so a part always keeps at least one scene. The
     * follow-up updates run even when row is out of range.
     */
    public void deleteScene(int row) {
        int part = drawer.part();
        if(part >= 0 && part < parts.size()) {
            PartScenes ps = parts.get(part);
            if(row >= 0 && row < ps.scenes.size()) {
                for (ScenePhotos scene : ps.scenes)
                    scene.moveScene(row, -1);
                if(ps.scenes.size() == 1)
                    ps.scenes.get(0).clear();
                else
                    ps.scenes.remove(row);
            }
            // Deleting a scene drops its photos, so the total is rebuilt from the parts.
            count();
            recalcPart();
            thumbnail();
            modify();
            drawer.refresh();
        }
    }
    
    /**
     * Appends a new part built with the given scene count, then renumbers photos and updates count
     * and thumbnail.
     */
    protected void addPart(int scenes) {
        parts.add(new PartScenes(scenes));
        count();
        recalcPart();
        thumbnail();
        modify();
        drawer.refresh();
    }
    
    protected void deletePart(int part) {
        if(part >= 0 && part < parts.size()) {
            parts.remove(part);
            count();
            recalcPart();
            thumbnail();
            modify();
            drawer.refresh();
        }
    }
    
    /**
     * Swaps part with the one before it; index 0 and out-of-range indexes are ignored.
     */
    protected void movePartUp(int part) {
        if(part > 0 && part < parts.size()) {
            PartScenes rec = parts.remove(part);
            parts.add(part - 1, rec);
            recalcPart();
            modify();
            drawer.refresh();
        }
    }
    
    /**
     * Swaps part with the one after it; the last index is ignored.
     */
    protected void movePartDown(int part) {
        if(part >= 0 && part < parts.size() - 1) {
            PartScenes rec = parts.remove(part);
            parts.add(part + 1, rec);
            recalcPart();
            modify();
            drawer.refresh();
        }
    }
    
    /**
     * to indexes the list after from's removal, so moving 0 to 2 in [A,B,C] gives [B,C,A]. Equal
     * or out-of-range indexes change nothing.
     */
    protected void movePart(int from, int to) {
        if(from != to && from >= 0 && from < parts.size() && to >= 0 && to < parts.size()) {
            PartScenes rec = parts.remove(from);
            parts.add(to, rec);
            recalcPart();
            modify();
            drawer.refresh();
        }
    }
    
    /**
     * Flattens parts, scenes and photos in order into PhotoItems. The part number is -1 when there
     * is only one part and 0-based otherwise. The scene number is -1 for a single scene and
     * 1-based otherwise. The photo number is -1 for a single photo in a scene and 0-based
     * otherwise. Example: with two parts, a photo in the second scene of the first part gets part
     * 0, scene 2. first marks only the first photo of each part.
     */
    public List<PhotoItem> items(List<PhotoItem> scaled, Plan plan) {
        List<PhotoItem> r = new ArrayList<PhotoItem>();
        int part = parts.size() < 2 ? -1 : 0;
        for (PartScenes partScenes : parts) {
            int scene = partScenes.scenes.size() < 2 ? -1 : 1;
            boolean first = true;
            for (ScenePhotos sc : partScenes.scenes) {
                int pic = sc.photos.size() < 2 ? -1 : 0;
                for (Photo photo : sc.photos) {
                    PhotoItem item = new PhotoItem(photo, part, first, scene, pic++);
                    first = false;
                    // When earlier items are given, their original and scaled bitmaps are carried
                    // over to the new item for the same photo, matched by identity.
                    if(scaled != null)
                        for (PhotoItem aScaled : scaled) {
                            if(photo == aScaled.photo) {
                                item.original = aScaled.original;
                                item.scaled = aScaled.scaled;
                                break;
                            }
                        }
                    
                    r.add(item);
                }
                ++scene;
            }
            ++part;
        }
        return r;
    }
    
    /**
     * Marks the plan's model as modified through the drawer.
     */
    protected void modify() {
        drawer.plan().set().model().modify();
    }
    
    /**
     * Writes one slide per photo only after html.save succeeds. A photo's title is its scene text,
     * prefixed with the plan part's name when the photo has a part number and the plan has that
     * part.
     */
    public void HTML() {
        HTMLBuilder html = new HTMLBuilder();
        if(html.save(drawer, false, false)) {
            Plan plan = drawer.plan();
            for (PhotoItem item : items(null, plan)) {
                Photo photo = item.photo;
                String tit = item.sceneText;
                if(item.part >= 0) {
                    PlanPart part = plan.part(item.part);
                    if(part != null)
                        tit = part.name + " " + tit;
                }
                html.slide(photo.bitmap, tit, photo.description.html());
            }
            html.done();
        }
    }
    
    /**
     * Writes the "kep" member at indent d, with its fields one tab deeper; the image is
     * PNG-encoded and then Base64-encoded. The final substring restores the original indent. No
     * trailing comma or newline is written, so the caller adds them.
     */
    private void talentixImage(StringBuilder b, String d, Bitmap image) {
        String tp = "png";
        b.append(d); b.append("\"kep\": {\n");
        d += "\t"; b.append(d); b.append("\"mime\": \"image/"); b.append(tp); b.append("\",\n");
        b.append(d); b.append("\"kiterjesztes\": \""); b.append(tp); b.append("\",\n");
        b.append(d); b.append("\"base64\": \"");
        byte[]data = PNG.transparent(image);
        b.append(Base64.encode(data, true));
        b.append("\"\n");
        d = d.substring(1); b.append(d); b.append("}");
    }
    
    /**
     * Builds a JSON text by hand for part iPart, which must be a valid index because List.get
     * throws otherwise. Each photo becomes one object in the "fazisok" array, and afE suppresses
     * the comma before the first object. The name is escaped for backslash before quote, so the
     * backslashes added for quotes are not doubled.
     */
    public String talentix(int iPart, String name) {
        Bitmap firstPicture = null;
        PartScenes pps = parts.get(iPart);
        
        StringBuilder az = new StringBuilder();
        StringBuilder fazisok = new StringBuilder();
        
        az.append("{\n");
        az.append("\t\"verzio\": \"1.2\",\n");
        az.append("\t\"tartalom\": {\n");
        az.append("\t\t\"feladat\": {\n");
        az.append("\t\t\t\"nev\": \""); az.append(name.replace("\\", "\\\\").replace("\"", "\\\"")); az.append("\",\n");
        
        int lastScene = -1;
        boolean afE = true;
        for (ScenePhotos sc : pps.scenes) {
            for (Photo photo : sc.photos) {
                if(afE)
                    afE = false;
                else
                    fazisok.append(",\n");
                
                fazisok.append("\t\t\t\t{\n");
                fazisok.append("\t\t\t\t\t\"nev\": \"");
                // The scene label is written only when the scene changes, so photos in scenes 0,
                // 0, 1 get "1. fázis", "" and "2. fázis".
                if(lastScene != photo.scene) {
                    fazisok.append(Integer.toString(photo.scene + 1));
                    fazisok.append(". fázis");
                }
                fazisok.append("\",\n");
                fazisok.append("\t\t\t\t\t\"leirasok\": [\n");
                
                boolean koL = true;
                // Loops over captions and reads parts at the same index, so both arrays are
                // expected to be at least as long as captions. Entries that are blank after
                // trimming are skipped.
                for (int i = 0; i < photo.description.captions.length; ++i) {
                    String line = photo.description.parts[i].trim();
                    if(line.length() <= 0)
                        continue;
                    
                    StringBuilder l = new StringBuilder();
                    for(int t = 0; t < line.length(); ++t) {
                        char c = line.charAt(t);
                        // Each char in 10112..10121 and 9312..9321 becomes a bracketed number from
                        // 1 to 10, so 10112 becomes "(1)" and 9321 becomes "(10)".
                        if(c >= 10112 && c <= 10121) {
                            l.append('(');
                            l.append(Integer.toString(c - 10111));
                            l.append(')');
                            continue;
                        }
                        if(c >= 9312 && c <= 9321) {
                            l.append('(');
                            l.append(Integer.toString(c - 9311));
                            l.append(')');
                            continue;
                        }
                        switch (c) {
                            case '\\':
                                l.append("\\\\"); break;
                            case '\"':
                                l.append("\\\""); break;
                            case '\r':
                                break;
                            case '\n':
                                l.append("\\n"); break;
                            case '\u2022':
                                l.append("-"); break;
                            default:
                                l.append(c);
                        }
                    }
                    
                    // koL puts a comma only between written descriptions, so skipped blank lines
                    // leave no empty slot.
                    if(koL)
                        koL = false;
                    else
                        fazisok.append(",\n");
                    // The caption type is written through the Caption's string form.
                    Caption cic = Environment.caption(photo.description.captions[i]);
                    fazisok.append("\t\t\t\t\t{\n");
                    fazisok.append("\t\t\t\t\t\t\"tipus\": \"");
                    fazisok.append(cic);
                    fazisok.append("\",\n");
                    fazisok.append("\t\t\t\t\t\t\"szoveg\": \"");
                    fazisok.append(l.toString());
                    fazisok.append("\"\n");
                    fazisok.append("\t\t\t\t\t}");
                }
                fazisok.append("\n");
                fazisok.append("\t\t\t\t\t],\n");
                talentixImage(fazisok, "\t\t\t\t\t", photo.bitmap());
                fazisok.append("\n");
                
                fazisok.append("\t\t\t\t}");
                if(firstPicture == null || photo.thumbnail)
                    firstPicture = photo.bitmap();
                
                lastScene = photo.scene;
            }
        }
        
        az.append("\t\t\t\"fazisok\": [\n");
        az.append(fazisok.toString());
        az.append("\n");
        az.append("\t\t\t]\n");
        az.append("\t\t}\n");
        az.append("\t}\n");
        az.append("}\n");

        return az.toString();
    }
    
    
    /**
     * Falls back to a fixed job name when the drawer has no name. part is passed to PhotoJob,
     * where a negative value prints every part.
     */
    public void print(boolean econo, int part) {
        String name = drawer.name();
        if(name == null || name.length() == 0)
            name = "ZenleTix";
        
        Printer printer = new Printer(name, new PhotoJob(econo, drawer.plan(), part), true);
        printer.print();
    }
    
    /**
     * Page footer two font lines tall. It has a thin rule at half a line, the centred "page /
     * pages" counter, and the product string right-aligned on the same baseline in a font 0.7
     * times as large.
     */
    protected class FooterPart extends Part {
        PhotoJob job;
        public FooterPart(PhotoJob job) {
            this.job = job;
        }
        public int height(int width, int multiply) {
            return (int)(2.0 * job.fontheight * multiply);
        }
        public void draw(Canvas canvas, int left, int top, int width, int height, int multiply, int pages, int page) {
            String num = new StringBuilder(Integer.toString(page)).append(" / ").append(Integer.toString(pages)).toString();
            canvas.color(0x404040);
            canvas.stroke(0.01 * multiply);
            
            double y = top + job.fontheight*multiply*0.5;
            canvas.line(left, y, left + width, y);
            canvas.font(job.fontheight * multiply);
            y = top + height - canvas.descent();
            canvas.text(num, left + (width - canvas.width(num))/2, y);
            canvas.font(job.fontheight * multiply * 0.7);
            String product = drawer.sport().string("product");
            canvas.text(product, left + width - canvas.width(product), y);
        }
    }
    
    /**
     * One printed photo block: an optional red header box, a red scene label, the image at the
     * left, an optional column of text lines beside it and optional lines below it. PhotoJob.build
     * sets either right or bottom, never both.
     */
    protected class PhotoItemPart extends Part {
        PhotoJob job;
        int stage;
        PhotoItem item;
        String[] right;
        String[] bottom;
        String header;
        boolean econo;
        
        public PhotoItemPart(PhotoJob job, int stage, String header, PhotoItem item, String[] right, String[] bottom, boolean econo) {
            this.job = job;
            this.stage = stage;
            this.item = item;
            this.right = right;
            this.bottom = bottom;
            this.econo = econo;
            this.header = header;
        }
        
        /**
         * Takes the taller of the image (plus 0.05*multiply) and the right column, adds the bottom
         * lines, and adds one title band, or two with a header. Example: fontheight 0.15,
         * bigheight 0.24, multiply 100, 3 right lines (54) beside a 40 px image (45), 2 bottom
         * lines (36), no header: 31.92 + 54 + 36 = 121.92, truncated to 121.
         */
        @Override
        public int height(int width, int multiply) {
            double ti, te, i = 0;
            
            ti = right == null ? 0 : right.length * job.fontheight * multiply * LINE_DISTANCE;
            te = bottom == null ? 0 : bottom.length * job.fontheight * multiply * LINE_DISTANCE;
            i = item.imageHeight + 0.05 * multiply;
            if(ti > i)
                i = ti;
            if(header == null)
                return (int)(job.bigheight * multiply * TITLE_MUL + i + te);
            return (int)(2 * job.bigheight * multiply * TITLE_MUL + i + te);
        }
        
        public void draw(Canvas canvas, int left, int top, int width, int height, int multiply, int pages, int page) {
            double title = job.bigheight*multiply*TITLE_MUL;
            // The right column starts one space gap to the right of the image.
            double x = left + job.space*multiply + item.imageWidth;
            double y = top + title;
            
            if(header != null) {
                canvas.bold(job.fontheight * multiply);
                int ti = canvas.ascent();
                int te = canvas.descent();
                int wi = canvas.width(header);
                int half = te / 2;
                // Both label boxes put their baseline two descents above y, so the white-on-red
                // label sits inside the title band just above the content below it.
                int base = (int)y - 2 * te;
                canvas.solid(0xD00000);
                canvas.box(left, base - ti - half, wi + 2 * half, ti + te + half * 2);
                canvas.color(0xffffff);
                canvas.text(header, left + half, base);
                // The header uses its own title band, so the image moves down one more band.
                y += title;
            }
            
            canvas.image(item.photo.bitmap, left, y, item.imageWidth, item.imageHeight);
            // Economy printing draws a light gray frame around the image.
            if(econo) {
                canvas.color(0xe0e0e0);
                canvas.stroke(1);
                canvas.box(left, y, item.imageWidth + 1, item.imageHeight + 1);
            }
            if(item.sceneText.length() > 0) {
                canvas.bold(job.fontheight * multiply);
                int ti = canvas.ascent();
                int te = canvas.descent();
                int wi = canvas.width(item.sceneText);
                int half = te / 2;
                int base = (int)y - 2 * te;
                canvas.solid(0xD00000);
                canvas.box(left, base - ti - half, wi + 2 * half, ti + te + half * 2);
                canvas.color(0xffffff);
                canvas.text(item.sceneText, left + half, base);
            }
            
            canvas.color(0x202020);
            double psel;
            if(right != null) {
                // The right column's first baseline is one ascent below the image top, and each
                // line then steps down by LINE_DISTANCE font heights.
                psel = y + canvas.ascent();
                for (String line : right) {
                    double indent = 0;
                    if(line.length() > 0 && line.charAt(0) == BOLD_INDICATOR) {
                        canvas.bold(job.fontheight * multiply);
                    } else {
                        indent = job.fontheight*multiply/2;
                        canvas.font(job.fontheight * multiply);
                    }
                    canvas.text(line, x + indent, psel);
                    psel += job.fontheight * multiply * LINE_DISTANCE;
                }
            } else {
                // Without a right column, bottom text starts one line below the image, with the
                // same 0.05*multiply gap that height() reserves.
                psel = y + (item.imageHeight + job.fontheight * multiply*LINE_DISTANCE + 0.05 * multiply - canvas.descent());
            }
            
            if(bottom == null)
                return;
            
            // Bottom lines start at the left edge, with the same bold and indent rule as the right
            // column.
            for (String line : bottom) {
                double indent = 0;
                if(line.length() > 0 && line.charAt(0) == BOLD_INDICATOR) {
                    canvas.bold(job.fontheight * multiply);
                } else {
                    indent = job.fontheight*multiply/2;
                    canvas.font(job.fontheight * multiply);
                }
                canvas.text(line, left + indent, psel);
                psel += job.fontheight * multiply*LINE_DISTANCE;
            }
        }
    }
    
    /**
     * Line spacing as a multiple of the font height, shared by heights and baselines so they
     * agree.
     */
    private static final double LINE_DISTANCE = 1.2;
    /**
     * Height of a title band as a multiple of bigheight.
     */
    private static final double TITLE_MUL = 1.33;
    private static final int NEXT_LINES = 1;

    /**
     * Lays out the printed pages. space, fontheight and bigheight are multiplied by multiply
     * before use, and maximageheight caps image height at 60% of the page height.
     */
    protected class PhotoJob extends Job {
        protected List<PhotoItem> items;
        protected double space, fontheight, bigheight;
        protected double maximageheight; // [px]
        protected boolean econo;
        protected Plan plan;
        protected int part;
        
        public PhotoJob(boolean econo, Plan plan, int part) {
            this.econo = econo;
            this.plan = plan;
            this.part = part;
        }
        
        /**
         * Adds parts in page order: the footer, the drawer's header parts, the plain set
         * description (only when printing every part), then each selected photo followed by its
         * overflow text lines.
         */
        public void build(int width, int height, int multiply) {
            footer(new FooterPart(this));
            items = PhotoSet.this.items(null, drawer.plan());
            space = 0.04;
            fontheight = 0.15;
            bigheight = 0.24;
            maximageheight = height * 0.6;
            // A 1x1 bitmap canvas only gives the font metrics Wrap needs; it is released by drop()
            // at the end.
            Canvas canvas = new Bitmap(1, 1).canvas();
            canvas.font(fontheight * multiply);
            Wrap wrap = new Wrap(new Metrics.Device(canvas));
            
            for (Part p : drawer.printHeader(width, multiply, part))
                add(p);
            // This local shadows the field and is in device pixels: with multiply 100 it is 2*15 +
            // 4 = 34, which is taken off the wrap width.
            int space = (int)(multiply*(2.0 * fontheight + this.space));
            
            int lastStage = -1;
            int stage;

            if(part < 0) {
                String[] col = wrap.column(description.plain(), width - space, false);
                for(int i = 0; i < col.length; ++i) {
                    add(new TextPart(col[i], fontheight));
                }
            }
            
            for (PhotoItem item : items) {
                if(part < 0 || item.photo.part == part) {
                    
                    Photo photo = item.photo;
                    // The image takes photo.widthRate() of the page width, keeping its aspect
                    // ratio, and is shrunk if taller than maximageheight. Example: width 1000,
                    // rate 0.5 and ratio 0.75 give 500x375; with a 300 cap it becomes 400x300.
                    double ratio = item.photo.height/item.photo.width;
                    item.imageWidth = (int)(width * photo.widthRate());
                    item.imageHeight = (int)(ratio*item.imageWidth);
                    if(item.imageHeight > maximageheight) {
                        item.imageWidth = (int)(maximageheight/ratio);
                        item.imageHeight = (int)maximageheight;
                    }
                    
                    // When the image takes less than 60% of the width, this is how many text lines
                    // fit beside it: 300 px high at 18 px per line gives 16.67 + 1.1, truncated to
                    // 17. At 60% or more it is 0 and all text goes below.
                    int nextLines = (item.imageWidth < width * 0.6) ? (int)(item.imageHeight/(fontheight*LINE_DISTANCE*multiply) + 1.1) : 0;
                    // this.space is the 0.04 field here, not the local pixel gap, and is added to
                    // the image width passed as the side offset for the first nextLines lines.
                    String[] col = wrap.column(photo.description.plain(), width - space, false, nextLines, (int)(item.imageWidth + this.space));
                    String[] right = null, bottom = null;
                    
                    String[] next = null;
                    // With no side column, only the first line stays in the photo block; the rest
                    // become separate TextParts so a page can break between them.
                    if(nextLines == 0) {
                        if(col.length > 1) {
                            bottom = new String[1];
                            for(int i = 0; i < 1; ++i) {
                                bottom[i] = col[i];
                            }

                            next = new String[col.length - 1];
                            for(int i = 0; i < col.length - 1; ++i) {
                                next[i] = col[i + 1];
                            }
                        } else {
                            bottom = col;
                        }
                    } else {
                        // Lines beyond the side column overflow into separate TextParts below the
                        // block.
                        if(col.length > nextLines) {
                            // Ha feldarabolható
                            right = new String[nextLines];
                            for(int i = 0; i < nextLines; ++i) {
                                right[i] = col[i];
                            }
                            
                            next = new String[col.length - nextLines];
                            for(int i = 0; i < col.length - nextLines; ++i) {
                                next[i] = col[i + nextLines];
                            }
                        
                        } else {
                            // Ha belefér
                            right = col;
                        }
                    }
                    
                    // A part name header is printed only when every part is printed, above the
                    // first photo of each part, and only if the plan knows that part.
                    String group = null;
                    if(part < 0 && item.part >= 0 && item.firstInPart) {
                        PlanPart pp = plan.part(item.part);
                        if(pp != null)
                            group = pp.name;
                    }
                    
                    // stage is -1 when the photo continues the previous photo's scene.
                    stage = (lastStage == item.photo.scene) ? -1 : item.photo.scene;
                    add(new PhotoItemPart(this, stage, group, item, right, bottom, econo));
                    
                    if(next != null)
                        for(int i = 0; i < next.length; ++i) {
                            add(new TextPart(next[i], fontheight));
                        }
                    
                    lastStage = item.photo.scene;
                }
            }
            
            canvas.drop();
        }
    }
    
    /**
     * A single line of text one line-spacing tall. An empty line draws nothing but still takes its
     * height. The baseline sits one descent above the bottom, and the bold and indent rule matches
     * PhotoItemPart.
     */
    public class TextPart extends Part {
        protected String text;
        protected double size;
        
        public TextPart(String text, double size) {
            this.text = text;
            this.size = size;
        }
        
        public int height(int width, int multiply) {
            return (int)(size * multiply * LINE_DISTANCE);
        }
        
        public void draw(Canvas canvas, int left, int top, int width, int height, int multiply, int pages, int page) {
            if(!(text.length() > 0))
                return;
            
            double indent = 0;
            canvas.color(0x202020);
            if(text.charAt(0) == BOLD_INDICATOR) {
                canvas.bold(size * multiply);
                indent = 0;
            } else {
                canvas.font(size * multiply);
                indent = size*multiply/2;
            }
            canvas.text(text, (int)(left + indent), top + height - canvas.descent());
        }
    }
}
