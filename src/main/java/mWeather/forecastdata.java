/*
 * Plain holder for one forecast period, which weatherdetails shows as a row. Strings default to
 * empty, and the times and pressure to null.
 */
package mWeather;

import java.util.Date;

public class forecastdata {
   String symbol = "";
   String symbol_icon = "";

   /**
    * A null from_time makes weatherdetails skip the entry.
    */
   Date from_time;
   Date to_time;

   String precipitation = "";
   String windDirection = "";
   String windSpeed = "";
   int temperature = 0;
   String temperatur_unit = "";
   String pressure = null;

   public forecastdata() {
      from_time = null;
      to_time = null;
      pressure = null;
   }
}
