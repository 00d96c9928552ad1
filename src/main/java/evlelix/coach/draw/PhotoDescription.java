/*
 * Stores the text sections describing a photo, either three global sections kept under an
 * "exercisedescription" child node or four local sections kept directly on the photo node. Keys
 * and caption names are parallel arrays chosen once by the global flag and shared by load, save
 * and both renderers. plain() marks section headings with a zero-width space, which PhotoItem uses
 * to draw them bold; html() emits headings as h1.
 */
package evlelix.coach.draw;

import evlelix.core.util.Atom;
import evlelix.core.widget.Environment;

public class PhotoDescription
{
  /**
   * Caption names line up index for index with GLOBAL_K and LOCAL_K.
   */
  private static final String[] GLOBAL_C = {"drawer_exercise_notes", "drawer_exercise_development",
    "drawer_exercise_organisation"};
  private static final String[] LOCAL_C = {"drawer_exercise_notes", "drawer_exercise_description",
    "drawer_exercise_coachingpoints", "drawer_exercise_variations"};
  private static final String[] GLOBAL_K = {"notes", "development", "organisation"};
  private static final String[] LOCAL_K = {"notes", "description", "coachingpoints", "variations"};

  protected String[] parts, captions, keys;
  protected boolean global;

  protected PhotoDescription(boolean global)
    {
      this.global = global;
      captions = global ? GLOBAL_C : LOCAL_C;
      keys = global ? GLOBAL_K : LOCAL_K;
      // Sections start as empty strings, so plain() and html() can trim them without null checks.
      parts = new String[keys.length];
      for (int i = 0; i < parts.length; i++)
        parts[i] = "";
    }

  protected PhotoDescription(Atom node, boolean global)
    {
      this(global);
      load(node);
    }

  protected String part(int i)
    {
      // Out-of-range indexes read as empty text; the setter below ignores them.
      return i >= 0 && i < parts.length ? parts[i] : "";
    }

  protected void part(int i, String s)
    {
      if (i >= 0 && i < parts.length)
        parts[i] = s.trim();
    }

  protected void load(Atom node)
    {
      // With no such child every section loads as empty.
      if (global)
        node = node.item("exercisedescription");
      for (int i = 0; i < keys.length; i++)
        parts[i] = node == null ? "" : node.string(keys[i]).trim();
    }

  protected void save(Atom node)
    {
      if (global)
        node = new Atom(node, "exercisedescription");
      for (int i = 0; i < keys.length; i++)
        node.set(keys[i], parts[i]);
    }

  protected String plain()
    {
      StringBuilder s = new StringBuilder();
      boolean b = false;
      // The first section gets no heading; each later non-empty one starts with a zero-width space
      // and its caption, and sections are separated by a blank line, e.g. notes "A" and
      // description "B" give "A", blank line, marker plus caption, "B".
      for (int i = 0; i < keys.length; i++)
        {
          String p = parts[i].trim();
          if (p.length() > 0)
            {
              if (b) s.append("\n\n");
              if (i > 0)
                s.append('\u200b').append(Environment.caption(captions[i]).value()).append("\n");
              s.append(p);
              b = true;
            }
        }
      return s.toString();
    }

  protected String html()
    {
      StringBuilder s = new StringBuilder();
      for (int i = 0; i < keys.length; i++)
        {
          String p = parts[i].trim();
          if (p.length() > 0)
            {
              if (i > 0)
                s.append("<h1>").append(Environment.caption(captions[i]).value()).append("</h1>");
              HTMLBuilder.htmlString(s, p);
            }
        }
      return s.toString();
    }

  protected void copy(PhotoDescription source)
    {
      // Caption and key arrays are shared with the source, but the section texts go into a fresh
      // array so later edits do not reach the source.
      captions = source.captions;
      keys = source.keys;
      global = source.global;
      parts = new String[source.parts.length];
      for (int i = 0; i < parts.length; i++)
        parts[i] = source.parts[i];
    }
}
