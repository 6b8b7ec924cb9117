/*
 * Shows a message under an optional image, and returns to the start screen on its single OK
 * command.
 */
package mWeather;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public class formtextmessage extends Form implements CommandListener {
   private Command cmd_ok = new Command("OK", Command.OK, 1);
   mWeather_2 mother;

   public formtextmessage(mWeather_2 m, String title, String msg, Image i) {
      super(title);
      mother = m;
      // A null image gives a form with text only.
      if (i != null) {
         append(i);
         append("\n");
      }
      append(new StringItem(null, msg));
      addCommand(cmd_ok);
      setCommandListener(this);
   }

   /**
    * The command isn't checked, since OK is the only one added.
    */
   public void commandAction(Command command, Displayable displayable) {
      mWeather_2.show_start_screen(mother);
   }
}
