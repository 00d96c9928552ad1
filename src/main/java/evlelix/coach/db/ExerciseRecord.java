/*
 * Holds one exercise's values in typed fields and exposes them through accessors keyed by the N_
 * codes. decode turns a column name into its code, and integer, string and their setters switch on
 * that code to reach the matching field, so a generic caller can read or write any column without
 * knowing this class. Twenty-four codes are integer-valued and four are strings, while the real,
 * link and reference accessors hold nothing for this record. clear resets every field to its empty
 * value.
 */
package evlelix.coach.db;

public class ExerciseRecord extends Record {
	/**
	 * Codes run from 0x10001 to 0x1001C, which is 0x10000 plus an offset, and ExerciseStructure
	 * registers with that same base 0x10000. Which accessor answers a code is decided by the
	 * switches below, not by the constant itself.
	 */
	public static final int N_NAME = 0x10001;
	public static final int N_AUTHOR = 0x10002;
	public static final int N_LASTMODIFICATION = 0x10003;
	public static final int N_SEASONSSESSION = 0x10004;
	public static final int N_TRAININGSESSION = 0x10005;
	public static final int N_FIELDTYPE = 0x10006;
	public static final int N_DURATION = 0x10007;
	public static final int N_GENDER = 0x10008;
	public static final int N_AGES = 0x10009;
	public static final int N_TEAMRANGE = 0x1000A;
	public static final int N_FOCUSGROUP = 0x1000B;
	public static final int N_PARTICIPANTCOUNT = 0x1000C;
	public static final int N_STRIKERCOUNT = 0x1000D;
	public static final int N_DEFFENDERCOUNT = 0x1000E;
	public static final int N_MIFILDERCOUNT = 0x1000F;
	public static final int N_KEEPERCOUNT = 0x10010;
	public static final int N_JOKERCOUNT = 0x10011;
	public static final int N_MATCHPHASE = 0x10012;
	public static final int N_PLAYSYSTEM = 0x10013;
	public static final int N_PLAYSYSTEM2 = 0x10014;
	public static final int N_FIELDHEATMAP = 0x10015;
	public static final int N_BASEEXECISE = 0x10016;
	public static final int N_PLAYSITUATION = 0x10017;
	public static final int N_DEVELOPMENTTYPE = 0x10018;
	public static final int N_DEVELOPMENTTYPE_1 = 0x10019;
	public static final int N_DEVELOPMENTTYPE_2 = 0x1001A;
	public static final int N_TECHNICALSKILL = 0x1001B;
	public static final int N_CONDITIONALSKILL = 0x1001C;
	
	/**
	 * Maps a column name to its code; the keys must match the names ExerciseStructure gives its
	 * fields, and the name column is spelled "ename". For example decode("strikercount") returns
	 * 0x1000D, an unknown or differently cased name returns -1, and a null name throws
	 * NullPointerException from the string switch.
	 */
	public static int decode(String name) {
		switch (name) {
		case "ename": return N_NAME;
		case "author": return N_AUTHOR;
		case "lastmodification": return N_LASTMODIFICATION;
		case "developmenttype_1": return N_DEVELOPMENTTYPE_1;
		case "developmenttype_2": return N_DEVELOPMENTTYPE_2;
		case "seasonssession": return N_SEASONSSESSION;
		case "trainingsession": return N_TRAININGSESSION;
		case "fieldtype": return N_FIELDTYPE;
		case "gender": return N_GENDER;
		case "duration": return N_DURATION;
		case "ages": return N_AGES;
		case "teamrange": return N_TEAMRANGE;
		case "focusgroup": return N_FOCUSGROUP;
		case "participantcount": return N_PARTICIPANTCOUNT;
		case "strikercount": return N_STRIKERCOUNT;
		case "deffendercount": return N_DEFFENDERCOUNT;
		case "mifildercount": return N_MIFILDERCOUNT;
		case "keepercount": return N_KEEPERCOUNT;
		case "jokercount": return N_JOKERCOUNT;
		case "matchphase": return N_MATCHPHASE;
		case "playsystem": return N_PLAYSYSTEM;
		case "playsystem2": return N_PLAYSYSTEM2;
		case "fieldheatmap": return N_FIELDHEATMAP;
		case "baseexecise": return N_BASEEXECISE;
		case "playsituation": return N_PLAYSITUATION;
		case "developmenttype": return N_DEVELOPMENTTYPE;
		case "technicalskill": return N_TECHNICALSKILL;
		case "conditionalskill": return N_CONDITIONALSKILL;
		}
		return -1;
	}
	/**
	 * Backing storage for the codes above: developmenttype_1 and developmenttype_2 are strings
	 * while developmenttype is a long, so the three are reached through different accessors.
	 */
	protected String ename;
	protected String author;
	protected long lastmodification;
	protected String developmenttype_1;
	protected String developmenttype_2;
	protected long seasonssession;
	protected long trainingsession;
	protected long fieldtype;
	protected long duration;
	protected long gender;
	protected long ages;
	protected long teamrange;
	protected long focusgroup;
	protected long participantcount;
	protected long strikercount;
	protected long deffendercount;
	protected long mifildercount;
	protected long keepercount;
	protected long jokercount;
	protected long matchphase;
	protected long playsystem;
	protected long playsystem2;
	protected long fieldheatmap;
	protected long baseexecise;
	protected long playsituation;
	protected long developmenttype;
	protected long technicalskill;
	protected long conditionalskill;
	
