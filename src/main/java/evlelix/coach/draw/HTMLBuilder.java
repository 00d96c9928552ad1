/*
 * Writes a slideshow as one HTML file built from the bundled "slideshow.html" template. save picks
 * the output path, copies the template line by line with its placeholders filled in, and writes
 * everything before the slides marker at once. It keeps the remaining template text in tail. Each
 * slide call then appends one entry with a base64 PNG, and done writes tail, closes the file and
 * opens it. The calls must come in the order save, slide as often as needed, done, because all
 * three share writer, tail and file.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Base64;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Utility;
import evlelix.core.util.PNG;
import evlelix.core.widget.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class HTMLBuilder extends SlideAssembler
   {
   private static final String LOGO="#logo#";
   private static final String FULLSCREEN="#fullscreen#";
   private static final String DESCRIPTION="#description#";
   private static final String TITLE="#title#";
   /**
    * The template line holding this marker is neither written nor buffered; it only splits the
    * template into the part written by save and the part kept for done.
    */
   private static final String SLIDES="//#slides#";
   
   /**
    * Template text after the marker, held back so that it lands after all slides; save first
    * resets it to an empty string.
    */
   private String tail;
   /**
    * Output path; null when no path was chosen or an IOException occurred, and done opens it only
    * when it is not null.
    */
   private String file;
   /**
    * Open only from a successful save until done; while it is null, slide and done do nothing.
    */
   private OutputStreamWriter writer;
   
   /**
    * Returns true only when a path was chosen and the template resource exists; in that case
    * writer stays open for later slide and done calls.
    */
   public boolean save(Drawer drawer,final boolean separate,final boolean threeD)
      {
      try
         {
         StringBuilder caption=new StringBuilder();
         String name=drawer.name();
         if (name!=null) caption.append(name);
         // The part name is added only for separate output and a plan with parts, e.g. name
         // "Drill" and part "Warmup" give "Drill - Warmup".
         if (separate && separate && drawer.parts()>0)
            {
            PlanPart part=drawer.part(drawer.part());
            if (part!=null)
               {
               if (caption.length()>0) caption.append(" - ");
               caption.append(part.name);
               }
            }
         String title;
         String base;
         if (caption.length()>0)
            {
            title=caption.toString();
            // Separate output marks the file name with the view, e.g. title "Drill - Warmup" gives
            // base "Drill - Warmup 3D", while the page title keeps no suffix.
            if (separate)
               {
               caption.append(threeD?" 3D":" 2D");
               base=caption.toString();
               }
            else base=title;
            }
         else
            {
            // Without a name or part, both the file name and the page title fall back to this
            // fixed text.
            base="ZenleTix";
            title="ZenleTix";
            }
         String logo=dataURL(drawer.sport().string("logo"),"image/png");
         String fullscreen=dataURL("image/desktop_mode.png","image/png");
         String description=dataURL("image/document.png","image/png");
         // Utility.save gets a caption text from Environment and the suggested file name base plus
         // ".html"; a null result ends save with false.
         file=Utility.save(drawer.context(),Environment.caption("drawer_lp_slideshow_dialog").value(),base+".html");
         if (file!=null)
            {
            tail="";
            // The check ignores case, so "plan" becomes "plan.html" while "plan.HTM" is kept
            // unchanged.
            if (!file.toLowerCase().endsWith(".html") && !file.toLowerCase().endsWith(".htm")) file+=".html";
            StringBuilder buffer=new StringBuilder();
            InputStream is=Utility.resource("slideshow.html");
            if (is!=null)
               {
               boolean top=true;
               writer=new OutputStreamWriter(new FileOutputStream(file),"UTF8");
               BufferedReader reader=new BufferedReader(new InputStreamReader(is,"UTF8"));
               String line;
               while ((line=reader.readLine())!=null)
                  {
                  // Each placeholder is filled only at its first place in a line, because replace
                  // substitutes one occurrence; the title is escaped with quotes backslashed.
                  String replaced=replace(replace(replace(replace(line,LOGO,logo),FULLSCREEN,fullscreen),DESCRIPTION,description),TITLE,htmlString(title,true));
                  if (top)
                     {
                     // Once the marker line is seen, top stays false, so every later line goes
                     // into buffer and none reaches the file until done.
                     if (replaced.indexOf(SLIDES)<0) writer.write(replaced+"\n");
                     else top=false;
                     }
                  else buffer.append(replaced+"\n");
                  }
               // If the template never contains the marker, tail stays empty and the whole
               // template has already been written.
               tail=buffer.toString();
               reader.close();
               return true;
               }
            }
         }
      catch (IOException ex) {file=null; drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS));}
      
      // Also reached when no path was chosen or the template resource is missing.
      return false;
      }

   /**
    * Reads the whole resource in 1024-byte chunks into memory and returns
    * "data:<type>;base64,<data>"; an IOException yields an empty string.
    */
   private String dataURL(String res,String type)
      {
      try
         {
         StringBuilder result=new StringBuilder("data:");
         result.append(type);
         result.append(";base64,");
         ByteArrayOutputStream bos=new ByteArrayOutputStream();
         InputStream is=Utility.resource(res);
         byte[] buffer=new byte[1024];
         int cnt;
         while ((cnt=is.read(buffer))>=0) bos.write(buffer,0,cnt);
         is.close();
         result.append(Base64.encode(bos.toByteArray(),true));
         return result.toString();
         }
      catch (IOException ex) {return "";}
      }
   
   public static void htmlString(StringBuilder buffer,String string)
      {
      htmlString(buffer,string,true);
      }
   
   private static String htmlString(String string,boolean insideParameter)
      {
      StringBuilder buffer=new StringBuilder();
      htmlString(buffer,string,insideParameter);
      return buffer.toString();
      }
   
   /**
    * Escapes text for HTML: tab gives three non-breaking spaces, CR is dropped, LF gives <br>, and
    * & < > / become entities. Quotes get a backslash only when insideParameter is set, e.g. a/b
    * followed by LF gives a&frasl;b<br>.
    */
   private static void htmlString(StringBuilder buffer,String string,boolean insideParameter)
      {
      for (int i=0;i<string.length();i++)
         {
         char c=string.charAt(i);
         switch ((int)c)
            {
            case 9: buffer.append("&nbsp;&nbsp;&nbsp;");break;
            case 13: break;
            case 10: buffer.append("<br>");break;
            case '&': buffer.append("&amp;");break;
            case '\'': if (insideParameter) buffer.append("\\'");else buffer.append("'");break;
            case '"': if (insideParameter) buffer.append("\\\"");else buffer.append("\"");break;
            case '<': buffer.append("&lt;");break;
            case '>': buffer.append("&gt;");break;
            case '/': buffer.append("&frasl;");break;
            // Black small square, black circle and bullet all map to the same &bull; entity.
            case 0x25AA: case 0x25CF: case 0x2022: buffer.append("&bull;");break;
            default:
               // dingbat circled digits 1..10 become numbered divs
               if (c>=0x2780 && c<=0x2789)
                  {
                  buffer.append("<div class='circlednumber'>");
                  buffer.append(Integer.toString(c-0x2780+1));
                  buffer.append("</div>");
                  break;
                  }
               buffer.append(c);break;
            }
         }
      }
   
   /**
    * Appends one object per image: {"source":"data:image/png;base64,…", "caption":"…", then an
    * optional "description". The caption is escaped but the description is written exactly as
    * passed.
    */
   @Override public void slide(Bitmap image,String caption,String description)
      {
      if (writer!=null)
         {
         try
            {
            writer.write("{\"source\":\"data:image/png;base64,");
            writer.write(Base64.encode(PNG.transparent(image),true));
            writer.write("\", \"caption\":\"");
            writer.write(htmlString(caption,true));
            writer.write("\",");
            // The description key is left out when it is null or empty.
            if (description!=null && description.length()>0)
               {
               writer.write("\"description\":\"");
               writer.write(description);
               writer.write("\",");
               }
            writer.write("},\n");
            }
         catch (IOException ex) {}         
         }
      }

   /**
    * Writes the held-back template tail after the slides, closes the file and opens it; later
    * slide or done calls then do nothing.
    */
   public void done()
      {
      if (writer!=null)
         {
         try
            {
            writer.write(tail);
            writer.close();
            }
         catch (IOException ex) {}
         // Cleared even when writing or closing fails, so the file is never written twice.
         writer=null;
         if (file!=null) Utility.open(file);
         }
      }

   /**
    * Replaces only the first occurrence and returns main unchanged when what is absent, e.g.
    * "a#title#b#title#" with "X" gives "aXb#title#".
    */
   private String replace(String main,String what,String by)
      {
      int start=main.indexOf(what);
      if (start<0) return main;
      return main.substring(0,start)+by+main.substring(start+what.length());
      }
   }
