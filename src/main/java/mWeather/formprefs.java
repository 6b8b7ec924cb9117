/*
 * Shows three preference checkboxes in a fixed order: Fahrenheit, large font and download counter.
 * The flags array sets their starting state, Help shows a text alert, and Save passes the three
 * states to mother.savePreferences and returns to the start screen.
 */
package mWeather;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class formprefs extends Form implements CommandListener {
   private Command commandsave;
   private Command commandhelp;
   private ChoiceGroup choice_preferences;

   private mWeather_2 mother;

   public formprefs(String title, mWeather_2 m, boolean[] flags) {
      super(title);
      mother = m;

      commandsave = new Command("Save", Command.BACK, 1);
      commandhelp = new Command("Help", Command.SCREEN, 2);
      // MULTIPLE lets each option be on or off on its own.
      choice_preferences = new ChoiceGroup("", Choice.MULTIPLE);

      choice_preferences.append("Temperatur in Farenheit", null);
      choice_preferences.append("Use a large font", null);

      choice_preferences.append("Show download traffic counter", null);
      // The flags array needs at least three entries, one for each appended option, or ChoiceGroup
      // rejects it.
      choice_preferences.setSelectedFlags(flags);

      append(choice_preferences);

      addCommand(commandsave);
      addCommand(commandhelp);
      setCommandListener(this);
   }

   public void commandAction(Command c, Displayable displayable) {
      String helptext = "Temperatur in Farenheit: Default temperature units is celsius.\n\nUse a large font. As default the medium font is used.\n\nShow download traffic counter: In the title bar for the Weather feed is shown, how much data has been downloaded.\n\n";
      if (c == commandhelp) {
         // The alert stays until dismissed, and then the form shows again.
         Alert alHelp = new Alert("Help", helptext, null, null);
         alHelp.setTimeout(Alert.FOREVER);
         mother.display.setCurrent(alHelp);

      } else if (c == commandsave) {
         // Indices 0, 1 and 2 follow the append order above: Fahrenheit, large font, traffic
         // counter.
         mother
               .savePreferences(choice_preferences.isSelected(0),
                     choice_preferences.isSelected(1),
                     choice_preferences.isSelected(2));
         mWeather_2.show_start_screen(mother);
      }
   }
}
