/*
 * Stand-in for the forecast service, which cannot be reached here. It is not part of the app.
 * Run: java stubs/ForecastServer.java <port> <folder>
 * Listens on 127.0.0.1 and answers GET /place/<place-path>/forecast.xml with the file
 * <folder>/<place-path>/forecast.xml, or 404 where there is none. The emulator reaches it as its
 * HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the app keeps its URLs.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ForecastServer {
   public static void main(String[] args) throws Exception {
      File folder = new File(args[1]);
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
      server.createContext("/", exchange -> {
         // Proxy requests carry the absolute URL; its path is what names the place.
         String path = exchange.getRequestURI().getPath();
         System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
         File file = null;
         if (path.startsWith("/place/") && path.endsWith("/forecast.xml")) {
            file = new File(folder, path.substring("/place/".length()));
         }
         if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
         } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
               out.write(body);
            }
         }
         exchange.close();
      });
      server.start();
      System.out.println("Forecast stand-in on 127.0.0.1:" + args[0] + " serving " + folder);
   }
}
