package evlelix.core.text;

import evlelix.core.platform.Canvas;

import java.util.ArrayList;

/**
 * This class wrap strings of text into multiple lines using a specified
 * {@link Metrics}.
 */
public class Wrap {
    // Runs of twenty of each thin space character used by the
    // justification algorithm, measured to find their average widths.
    static private final String twenty2005 =
        "\u2005\u2005\u2005\u2005\u2005" + // 5
        "\u2005\u2005\u2005\u2005\u2005" + // 10
        "\u2005\u2005\u2005\u2005\u2005" + // 15
        "\u2005\u2005\u2005\u2005\u2005";  // 20
    static private final String twenty2006 =
        "\u2006\u2006\u2006\u2006\u2006" + // 5
        "\u2006\u2006\u2006\u2006\u2006" + // 10
        "\u2006\u2006\u2006\u2006\u2006" + // 15
        "\u2006\u2006\u2006\u2006\u2006";  // 20
    static private final String twenty200a =
        "\u200a\u200a\u200a\u200a\u200a" + // 5
        "\u200a\u200a\u200a\u200a\u200a" + // 10
        "\u200a\u200a\u200a\u200a\u200a" + // 15
        "\u200a\u200a\u200a\u200a\u200a";  // 20

    // The space combinations the justification algorithm can add to a
    // gap after the four-per-em spaces, from widest to narrowest.
    private static final String[] spaces12a = new String[5];
    private static final String[] spaces12aa = new String[5];
    private static final String space3_12 = "\u2005";
    /**
     * Set by column to spaces12a or spaces12aa. widths12 holds the width of each entry in the same
     * order, so the two arrays must stay aligned.
     */
    private String[] spaces12;
    private double[] widths12;
    /**
     * Average width of one four-per-em space. It is also the standard gap between words when lines
     * are measured.
     */
    private double width3_12;
    private double width6_12;

    static {
        spaces12a[0]  = "\u2005\u2006";  // 1x space3 + 1x space6
        spaces12a[1]  = "\u2006\u2006";  // 2x space6
        spaces12a[2]  = "\u2005";        // 1x space3
        spaces12a[3]  = "\u2006";        // 1x space6
        spaces12a[4]  = "\u200a";        // 1x space12
        spaces12aa[0] = "\u2005\u2006";  // 1x space3 + 1x space6
        spaces12aa[1] = "\u2006\u2006";  // 2x space6
        spaces12aa[2] = "\u2005";        // 1x space3
        spaces12aa[3] = "\u2006";        // 1x space6
        spaces12aa[4] = "\u200a\u200a";  // 2x space12
    }

    private Metrics metrics;

    /**
     * Construct a new object using the specified {@link Metrics}.
     *
     * @param metrics the metrics.
     */
    public Wrap(Metrics metrics) { this.metrics = metrics; }

    /**
     * Simlified version of word wrapping using the specified {@link
     * Canvas} as the metrics source.
     *
     * @param canvas the canvas.
     */
    public Wrap(Canvas canvas) {
        this.metrics = new Metrics() {
            public int width(String s)   { return canvas.width(s); }
            public int ascent()          { return canvas.ascent(); }
            public int descent()         { return canvas.descent(); }
            // Underline thickness is kept at least one pixel, even for fonts with a tiny descent.
            public int thickness()       { int n = Math.round(canvas.descent()/4); return n<1? 1 : n; }
        };
    }

    // This represents part of a paragraph, a character string.
    private static class Word {
        public Word next;
        public String content;
        /**
         * Creating a word appends it to the paragraph's list, so creation order is text order.
         */
        public Word(Paragraph p, String s) {
            if (p.begin == null) {
                p.begin = this;
            } else {
                p.end.next = this;
            }
            p.end = this;
            content = s;
        }
    }

    // A tab is represented as a character string, four spaces.
    private static class Tab extends Word {
        public Tab(Paragraph p) {
            super(p, "    ");
        }
    }

    /**
     * Makes a word only when characters were collected, so runs of spaces never make empty words.
     * Returns a new buffer after storing, so callers must keep the result.
     */
    private StringBuffer store(StringBuffer blob, Paragraph p) {
        if (blob.length() > 0) {
            new Word(p, blob.toString());
            blob = new StringBuffer();
        }
        return blob;
    }

    // This represents a paragraph held as a linked list of words.
    // A paragraph may have no words...
    private static class Paragraph {
        public Word begin, end;
        public Paragraph next;
    }

