/*
 * Shows the forecast periods that begin on one day of the month, counted in GMT, one row per
 * period with hours, symbol, temperature, precipitation, wind and pressure. A ticker shows the
 * sunrise and sunset times passed in. The title takes its weekday from the first matching period
 * and its month from the caller. Matching periods are kept in items_on_display in row order, so a
 * select opens weatherdetails2 for that row's period, and Back returns to the reader's screen.
 */
package mWeather;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

class weatherdetails extends List implements CommandListener {
   boolean JANLOG = false;
   private static String[] elements = new String[] {};
   private Command commandcancel;
   private String cityname = "";
   Weatherreader mother;
   private Vector weather_items;
   private Vector items_on_display;
   /**
    * Set from the constructor before load_day_data runs, which compares each period's date with
    * it.
    */
   private int current_day_of_month = -1;
   private int current_month = -1;

   public weatherdetails(String city, Weatherreader m, Vector items,
         int day_of_month, int month, String global_sunrise, String global_sunset) {
      super(city, Choice.IMPLICIT, elements, null);
      mother = m;
      current_day_of_month = day_of_month;
      cityname = city;
      current_month = month;
      weather_items = items;
      commandcancel = new Command("Back", Command.BACK, 2);
      addCommand(commandcancel);
      setCommandListener(this);
      load_day_data();
      Ticker aTicker = new Ticker("Sunrise " + global_sunrise
            + " Sunset " + global_sunset
            + " - Weather forecast from Yr, delivered by the Norwegian Meteorological Institute and the NRK");
      setTicker(aTicker);
   }

   private void load_day_data() {
      int day;
      int day_of_month;
      if (JANLOG) {
         System.out.println("load_day_data only day "
               + current_day_of_month);
      }
      forecastdata dd;
      boolean write_date_in_title = false;
      // Rebuilt from scratch and grown in the same order as the appended rows.
      items_on_display = new Vector();
      for (int q = 0; q < weather_items.size(); q++) {
         dd = (forecastdata) weather_items.elementAt(q);
         // Entries without a start time are skipped. Those with one must also have to_time, which
         // is passed on without a check.
         if (dd.from_time != null) {
            Calendar cal = Calendar.getInstance();
            // GMT makes the date and hours below come from the UTC timestamps, not from the
            // device's time zone.
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.setTime(dd.from_time);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal2.setTime(dd.to_time);

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is handed to get_ugedag as is.
            day = cal.get(Calendar.DAY_OF_WEEK);
            day_of_month = cal.get(Calendar.DATE);
            if (JANLOG) {
               System.out.println("load_day_data day " + day + " "
                     + cal.get(Calendar.HOUR_OF_DAY) + " cal "
                     + cal.get(Calendar.DATE));
            }
            if (day_of_month == current_day_of_month) {
               // The title comes from the first matching period only, with the month taken from
               // current_month and not from cal.
               if (write_date_in_title == false) {
                  // only write once
                  write_date_in_title = true;
                  String daytext = mother.get_ugedag(day);
                  String monthtext = mother.get_month(current_month);
                  setTitle(cityname + " " + daytext + " " + day_of_month
                        + " " + monthtext);
               }

               String s2 = "Precipitation " + dd.precipitation
					+ " mm.\nWind Speed " + dd.windSpeed
					+ " " + dd.windDirection
					+ "\nPressure " + dd.pressure;

               // Hours are not zero-padded, so a period from 06:00 to 12:00 shows as "6:00  -
               // 12:00".
               String s1 = cal.get(Calendar.HOUR_OF_DAY) + ":00  -  "
                     + cal2.get(Calendar.HOUR_OF_DAY) + ":00\n"
                     + dd.symbol + " " + "\nTemperature "
                     + dd.temperature + " " + dd.temperatur_unit
                     + "\n";

               items_on_display.addElement(dd);
               // The row icon is looked up from the period's symbol_icon.
               append(s1 + s2, mother.symbol_small_Lookup(dd.symbol_icon));

            }
         }
      }
      // If setting a font throws, the error is printed and the rows keep the default font.
      try {
         for (int i = 0; i < size(); i++) {
            setFont(i, mother.myfont);
         }
      } catch (Exception e) {
         System.out.println("Error is " + e.toString());
      }
   }

   public void showagain(weatherdetails details) {
      mother.app.display.setCurrent(this);
   }

   public void commandAction(Command c, Displayable displayable) {

      if (c == commandcancel) {
         mother.show_screen();
      } else if (c == List.SELECT_COMMAND) {
         int index = getSelectedIndex();
         // The row index picks the period directly, which relies on items_on_display being filled
         // in row order.
         forecastdata dd = (forecastdata) items_on_display.elementAt(index);
         // The current title, with its city and date, is passed on as the detail screen's title.
         weatherdetails2 pp = new weatherdetails2(this, getTitle(), dd);
         mother.app.display.setCurrent(pp);
      }

   }
}