	/**
	 * This constructor sets no field, so unless clear runs, strings hold null and longs hold 0 as
	 * Java field defaults.
	 */
	public ExerciseRecord(Structure type, long id, long flags) {
		super(type, id, flags);
	}

	/**
	 * Strings become null and every long becomes EMPTY_INTEGER, the same values the getters return
	 * for an unknown code; a column added to the class needs a line here too.
	 */
	public void clear() {
		ename = null;
		author = null;
		lastmodification = EMPTY_INTEGER;
		developmenttype_1 = null;
		developmenttype_2 = null;
		seasonssession = EMPTY_INTEGER;
		trainingsession = EMPTY_INTEGER;
		fieldtype = EMPTY_INTEGER;
		duration = EMPTY_INTEGER;
		gender = EMPTY_INTEGER;
		ages = EMPTY_INTEGER;
		teamrange = EMPTY_INTEGER;
		focusgroup = EMPTY_INTEGER;
		participantcount = EMPTY_INTEGER;
		strikercount = EMPTY_INTEGER;
		deffendercount = EMPTY_INTEGER;
		mifildercount = EMPTY_INTEGER;
		keepercount = EMPTY_INTEGER;
		jokercount = EMPTY_INTEGER;
		matchphase = EMPTY_INTEGER;
		playsystem = EMPTY_INTEGER;
		playsystem2 = EMPTY_INTEGER;
		fieldheatmap = EMPTY_INTEGER;
		baseexecise = EMPTY_INTEGER;
		playsituation = EMPTY_INTEGER;
		developmenttype = EMPTY_INTEGER;
		technicalskill = EMPTY_INTEGER;
		conditionalskill = EMPTY_INTEGER;
	}

	/**
	 * No real-valued columns exist here, so every index reads as NaN, which RealField treats as
	 * empty, and the setter below drops its value.
	 */
	public double real(int index) {
		return Double.NaN;
	}

	public void real(int index, double value) {
	}

