/*
 * Opens forecasts through the local forecast server that standInRequests starts from stubs/, and
 * checks the three levels of views: days, then a day's periods, then a single period. It also
 * checks the cache, the alert for a place with no forecast, and answers that answerNextRequest
 * alters or cuts short. The final tests cover Fahrenheit display, the download counter, size
 * formatting and cache names. The request count from standInRequests is how a test tells a
 * download from a cache hit.
 */
package mWeather;

import static mWeather.Phone.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** A place's forecast, through the forecast stand-in in stubs/, and the reader's own rules. */
public class ForecastTest {
   /**
    * A day row is the weekday, two spaces and the summary, then Max and Min on a second, indented
    * line.
    */
   static final String OSLO_DAYS[] = { "Thursday  Cloudy\n   Max -2 Min -4", "Friday  Clear sky\n   Max 3 Min -9",
         "Saturday  Light rain showers\n   Max 2 Min 0" };

   /** Waits until the reader on screen shows its day rows. */
   static Weatherreader reader() {
      Weatherreader reader = screen(Weatherreader.class, null);
      // Any title is accepted because the reader's title changes while it loads. The reader is
      // ready once its first job reaches STATE_DISPLAY_IT.
      until(() -> reader.todolist[0] != null && reader.todolist[0].state == Weatherreader.STATE_DISPLAY_IT);
      return reader;
   }

   /** Opens the favourite on this row of the start screen and waits for its day rows. */
   static Weatherreader open(List favourites, int row) throws Exception {
      command(favourites, row, "Go");
      return reader();
   }

   @Test
   public void forecastShowsDaysThenPeriodsThenOnePeriod() throws Exception {
      standInRequests();
      start();
      // Selecting a favorite row on the start screen opens its forecast, as Go does.
      select(1);
      Weatherreader reader = reader();
      assertArrayEquals(OSLO_DAYS, rows(reader));
      until(() -> "Oslo  17 December".equals(reader.getTitle()));
      assertTrue(reader.getTicker().getString().startsWith("Sunrise 09:18 Sunset 15:12"));

      // Selecting Friday opens its periods, four six-hour spans.
      select(1);
      List day = screen(List.class, "Oslo Friday 18 December");
      assertEquals(4, day.size());
      assertEquals("0:00  -  6:00\nSnow \nTemperature -9 celsius\nPrecipitation 1.2 mm.\n"
            + "Wind Speed 6.1 m/s  Moderate breeze 90.2 (East)\nPressure 1011  hPa", day.getString(0));

      // Selecting the second period opens it as a form of six text items.
      select(1);
      Form period = screen(Form.class, "Oslo Friday 18 December");
      String[] texts = new String[6];
      for (int i = 0; i < texts.length; i++) {
         texts[i] = ((StringItem) period.get(i)).getText();
      }
      assertArrayEquals(new String[] { "\n6:00  -  12:00\n", "Fair\n", "Temperature 1 celsius\n", "Precipitation 0 mm.\n",
            "Wind Speed 8.4 m/s  Fresh breeze 12 (North)\n", "Pressure 1012.3  hPa\n" }, texts);

      command("Back");
      assertSame(day, screen(List.class, "Oslo Friday 18 December"));
      command("Back");
      assertSame(reader, screen(Weatherreader.class, null));
      command("Back");
      screen(List.class, FavouritesTest.TITLE);
   }

   @Test
   public void theSamePlaceAgainComesFromTheCache() throws Exception {
      standInRequests();
      Weatherreader first = open(start(), 2);
      // This count is taken after the first download; opening the place again must not add to it.
      int requests = standInRequests();
      command("Back");
      Weatherreader again = open(screen(List.class, FavouritesTest.TITLE), 2);
      assertNotSame(first, again);
      assertArrayEquals(rows(first), rows(again));
      assertEquals(requests, standInRequests());
   }

   @Test
   public void anUnknownPlaceShowsTheLoadAlert() throws Exception {
      standInRequests();
      start();
      command("New location");
      // The local server has no forecast for this path, so the load fails with an alert.
      FavouritesTest.save(screen(Form.class, "Weather address"), "Atlantis", "XX", "Nowhere/Atlantis");
      command(screen(List.class, FavouritesTest.TITLE), 4, "Go");
      assertEquals("Cannot load the Weather page.", alert());
   }

