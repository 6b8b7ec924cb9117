package mWeather;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host and acts as the user, through the
 * Command objects that each screen carries and its CommandListener. Record stores are files under
 * user.home (target/phone, set in the pom), so a second start reads what the first one saved.
 */
class Phone {
   static final File HOME = new File(System.getProperty("user.home"), ".microemulator");
   static File standInLog;
   static mWeather_2 midlet;
   /** The screen that was current when the last command was sent. */
   static Displayable before;

   /** Starts the MIDlet on empty record stores. */
   static List start() throws Exception {
      deleteAll(HOME);
      return restart();
   }

   /** Starts the MIDlet again on the record stores the last run left. */
   static List restart() throws Exception {
      MIDlet last = MIDletBridge.getCurrentMIDlet();
      if (last instanceof mWeather_2) {
         before = Display.getDisplay(last).getCurrent();
         last.notifyDestroyed();
      }
      Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "mWeather.mWeather_2" });
      until(() -> MIDletBridge.getCurrentMIDlet() instanceof mWeather_2 && MIDletBridge.getCurrentMIDlet() != last);
      midlet = (mWeather_2) MIDletBridge.getCurrentMIDlet();
      return screen(List.class, "Mocha Weather - Favorites");
   }

   static Displayable current() {
      return Display.getDisplay(midlet).getCurrent();
   }

   /**
    * Waits until a screen of this type and title (any title for null) has replaced the one on which
    * the last command was sent, and returns it.
    */
   static <T extends Displayable> T screen(Class<T> type, String title) {
      until(() -> current() != before && type.isInstance(current())
            && (title == null || title.equals(current().getTitle())));
      return type.cast(current());
   }

   /** Waits for an alert and returns its text. */
   static String alert() {
      return screen(Alert.class, null).getString();
   }

   /** Selects a row of the current list and sends the list's SELECT_COMMAND. */
   static void select(int row) throws Exception {
      List list = (List) current();
      list.setSelectedIndex(row, true);
      before = list;
      listener(list).commandAction(List.SELECT_COMMAND, list);
   }

   /** Sends the current screen's command with this label. */
   static void command(String label) throws Exception {
      command(current(), label);
   }

   /** Sends this screen's command with this label. */
   static void command(Displayable screen, String label) throws Exception {
      for (Object c : (Vector<?>) call(screen, "getCommands")) {
         if (((Command) c).getLabel().equals(label)) {
            before = current();
            listener(screen).commandAction((Command) c, screen);
            return;
         }
      }
      throw new AssertionError("no command " + label + " on " + screen.getTitle());
   }

   /** Selects a row of a list and sends the list's command with this label. */
   static void command(List list, int row, String label) throws Exception {
      list.setSelectedIndex(row, true);
      command(list, label);
   }

   static CommandListener listener(Displayable screen) throws Exception {
      return (CommandListener) call(screen, "getCommandListener");
   }

   /** Record 1 of a record store, as the app saved it. */
   static byte[] stored(String store) throws Exception {
      RecordStore rs = RecordStore.openRecordStore(store, false);
      try {
         return rs.getRecord(1);
      } finally {
         rs.closeRecordStore();
      }
   }

   static String[] rows(List list) {
      String[] rows = new String[list.size()];
      for (int i = 0; i < rows.length; i++) {
         rows[i] = list.getString(i);
      }
      return rows;
   }

   /**
    * Starts the forecast stand-in from stubs/ once, on a free loopback port, and makes it this
    * JVM's HTTP proxy. Returns the number of requests it has answered so far.
    */
   static synchronized int standInRequests() throws Exception {
      if (standInLog == null) {
         int port;
         try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
         }
         File log = new File("target/stand-in.log");
         String java = System.getProperty("java.home") + "/bin/java";
         Process p = new ProcessBuilder(java, "stubs/ForecastServer.java", "" + port, "stubs/forecasts")
               .redirectErrorStream(true).redirectOutput(log).start();
         Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
         until(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
               return true;
            } catch (Exception e) {
               return false;
            }
         });
         System.setProperty("http.proxyHost", "127.0.0.1");
         System.setProperty("http.proxyPort", "" + port);
         standInLog = log;
      }
      int n = 0;
      for (String line : Files.readAllLines(standInLog.toPath())) {
         n += line.startsWith("GET ") ? 1 : 0;
      }
      return n;
   }

   /**
    * Answers the next request in place of the stand-in, as this JVM's HTTP proxy: a Content-Length
    * of the whole body, then only its first sent bytes, and the socket is closed once hold opens.
    */
   static void answerNextRequest(byte[] body, int sent, CountDownLatch hold) throws Exception {
      standInRequests();
      String standIn = System.getProperty("http.proxyPort");
      ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      System.setProperty("http.proxyPort", "" + server.getLocalPort());
      new Thread(() -> {
         try (ServerSocket s = server; Socket c = s.accept()) {
            System.setProperty("http.proxyPort", standIn);
            BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
            while (!request.readLine().isEmpty()) {
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
            out.write(body, 0, sent);
            out.flush();
            hold.await();
         } catch (Exception e) {
            throw new AssertionError(e);
         }
      }).start();
   }

   static void until(BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            Displayable d = midlet == null ? null : current();
            throw new AssertionError("timed out; screen: " + (d == null ? null : d.getClass().getSimpleName() + " " + d.getTitle()));
         }
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
   }

   private static Object call(Displayable screen, String name) throws Exception {
      Method m = Displayable.class.getDeclaredMethod(name);
      m.setAccessible(true);
      return m.invoke(screen);
   }

   private static void deleteAll(File f) {
      File[] children = f.listFiles();
      if (children != null) {
         for (File c : children) {
            deleteAll(c);
         }
      }
      f.delete();
   }
}