    /**
     * Splits text into paragraphs at each carriage return, newline or the pair, and into words at
     * spaces and tabs. At least one paragraph is always returned. Two newlines in a row give an
     * empty paragraph, which becomes a blank line.
     */
    private Paragraph pieces(String text) {
        char[] c = text.toCharArray();
        boolean control = false;
        int length = text.length();
        Paragraph top, p = new Paragraph();
        top = p;
        StringBuffer blob = new StringBuffer();

        for (int i = 0; i<length; ++i) {
            switch (c[i]) {
                case '\n':
                    // A newline directly after a carriage return does not
                    // start another paragraph.
                    if (!control) {
                        blob = store(blob, p);
                        p.next = new Paragraph();
                        p = p.next;
                    }
                    control = false;
                    break;

                case '\r':
                    blob = store(blob, p);
                    p.next = new Paragraph();
                    p = p.next;
                    control = true;
                    break;

                case '\t':
                    blob = store(blob, p);
                    new Tab(p);
                    control = false;
                    break;

                case ' ':
                    blob = store(blob, p);
                    control = false;
                    break;

                default:
                    blob.append(c[i]);
                    control = false;
                    break;
            }
        }
        // The last word has no separator after it, so it is stored here.
        store(blob, p);
        return top;
    }

    /**
     * numwords counts the prefix, if any, plus the words from 'from' up to but not including 'to',
     * giving numwords-1 gaps; column only calls this with more than two. extraspace is all width
     * not taken by word glyphs, so each gap fully replaces the normal space.
     */
    private String justify(String prefix, Word from, Word to, int numwords, int extraspace) {
        // Spread the extra space evenly over the gaps between the words,
        // building each gap from thin space characters and keeping track
        // of the space added so far so rounding errors do not add up.
        double req = (double)extraspace/(double)(numwords-1);

        // If a gap would get over ten four-per-em spaces then just
        // space normally.
        if (req > 10.0*width3_12) {
            return space(prefix, from, to);
        }

        Word w;
        StringBuffer b = new StringBuffer();
        double step = 1.0, total = 0.0;

        if (prefix != null) {
            b.append(prefix);
        }
        for (w = from; w != null&&w != to; w = w.next) {
            // Do not add a space in front of the first word,
            // unless there is a prefix...
            if (prefix != null || w != from) {
                // Add four-per-em spaces while at least two of them are
                // still required.
                double add = req*step-total;
                // With width3_12 = 3, h6 = 2, h12 = 1 and req = 10, two four-per-em spaces give 6
                // and leave 4. That 4 takes the two six-per-em entry from widths12 [5, 4, 3, 2,
                // 1].
                while (add >= width6_12) {
                    b.append(space3_12);
                    add -= width3_12;
                    total += width3_12;
                }

                // Fill the rest with the widest combination that fits.
                for (int f = 0; f<widths12.length; ++f) {
                    if (add >= widths12[f]) {
                        b.append(spaces12[f]);
                        total += widths12[f];
                        break;
                    }
                }

                step += 1.0;
            }
            b.append(w.content);
        }
        return b.toString();
    }

    private String space(String prefix, Word from, Word to) {
        StringBuffer b = new StringBuffer();

        if (prefix != null) {
            b.append(prefix);
        }
        for (Word w = from; w != null&&w != to; w = w.next) {
            // Do not add a space in front of the first word,
            // unless there is a prefix...
            if ((prefix != null)||(w != from)) {
                b.append(' ');
            }
            b.append(w.content);
        }
        return b.toString();
    }

    // Find a 'correct' cut of a too long string assuming all characters
    // can be used.
    private int cut(String s, int width) {
        int l = metrics.width(s);
        // Do not care about it if it is short enough anyway or has no
        // characters.
        if (l > width&&s.length() >= 1) {
            // Pick a character at the percentage of the length of the
            // string as by how far over the max length this is too.
            int n = (int)((double)width/(double)l*s.length());
            // Always take at least one character...
            if (n < 1) {
                return 1;
            } else if (n >= s.length()) {
                // The estimate says everything fits, which the caller treats as no cut.
                return 0;
            }

            l = metrics.width(s.substring(0, n));
            if (l == width) {
                return n;
            } else if (l < width) {
                while (n < s.length()&&l < width) {
                    ++n;
                    l = metrics.width(s.substring(0, n));
                }
                // The loop stops at the first length not narrower than width, so back off one
                // character.
                return n-1;
            }
            // Never shrink below one character, so every cut makes progress.
            while (n > 1&&l > width) {
                --n;
                l = metrics.width(s.substring(0, n));
                if (l == width) {
                    return n;
                }
            }
            return n;
        }
        return 0;
    }

    /**
     * Word wrap the specified text for presentation in a column of up
     * to a specified width. The lines are returned in the form of an
     * array of strings.
     *
     * @param text         the text.
     * @param w            the maximum width of the column in pixels.
     * @param justify      text should be justified if <code>true</code>.
     */
    public String[] column(String text, int w, boolean justify) {
        return column(text, w, justify, 0, 0);
    }

