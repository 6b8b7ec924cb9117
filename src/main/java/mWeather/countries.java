/*
 * Lists the countries whose lines in the bundled countries resource begin with the chosen letter,
 * each line being Name;ID. load_country_list keeps only the matching lines, and load_to_list then
 * appends one row per entry, so row i and vector entry i refer to the same country. Selecting a
 * row opens a citylist for that country's trimmed name and id. Back returns to the letter list
 * through show_again.
 */
package mWeather;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class countries extends List implements CommandListener {
   static final boolean DEBUG = false;

   /**
    * Empty on purpose: rows are added by load_to_list.
    */
   private static String[] elements = new String[] {};

   private Command commandback;
   private Command commandselect;
   /**
    * Holds only the filtered Name;ID lines, in file order, and it is indexed by row position.
    */
   public Vector vector_countries;
   /**
    * Compared against the first character of each trimmed line, so the match is case-sensitive.
    */
   private char start_with = 'A';
   public az mother_az;
   public mWeather_2 mother;

   Image fav_image_clear;

   public countries(String title, char sw, az a, mWeather_2 m) {

      super(title, Choice.IMPLICIT, elements, null);
      mother_az = a;
      mother = m;
      start_with = sw;

      commandback = new Command("Back", Command.BACK, 1);
      commandselect = new Command("Select", Command.ITEM, 2);
      addCommand(commandback);
      addCommand(commandselect);
      setCommandListener(this);

      try {
         fav_image_clear = Image.createImage("/13-clear.png");
      } catch (Exception e) {
      }
      // The vector has to be filled before load_to_list turns it into rows.
      load_country_list();
      load_to_list();
      Font ff = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);
      for (int i = 0; i < size(); i++) {
         setFont(i, ff);
      }
   }

   private void load_to_list() {
      int index;
      String t;
      String name;

      int pos;
      // Every entry already passed the letter and ';' checks in load_country_list. The checks here
      // keep rows and entries in step.
      int sizer = vector_countries.size();

      // names
      for (index = 0; index < sizer; index++) {
         t = (String) vector_countries.elementAt(index);
         // Row i matches vector entry i because load_country_list keeps only lines with their ';'
         // after the first character.
         if ((t != null) && (t.charAt(0) == start_with)) {
            pos = t.indexOf(";");
            if (pos > 0) {
               name = t.substring(0, pos);

               if (name != null) {
                  append(" " + name, fav_image_clear);
               }
            }
         }
      }
      Font ff = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);
      for (int i = 0; i < size(); i++) {
         setFont(i, ff);
      }

   }

   private void load_country_list() {
      vector_countries = new Vector();
      // Bytes are read one at a time and cast to char, without charset decoding, unlike citylist's
      // reader.
      InputStream is = this.getClass().getResourceAsStream("/countries.txt");
      try {
         StringBuffer sb = new StringBuffer();
         int chr;
         String n;
         boolean more = true;
         while (more == true) {
            chr = is.read();
            // The end of the file also ends its last line.
            more = (chr != -1);
            // Lines end at LF, and CR is dropped, so CRLF files work as well.
            if (chr == 10 || chr == -1) {
               n = sb.toString();
               // Trimming first means leading spaces don't stop a line from matching the letter.
               n = n.trim();
               // Empty or blank lines, and lines without a name before ';', are skipped.
               if ((n.length() > 0) && (n.charAt(0) == start_with) && (n.indexOf(";") > 0)) {
                  vector_countries.addElement(n);
               }
               sb = new StringBuffer();
            } else {
               if (chr != 13) {
                  sb.append((char) chr);
               }
            }
         }
         is.close();
      } catch (Exception e) {
         System.out.println("Unable to create stream");
         try {
            is.close();
         } catch (Exception e2) {
         }
      }
   }

   public void show_again() {
      mother.display.setCurrent(this);
   }

   protected void keyPressed(int keyCode) {
   }

   public void commandAction(Command c, Displayable displayable) {
      String t;
      if (c == commandback) {
         mother_az.show_again();
      } else if (c == commandselect || c == List.SELECT_COMMAND) {
         int index = getSelectedIndex();
         // The selected row index is used as the vector index directly, which relies on the row
         // order set up by load_to_list.
         t = (String) vector_countries.elementAt(index);
         if (t != null) {
            int pos = t.indexOf(";");
            if (pos > 0) {
               // For "Examplia;EX" the title is "Examplia", the id is "EX", and citylist then
               // reads "/E.txt".
               String name = t.substring(0, pos);
               // The id is everything after the first ';', trimmed. Its first character picks the
               // city file in citylist.
               String name_id = t.substring(pos + 1);
               citylist pp = new citylist(name.trim(), name_id.trim(), this,
                     mother);
               mother.display.setCurrent(pp);
            }
         }
      }
   }
}
