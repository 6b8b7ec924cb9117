/*
 * Drives the browse path as a user would: from the start screen to the 26 letters, then a letter's
 * countries, then a country's cities. It checks that each city row's icon shows whether the city
 * is a favorite, that select toggles and saves a favorite, and that View opens the forecast. Each
 * Back must return the same screen object that was left.
 */
package mWeather;

import static mWeather.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Browse for location: letters, countries, cities, in the headless emulator. */
public class BrowseTest {
   /**
    * A full line of the N city file, as citylist stores it: country id, city and place path. The
    * same string is the favorites key and the stored favorite line.
    */
   static final String BERGEN = "NO;Bergen;Norway/Hordaland/Bergen/Bergen";

   /** From the start screen through "Browse for location", N and Norway to its cities. */
   static citylist norway() throws Exception {
      start();
      command("Browse for location");
      screen(az.class, "Browse for country");
      // 'N' - 'A' is 13, the row of N among the letters.
      select('N' - 'A');
      screen(countries.class, "Browse N");
      select(1);
      return screen(citylist.class, "Norway");
   }

   @Test
   public void lettersLeadToCountriesAndCitiesAndBackHome() throws Exception {
      start();
      select(0);
      az letters = screen(az.class, "Browse for country");
      assertEquals(26, letters.size());
      select('N' - 'A');
      countries n = screen(countries.class, "Browse N");
      assertArrayEquals(new String[] { " Netherlands", " Norway" }, rows(n));
      select(1);
      citylist cities = screen(citylist.class, "Norway");
      assertArrayEquals(new String[] { " Bergen", " Oslo" }, rows(cities));
      // Bergen is not among the default favorites and Oslo is, so only row 1 carries the favorite
      // icon.
      assertSame(cities.fav_image_clear, cities.getImage(0));
      assertSame(cities.fav_image, cities.getImage(1));

      command("Back");
      assertSame(n, screen(countries.class, "Browse N"));
      select(0);
      assertArrayEquals(new String[] { " Amsterdam" }, rows(screen(citylist.class, "Netherlands")));
      command("Back");
      // The countries screen is passed here because the first Back was not waited for, so
      // current() may still be the Netherlands city list.
      command(n, "Back");
      assertSame(letters, screen(az.class, "Browse for country"));
      command("Back");
      screen(List.class, FavouritesTest.TITLE);
   }

   @Test
   public void selectTogglesTheCityAsAFavouriteAndSavesAtOnce() throws Exception {
      citylist cities = norway();
      // One select toggles, so the two-select setting is off on a fresh start; the new favorite is
      // appended after the three defaults.
      select(0);
      assertSame(cities.fav_image, cities.getImage(0));
      assertTrue(midlet.vector_favorites.contains(BERGEN));
      assertTrue(FavouritesTest.favourites().endsWith("\n" + BERGEN + "\n"));

      select(0);
      assertSame(cities.fav_image_clear, cities.getImage(0));
      assertFalse(midlet.vector_favorites.contains(BERGEN));
      assertEquals(FavouritesTest.DEFAULT_STORE, FavouritesTest.favourites());

      select(0);
      command("Back");
      command(screen(countries.class, "Browse N"), "Back");
      command(screen(az.class, "Browse for country"), "Back");
      assertEquals("Bergen", screen(List.class, FavouritesTest.TITLE).getString(4));
   }

   @Test
   public void viewOpensTheCitysForecast() throws Exception {
      standInRequests();
      citylist cities = norway();
      // Sets the row directly, because select() would send SELECT_COMMAND and toggle Bergen as a
      // favorite instead.
      cities.setSelectedIndex(0, true);
      command("View");
      Weatherreader reader = ForecastTest.reader();
      // The URL is the yr.no place prefix, then the line's third field, then /forecast.xml.
      assertEquals("http://www.yr.no/place/Norway/Hordaland/Bergen/Bergen/forecast.xml", reader.current_url);
      assertEquals("Thursday  Light rain\n   Max 4 Min 3", reader.getString(0));
      until(() -> reader.getTitle().equals("Bergen  17 December"));
   }
}
