/*
 * Plain field holder for one download: URL, file name, type, state and HTTP connection.
 */
package mWeather;

import javax.microedition.io.HttpConnection;

public class jobs {
   public int state;
   public String url;
   public String filename;
   public int typer;
   public HttpConnection webRequest;
}
