/*
 * Round-trip tests for the text formats in this package and for the SVG path reader: CSV, JSON,
 * ISO 8601 dates, Tag, Atom with Parser, and UTF-8 byte counts. Each test writes or parses a
 * literal and checks the values read back, and the broken inputs must report the line where they
 * fail.
 */
package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.core.svg.Path;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

public class DataFormatsTest {

	@Test
	public void csvQuotesWhatNeedsItAndReadsItBack() throws Exception {
		StringWriter out = new StringWriter();
		String[] row = { "plain", "a,b", "say \"hi\"", "two\nlines", "", " lead" };
		CSV.write(out, row);
		// Only fields holding a comma, a quote or a newline are quoted, with inner quotes doubled;
		// the empty field and the leading space stay bare, and the row ends in CRLF.
		assertEquals("plain,\"a,b\",\"say \"\"hi\"\"\",\"two\nlines\",, lead\r\n", out.toString());
		// The appended row uses a semicolon, a tab and single quotes, and the reader accepts all
		// of them; the blank line then reads as an empty row, and the end of input reads as null.
		StringReader in = new StringReader(out + "x;y\t'q,1'\r\n\r\n");
		assertEquals(List.of(row), CSV.row(in));
		assertEquals(List.of("x", "y", "q,1"), CSV.row(in));
		assertEquals(List.of(), CSV.row(in));
		assertNull(CSV.row(in));
	}

	@Test
	public void jsonReadsNestingAndEscapesAndWritesThemBack() throws Exception {
		JSON json = new JSON("{\"team\": {\"name\": \"K\\u00e1lm\\u00e1n\", \"players\": [1, 2.5, {\"n\": \"a\\/b\\\\c\\\"d\"}], \"ok\": true}, \"q\": \"it's\"}");
		assertTrue(json.valid());
		JSON.Node team = json.root().element("team");
		assertEquals("K\u00e1lm\u00e1n", team.string("name"));
		assertEquals(2.5, team.element("players").number(1));
		assertEquals("a/b\\c\"d", team.element("players").element(2).string("n"));
		assertTrue(team.bool("ok"));
		String written = json.string();
		// An apostrophe is written without a backslash, yet the string still parses back to
		// "it's".
		assertFalse(written.contains("\\'"));
		JSON again = new JSON(written);
		assertEquals("it's", again.root().string("q"));
		java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
		json.write(stream);
		assertEquals(written, stream.toString(StandardCharsets.UTF_8));
		assertEquals("a/b\\c\"d", again.root().element("team").element("players").element(2).string("n"));
	}

	@Test
	public void jsonReportsTheLineOfABrokenNesting() {
		JSON json = new JSON("{\n\"a\":\n[1, 2}");
		assertFalse(json.valid());
		assertEquals(3, json.error());
	}

	@Test
	public void iso8601ReadsZonesAndOffsets() {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// The Z suffix overrides the Tokyo zone passed in.
		assertEquals("2021-12-24T10:00:00Z", ISO8601.extended(ISO8601.parse("2021-12-24T10:00:00Z", TimeZone.getTimeZone("Asia/Tokyo")).getTime()));
		assertEquals("2021-12-24T08:00:00Z", ISO8601.extended(ISO8601.parse("2021-12-24T10:00:00+02:00", utc).getTime()));
		// For a -05:30 offset, 10:00 local time is 15:30 UTC, even without seconds.
		assertEquals("2021-12-24T15:30:00Z", ISO8601.extended(ISO8601.parse("2021-12-24T10:00-05:30", utc).getTime()));
		// A +13:00 offset moves the time back across midnight to 21:00 the day before.
		assertEquals("2021-12-23T21:00:00Z", ISO8601.extended(ISO8601.parse("2021-12-24T10:00:00+13:00", utc).getTime()));
		// The basic form has no zone, so the Budapest zone applies; it is UTC+1 in December, which
		// gives 09:00Z.
		assertEquals("2021-12-24T09:00:00Z", ISO8601.extended(ISO8601.parse("20211224T100000", TimeZone.getTimeZone("Europe/Budapest")).getTime()));
		// 24:00 reads as midnight at the start of the next day.
		assertEquals("2021-12-25T00:00:00Z", ISO8601.extended(ISO8601.parse("2021-12-24T24:00Z", utc).getTime()));
		assertNull(ISO8601.parse("2021-02-30", utc));
		assertEquals("19700101T000000Z", ISO8601.basic(0));
	}

	@Test
	public void tagReadsNestedValuesAndArrays() throws Exception {
		// Keys are followed by "=", by ":" or by nothing, as players is; doubled quotes stand for
		// one quote, and 0x marks a hex integer.
		Tag tag = new Tag("team = { name = \"FC \"\"A\"\"\", size: 11, color = 0xff00, players [ {n=1}, {n=2} ] }, version=2.5");
		Tag team = tag.tag("team");
		assertEquals("FC \"A\"", team.string("name"));
		assertEquals(11, team.integer("size"));
		assertEquals(0xff00, team.integer("color"));
		assertEquals(2.5, tag.decimal("version"));
		int sum = 0;
		for (Tag player : team.tag("players").array()) {
			// The sum equals 12 only if the array yields n=1 before n=2.
			sum = sum * 10 + player.integer("n");
		}
		assertEquals(12, sum);
		Tag.ParseException error = assertThrows(Tag.ParseException.class, () -> new Tag("a = {\n b = 1 "));
		assertEquals(2, error.line());
	}

	@Test
	public void atomLoadedUnderAParentBecomesItsItem() throws Exception {
		Atom team = new Atom("team");
		new Atom(team, "coach");
		// The quoted "7" is read back as the integer 7.
		Atom player = new Atom(team, "player", new Parser("n = \"7\""));
		assertEquals(player, team.item("player"));
		assertEquals(7, team.item("player").integer("n"));
	}

	@Test
	public void svgPathReadsArcsInTheirStandardOrderAndCompactNumbers() throws Exception {
		// The absolute arc ends at (10, 0), and the relative arc adds another 10 to reach (20, 0).
		Path path = new Path(new Atom(new Parser("d = \"M 0 0 A 5 5 0 0 1 10 0 a 5 5 0 0 1 10 0\"")), 0, 0, 1);
		assertEquals(new java.awt.geom.Point2D.Float(20, 0), path.path().getCurrentPoint());
		// In "10.5.5" a second dot starts a new number, so M takes 10.5 and .5, and L ends at (.5,
		// .25).
		path = new Path(new Atom(new Parser("d = \"M10.5.5L.5.25\"")), 0, 0, 1);
		assertEquals(new java.awt.geom.Point2D.Float(0.5f, 0.25f), path.path().getCurrentPoint());
	}

	@Test
	public void utf8CountsTheBytesOfStandardAndModifiedUtf8() throws Exception {
		String text = "a\u00e9\u20ac\ud83d\ude00";
		// The characters take 1, 2, 3 and 4 bytes in UTF-8, 10 in all.
		assertEquals(text.getBytes(StandardCharsets.UTF_8).length, UTF8.length(text));
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.DataOutputStream(bytes).writeUTF(text + "\0");
		// writeUTF puts a 2-byte length first, which is why 2 is subtracted; modified UTF-8 writes
		// the NUL as 2 bytes and the surrogate pair as 6, and passing false makes UTF8.length
		// count that way.
		assertEquals(bytes.size() - 2, UTF8.length(text + "\0", false));
	}
}
