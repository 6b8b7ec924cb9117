/*
 * Exercises the start screen and each of its commands: the default favorites, adding, editing,
 * deleting, moving and resetting entries, the settings form, About and Exit. Each test starts on
 * empty record stores and checks both the rows on screen and what was saved. The favorites list
 * lives in record 1 of wfavorites and the settings in record 1 of settingsfinalw. The last test
 * restarts the MIDlet to show that both survive.
 */
package mWeather;

import static mWeather.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start screen and the jobs of its commands, in the headless emulator. */
public class FavouritesTest {
   static final String TITLE = "Mocha Weather - Favorites";
   static final String[] DEFAULTS = { "Browse for location", "Oslo", "Stockholm", "Copenhagen" };
   /**
    * One record holds the whole list as lines of country;city;place path, each ended by LF, in
    * list order.
    */
   static final String DEFAULT_STORE = "NO;Oslo;Norway/Oslo/Oslo/Oslo\nSE;Stockholm;Sweden/Stockholm/Stockholm/Stockholm\n"
         + "DK;Copenhagen;Denmark/Capital/Copenhagen\n";

   static String favourites() throws Exception {
      // Reads record 1 of wfavorites as UTF-8, which holds every favorite at once.
      return new String(stored("wfavorites"), "UTF-8");
   }

   /** Fills the "Weather address" form and sends Save. */
   static void save(Form form, String city, String country, String url) throws Exception {
      ((TextField) form.get(0)).setString(city);
      ((TextField) form.get(1)).setString(country);
      ((TextField) form.get(2)).setString(url);
      command(form, "Save");
   }

   @Test
   public void startScreenListsTheDefaultFavourites() throws Exception {
      assertArrayEquals(DEFAULTS, rows(start()));
      assertEquals(DEFAULT_STORE, favourites());
   }

   @Test
   public void newLocationIsAppendedAndStoredAsAPlacePath() throws Exception {
      start();
      command("New location");
      save(screen(Form.class, "Weather address"), "Bergen", "NO",
            "http://www.yr.no/place/Norway/Hordaland/Bergen/Bergen/forecast.xml");
      assertEquals("Bergen", screen(List.class, TITLE).getString(4));
      assertEquals(DEFAULT_STORE + "NO;Bergen;Norway/Hordaland/Bergen/Bergen\n", favourites());
   }

   @Test
   public void aStoredFavouriteWithNoCountryIsListedAndEdited() throws Exception {
      start();
      // The store already exists after start(); false makes the open fail rather than create an
      // empty store.
      RecordStore store = RecordStore.openRecordStore("wfavorites", false);
      byte[] noCountry = ";Bergen;Norway/Hordaland/Bergen/Bergen\n".getBytes("UTF-8");
      // Replacing record 1 replaces the whole list, so after the restart only the entry with an
      // empty country is left.
      store.setRecord(1, noCountry, 0, noCountry.length);
      store.closeRecordStore();
      List list = restart();
      assertArrayEquals(new String[] { "Browse for location", "Bergen" }, rows(list));
      command(list, 1, "Edit location");
      assertEquals("Bergen", ((TextField) screen(Form.class, "Weather address").get(0)).getString());
   }

   @Test
   public void newLocationNeedsEveryFieldAndCancelKeepsTheList() throws Exception {
      start();
      command("New location");
      Form form = screen(Form.class, "Weather address");
      // The fields are checked as city, then country, then URL, each empty one giving its own
      // alert. The form stays open for another Save.
      save(form, "", "NO", "Norway/Oslo/Oslo/Oslo");
      assertEquals("City field cannot be empty", alert());
      save(form, "Oslo", "", "Norway/Oslo/Oslo/Oslo");
      assertEquals("Country field cannot be empty", alert());
      save(form, "Oslo", "NO", "");
      assertEquals("The URL field cannot be empty", alert());
      command(form, "Cancel");
      assertArrayEquals(DEFAULTS, rows(screen(List.class, TITLE)));
      assertEquals(DEFAULT_STORE, favourites());
   }

   @Test
   public void editReplacesTheEntryInPlace() throws Exception {
      List list = start();
      command(list, 0, "Edit location");
      // Row 0 is the browse row, not a favorite, so editing asks for a selection first.
      assertEquals("First select Weather address to edit", alert());

      command(list, 2, "Edit location");
      Form form = screen(Form.class, "Weather address");
      assertEquals("Stockholm", ((TextField) form.get(0)).getString());
      assertEquals("SE", ((TextField) form.get(1)).getString());
      // The stored place path is shown rebuilt into the full forecast URL.
      assertEquals("http://www.yr.no/place/Sweden/Stockholm/Stockholm/Stockholm/forecast.xml",
            ((TextField) form.get(2)).getString());
      ((TextField) form.get(0)).setString("Stockholm City");
      command(form, "Save");
      assertEquals("Stockholm City", screen(List.class, TITLE).getString(2));
      // The edited line keeps its position in the store.
      assertEquals(DEFAULT_STORE.replace("SE;Stockholm;", "SE;Stockholm City;"), favourites());
   }

