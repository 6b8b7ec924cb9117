/*
 * Edits one saved station's city name, country code and forecast URL. The URL field shows the full
 * address built from the stored place path. On Save the fixed prefix and suffix are stripped
 * again, and the path is handed to mother.save_station with the index given at construction.
 * Failed checks show an alert and keep the form; Save and Cancel both end on the start screen.
 */
package mWeather;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class formedit extends Form implements CommandListener {
   private Command commandok;
   private Command commandcancel;
   private TextField field_name;
   private TextField field_url;

   private TextField field_country_code;
   private mWeather_2 mother;
   /**
    * Passed through to save_station unchanged; this form doesn't interpret it.
    */
   private int main_index = -1;

   public formedit(String title, mWeather_2 m, int index, String countrycode,
         String name, String url) {
      super(title);

      mother = m;
      main_index = index;
      field_name = new TextField("City", name, 120, TextField.INITIAL_CAPS_WORD);
      field_country_code = new TextField("Country Code", countrycode, 120,
            TextField.INITIAL_CAPS_WORD);
      // The stored value is just the place path, so the full address is rebuilt here for display,
      // and commandAction reverses it.
      url = "http://www.yr.no/place/" + url + "/forecast.xml";
      field_url = new TextField("URL", url, 120, TextField.URL);
      commandok = new Command("Save", Command.BACK, 1);
      commandcancel = new Command("Cancel", Command.CANCEL, 2);
      append(field_name);
      append(field_country_code);
      append(field_url);
      addCommand(commandok);
      addCommand(commandcancel);
      setCommandListener(this);
   }

   private void showmessagebox(String message) {
      Alert alert = new Alert("Mocha Weather", message, null,
            AlertType.INFO);
      // With no timeout the alert stays until dismissed, and then the display goes back to this
      // form.
      alert.setTimeout(Alert.FOREVER);
      mother.display.setCurrent(alert);
   }

   /**
    * Replaces every non-overlapping match from left to right. For text "a-b-c", pattern "-" and
    * replace "" the result is "abc".
    */
   private String replace_element_in_string(String text, String pattern,
         String replace) {
      int s = 0;
      int e = 0;
      StringBuffer result = new StringBuffer();

      while ((e = text.indexOf(pattern, s)) >= 0) {
         result.append(text.substring(s, e));
         result.append(replace);
         s = e + pattern.length();
      }
      result.append(text.substring(s));
      return result.toString();
   }

   public void commandAction(Command c, Displayable displayable) {
      if (c == commandok) {

         // The fields are checked in the order city, country, URL, and only the first empty one is
         // reported.
         if (field_name.getString().length() == 0) {
            showmessagebox("City field cannot be empty");
            return;
         } else if (field_country_code.getString().length() == 0) {
            showmessagebox("Country field cannot be empty");
            return;
         } else if (field_url.getString().length() == 0) {
            showmessagebox("The URL field cannot be empty");
            return;
         } else {
            String url = field_url.getString();
            // Every occurrence is removed, not only at the ends, so prefix + "Land/Region/Town" +
            // suffix gives "Land/Region/Town".
            url = replace_element_in_string(url,
                  "http://www.yr.no/place/", "");
            url = replace_element_in_string(url, "/forecast.xml", "");
            // Only the default prefix and suffix leave no path.
            if (url.length() == 0) {
               showmessagebox("The URL field cannot be empty");
               return;
            }
            System.out.println("saveurl " + url);
            mother.save_station(main_index, field_country_code.getString(),
                  field_name.getString(), url);
         }
         // Reached only after a successful save; the checks above return early and leave the form
         // showing.
         mWeather_2.show_start_screen(mother);
      } else if (c == commandcancel) {
         mWeather_2.show_start_screen(mother);
         return;
      }
   }
}
