/*
 * Lists the cities of one country and lets the user mark them as favorites or open their forecast.
 * The rows come from a bundled text resource named after the first character of the country id,
 * with lines of the form id;name;path. Two vectors run in step with the list rows: the full source
 * line of each city, and its favorite state. Selecting a row toggles the favorite through the main
 * app and saves it at once. View builds a Weatherreader for the row's line.
 */
package mWeather;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class citylist extends List implements CommandListener {
   static final boolean DEBUG = false;

   /**
    * Empty on purpose: rows are appended while the city file is read.
    */
   private static String[] elements = new String[] {};
   private Command commandback;
   private Command commandplay;
   /**
    * With two-select mode on, these track the armed row between select events.
    */
   private int last_click_index = -1;
   private boolean first_click = false;

   String current_country_id = "";
   /**
    * Holds the full raw line of each row, which is also the key stored in the favorites list.
    */
   private Vector vector_city;
   /**
    * "1" marks a favorite and "0" does not, at the same index as the row.
    */
   private Vector vector_city_state;
   Image fav_image;
   Image fav_image_clear;

   public countries mother_countries;
   public mWeather_2 mother_main;

   public citylist(String title, String country_id, countries m,
         mWeather_2 main) {
      super(title, Choice.IMPLICIT, elements, null);
      mother_main = main;
      mother_countries = m;
      current_country_id = country_id;
      try {
         fav_image = Image.createImage("/ok12.png");
         fav_image_clear = Image.createImage("/13-clear.png");
      } catch (Exception e) {
      }

      commandback = new Command("Back", Command.BACK, 1);
      commandplay = new Command("View", Command.SCREEN, 2);
      addCommand(commandback);
      addCommand(commandplay);
      setCommandListener(this);
      // Loading in the constructor means all rows exist before the screen is shown.
      load_citylist();

   }

   private void load_citylist() {
      vector_city = new Vector();
      vector_city_state = new Vector();
      Reader is2 = null;
      try {
         // For country id "AB" the file read is "/A.txt", so one file serves every id that starts
         // with the same character.
         String cityfilename = "/"
               + current_country_id.substring(0, 1)
               + ".txt";

         // Text is decoded with the main app's code page, so city names may use non-ASCII
         // characters.
         is2 = new InputStreamReader(this.getClass()
               .getResourceAsStream(cityfilename), mWeather_2.utfcodepage);
         StringBuffer sb = new StringBuffer();
         int chr;
         boolean more = true;
         // Lines end at LF and CR is dropped, so CRLF files also work. The end of the file also
         // ends its last line.
         while (more == true) {
            chr = is2.read();
            more = (chr != -1);
            String tmp;
            if (chr == 10 || chr == -1) {
               tmp = sb.toString();
               // parse string
               int pos = tmp.indexOf(";");
               // pos > 0 skips lines with no ';' or an empty id, and pos2 > pos lines without a
               // second ';'.
               if (pos > 0) {
                  int pos2 = tmp.indexOf(";", pos + 1);
                  String nameid = tmp.substring(0, pos).trim();
                  // Only lines whose trimmed id equals this country's id are kept. For "AB
                  // ;Town;Path/To/Town" with id "AB", pos is 3, pos2 is 8, and the row shows "
                  // Town".
                  if (nameid.compareTo(current_country_id) == 0 && pos2 > pos) {
                     String n = tmp.substring(pos + 1, pos2);
                     vector_city.addElement(tmp);
                     // The whole line is looked up, so a line counts as a favorite only when it
                     // matches the stored entry exactly.
                     if (mother_main.url_in_favorit_list(tmp) == false) {
                        vector_city_state.addElement("0");
                        append(" " + n, fav_image_clear);
                     } else {
                        append(" " + n, fav_image);
                        vector_city_state.addElement("1");
                     }
                  }
               }

               sb = new StringBuffer();
            } else {
               if (chr != 13) {
                  sb.append((char) chr);
               }
            }
         }
         is2.close();
      } catch (Exception e) {
         System.out.println("Unable to create stream");
         try {
            is2.close();
         } catch (Exception e2) {
         }
      }

   }

   public void commandAction(Command c, Displayable displayable) {
      String t;
      String tmp;

      if (c == List.SELECT_COMMAND) {
         // toggle the favorite state of the selected city
         int index = getSelectedIndex();
         // Two-select mode: the first select on a row only arms it. Selecting row 3 and then row 5
         // re-arms on row 5, and a second select on row 5 toggles it.
         if (mother_main.param_2click_notused == 1) {
            if (first_click == false) {
               first_click = true;
               last_click_index = index;
               return;
            } else if (index != last_click_index) {
               first_click = true;
               last_click_index = index;
               return;
            }
            // The second select toggles and disarms, so the next toggle needs two selects again.
            first_click = false;
         }
         String state;
         // Works because each city line and its state were appended together, so both vectors line
         // up with the rows.
         state = (String) vector_city_state.elementAt(index);
         if ((state != null) && (state.equals("1") == true)) {
            mother_main.update_favorites(
                  (String) vector_city.elementAt(index), false);
            vector_city_state.setElementAt("0", index);
            // Favorites are saved right after every toggle, so nothing waits for the screen to
            // close.
            mother_main.save_favories_to_storage();
            // update
            tmp = getString(index);
            set(index, tmp, fav_image_clear);
         } else {
            mother_main.update_favorites(
                  (String) vector_city.elementAt(index), true);
            vector_city_state.setElementAt("1", index);
            mother_main.save_favories_to_storage();
            // update
            tmp = getString(index);
            set(index, tmp, fav_image);
         }

      } else {
         // Any command other than select disarms a pending first select.
         first_click = false;
         if (c == commandback) {
            mother_countries.show_again();
         } else if (c == commandplay) {
            String city = "";
            String country = "";
            String url = "";
            int index = getSelectedIndex();
            // An empty list has no selected row.
            if (index < 0) {
               return;
            }
            t = (String) vector_city.elementAt(index);
            if (t != null) {
               // For "AB;Town;Path/To/Town" this gives country "AB", city "Town", and a URL made
               // of the fixed forecast prefix, "Path/To/Town" and the fixed suffix.
               int pos = t.indexOf(";");
               if (pos > 0) {
                  int pos2 = t.indexOf(";", pos + 1);
                  country = t.substring(0, pos);
                  city = t.substring(pos + 1, pos2);
                  url = "http://www.yr.no/place/"
                        + t.substring(pos2 + 1) + "/forecast.xml";
               }
               // Each View builds a new reader and stores it as the main app's browser. It is
               // shown before start() begins its work.
               mother_main.browser = new Weatherreader(mother_main, city,
                     country, url);
               mother_main.display.setCurrent(mother_main.browser);
               mother_main.browser.start();
            }
         }
      }
   }
}