   @Test
   public void deleteAsksFirstAndNoKeepsTheEntry() throws Exception {
      List list = start();
      command(list, 0, "Delete location");
      assertEquals("First select Weather address to remove", alert());

      command(list, 1, "Delete location");
      assertEquals("Do you want to delete \nOslo ?", alert());
      command("No");
      assertArrayEquals(DEFAULTS, rows(screen(List.class, TITLE)));

      // No row is passed; the list still has row 1 selected from the previous request.
      command(list, "Delete location");
      alert();
      command("Yes");
      assertArrayEquals(new String[] { "Browse for location", "Stockholm", "Copenhagen" }, rows(screen(List.class, TITLE)));
      assertEquals(DEFAULT_STORE.replace("NO;Oslo;Norway/Oslo/Oslo/Oslo\n", ""), favourites());
   }

   @Test
   public void moveSwapsWithTheNeighbourAndStopsAtTheEnds() throws Exception {
      command(start(), 1, "Move down");
      List list = screen(List.class, TITLE);
      assertArrayEquals(new String[] { "Browse for location", "Stockholm", "Oslo", "Copenhagen" }, rows(list));
      // The stored order follows each move.
      assertTrue(favourites().startsWith("SE;Stockholm;Sweden/Stockholm/Stockholm/Stockholm\nNO;Oslo;"));

      // Copenhagen on row 3 swaps with Oslo on row 2.
      command(list, 3, "Move up");
      list = screen(List.class, TITLE);
      assertArrayEquals(new String[] { "Browse for location", "Stockholm", "Copenhagen", "Oslo" }, rows(list));

      command(list, 1, "Move up");
      assertEquals("Already at the top", alert());
      command(list, 3, "Move down");
      assertEquals("Already at the bottom", alert());
      command(list, 0, "Move up");
      assertEquals("First select Weather address to move", alert());
   }

   @Test
   public void settingsAreSavedAndTheLargeFontIsUsed() throws Exception {
      start();
      command("Settings");
      Form form = screen(Form.class, "Preferences");
      ChoiceGroup choices = (ChoiceGroup) form.get(0);
      assertEquals(3, choices.size());
      assertFalse(choices.isSelected(0) || choices.isSelected(1) || choices.isSelected(2));
      command(form, "Help");
      assertTrue(alert().startsWith("Temperatur in Farenheit: Default temperature units is celsius."));

      // Choice 0 is Fahrenheit (see the restart test) and choice 2 adds the download size to the
      // forecast title (see ForecastTest), which leaves choice 1 as the large font checked below.
      choices.setSelectedFlags(new boolean[] { false, true, true });
      command(form, "Save");
      List list = screen(List.class, TITLE);
      // Settings are saved as one byte per choice, 0 or 1.
      assertArrayEquals(new byte[] { 0, 1, 1 }, stored("settingsfinalw"));
      // init_all gives the rows the large font on this value; MicroEmulator 2.0.4's List keeps
      // only fonts of the height it has, so getFont cannot show it here.
      assertEquals(1, midlet.param_big_font);
      command(list, "Settings");
      choices = (ChoiceGroup) screen(Form.class, "Preferences").get(0);
      assertFalse(choices.isSelected(0));
      assertTrue(choices.isSelected(1) && choices.isSelected(2));
   }

   @Test
   public void resetPutsBackTheDefaultListOnlyOnYes() throws Exception {
      // A move first makes the list differ from the defaults, so the reset has something to undo.
      command(start(), 1, "Move down");
      List list = screen(List.class, TITLE);

      command(list, "Reset to default favorites");
      assertTrue(alert().startsWith("Do you want to reset the favorites list"));
      command("No");
      assertEquals("Stockholm", screen(List.class, TITLE).getString(1));

      command(list, "Reset to default favorites");
      alert();
      command("Yes");
      assertArrayEquals(DEFAULTS, rows(screen(List.class, TITLE)));
      assertEquals(DEFAULT_STORE, favourites());
   }

   @Test
   public void aboutShowsVersionMemoryModelAndImage() throws Exception {
      start();
      command("About");
      Form about = screen(Form.class, "About Mocha Weather");
      assertNotNull(((ImageItem) about.get(0)).getImage());
      String text = ((StringItem) about.get(about.size() - 1)).getText();
      assertTrue(text.startsWith("Version 1.1, July 2020"));
      // Free memory is any number followed by a Bytes, KB, MB or GB unit, so the test accepts
      // whatever amount the JVM reports.
      assertTrue(text.matches("(?s).*\nFree memory: [0-9.]+ +(Bytes|KB|MB|GB)\n.*"));
      assertTrue(text.endsWith("\n\nModel: " + System.getProperty("microedition.platform")));
      command(about, "OK");
      screen(List.class, TITLE);
   }

   @Test
   public void exitDestroysTheMidlet() throws Exception {
      start();
      mWeather_2 app = midlet;
      command("Exit");
      // Exit counts as done once the emulator no longer has this MIDlet as current.
      until(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != app);
   }

   @Test
   public void favouritesAndSettingsAreKeptAcrossARestart() throws Exception {
      start();
      command("New location");
      save(screen(Form.class, "Weather address"), "Bergen", "NO", "Norway/Hordaland/Bergen/Bergen");
      screen(List.class, TITLE);
      command("Settings");
      Form form = screen(Form.class, "Preferences");
      ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
      command(form, "Save");
      screen(List.class, TITLE);
      // Exit comes first so that the restarted MIDlet reads what this one saved.
      command("Exit");

      assertEquals("Bergen", restart().getString(4));
      assertEquals(1, midlet.param_farenheit);
   }
}