   static byte[] oslo() throws Exception {
      return Files.readAllBytes(Paths.get("stubs/forecasts/Norway/Oslo/Oslo/Oslo/forecast.xml"));
   }

   @Test
   public void aSunWithoutSetStillGivesTheDays() throws Exception {
      // Drops only the first set attribute, so the ticker shows a dash for sunset.
      byte[] noSet = new String(oslo(), "UTF-8").replaceFirst(" set=\"[^\"]*\"", "").getBytes("UTF-8");
      answerNextRequest(noSet, noSet.length, new CountDownLatch(0));
      Weatherreader reader = open(start(), 1);
      assertArrayEquals(OSLO_DAYS, rows(reader));
      assertTrue(reader.getTicker().getString().startsWith("Sunrise 09:18 Sunset   -  Weather"));
   }

   @Test
   public void aCutDownloadIsNeitherShownNorCached() throws Exception {
      byte[] oslo = oslo();
      // The header promises the whole file but only half is sent. The socket then closes at once,
      // because the latch is already open.
      answerNextRequest(oslo, oslo.length / 2, new CountDownLatch(0));
      command(start(), 1, "Go");
      Weatherreader reader = screen(Weatherreader.class, null);
      assertEquals("Cannot load the Weather page.", alert());
      command(reader, "Back");

      CountDownLatch hold = new CountDownLatch(1);
      // This latch holds the socket open, so the reader is still downloading when Back is sent.
      // Its title ends in KB once more than 1024 bytes have arrived.
      answerNextRequest(oslo, oslo.length / 2, hold);
      command(screen(List.class, FavouritesTest.TITLE), 1, "Go");
      Weatherreader left = screen(Weatherreader.class, null);
      until(() -> left.getTitle().endsWith(" KB"));
      command("Back");
      hold.countDown();
      // Waits until the abandoned reader has dropped its request after the socket closed.
      until(() -> left.todolist[0].webRequest == null);
      int requests = standInRequests();
      assertArrayEquals(OSLO_DAYS, rows(open(screen(List.class, FavouritesTest.TITLE), 1)));
      // Answers from answerNextRequest never reach the logged server, so exactly one new logged
      // request shows that the cut body was not cached.
      assertEquals(requests + 1, standInRequests());
   }

   @Test
   public void fahrenheitAndTheTrafficCounterFollowTheSettings() throws Exception {
      standInRequests();
      start();
      command("Settings");
      Form form = screen(Form.class, "Preferences");
      ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] { true, false, true });
      command(form, "Save");
      Weatherreader reader = open(screen(List.class, FavouritesTest.TITLE), 1);
      assertEquals("Friday  Clear sky\n   Max 38 Min 15", reader.getString(1));
      until(() -> reader.getTitle().startsWith("Oslo  17 December - "));
      // With choice 2 on, the title ends with the total downloaded so far, formatted by
      // buildsizestring.
      assertEquals("Oslo  17 December - " + Weatherreader.buildsizestring(Weatherreader.total_download), reader.getTitle());
      assertTrue(Weatherreader.total_download >= 4127);

      select(1);
      assertTrue(screen(List.class, "Oslo Friday 18 December").getString(0).contains("\nTemperature 15 fahrenheit\n"));
   }

   @Test
   public void sizesAreShownInBytesKilobytesAndMegabytes() {
      assertEquals("1023 Bytes", Weatherreader.buildsizestring(1023));
      assertEquals("1024 Bytes", Weatherreader.buildsizestring(1024));
      // Sizes up to 1024 bytes stay in bytes. Above that, KB are whole numbers, so 5000 / 1024 =
      // 4.88 shows as 4. MB take one decimal, so 2000000 / 1048576 = 1.907 shows as 1.9. Two
      // spaces come before KB and MB.
      assertEquals("1  KB", Weatherreader.buildsizestring(1025));
      assertEquals("4  KB", Weatherreader.buildsizestring(5000));
      assertEquals("1.9  MB", Weatherreader.buildsizestring(2000000));
   }

   @Test
   public void cacheNamesAreTheUpperCaseSha1OfTheUrl() {
      // The expected value is the SHA-1 of "abc" in upper-case hex.
      assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Weatherreader.GetHashString("abc"));
   }
}