    /**
     * Word wrap the specified text for presentation in a column of up
     * to a specified width. The first lines can be made narrower by a
     * specified width. The lines are returned in the form of an array
     * of strings.
     *
     * @param text         the text.
     * @param w            the maximum width of the column in pixels.
     * @param justify      text should be justified if <code>true</code>.
     * @param startlines   number of first lines that are made narrower.
     * @param startwidth   number of pixels reserved on the first lines.
     */
    public String[] column(String text, int w, boolean justify,
                           int startlines, int startwidth) {
        // Null or empty text gives no lines at all, not one empty line.
        if (text == null||text.length() == 0) {
            return (new String[0]);
        }

        Word word, start;
        Paragraph p, top;
        top = pieces(text);
        ArrayList<String> output = new ArrayList<String>();
        String prefix = null;

        width3_12 = metrics.width(twenty2005)/20.0;
        // The lower bound keeps the fill loop in justify finite and the word gap non-zero for
        // fonts that draw this space with no width.
        if (width3_12 < 0.5) {
            width3_12 = 0.5;
        }

        if (justify) {
            // See if 1/6 spaces can be used directly or if it is
            // somehow better to ask for a sequence of 1/12 spaces.
            widths12 = new double[spaces12a.length];
            double h12 = metrics.width(twenty200a)/20.0;
            double h6 = metrics.width(twenty2006)/20.0;

            // If a hair space measures closer to a quarter of a six-per-em space than to half of
            // one, pairs of hair spaces serve as the twelfth.
            if (Math.abs(h6-2.0*h12) < Math.abs(h6-4.0*h12)) {
                spaces12 = spaces12a;
            } else {
                spaces12 = spaces12aa;
                h12 *= 2.0;
            }

            width6_12 = width3_12+width3_12;
            widths12[0] = h6+width3_12;
            widths12[1] = h6+h6;
            widths12[2] = width3_12;
            widths12[3] = h6;
            widths12[4] = h12;
        }

        // If there are no start lines, the reserved width is over 80% of
        // the column or too little room is left, prepend blank lines
        // instead of narrowing the first lines.
        if (startlines < 1||startwidth > w*.8||(w-startwidth) < width3_12*20) {
            for (int i = 0; i<startlines; ++i) {
                output.add("");
            }
            // With startlines at zero, the size check below is never true, so every line gets the
            // full width.
            startwidth = 0;
            startlines = 0;
        }
        for (p = top; p != null; p = p.next) {
            if (p.begin != null) {
                int gap, used, count = 0, max = w;
                // output.size() is the index of the next line, so the first startlines lines lose
                // startwidth.
                if (output.size()<startlines) {
                    max = w-startwidth;
                }
                gap = used = 0;
                for (start = word = p.begin; word != null; 
                     word = word.next) {
                    int l = metrics.width(word.content);
                    // A word breaks the line only if the line already holds something or the word
                    // alone is too wide. A lone word that fits without its trailing gap stays.
                    if (l+gap+width3_12 > max&&(prefix != null||word != start||l >= max)) {
                        String tail = word.content;
                        // Emit the pending line unless it would be empty.
                        if (prefix != null||word != start) {
                            // Lines of one or two items, and the last line of a paragraph, are
                            // spaced normally.
                            if (justify&&count > 2) {
                                output.add(justify(prefix, start, word, count, max-used));
                            } else {
                                output.add(space(prefix, start, word));
                            }
                            prefix = null;
                            start = word;
                            gap = l;
                            used = l;
                            count = 1;
                            max = w;
                            if (output.size()<startlines) {
                                max = w-startwidth;
                            }
                        }
                        // A word wider than the column is cut into full-width pieces, each on its
                        // own line. The last piece becomes the prefix of the next line, and the
                        // word counts as consumed.
                        if (l >= max) {
                            int length;
                            while ((length = cut(tail, max))>0&&length<tail.length()) {
                                output.add(tail.substring(0, length));
                                tail = tail.substring(length);
                                max = w;
                                if (output.size()<startlines) {
                                    max = w-startwidth;
                                }
                            }
                            if (tail.length()>0) {
                                prefix = tail;
                                count = 1;
                                used = metrics.width(prefix);
                                gap = used;
                            } else {
                                prefix = null;
                                used = gap = 0;
                                count = 0;
                            }
                            start = word.next;
                        }
                    } else {
                        ++count;
                        // gap adds one four-per-em space per word and is truncated at each step.
                        // used sums only word widths, for justification.
                        gap = (int)(gap+(l+width3_12));
                        used += l;
                    }
                }
                // Flush any data left in the prefix...
                if (prefix != null||start != null) {
                    output.add(space(prefix, start, word));
                    prefix = null;
                }
            } else {
                // A paragraph without words keeps its place as an empty line.
                output.add("");
            }
        }
        return output.toArray(new String[output.size()]);
    }
}
