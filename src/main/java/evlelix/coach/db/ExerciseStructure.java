/*
 * Describes the exercise table: the constructor creates one StringField or IntegerField per column
 * under base id 0x10000, instance builds matching ExerciseRecord objects, and decode defers to
 * ExerciseRecord so names and codes are mapped in one place. items turns chosen integer columns
 * into FlagMatrix entries, each with an icon loaded from image/exercise.<name>.png and tinted
 * grey.
 */
package evlelix.coach.db;

import evlelix.coach.draw.FlagMatrix;
import evlelix.core.platform.Bitmap;
import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.List;

public class ExerciseStructure extends Structure {
	/**
	 * Only the name field is kept, for ename(); the other field objects are created in the
	 * constructor and not stored here.
	 */
	private StringField name;
	
	public ExerciseStructure(Source source) {
		super(source, 0x10000, "exercise");
		name = new StringField(this, "ename");
		new StringField(this, "author");
		new StringField(this, "developmenttype_1");
		new StringField(this, "developmenttype_2");
		new IntegerField(this, "lastmodification");
		new IntegerField(this, "seasonssession");
		new IntegerField(this, "trainingsession");
		new IntegerField(this, "fieldtype");
		new IntegerField(this, "duration");
		new IntegerField(this, "gender");
		new IntegerField(this, "ages");
		new IntegerField(this, "teamrange");
		new IntegerField(this, "focusgroup");
		new IntegerField(this, "participantcount");
		new IntegerField(this, "strikercount");
		new IntegerField(this, "deffendercount");
		new IntegerField(this, "mifildercount");
		new IntegerField(this, "keepercount");
		new IntegerField(this, "jokercount");
		new IntegerField(this, "matchphase");
		new IntegerField(this, "playsystem");
		new IntegerField(this, "playsystem2");
		new IntegerField(this, "fieldheatmap");
		new IntegerField(this, "baseexecise");
		new IntegerField(this, "playsituation");
		new IntegerField(this, "developmenttype");
		new IntegerField(this, "technicalskill");
		new IntegerField(this, "conditionalskill");
	}

	public StringField ename() {
		return name;
	}
	
	public int decode(String name) {
		return ExerciseRecord.decode(name);
	}

	public Record instance(long id, long flags) {
		return new ExerciseRecord(this, id, flags);
	}
	
	/**
	 * Recolours an icon to one flat colour while keeping each pixel's alpha, and pixels with zero
	 * alpha become 0. For example 0x80123456 with colour 0xE0E0E0 becomes 0x80E0E0E0. A null or
	 * invalid bitmap comes back unchanged.
	 */
	private Bitmap paint(Bitmap bitmap, int color) {
		if (bitmap != null && bitmap.valid()) {
			int[] pixels = bitmap.pixels();
			int width = (int)bitmap.width();
			int height = (int)bitmap.height();
			for (int i=0;i<pixels.length;i++) {
				int alpha = pixels[i]&0xFF000000;
				pixels[i] = (alpha == 0)?0:(color|alpha);
			}
			return new Bitmap(pixels, width, height);
		}
		return bitmap;
	}
	
	/**
	 * Adds a group entry for an integer column with c options, creating the field if lookup finds
	 * none. Option i is keyed path.i, captioned from that key and given index i, so c = 3 for
	 * trainingsession yields keys ending .0, .1 and .2.
	 */
	private void group(ArrayList<FlagMatrix.Item> array, String n, int c) {
		IntegerField f = (IntegerField)field(n);
		if (f == null)
			f = new IntegerField(this, n);
		Box b = Box.icon(paint(new Bitmap("image/exercise."+n+".png"), 0xE0E0E0));
		FlagMatrix.GroupItem g = new FlagMatrix.GroupItem(f.path(), f, b, 3);
		array.add(g);
		for (int i=0;i<c;i++) {
			String s = f.path()+"."+Integer.toString(i);
			g.add(s, Environment.caption(s), b, i);
		}
	}
	
	/**
	 * Same lookup-or-create as group, but yields a single NumberItem for a count column.
	 */
	private void number(ArrayList<FlagMatrix.Item> array, String n) {
		IntegerField f = (IntegerField)field(n);
		if (f == null)
			f = new IntegerField(this, n);
		Box b = Box.icon(paint(new Bitmap("image/exercise."+n+".png"), 0xE0E0E0));
		array.add(new FlagMatrix.NumberItem(f, f.path(), b));
	}
	
	/**
	 * The call order fixes the order of the nineteen returned items; columns such as ages,
	 * playsystem and fieldheatmap are left out.
	 */
	public List<FlagMatrix.Item> items() {	
		ArrayList<FlagMatrix.Item> array = new ArrayList<FlagMatrix.Item>();
		group(array, "seasonssession", 5);
		group(array, "trainingsession", 3);
		group(array, "fieldtype", 4);
		group(array, "duration", 1);
		group(array, "gender", 2);
		group(array, "teamrange", 4);
		group(array, "focusgroup", 8);
		number(array, "participantcount");
		number(array, "strikercount");
		number(array, "deffendercount");
		number(array, "mifildercount");
		number(array, "keepercount");
		number(array, "jokercount");
		group(array, "matchphase", 6);
		group(array, "baseexecise", 5);
		group(array, "playsituation", 6);
		group(array, "developmenttype", 4);
		group(array, "technicalskill", 11);
		group(array, "conditionalskill", 4);
		return array;
	}
}
