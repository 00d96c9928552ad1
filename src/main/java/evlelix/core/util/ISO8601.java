/*
 * Formats millisecond times as ISO 8601 date-time strings, either extended (with separators) or
 * basic (without), and parses such strings back into a Date. Formatting reads the fields from a
 * GregorianCalendar in the given zone, falling back to the default zone, and a null Date yields
 * "". Parsing walks a character cursor in the nested Parser and leaves the result null when the
 * input does not fit. The shared GMT zone is created lazily on first use.
 */
package evlelix.core.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ISO8601 {
    /**
     * Set by the public entry points before any formatting or parsing reads it, including the
     * Parser's handling of 'Z' and of offsets.
     */
    private static TimeZone GMT;
    public static Date parse(String value) {
        return parse(value,TimeZone.getDefault());
    }
    public static Date parse(String value,TimeZone zone) {
        if (GMT==null) GMT=TimeZone.getTimeZone("GMT");
        return new Parser(value,zone).result;
    }
    /**
     * Pads to at least two digits, for example 7 becomes "07".
     */
    private static void append(StringBuffer sb,int value) {
        if (value<10) sb.append('0');
        sb.append(value);
    }
    /**
     * Formats in GMT, so the stamp ends in "Z".
     */
    public static String stamp() {
        return extended(System.currentTimeMillis());
    }
    public static String extended(long time) {
        if (GMT==null) GMT=TimeZone.getTimeZone("GMT");
        return extended(time,GMT);
    }
    public static String extended(Date date) {
        return date==null?"":extended(date.getTime(),TimeZone.getDefault());
    }
    public static String extended(Date date,TimeZone zone) {
        return date==null?"":extended(date.getTime(),zone);
    }
    private static String extended(long time,TimeZone zone) {
        if (GMT==null) GMT=TimeZone.getTimeZone("GMT");
        GregorianCalendar c=new GregorianCalendar(zone==null?TimeZone.getDefault():zone);
        c.setTimeInMillis(time);
        StringBuffer sb=new StringBuffer();
        int year=c.get(Calendar.YEAR);
        // Negative years are clamped to 0. The year is written as two two-digit halves, so 2024
        // gives "20"+"24", and 12345 gives "23"+"45" because of the %100.
        if (year<0) year=0;
        append(sb,(year/100)%100);
        append(sb,year%100);
        sb.append("-");
        append(sb,c.get(Calendar.MONTH)+1);
        sb.append("-");
        append(sb,c.get(Calendar.DAY_OF_MONTH));
        sb.append("T");
        append(sb,c.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        append(sb,c.get(Calendar.MINUTE));
        sb.append(":");
        append(sb,c.get(Calendar.SECOND));
        // "Z" is appended only when the zone's ID equals GMT's ID; any other zone, including one
        // whose ID is "UTC", gets no suffix.
        if (zone!=null&&zone.getID().equals(GMT.getID())) sb.append("Z");
        return sb.toString();
    }
    public static String basic(long time) {
        if (GMT==null) GMT=TimeZone.getTimeZone("GMT");
        return basic(time,GMT);
    }
    public static String basic(Date date) {
        return date==null?"":basic(date.getTime(),TimeZone.getDefault());
    }
    public static String basic(Date date,TimeZone zone) {
        return date==null?"":basic(date.getTime(),zone);
    }
    /**
     * Writes the same fields as extended() without separators and always ends with "Z"; for
     * example, 0 in GMT gives "19700101T000000Z".
     */
    private static String basic(long time,TimeZone zone) {
        GregorianCalendar c=new GregorianCalendar(zone==null?TimeZone.getDefault():zone);
        c.setTimeInMillis(time);
        StringBuffer sb=new StringBuffer();
        int year=c.get(Calendar.YEAR);
        if (year<0) year=0;
        append(sb,(year/100)%100);
        append(sb,year%100);
        append(sb,c.get(Calendar.MONTH)+1);
        append(sb,c.get(Calendar.DAY_OF_MONTH));
        sb.append("T");
        append(sb,c.get(Calendar.HOUR_OF_DAY));
        append(sb,c.get(Calendar.MINUTE));
        append(sb,c.get(Calendar.SECOND));
        sb.append("Z");
        return sb.toString();
    }
    /**
     * Consumes the input left to right through index; result stays null unless every check passes.
     */
    private static class Parser {
        protected char[]value;
        protected int index;
        protected boolean compact;
        protected Date result;
        public Parser(String data,TimeZone zone) {
            value=data.toCharArray();
            int length=value.length;
            index=0;
            space();
            try {
                int time=0;
                int hour=0;
                int minute=0;
                int second=0;
                // The four-digit year is read as two two-digit parts, so "2024" becomes 20*100+24.
                int year=part(0,99)*100+part(0,99);
                // A missing '-' after the year switches to compact form, which makes symbol() skip
                // every later separator.
                compact=!check('-');
                int month=part(1,12);
                symbol('-');
                int day=part(1,31);
                int millis=0;int add=0;
                // The time is optional, and a date alone means midnight in the zone.
                if (check('T')) {
                    hour=part(0,24);
                    symbol(':');
                    minute=part(0,59);
                    // 24:00 stands for midnight at the start of the next day
                    if (hour==24) {
                        if (minute!=0) return;
                        add=1;hour=0;
                    }
                    // Seconds are read only when the next character is ':' or a digit.
                    if (index<length) {
                        char next=value[index];
                        if (next==':'||next>='0'&&next<='9') {
                            symbol(':');
                            second=part(0,59);
                            if (check('.')) {
                                // Fractional-second digits are skipped and do not affect the
                                // result.
                                for (;index<length&&value[index]>='0'&&value[index]<='9';index++);
                            }
                        }
                    }
                    if (check('Z')) zone=GMT;
                    else {
                        // An offset such as "+02:00" gives shift=120 minutes and time=7200000 ms;
                        // the wall time is then taken as GMT and the shift subtracted, so
                        // "10:00+02:00" becomes 08:00 GMT. The colon in the offset is optional.
                        boolean negative=check('-');
                        if (negative||check('+')) {
                            int shift=part(0,14)*60;
                            check(':');
                            shift+=part(0,59);
                            time=shift*60000;
                            if (negative) time=-time;
                            zone=GMT;
                        }
                    }
                }
                space();
                // Any character other than trailing spaces rejects the input.
                if (index<value.length) return;
                zone=zone==null?TimeZone.getDefault():zone;
                month--;
                GregorianCalendar c=new GregorianCalendar(zone);
                // The day is first set to 1 so the real length of the month can be checked:
                // "2023-02-29" finds a maximum of 28 and returns without a result.
                c.set(year,month,1,hour,minute,second);
                if (c.getActualMaximum(Calendar.DAY_OF_MONTH)<day) return;
                c.set(Calendar.DAY_OF_MONTH,day);
                if (add!=0) c.add(Calendar.DAY_OF_MONTH,1);
                // The calendar starts from the current time and set() leaves MILLISECOND
                // untouched, so subtracting it makes the result a whole second.
                millis=c.get(Calendar.MILLISECOND);
                result=new Date((c.getTimeInMillis()-millis)-time);
            } catch (IllegalArgumentException e) {
            }
        }
        protected void space() {
            // Only plain spaces are skipped, at the start and end of the input.
            for (;index<value.length&&value[index]==' ';index++);
        }
        protected boolean check(char key) {
            if (index<value.length&&key==value[index]) {
                index++;
                return true;
            }
            return false;
        }
        /**
         * In compact mode the separator is neither required nor consumed; otherwise it must be
         * present.
         */
        protected void symbol(char key) throws IllegalArgumentException {
            if (compact) return;
            if (index<value.length&&key==value[index]) {
                index++;
            }
            else throw new IllegalArgumentException();
        }
        protected int part(int min,int max) throws IllegalArgumentException {
            // Exactly two characters are read; values outside [min, max] throw, and the Parser
            // constructor catches this, leaving result null.
            if (index+2>value.length) throw new IllegalArgumentException();
            int result=(value[index]-'0')*10+(value[index+1]-'0');
            if (result<min||result>max) throw new IllegalArgumentException();
            index+=2;
            return result;
        }
    }
}