	/**
	 * Returns the long behind an integer code, e.g. integer(N_DURATION) yields duration. String
	 * codes such as N_NAME and unknown codes fall through to EMPTY_INTEGER, so an unset column and
	 * a wrong code look alike to the caller.
	 */
	public long integer(int index) {
		switch (index) {
		case N_LASTMODIFICATION: return lastmodification;
		case N_SEASONSSESSION: return seasonssession;
		case N_TRAININGSESSION: return trainingsession;
		case N_FIELDTYPE: return fieldtype;
		case N_DURATION: return duration;
		case N_GENDER: return gender;
		case N_AGES: return ages;
		case N_TEAMRANGE: return teamrange;
		case N_FOCUSGROUP: return focusgroup;
		case N_PARTICIPANTCOUNT: return participantcount;
		case N_STRIKERCOUNT: return strikercount;
		case N_DEFFENDERCOUNT: return deffendercount;
		case N_MIFILDERCOUNT: return mifildercount;
		case N_KEEPERCOUNT: return keepercount;
		case N_JOKERCOUNT: return jokercount;
		case N_MATCHPHASE: return matchphase;
		case N_PLAYSYSTEM: return playsystem;
		case N_PLAYSYSTEM2: return playsystem2;
		case N_FIELDHEATMAP: return fieldheatmap;
		case N_BASEEXECISE: return baseexecise;
		case N_PLAYSITUATION: return playsituation;
		case N_DEVELOPMENTTYPE: return developmenttype;
		case N_TECHNICALSKILL: return technicalskill;
		case N_CONDITIONALSKILL: return conditionalskill;
		}
		return EMPTY_INTEGER;
	}

	/**
	 * Codes outside the 24 integer cases, including the four string codes, match no case and
	 * change nothing, with no error raised.
	 */
	public void integer(int index, long value) {
		switch (index) {
		case N_LASTMODIFICATION:
			lastmodification = value;
			break;
		case N_SEASONSSESSION:
			seasonssession = value;
			break;
		case N_TRAININGSESSION:
			trainingsession = value;
			break;
		case N_FIELDTYPE:
			fieldtype = value;
			break;
		case N_DURATION:
			duration = value;
			break;
		case N_GENDER:
			gender = value;
			break;
		case N_AGES:
			ages = value;
			break;
		case N_TEAMRANGE:
			teamrange = value;
			break;
		case N_FOCUSGROUP:
			focusgroup = value;
			break;
		case N_PARTICIPANTCOUNT:
			participantcount = value;
			break;
		case N_STRIKERCOUNT:
			strikercount = value;
			break;
		case N_DEFFENDERCOUNT:
			deffendercount = value;
			break;
		case N_MIFILDERCOUNT:
			mifildercount = value;
			break;
		case N_KEEPERCOUNT:
			keepercount = value;
			break;
		case N_JOKERCOUNT:
			jokercount = value;
			break;
		case N_MATCHPHASE:
			matchphase = value;
			break;
		case N_PLAYSYSTEM:
			playsystem = value;
			break;
		case N_PLAYSYSTEM2:
			playsystem2 = value;
			break;
		case N_FIELDHEATMAP:
			fieldheatmap = value;
			break;
		case N_BASEEXECISE:
			baseexecise = value;
			break;
		case N_PLAYSITUATION:
			playsituation = value;
			break;
		case N_DEVELOPMENTTYPE:
			developmenttype = value;
			break;
		case N_TECHNICALSKILL:
			technicalskill = value;
			break;
		case N_CONDITIONALSKILL:
			conditionalskill = value;
			break;
		}
	}

	/**
	 * Only the four string columns answer here; every integer or unknown code yields null, the
	 * same value an unset string column holds.
	 */
	public String string(int index) {
		switch (index) {
		case N_NAME: return ename;
		case N_AUTHOR: return author;
		case N_DEVELOPMENTTYPE_1: return developmenttype_1;
		case N_DEVELOPMENTTYPE_2: return developmenttype_2;
		}
		return null;
	}

	/**
	 * Stores the given value, null included, into one of the four string columns; any other code
	 * is ignored.
	 */
	public void string(int index, String value) {
		switch (index) {
		case N_NAME:
			ename = value;
			break;
		case N_AUTHOR:
			author = value;
			break;
		case N_DEVELOPMENTTYPE_1:
			developmenttype_1 = value;
			break;
		case N_DEVELOPMENTTYPE_2:
			developmenttype_2 = value;
			break;
		}
	}

	/**
	 * Exercises carry no linked records or reference ids: these reads return null or EMPTY_INTEGER
	 * and the writes are dropped.
	 */
	public Record link(int index) {
		return null;
	}

	public void link(int index, Record record) {
	}

	public long reference(int index) {
		return EMPTY_INTEGER;
	}

	public void reference(int index, long id) {
	}
}
