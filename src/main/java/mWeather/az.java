/*
 * Shows a fixed A–Z list, one row per letter, each with the same blank image. Selecting a letter
 * opens a new countries screen for that letter, which can come back here through show_again. The
 * favorite helpers read and change the main app's vector_favorites, and save_favories_to_storage
 * hands persistence to mWeather_2.
 */
package mWeather;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class az extends List implements CommandListener {
   static final boolean DEBUG = false;
   private static String[] elements = { "A", "B", "C", "D", "E", "F", "G",
         "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
         "U", "V", "W", "X", "Y", "Z" };
   private Command commandback;
   private Command commandselect;
   public mWeather_2 mother;

   Image fav_image_clear;

   public az(String title, mWeather_2 m) {
      // The list starts with the 26 letters as text only; the loop below then gives every row its
      // font and the blank image.
      super(title, Choice.IMPLICIT, elements, null);
      mother = m;
      commandback = new Command("Back", Command.BACK, 1);
      commandselect = new Command("Select", Command.ITEM, 2);
      addCommand(commandback);
      addCommand(commandselect);
      setCommandListener(this);

      try {
         // If loading fails, the image stays null and the rows show only their letter.
         fav_image_clear = Image.createImage("/13-clear.png");
      } catch (Exception e) {
      }
      Font ff = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);
      // size() is 26 here, so i always indexes a valid element of elements.
      for (int i = 0; i < size(); i++) {
         setFont(i, ff);
         set(i, elements[i], fav_image_clear);
      }
   }

   /**
    * Scans from the start for an exact, case-sensitive string match, skipping null entries; an
    * empty vector gives false.
    */
   public boolean url_in_favorit_list(String url) {
      String vt;
      int index;
      int len = mother.vector_favorites.size();
      for (index = 0; index < len; index++) {
         vt = (String) mother.vector_favorites.elementAt(index);
         if (vt != null) {
            if (vt.equals(url)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Adding first checks for the url, so this method never adds a duplicate. Removal deletes only
    * the first equal entry, then returns.
    */
   public void update_favorites(String url, boolean do_add) {
      String vt;
      int index;
      if (do_add) {
         // add
         if (url_in_favorit_list(url) == false) {
            mother.vector_favorites.addElement(url);
         }
      } else {
         // remove
         if (url_in_favorit_list(url) == true) {
            int len = mother.vector_favorites.size();

            for (index = 0; index < len; index++) {
               vt = (String) mother.vector_favorites.elementAt(index);
               if (vt != null) {
                  if (vt.equals(url)) {
                     mother.vector_favorites.removeElementAt(index);
                     return;
                  }
               }
            }
         }
      }
   }

   public void save_favories_to_storage() {
      mother.save_record_store_favorites();
   }

   public void show_again() {
      mother.display.setCurrent(this);
   }

   /**
    * The Select command and the list's implicit select both open the countries screen.
    */
   public void commandAction(Command c, Displayable displayable) {
      if (c == commandback) {
         mWeather_2.show_start_screen(mother);
      } else if (c == commandselect || c == List.SELECT_COMMAND) {
         int index = getSelectedIndex();
         // The row index maps straight to a letter: row 0 gives 'A', row 2 gives 'C'.
         char ch = (char) ('A' + index);
         // A new countries screen is built on each select, with this list passed in so its Back
         // can return here.
         countries pp = new countries("Browse " + ch, ch, this, mother);
         mother.display.setCurrent(pp);
      }
   }
}
