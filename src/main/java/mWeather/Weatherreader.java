/*
 * Downloads a weather forecast page over HTTP, caches it as a file, parses it into forecast
 * entries and lists them with one row per GMT day, up to seven rows. start() runs run() on a new
 * thread, which calls init_all to fill the job table and start a 100 ms timer, then gotourl to
 * queue the page in slot HTML_JOB. Each timer tick, OnTimer moves job slots through LOAD, LOADING,
 * DONE or FAILED, PARSING and DISPLAY_IT. The download itself runs inside that tick, on the timer
 * thread. A page already cached under the hash of its URL goes straight to DONE. abort_flag is
 * shared between the command handlers and the download loops so that reads can stop early.
 */
package mWeather;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public class Weatherreader extends List  implements CommandListener, Runnable
{
	mWeather_2 app;
	
 
	/**
	 * Download status text, always written under synchronized(this): "Request", a size string
	 * while reading, "failed error ..." on failure, and null after a full read.
	 */
	String global_download_state = null;
	/**
	 * Gates the debug prints; while false they are all skipped.
	 */
	boolean JANLOG = false;
	
	/**
	 * When true, every "https" in a redirect target is replaced by "http" before it is followed.
	 */
	boolean https_to_http = false;
	/**
	 * When true, a fixed User-Agent header is sent on the first request.
	 */
	boolean add_agent = false;
	
	private Command commandselect;
	private Command mBackCommand;


    private String global_sunrise = "";
    private String global_sunset = "";

	private String start_page = "";
	
	/**
	 * OnTimer starts a LOAD slot only while fewer than this many scanned slots are LOADING or
	 * DONE.
	 */
	static int MAX_JOBS_ACTIVE =  5;
	
	/**
	 * Highest slot index the scanning loops visit, inclusive; gotourl resets it to 1, so slots 0
	 * and 1 are scanned.
	 */
	int max_jobs_in_array = 1;
	static int REAL_MAX_JOBS = 500;
	//Start enum
	static  int STATE_NOTUSED = 0; 	//Not used
	static int STATE_LOAD	  = 1;		//Ready to load
	static int STATE_LOADING  = 2;		//Loading with http
	static int STATE_FAILED   = 3;		//This load failed
	static int STATE_DONE	  = 4;		//This is loaded and ready
	/**
	 * A DONE slot whose file OnTimer is turning into list rows; it then ends as DISPLAY_IT.
	 */
	static int STATE_PARSING  = 5;
	static int STATE_DISPLAY_IT  = 6;		//This is loaded and being displayed
	// end enum

	public Font myfont;

	/**
	 * Job type for the forecast page; OnTimer parses, and reports failures for, this type only.
	 */
	static int TYPE_HTML = 1;
	
	public static Hashtable html_tags = null; 
	public static Hashtable html_enti = null; 	// html entities
	public String current_url = "";
	
	/**
	 * Volatile because command handlers set it while the read loops in do_http_request poll it.
	 */
	public volatile boolean abort_flag = false;

	/**
	 * Bytes downloaded over the run, by every reader.
	 */
	static long total_download = 0;

	/**
	 * Day of month per list row, indexed by row; month_array holds the matching Calendar.MONTH
	 * value (0 = January). Only rows 0 to 8 get values.
	 */
	int[] day_array = new int[10];
	int[] month_array = new int[10];


    int y_cor = 0;
	private int lastIndex = -1;
	String baseurl = "";
	String serverurl = "";
	
	 /**
	  * Fixed pool of job slots; the entries stay null until init_all creates them.
	  */
	 jobs[] todolist = new jobs[REAL_MAX_JOBS];
	
	/**
	 * Slot 0 is reserved for the forecast page; other slots start only once it is displayed.
	 */
	static int HTML_JOB  = 0; //start this job



	/**
	 * abort_connection treats a buffer longer than one character as content worth keeping on
	 * screen.
	 */
	public StringBuffer st_buf = null;
	Timer mytimer = null;

	/**
	 * Stays null until the first parse; the download uses that null to decide whether to show
	 * progress in the title.
	 */
	Vector weather_items = null;
	

  
  
	/* Color constants */
	public static final int WHITE = 0x00FFFFFF;
	public static final int RED = 0x00FF0000;
	public static final int BLUE = 0x000000FF;
	public static final int GREEN = 0x0000FF00;
	public static final int YELLOW = 0x00FFFF00;
	public static final int BLACK = 0x00000000;
	public static final int GREY = 0x00808080;

	public int color_bg = WHITE;
  
	public int screen_width  = 320;
	public int screen_height = 320;

 public int selectedHyperlink = -1;
 public int hyperlinkId = 0;

 String titlename = null;
 Image image_clear = null;
 
 private Hashtable weather_symbols = null;

 // Replaces accented characters with plain ASCII letters
 private String utftoasci(String s)
 {
		for(int a = 0;a < s.length();a++)
		{
			int k = s.charAt(a);
			System.out.println(a+" "+s.charAt(a) + k);
		}
		       
	 char ch=299;  //i with macron
	 // Each replace swaps one accented letter for its base letter; any letter not listed, such as
	 // ü, passes through unchanged.
	 s = s.replace(ch,'i');
	 s = s.replace('\u0117','e');
	 s = s.replace('\u00E0','a');
	 s = s.replace('\u00E1','a');
	 s = s.replace('\u00E2','a');
	 s = s.replace('\u00E3','a');
	 s = s.replace('\u00E4','a');
	 s = s.replace('\u00E5','a');
	 s = s.replace('\u00E8','e');
     s = s.replace('é','e');
	 s = s.replace('ë','e');
	 s = s.replace('ê','e');
	 s = s.replace('ç','c');
	 return s;
 }
   
	/**
	 * The list starts with no rows because elements is empty. This only sets up the screen; no
	 * download happens until start() is called. app.param_big_font == 1 picks the large font, and
	 * any other value picks the medium one. If the image fails to load, image_clear stays null.
	 */
	Weatherreader(mWeather_2 app,String city, String country,String url) 
	{
		super(city, List.IMPLICIT, elements, null);

		titlename = city;
		this.app = app;

		start_page = url;
		System.out.println("Browser start " + start_page);

		screen_width =  getWidth();		//Set new screen size
		screen_height = getHeight();

		mBackCommand = new Command("Back", Command.BACK, 0);
		commandselect = new Command("Select", Command.OK, 2);



		addCommand(mBackCommand);
		addCommand(commandselect);

		if (app.param_big_font==1)
			myfont = Font.getFont(Font.FACE_MONOSPACE,  Font.STYLE_PLAIN, Font.SIZE_LARGE);
		else
			myfont = Font.getFont(Font.FACE_MONOSPACE,  Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		setCommandListener(this);
		
			try {
				
				 image_clear = Image.createImage("/13-clear.png");
			 }

			 catch(java.io.IOException e)
			 {
				 if (JANLOG)
					 System.out.println("ERROR-a done nofile "+e.getMessage());
			 }
	}
		
	/**
	 * Loads the resource "/<t>.png". On IOException it returns null, and append then shows the row
	 * as text only.
	 */
	public Image symbol_small_Lookup(String t)
	{
		try {

			return Image.createImage("/"+t+".png");
		} catch(java.io.IOException e)
			{
				 if (JANLOG)
					 System.out.println("ERROR done nofile "+e.getMessage());
			 }
			 return null;
	}
	
	  

		void init_all()
		{

			System.out.println("init_all 1");
			//Init all jobs so that they are unused
			
			for (int a = 0;a<REAL_MAX_JOBS;a++)
			{
				todolist[a] = new jobs();
				todolist[a].state  =  STATE_NOTUSED;
			}

			//Create timer that fires every 100 ms
			mytimer = new Timer();
			TimerTask myTask = new WeatherTimerTask(this);
			mytimer.scheduleAtFixedRate(myTask, 100, 100);
		}

		/**
		 * Scans slots 0 to max_jobs_in_array inclusive and sets each one to NOTUSED. It closes the
		 * connection only of slots that are not LOADING. A LOADING download closes its own stream
		 * and connection in its finally block.
		 */
		public void kill_all_jobs()
		{
			int a;
			if (JANLOG)
			    		System.out.println("kill_all_jobs "+ max_jobs_in_array);
			    		
			for (a = 0;a<=max_jobs_in_array;a++)
			{
				if (todolist[a].state != STATE_LOADING  && todolist[a].webRequest!=null)
				{
					if (JANLOG)
		    		System.out.println("kill_#  "+(a));
		    		try {
		    			todolist[a].webRequest.close();
		    			}
		    		catch (java.io.IOException e)
		    		{
		    			System.out.println("kill_all_jobs close failed");
		    		}
				}
				todolist[a].state  =  STATE_NOTUSED;
			}
		}

		//----------------------------------------------------------------------------
		// 	gotourl
		//	astring   The url with the weather data
		
		public void gotourl(String astring)
		{
			current_url = astring;
			//Only start a new page if the HTML job is idle or displayed
			 if (todolist[HTML_JOB].state == STATE_NOTUSED || todolist[HTML_JOB].state == STATE_DISPLAY_IT)
			 {
				  kill_all_jobs();
				  
				  abort_flag = false;
			 
				  if (current_url.startsWith("http")==false)
						current_url = "http://"+current_url;  //Just in case
				  max_jobs_in_array =  1;				// Reset job pool
	
				  todolist[HTML_JOB].url = current_url;
				  todolist[HTML_JOB].typer = TYPE_HTML;
				  
				  String tmpff = GetHashString(current_url)+".html";
				  if ( app.fileexist(tmpff) )
				  {
						 if (JANLOG)
							 System.out.println("is in cache");
						todolist[HTML_JOB].filename = tmpff;
					  	todolist[HTML_JOB].state = STATE_DONE;
				  }
				  else
				  {
							todolist[HTML_JOB].state = STATE_LOAD;
				  }
			 }
		}

		/**
		 * run() executes on the new thread; any exception from thread.start is swallowed.
		 */
		public void start()
		{
			Thread thread = new Thread(this);

			try {
				thread.start();
			} catch (Exception exception) { }

		}

		public void run()
		{
			init_all();
			
			gotourl(start_page);

		}
		/**
		 * Cancelling the timer stops all further OnTimer ticks before the start screen is shown.
		 */
		public void stop()
		{
			if (JANLOG)
				System.out.println( "weatherreader stop");
			if (mytimer != null)
				mytimer.cancel();
		    mWeather_2.show_start_screen( app);
		}



		  /**
		   * The alert has no timeout, so it replaces the current screen until the user dismisses
		   * it.
		   */
		  void MessageBoxShow(String t)
		  {
			  if (JANLOG)
				  System.out.println("MessageBoxShow" + t);
			  Alert alert = new Alert("Mocha Weather", t , null, AlertType.INFO);
			  alert.setTimeout(Alert.FOREVER);
			   app.display.setCurrent(alert);
		  }
		  
		  /**
		   * The flag stops the read loops. kill_all_jobs leaves the page slot NOTUSED, or, if
		   * st_buf holds content, it is set to DISPLAY_IT. Both states let gotourl accept a new
		   * URL.
		   */
		  void abort_connection()
		  {
			  abort_flag = true;
			  kill_all_jobs();
			  if (st_buf != null && st_buf.length() > 1)
				  	todolist[HTML_JOB].state = STATE_DISPLAY_IT;
			  MessageBoxShow( "Download has been aborted");
		  }
			/**
			 * Counts DISPLAY_IT as active too, so it is true whenever a page has been requested.
			 */
			public boolean is_job_active()
			{
				if( todolist[HTML_JOB].state != STATE_NOTUSED)
					return true;
				return false;
			}
		  
		//----------------------------------------------------------------------------
		// 	Adds a job for the url u
		
		void NOTUSEDadd_job(String u, int jobtype)
		{
			int a =  1;

			//find free job
			while(a< REAL_MAX_JOBS  &&  (todolist[a].state != STATE_NOTUSED ) ) a++;
			
			if  ( a>= REAL_MAX_JOBS)
			{
				if (JANLOG)
					System.out.println("too many jobs");
				return;
			}

			if  ( a>max_jobs_in_array)
				max_jobs_in_array = a;    //Set a max to avoid looping all the time

			todolist[a].url = u;
			todolist[a].typer = jobtype;
			todolist[a].state = STATE_LOAD;
		}
		
		/**
		 * DONE slots count as waiting because they still hold a file that has not been parsed.
		 */
		int waiting_jobs()
		{
			int i = 0;
			for (int a = 0;a<=max_jobs_in_array;a++)
			{
				if (todolist[a].state == STATE_LOADING || todolist[a].state == STATE_DONE)
						i++;
			}
			return i;
		}
		
		
		
				
		/**
		 * lastIndex keeps the title from being rebuilt on every 100 ms tick when the selection has
		 * not changed. For row 0 with day 5 and month 2, the title becomes titlename + "  5
		 * March". When app.param_show_total is 1, " - " and the total download size are added.
		 */
		private void update_title()
		{
			if  (weather_items!=null  && weather_items.size() > 0)
			{
				int  index = this.getSelectedIndex();
				 if (lastIndex != index && index >= 0)
		  		  {
		  		 	 lastIndex = index;
		  		 	if (app.param_show_total==1)
		  		 	this.setTitle(titlename+"  "+day_array[index]+" "
		  		  + get_month(month_array[index]) + " - "+ buildsizestring(total_download));
		  		 	else
					this.setTitle(titlename+"  "+day_array[index]+" "
			  		  + get_month(month_array[index]) );
				        
		  		  }
			}
		}
		
		 /**
		  * Takes the 0-based Calendar.MONTH value; any value outside 0 to 11 gives "".
		  */
		 public String get_month(int d)
		 {
			 String daytext = "";
				switch(d)
				{
			 		case 0:
					 	daytext = "January";
					 	break;
			 		case 1:
			 		daytext = "February";
					 	break;
			 		case 2:
			 			daytext = "March";
					 	break;
			 		case 3:
			 			daytext = "April";
					 	break;
			 		case 4:
			 			daytext = "May";
					 	break;
			 		case 5:
			 			daytext = "June";
					 	break;
			 		case 6:
			 			daytext = "July";
					 	break;
			 		case 7:
			 			daytext = "August";
					 	break;
			 		case 8:
			 			daytext = "September";
					 	break;

			 		case 9:
			 			daytext = "October";
					 	break;
			 		case 10:
			 			daytext = "November";
					 	break;
			 		case 11:
			 			daytext = "December";
					 	break;
			 	}
			 	return daytext;
		 }
		 
		 
		/**
		 * Takes a Calendar.DAY_OF_WEEK constant; any other value gives "".
		 */
		public String get_ugedag(int d)
		{
			 String daytext = "";
			switch(d)
			{
				case Calendar.SUNDAY:
					daytext = "Sunday";
					break;
				case Calendar.MONDAY:
					daytext = "Monday";
					break;
				case Calendar.TUESDAY:
					daytext = "Tuesday";
					break;
				case Calendar.WEDNESDAY:
					daytext = "Wednesday";
					break;
				case Calendar.THURSDAY:
					daytext = "Thursday";
					break;
				case Calendar.FRIDAY:
					daytext = "Friday";
					break;
				case Calendar.SATURDAY:
					daytext = "Saturday";
					break;
			}
			return daytext;
		}
		 
		
		
	 /**
	  * Each tick refreshes the title, then walks slots 0 to max_jobs_in_array. start_job downloads
	  * synchronously, so the FAILED and DONE checks later in the same iteration see its result at
	  * once. A slot can therefore go from LOAD to parsed in a single tick.
	  */
	 final void OnTimer()
	 {
		 int a=0;
		
		 update_title();

		for (a = 0;a<=max_jobs_in_array;a++)
	    {
	
	    	if (todolist[a].state ==  STATE_LOAD  && waiting_jobs()  < MAX_JOBS_ACTIVE  ) 	{
	    	// Slots other than the page slot wait until the page slot is DISPLAY_IT.
	    	if (a==HTML_JOB || todolist[HTML_JOB].state == STATE_DISPLAY_IT) 
	    		{
	    		todolist[a].state = STATE_LOADING;
	    		if (JANLOG)
	    			System.out.println("ontimer b3");
	    		start_job(a);
	    		}
	    	}


	 	if (todolist[a].state == STATE_FAILED)
	 	{
	 		if (JANLOG)
	    		System.out.println("job failed job no "+a);
	 		// Resetting to NOTUSED first means each failure shows its message only once. It also
	 		// lets gotourl accept the next URL.
	 		todolist[a].state = STATE_NOTUSED;
	 		// Check error message reason
	 		if (todolist[a].typer == TYPE_HTML)
	 		{
		 	// checkPermission returns 0 when network access was denied; any other result gets the
		 	// general message.
		 	int j = this.app.checkPermission("javax.microedition.io.Connector.http");
			 if (j==0) //Disallow
				MessageBoxShow("Cannot load the Weather page. You have selected not to allow this App network access. To enable access, restart the App");
			 else
				 
				 MessageBoxShow("Cannot load the Weather page.");
	 		}
	 	}
		
	 	
	 	if (todolist[a].state == STATE_DONE)
	 	{
	 		if (JANLOG)
	    		System.out.println("ontimer  STATE_DONE");

	 		if (todolist[a].typer == TYPE_HTML)
	 		{
	 			if (JANLOG)
		    		System.out.println("ontimer  STATE_DONE HTML "+a);
	 			// The slot is moved out of DONE so later ticks do not parse the same file again.
	 			todolist[a].state = STATE_PARSING;
	 			

	 			weatherparser  hp = new  weatherparser (this);
	 			if (hp!=null)
	 			{
	 				if (JANLOG)
	 					System.out.println("tst 1" );
	 				
	 				weather_items = new Vector();
	 				if (JANLOG)
	 					System.out.println("tst 1a" );
	 			   
	 			hp.make_forecast_list(todolist[a].filename, weather_items);
	 			
	 			if (JANLOG)
	 				System.out.println("tst 2 " + weather_items );

	             // The times are kept so the details screen opened by Select can show them.
	             global_sunrise = hp.global_sunrise;
	             global_sunset = hp.global_sunset; 
	             
	             Ticker aTicker = new Ticker("Sunrise "+hp.global_sunrise+" Sunset "+hp.global_sunset+"  -  Weather forecast from Yr, delivered by the Norwegian Meteorological Institute and the NRK");
  				 this.setTicker(aTicker);
	 			
	 			// Entries are grouped by GMT day of week, in list order. A day's row is appended
	 			// when the first entry of a different day arrives. For example, take Mon 06h 10°,
	 			// Mon 12h 14°, Mon 18h 9° and then Tue 00h 7°. Tuesday's entry appends the Monday
	 			// row with the 12h symbol, Max 14 and Min 9, then opens Tuesday at 7.
	 			int lastday = -1;
	 			int last_day_of_month = 0;
	 			int last_month = 0;
	 		    // These starting values make the first temperature of a day replace both minimum
	 		    // and maximum.
	 		    int mintemp = 999;
	 		    int maxtemp = -999;
	 			String symbol_text = "";
	 			String symbol_icon = "";
	 			
	 			// The size() < 7 test is checked before every entry, and each entry appends at
	 			// most one row, so the list ends with at most seven rows.
	 			for(int q=0;q<weather_items.size() && this.size() < 7 ;q++)
	 			{
	 				if (JANLOG)
	 					System.out.println("tst 3 "+q+" "+	 weather_items.size() );
    		  forecastdata dd = (forecastdata)	 weather_items.elementAt(q);
    		  // Entries without a from_time are skipped and do not affect grouping or
    		  // temperatures.
    		  if (dd.from_time!=null)
    		  {
    			  		Calendar cal = Calendar.getInstance();
                		// GMT makes both the day boundaries and the hours used below GMT values,
                		// not device local time.
                		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                		cal.setTime(dd.from_time);
                       
                		int day = cal.get( Calendar.DAY_OF_WEEK);
                		int myhour =cal.get( Calendar.HOUR_OF_DAY);
                		if (day !=lastday)
                		{
                			if (lastday != -1) // Previous day is complete, add it to the list
                			{
                			String daytext = get_ugedag(lastday);
                			// Before append, size() is the index the new row will get, so the date
                			// lands at that row's index for update_title and Select.
                			if (size() < day_array.length-1)
                			{
                				day_array[size()] = last_day_of_month;
                				month_array[size()] = last_month;
                			}
                			String sss = daytext+"  "+symbol_text +"\n";
                			
                			sss += "   Max "+maxtemp+" Min "+mintemp;
                			
                			append(sss,symbol_small_Lookup(symbol_icon));
                			
			 			mintemp = 999;
			 			maxtemp = -999;
                			}
                			// The entry that opens a day counts for that day, as the very first one does.
                			{
                    		  last_day_of_month = cal.get( Calendar.DAY_OF_MONTH);
                    		  last_month = cal.get( Calendar.MONTH);
                			  symbol_text = dd.symbol;
                			  symbol_icon = dd.symbol_icon;
			 			if (dd.temperature < mintemp)
			 				mintemp = dd.temperature;
			 			if (dd.temperature > maxtemp)
			 				maxtemp = dd.temperature;
                			  lastday = day;
                			}
                		}
                		else
                		{
                			  if (JANLOG)
                				  System.out.println("myhour is "+myhour+" "+dd.symbol );
                			  // Each later entry at or before 13:00 GMT replaces the symbol. The
                			  // row therefore shows the last such entry, or the day's first entry
                			  // if every entry of that day is later.
                			  if (myhour  <= 13)
                				{
                			  symbol_text = dd.symbol;
                			  symbol_icon = dd.symbol_icon;
                				}

			 			if (dd.temperature < mintemp)
			 				mintemp = dd.temperature;
			 			if (dd.temperature > maxtemp)
			 				maxtemp = dd.temperature;
                		}
                		}
	 			}
	 			
				// A failure is only printed, and the rows keep their default font.
				try
				{
					for (int i = 0;i<size();i++)
						this.setFont(i, myfont);
				}
				catch(Exception e)
				{
					System.out.println( "Error is "+e.toString());
				}

				if (JANLOG)
		    		System.out.println("ontimer build "+todolist[a].filename);
				
				 if (JANLOG)
					    		System.out.println("ontimer build done "+this.size());

	 			 // DISPLAY_IT lets gotourl accept a new URL and lets other queued slots start.
	 			 todolist[a].state = STATE_DISPLAY_IT;
		 					 }
		 					 else
		 					{
		 					todolist[a].state = STATE_NOTUSED;
		 				      MessageBoxShow("Failed to parse weather data");
		 					 }
	 		}
	 	}
	    }
	 }

	 /**
	  * Runs the whole download on the calling thread, which from OnTimer is the timer thread.
	  */
	 void start_job(int a)
	 {
		 if (JANLOG)
			System.out.println("start_job "+a+" "+todolist[a].url);
	    		do_http_request(todolist[a].url,a);
	    		if (JANLOG)
	    			System.out.println("done start_job");
	 }


	 
	 
     /**
      * Storing the connection in the slot lets kill_all_jobs close it. Opening the input stream
      * sends the request, and the response code is read afterwards. Only 301 and 302 are followed,
      * and only once: any non-200 after the redirect, including another redirect, fails the slot.
      * Every path that fails sets the slot to FAILED and clears webRequest.
      */
     void do_http_request(String URL,int index)
     {
    	    // Declare the connection, input stream and response code.
    			InputStream in = null;
    		    HttpConnection hc = null;
    		int rc=0;
    		try {
    			if (JANLOG)
    				System.out.println(" do_http_request "+URL);

    			todolist[index].webRequest = hc = (HttpConnection)Connector.open(URL);

    	            if(add_agent)
    	            	 hc.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 4.01; Windows CE; PPC; 240x320; PPC; Series60)");
    			hc.setRequestMethod(HttpConnection.GET);
    			synchronized(this){
    				global_download_state = "Request";
    			}
    			
    			in = hc.openInputStream();
    			rc=hc.getResponseCode();
    			//Redirect if needed
    			if (rc!=HttpConnection.HTTP_OK )
    	        {
    				
    				if (JANLOG)
    	    	    System.out.println(" failed TBS "+rc);
	    	    	   	   if ( rc==HttpConnection.HTTP_MOVED_TEMP  || rc==HttpConnection.HTTP_MOVED_PERM ) 
    	        	   {
	    	    		   String redirect = hc.getHeaderField( "Location");
	    	    		   if (JANLOG)
	    	    			   System.out.println("redirect 301xxx is "+redirect);
	    	    		   
	    	    		   if (redirect!=null && redirect.startsWith("/"))
	    	    				 redirect = URL + redirect;
	    	    		   
	    	    		   if (https_to_http)
    	    			   		redirect = replace_element_in_string(redirect, "https", "http");
    	    		
	    	    		   // The first stream and connection are closed and nulled so that finally
	    	    		   // closes only the redirected ones.
	    	    		   if (in!=null)
	    	    			   	in.close();
	    	    		   if (hc!=null)
	    	    			   hc.close();
	    	    		   in = null;hc = null;
	    	    		   URL = redirect;
	    	    		   
	    	    		   todolist[index].webRequest = hc = (HttpConnection)Connector.open(URL);
	    	    		   
			    		     hc.setRequestMethod(HttpConnection.GET);
			    		     if (JANLOG)
			    		     System.out.println("redirect A");
			    		     in = hc.openInputStream();
			    		     rc=hc.getResponseCode();
			    		     if (JANLOG)
			    		     System.out.println("redirect B "+rc);
			    		     if (rc!=HttpConnection.HTTP_OK )
			    		     {
			    		    	 if (JANLOG)
			    		    	 System.out.println("redirect C");
			    		    	 synchronized(this){
		    						global_download_state = "failed error "+rc;
		    					}
			    		    	 todolist[index].state = STATE_FAILED;
			    		    	 todolist[index].webRequest = null;
			    		    	 return;
			    		     }
       				 		 	
    	        	   }
    	        	   else
    	        	   {
    	        		   synchronized(this){
			    			global_download_state = "failed error "+rc;
						}
    	        		   todolist[index].webRequest = null;
	    	    		todolist[index].state = STATE_FAILED;
	    	    		
    	        		   return;
    	        	   }
       	        }
    		    
    			if (JANLOG)
    				System.out.println("VIGGO D mem " + Runtime.getRuntime().freeMemory());
    										
    		    byte[] data = null;
    			int haveread = 0;		
    			// getLength returns -1 when the server sends no length; the data is then read in
    			// chunks and joined.
    			int length = (int)hc.getLength();
    			if (length == -1)
    			{
    				if (JANLOG)
    					System.out.println("no data length from server");

					// Read in chunks and join them afterwards
					Vector many_small = new Vector();
					data = null;
					boolean more = true;
					int datasmall_sum = 0;
					while (more && !abort_flag)
					{
						int readantal = 0;
						byte[] datasmall = null;

						try
						{
						// Up to 16384 bytes per read. A read that throws fails the slot, and
						// finally still closes the stream.
						datasmall = new byte[16384];
						readantal = in.read(datasmall, 0, 16384);
						}
						catch (Exception ioe)
						{
							
							 if (JANLOG)
 								System.out.println("my Sorry " + readantal + ":::" +ioe);
							 synchronized(this){
			    					global_download_state = "failed error "+rc;
								}
							 todolist[index].webRequest = null;
					    	    		todolist[index].state = STATE_FAILED;
    			
							  return;
						}
						
						if (readantal < 0)
						{
							more = false;
						}
						else if (readantal  > 0)
						{
							total_download += readantal;
							
							// Short chunks are copied to their exact size, so datasmall_sum equals
							// the bytes read. For example, reads of 16384 and 5000 followed by -1
							// join into 21384 bytes.
							if (readantal != datasmall.length)
							{
								byte[] datax = new byte[readantal];
								for (int k=0;k < readantal;k++)
								{
									datax[k] = datasmall[k];
								}
								datasmall = datax;
							}
							
							many_small.addElement(datasmall);
							
							datasmall_sum += datasmall.length;
							haveread += readantal;
							synchronized(this){
								global_download_state =  buildsizestring(haveread);
							}
							// Progress goes to the title only before the first parse; after that
							// the title shows the selected day.
							if (weather_items==null)
							{
							this.setTitle(titlename+" "+buildsizestring(haveread));
							}
						}
					}
					if (JANLOG)
						System.out.println("got total "+datasmall_sum);
					
					if (datasmall_sum > 0)
					{
						if (JANLOG)
			    			System.out.println("ok6d1");
						data = new byte[datasmall_sum];
						if (JANLOG)
			    			System.out.println("ok6d");
						
						int lenf = many_small.size();
						int pp = 0;
						for (int f=0;f<lenf;f++)
						{
							byte[] bb = (byte[])many_small.elementAt(f);
							int bblen = bb.length;
							for (int k=0;k<bblen;k++)
							{
								data[pp+k] = bb[k];
								
							}
							bb = null;
							pp += bblen;
						}
						if (JANLOG)
							System.out.println("ok6");
						many_small.removeAllElements();
						many_small = null;
						if (JANLOG)
			    			System.out.println("ok6a");
					}
					if (JANLOG)
						System.out.println("no data length from server read " + haveread);
    			}
    			else
    			{
    				
    			if (JANLOG)
	    			System.out.println("chekclen "+length);
    			
    			// A declared length of 0 fails the slot, just like a missing body.
    			if (length <= 0)
    			{
    				
    				if (JANLOG)
		    			System.out.println("no data from server "+ length);
    				todolist[index].webRequest = null;
    				todolist[index].state = STATE_FAILED;
    				return;
    			}
    			else
    			{
    				data=new byte[length];
    				// read may return fewer bytes than asked; the offset advances by the bytes
    				// actually read. The end of the stream stops it short of length.
    				while (haveread < length && !abort_flag)
        			{
        			int readantal =  in.read(data,haveread,(length-haveread));

        				if (readantal < 0)
        					break;
        				if (readantal  > 0)
        				{
        					haveread += readantal;
        					synchronized(this){
        						global_download_state =  buildsizestring(haveread);
        					}
        					total_download += readantal;
        					if (weather_items==null)
							{
							this.setTitle(titlename+" "+buildsizestring(haveread));
							}
        				}

		        	}
    			}
    			}
    			// A page cut short by an abort or by the server is not saved, so it is not cached.
    			// An abort leaves the slot as kill_all_jobs set it.
    			if (abort_flag || haveread < length)
    			{
    				// With an unknown length of -1, haveread < length can never hold, so a chunked
    				// read reaches here only through abort_flag.
    				todolist[index].webRequest = null;
    				if (!abort_flag)
    					todolist[index].state = STATE_FAILED;
    				return;
    			}
    			
    			if (data!=null)
    			{
    				if (JANLOG)
    					System.out.println("VIGGO D len" + data.length + " " + haveread);
    			}
    			synchronized(this){
    				global_download_state = null;
    			}

				    			// After a redirect, getURL gives the address that was finally
				    			// fetched.
				    			String uu = hc.getURL();
				    			if (JANLOG)
				    				System.out.println("VIGGO D2 "+index+" "+uu.length());
				    			if (todolist[index].typer == TYPE_HTML)
				    			{
				    			if (JANLOG)
	                				System.out.println("AbsolutePath "	+ uu+" "+hc.getHost());
				    			
				    		    String scheme = hc.getProtocol();
	                            if (scheme == null)
	                            	scheme = "http";
			 				
	                            serverurl =  scheme+"://"+ hc.getHost();

	                            if (uu!=null && uu.length()>0)
	    			          {
	                    		int endIndex = uu.lastIndexOf('/');
		    	                
		    	                if (endIndex != -1 && endIndex >= 8)  
		    	                {  
		    	                   baseurl = uu.substring(0, endIndex);
		    	                   
		    	                }
		    	                else
		    	                {
		    	                	baseurl = uu;
		    	                }
	    			          }
				    			
				    			
	                            if (JANLOG)
	                            {
	                            	System.out.println("baseurl "+	 baseurl);
	                            	System.out.println("serverurl "+	 serverurl);
	                            }
	    			   
				    			}
				               // The cache name is built from the slot's requested URL, not the
				               // redirected one, so gotourl with the same URL finds the file.
				               todolist[index].filename = GetHashString(todolist[index].url)+".html";
				    		   hc.getHeaderField("Content-Type");
				    				   if (JANLOG)
							                System.out.println(" write to " + todolist[index].filename);
								    app.save_file(data,todolist[index].filename);
								    data = null;
    		// DONE is set only after the file is saved, because OnTimer parses from the file.
    		todolist[index].state =  STATE_DONE;
	    		if (JANLOG)
					    				        System.out.println("state = STATE_DONE index = "+index);
				// Now clean up
    		 todolist[index].webRequest = null;
    			}
    		catch (Exception e) {
    			synchronized(this){
					global_download_state = "failed error "+e.getMessage();
				}
    			 if (JANLOG)
    				System.out.println("Sorry An error occurred: " + e);
    			 todolist[index].state = STATE_FAILED;
    			 todolist[index].webRequest = null;
                    }
    		finally
    		{
    			if (JANLOG)
    				System.out.println("final close");
                    							
    			try {
                if (in    != null) in.close();
                if (hc != null) hc.close();
            } catch (Exception ioe) {
            	if (JANLOG)
                System.out.println("Sorry " + ioe);                     
            }
    		}
     }
     
     private String replace_element_in_string(String str, String pattern, String replace) {
 	   int s = 0;
         int e = 0;
         StringBuffer result = new StringBuffer();

         while ((e = str.indexOf(pattern, s)) >= 0) {
             result.append(str.substring(s, e));
             result.append(replace);
             s = e+pattern.length();
         }
         result.append(str.substring(s));
         return result.toString();
     }

/**
 * Gives the cache file name: each hash byte becomes two uppercase hex digits.
 */
public static String GetHashString( String inputString)
	{
		return bytesToHex(GetHash(inputString));
	}
/**
 * The string is turned into bytes with the platform default encoding before sha1 consumes them; a
 * null input returns null.
 */
public static  byte[] GetHash( String inputString)
	{
		
		if (inputString== null)
			return null;
		byte[] ary = inputString.getBytes();
		sha1 ss = new sha1();
	    ss.bytes(ary,0,ary.length);
		return ss.shafinal();
	}

private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
/**
 * Masking with 0xFF stops sign extension, so byte -1 gives v = 255 and "FF", and byte 10 gives
 * "0A". The high nibble is written first.
 */
public static String bytesToHex(byte[] bytes) 
{
	char[] hexChars = new char[bytes.length * 2];
	int v;
	for ( int j = 0; j < bytes.length; j++ )
	{
		v = bytes[j] & 0xFF;
		hexChars[j * 2] = hexArray[v >>> 4];
		hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	}
	return new String(hexChars);
}



	
	/**
	 * Up to 1024 bytes gives "<n> Bytes". Above that the value is divided by 1024 and truncated,
	 * so 1536 gives "1  KB" with two spaces, because sizeType already starts with one. Above 1024
	 * KB it becomes MB with one decimal: 3145728 bytes gives "3.0  MB".
	 */
	public static String buildsizestring(long totalsize)
	{

		String ret = "";
		String sizeType = "Bytes";
		if (totalsize > 1024 )
		{
			totalsize = (long)((double)totalsize/1024);
			sizeType =  " KB";
		}
		if (totalsize <= 1024)
		{
		   ret = totalsize + " "+ sizeType;
		   return ret;
		}
		double d_totalsize = (double)totalsize / 1024.0;
		sizeType =  " MB";
		if (d_totalsize > 1024 )
		{
			d_totalsize = d_totalsize / 1024.0;
			sizeType =  " GB";
		}
		double tmp = myround(d_totalsize,1);
		ret = tmp + " " + sizeType;
		return ret;
	
	}
	/**
	 * Scales by 10^numDecim, adds 0.5 and truncates, so 2.46 with one decimal gives 24.6 + 0.5 =
	 * 25.1, then 25, then 2.5.
	 */
	private static double myround(double num, int numDecim) {

        long p = 1;



        for (int i=0; i<numDecim; i++)

            p*=10;



        return (double)((int)(p*num + 0.5)) / p;

    }
	
	public void show_screen()
	{
		app.display.setCurrent( this);
	}
	
	/**
	 * Back stops the read loops, clears the slots, cancels the timer and returns to the start
	 * screen. Select or the list's implicit select opens details for the chosen row's day and
	 * month, sharing weather_items and the sunrise and sunset times. Rows 9 and up are ignored.
	 */
	public void commandAction(Command c, Displayable s)
	{
		if (JANLOG)
		System.out.println("commandAction");
		
		if( c == mBackCommand )
		{
			abort_flag = true;
			kill_all_jobs();
			stop();
			return;
		}
		else if (c == commandselect || c == SELECT_COMMAND)
		{
			int index = this.getSelectedIndex();
			if (index >= 0 && index < day_array.length-1)
			{
				int day = day_array[index];
				int month = month_array[index];
				weatherdetails ff = new weatherdetails(titlename,this,weather_items,day,month,global_sunrise, global_sunset);
				app.display.setCurrent( ff);
			}
		}
	}
	
	 /**
	  * Empty initial rows for the List constructor.
	  */
	 private static final String elements[] = {
	 };
	
}
