/*
 * Keeps a list of favorite weather locations in the phone's record store and shows it as the start
 * screen, opening a forecast screen for the chosen entry. Favorites live in a Vector of
 * "country;name;link" strings that init_all loads from the "wfavorites" store and turns into the
 * List; every edit, move, delete or reset rewrites that store and then calls init_all again to
 * rebuild the screen. Display settings are three 0/1 flags kept in one record of "settingsfinalw".
 * A separate "mweather" store with a name-to-record-id Hashtable holds cached files;
 * open_record_store wipes it each time the app starts or resumes. check_utf must run before any
 * favorites are read or written, because it fixes the codepage they use.
 */
package mWeather;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class mWeather_2 extends MIDlet implements  CommandListener
{
    /**
     * When true, each step prints a trace to standard output and the Log command is added to the
     * list.
     */
    static boolean DEBUG=false;

     /**
      * Static and not final: check_utf switches it to "ASCII" when the bundled list cannot be read
      * as UTF-8, and every later encode or decode of favorites uses the new value.
      */
     public static String utfcodepage   = "UTF-8";   

	public Display display;
    

    private Command mExitCommand;
    private Command mPlayCommand;
    private Command mLogCommand;
    private Command mNewCommand;
    private Command mAboutCommand;
    private Command mDeleteCommand;
    private Command mAddCommand;
    private Command mSettingsCommand;
    private Command mEditCommand;
    private Command mMoveupCommand;
    private Command mMovedownCommand;    
    private Command mResetCommand;  

    
    private Command noCommand;
    private Command yesdeleteCommand;
    private Command yesresetCommand;
   

	
	/**
	 * Static so that show_start_screen, which only gets the app instance, can put this list back
	 * on screen. init_all replaces it with a new List on every rebuild.
	 */
	private static List fav_list;
	
	/**
	 * Double-click state: the favorite index from the first SELECT, and whether a first SELECT is
	 * pending.
	 */
	private int last_click_index=-1;
	private boolean first_click=false;


	/**
	 * Each setting is 0 or 1. loadPreferences and save_pref2 store them as one byte each, and the
	 * settings screen turns them into booleans.
	 */
	public int param_farenheit=0;
	public int param_big_font=0;
	public int param_show_total=0;
	public int param_2click_notused=0;
	
    /**
     * The forecast screen that is open, or null once show_start_screen has run. startApp uses it
     * to resume after a pause.
     */
    public  Weatherreader browser=null;
    

    private Image fav_image_clear;
    private Image fav_image;

	/**
	 * Entries have the form "country;name;link", in display order. List row r shows entry r-1,
	 * because row 0 is the browse entry.
	 */
	public Vector vector_favorites;	
	
	/**
	 * Cache store "mweather". RecordStore_hash maps each saved file name to its record id in this
	 * store, and both are reset together in open_record_store.
	 */
	private RecordStore rs_storage=null;
    private Hashtable RecordStore_hash=null;

	
	/**
	 * List row selected when the last command arrived. init_all reselects it after a rebuild, and
	 * a confirmed delete sets it to -1.
	 */
	private int last_index_in_fav_list=-1;
	
	/**
	 * Grows for the whole run and is shown only through the Log command.
	 */
	static StringBuffer logbuffer=new StringBuffer();
	
    /**
     * Builds the commands, loads the icons and the favorites list. The list is not put on screen
     * here; startApp does that.
     */
    public mWeather_2()
    {
	
	if (DEBUG)
            System.out.println("Mocha Weather debug");	
			
       logbuffer.append("my log\n");          

        mExitCommand     = new Command("Exit", Command.EXIT, 0);
        mPlayCommand     = new Command("Go", Command.OK, 1);
        mEditCommand     = new Command("Edit location", Command.SCREEN, 2);
        mDeleteCommand   = new Command("Delete location", Command.SCREEN, 3);
        mNewCommand   = new Command("New location", Command.SCREEN, 3);
        mAddCommand   = new Command("Browse for location", Command.SCREEN, 4);
        mMoveupCommand   = new Command("Move up", Command.SCREEN, 4);
        mMovedownCommand   = new Command("Move down", Command.SCREEN, 4);
        mSettingsCommand   = new Command("Settings", Command.SCREEN, 5);
        mResetCommand   = new Command("Reset to default favorites", Command.SCREEN, 6);
        mAboutCommand   = new Command("About", Command.HELP, 8);
        mLogCommand   = new Command("Log", Command.SCREEN, 9);


        // The two Yes commands are separate objects so commandAction can tell a delete
        // confirmation from a reset confirmation by reference. The single No command serves both
        // alerts.
        noCommand        = new Command("No", Command.CANCEL, 1);
        yesdeleteCommand      = new Command("Yes", Command.OK, 1);
        yesresetCommand      = new Command("Yes", Command.OK, 1);


        display = Display.getDisplay(this);


    	// If an image fails to load it stays null. List accepts null image entries, so the screen
    	// still builds, just without that icon.
    	try
    	{
	    // Must come before init_all, which decodes the stored favorites with the codepage this
	    // call settles.
	    check_utf();
            fav_image=Image.createImage("/find12.png");
            fav_image_clear=Image.createImage("/13-clear.png");
        }
        catch (Exception e)
        {

        }
        
        init_all();
    }
	

 

    /**
     * Prefix match, not equality: returns true when any stored entry is a prefix of t. For
     * example, a stored "A;B;C" matches t = "A;B;C/extra".
     */
    public boolean url_in_favorit_list(String t)
    {
		int len=vector_favorites.size();
			
		for (int a=0;a<len;a++)
		{
			String vt=(String)vector_favorites.elementAt(a);
			if (vt!=null)
			{
				if (t.startsWith(vt))
				{
					return true;
				}
			}
		}
		return false;
    }

    /**
     * Adding skips a url that already has a prefix match. Removing needs a prefix match first and
     * then deletes only the first entry that equals url exactly, so a url that only has a prefix
     * match removes nothing. Neither branch writes to storage; save_favories_to_storage does that.
     */
    public void update_favorites(String url,boolean do_add)
    {
    	if (DEBUG)
			System.out.println("update_favorites "+do_add+" "+url);	    
        if (do_add)
        {
            if (!url_in_favorit_list(url))
				vector_favorites.addElement(url);
		}
		else
		{
            if (url_in_favorit_list(url))
            {
				int len=vector_favorites.size();
				for (int a=0;a<len;a++)
				{
					String vt=(String)vector_favorites.elementAt(a);
					if (vt!=null)
					{
						if (vt.equals(url))
						{
							vector_favorites.removeElementAt(a);
							return;
						}
					}
				}
            }
		}
    }
    
    
    public void save_favories_to_storage()
    {
    	if (DEBUG)
			System.out.println("save_favories_to_storage");	    
        	    
    	save_record_store_favorites();
	
    }

  


    /**
     * Reloads settings and favorites from storage and builds a new List. Every screen change that
     * edits favorites calls it, and the caller then has to call display.setCurrent(fav_list)
     * itself.
     */
    private void init_all()
    {

	
	loadPreferences();
	
	first_click=false;
	
	

	load_record_store_favorites();
	

	// Entry 0 is the browse item, favorites follow as "country;name;link"
	String[] elements=new String[ vector_favorites.size()+1];
	elements[0]="Browse for location";
	for (int i=0;i<vector_favorites.size();i++)
	{
		String t=(String)vector_favorites.elementAt(i);
		if (t!=null)
		{
			// Only the middle field is displayed. For "Country;Town;Country/Region/Town", pos is
			// 7, pos2 is 12, and the row text is "Town".
			int pos=t.indexOf(";");
			if (pos>=0)
			{			
				int pos2=t.indexOf(";",pos+1);
			
				String name=t.substring(pos+1,pos2);
				elements[i+1]=name;	
			}			
		}	
	}	

	

	if (elements!=null)
        {
		
		// Row 0 gets the search icon and every favorite row gets the plain icon, so the two arrays
		// stay the same length.
		Image imageelements[] = new Image[vector_favorites.size()+1];
		imageelements[0]=fav_image;
		for (int k=1;k<vector_favorites.size()+1;k++)
		{
			imageelements[k]=fav_image_clear;
		}
		
		fav_list = new List("Mocha Weather - Favorites", List.IMPLICIT, elements,imageelements );
		fav_list.addCommand(mPlayCommand);
		fav_list.addCommand(mExitCommand);
		fav_list.addCommand(mSettingsCommand);
		fav_list.addCommand(mEditCommand);
		fav_list.addCommand(mDeleteCommand);
		fav_list.addCommand(mNewCommand);
		fav_list.addCommand(mAddCommand);
		fav_list.addCommand(mMoveupCommand);
		fav_list.addCommand(mMovedownCommand);
		fav_list.addCommand(mAboutCommand);
		fav_list.addCommand(mResetCommand);
		if (DEBUG)
			fav_list.addCommand(mLogCommand);
		    
		fav_list.setCommandListener(this);
		
		// Restores the row remembered in commandAction. A value of -1, or a row the list no longer
		// has, means no row is restored.
		if (last_index_in_fav_list!=-1 && last_index_in_fav_list<fav_list.size())
		{
			fav_list.setSelectedIndex(last_index_in_fav_list,true);
		}
		
		if (param_big_font==1)
		{
			// List fonts are set per row, so each row gets the large font one at a time.
			for (int k=0;k<fav_list.size();k++)
			{
				fav_list.setFont(k,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_LARGE));
			}	
		}		
		
	}	
    }
    
    /**
     * Closes the handle this app holds before deleting "mweather". Each failure is ignored, so the
     * call also works when the store was never opened or never existed.
     */
    void delete_record_store()
    {
    	if (DEBUG)
			System.out.println(" delete_record_store");	    
    	    
	if (rs_storage!=null)
	{
		try
    		{
			rs_storage.closeRecordStore();      	    
    		}
		catch (Exception e1)
		{
    			if (DEBUG)
				System.out.println(" delete_record_store error");	    
		}
    }

    	if (RecordStore.listRecordStores()!=null)
		{
		 try
    		{
			RecordStore.deleteRecordStore("mweather");      	    
    		}
		 catch (Exception e)
		 {
    			if (DEBUG)
				System.out.println(" delete_record_store error2");	    
		}	
	
	}
    			if (DEBUG)
				System.out.println("delete_record_store done");	    

    }

    
    /**
     * Clears the file cache and starts an empty one: the old store is deleted, the map is
     * replaced, and the store is created again. Anything saved through save_file before this call
     * can no longer be found.
     */
    void open_record_store()
    {
    	if (DEBUG)
			System.out.println("myopen_record_store");	    
 
        delete_record_store();
        
        RecordStore_hash=new Hashtable();
        
        
        
        if (DEBUG)
			System.out.println("open_record_store "+(RecordStore_hash==null));	    
       try
       {
           rs_storage = RecordStore.openRecordStore("mweather" , true );
			int size=rs_storage.getSizeAvailable();   
	    if (DEBUG)
			System.out.println("open_record_store size "+size);	    
	 }
	    catch (Exception e)
	   {
	       if (DEBUG)
		   System.out.println("open_record_store error : "+e);
		}
    }
    
    /**
     * Clearing the cache and reopening it are the same operation.
     */
    void clear_cache()
    { 
    	open_record_store();
    }
    
    /**
     * A name exists only if save_file has recorded it since the last open_record_store; the
     * store's contents are never scanned. Under DEBUG the loop just prints every cached name.
     */
    public boolean fileexist(String ff)
    {        
        
    	Enumeration keys=RecordStore_hash.keys();
	while(keys.hasMoreElements())
	{
    		String tmp=(String)keys.nextElement();
		if (DEBUG)
			System.out.println("fileexist ETST "+tmp);
	 }   
        
        
        Integer n=(Integer)(RecordStore_hash.get(ff));
        if (n!=null)
        {
        	if (DEBUG)
 				System.out.println("fileexist YES "+ff);
 			return true;
		}
		if (DEBUG)
				System.out.println("fileexist NO "+ff+" "+RecordStore_hash.size());
 		return false;
    }
    
    /**
     * Looks up the record id for ff, then reads that record. Every failure gives null: a name that
     * is not cached, a record that has no data, or a read error.
     */
    public byte[] read_file(String ff)
    {
        	if (DEBUG)
 				System.out.println("read_file "+ff+" store size"+RecordStore_hash.size());
 		Integer n=(Integer)(RecordStore_hash.get(ff));
 		if (DEBUG)
				System.out.println("read_file n = "+n);
        if (n!=null)
        {
          	try
			{
				byte data[] = rs_storage.getRecord(n.intValue());
				if (data!=null)
					return data;
				if (DEBUG)
					System.out.println("read_file no data");
				return null;	
			}
			catch (Exception e)
			{
     				if (DEBUG)
 					System.out.println("read_file error : "+e);
 				return null;
			
			}	
        }	
        if (DEBUG)
			System.out.println("read_file missing  file name in hash, strange...");	    
 		return null; 	
    }
    
 
    
    /**
     * addRecord returns the new record id, and only that id is remembered for ff. Saving the same
     * name twice adds a second record, and the map then points to the newer one.
     */
    public void save_file(byte []dd, String ff)
    {
		try
		{
			
			if (DEBUG)
				System.out.println("save_file "+ff+" rs_storage size"+rs_storage.getSize()+" dada size "+dd.length);
						
			int index=rs_storage.addRecord(dd, 0, dd.length);

			if (DEBUG)
 				System.out.println("save_file index is "+index);
			if (index>=0)
			{	
				RecordStore_hash.put(ff, new Integer(index));
			}	
		} 
		catch (Exception e)
		{
    			if (DEBUG)
 				System.out.println("save_file error : "+e);
 		} 
    }
    
      /**
       * The alert stays until dismissed. With no next screen given, the display returns to the
       * screen that was current before the alert.
       */
      void MessageBoxShow(String t)
    {
// This print is not behind DEBUG, so it always runs.
System.out.println("MessageBoxShow"+t);
	Alert alertmodal = new Alert("Mocha Weather", t, null, 
            AlertType.INFO);
alertmodal.setTimeout(Alert.FOREVER);
display.setCurrent(alertmodal);
      
}    
    
    
    

	
    /**
     * Handles every command from the favorites list and from the confirmation alerts it opens,
     * because each alert registers this same listener. Exit is checked first. Next the current row
     * is remembered, and then one nested if/else chain picks the action. Row indexes from fav_list
     * are turned into favorite indexes by subtracting one.
     */
    public void commandAction(Command c, Displayable s)
    {


	if (DEBUG)
	{
    		System.out.println("main commandAction "+(c==mPlayCommand)+" "+(c==List.SELECT_COMMAND)+" "+s.isShown());
	}	


        if ( c == mExitCommand )
        {
            	notifyDestroyed();
            	return;
         }
        

        
		// Recorded before any action runs, so the init_all calls below can put the cursor back on
		// the same row.
		last_index_in_fav_list=fav_list.getSelectedIndex();

        
        
	if ( (c == mPlayCommand) || (c == List.SELECT_COMMAND) )
	{

		// A confirmation alert may be the Displayable s, but the selection is still read from
		// fav_list. The alerts do not change the list, so this is the row the user picked.
		int index=fav_list.getSelectedIndex();
		if (index<0)
		{
			MessageBoxShow("First select location in the list");
			return;
		}
		// Row 0 is the browse entry and opens its own screen instead of a forecast.
		if (index==0)
		{
			 az pp=new az("Browse for country",this);
			 display.setCurrent(pp);
				return;		
		}

			index--;		
		{
			
			
			// Optional double-click mode: the same entry must be selected twice
			if ( ( param_2click_notused==1) && (c == List.SELECT_COMMAND))
			{
				if (first_click==false)
				{
					first_click=true;
					last_click_index=index;			
					return;	
				}
				else
				{
					if (index!=last_click_index)
					{
						first_click=true;
						last_click_index=index;
						return;	
					}
				}	
			}	

		
		
			String t=(String)vector_favorites.elementAt(index);
		
			String name="";
			String country="";
			String url="";
		
			// Entries without ';' leave name, country and url empty.
			if (t!=null)
			{
				int pos=t.indexOf(";");
				if (pos>=0)
				{			
					int pos2=t.indexOf(";",pos+1);
				
					// The third field is the place path that goes into the forecast.xml URL. For
					// "Country;Town;Country/Region/Town" the path is "Country/Region/Town".
					country=t.substring(0,pos);	
					name=t.substring(pos+1,pos2);
					url="http://www.yr.no/place/"+t.substring(pos2+1)+"/forecast.xml";					
					if (DEBUG)
					System.out.println("CLICK URL ("+url+") "+country+" "+name);
				}
			}
		
			 // Only OutOfMemoryError is caught: building or starting the forecast screen can run
			 // out of heap, and the user is told to restart.
			 try
			 {
				 browser = new Weatherreader(this,name,country,url);
				 display.setCurrent(browser);
				 browser.start(); 
			 } 
			catch ( OutOfMemoryError e )
			{
				MessageBoxShow("Out of memory. Restart Mocha Weather");
				return;
			}
	    }
	}
	else
	{
	  if ( c == mLogCommand )
           {
			
				  	Alert alHelp=new Alert("Help",logbuffer.toString(),null,null);
				  	alHelp.setTimeout(Alert.FOREVER);
				  	// Gives fav_list as the next screen, so dismissing the log returns to the
				  	// list.
				  	display.setCurrent(alHelp,fav_list);			        
		    	return;
  			
          }
            else
            {
            
	
			// Any other command cancels a pending first click.
			first_click=false;	
	
			if (c==mEditCommand)
			{
				int index=fav_list.getSelectedIndex();
			
				// Row 0 and no selection are both rejected, because row 0 has no favorite to edit.
				if (index<=0)
				{
					MessageBoxShow("First select Weather address to edit");
					return;
				}	
			
				index--;
			
	
			
				String t=(String)vector_favorites.elementAt(index);
				String country="";
				String name="";
				String urllink="";
			
				if (t!=null)
				{
					int pos=t.indexOf(";");
					if (pos>=0)
					{			
						country=t.substring(0,pos);
						int pos2=t.indexOf(";",pos+1);
					
					
						name=t.substring(pos+1,pos2);	
						urllink=t.substring(pos2+1);
						 // The editor gets the favorite index and is only opened when the entry
						 // contains ';'.
						 formedit pp=new formedit("Weather address",this,index,country,name,urllink);
						 display.setCurrent(pp);
					}
				}
			}
			else
			{
			
			
				if (c==mMoveupCommand)
				{
					int index=fav_list.getSelectedIndex();
				
					if (DEBUG)
						System.out.println("mMoveupCommand index is "+index);
				
					if (index<=0)
					{
						MessageBoxShow("First select Weather address to move");
						return;
					}
		
					// Row 1 is the first favorite, so it cannot move higher. Row 3, for example,
					// takes vector index 2 out and reinserts it at 1.
					if (index==1)
					{
						MessageBoxShow("Already at the top");
						return;
					}
		
					index--;
				
					String t=(String)vector_favorites.elementAt(index);
				
					vector_favorites.removeElementAt(index);
					vector_favorites.insertElementAt(t,index-1);
				
				
					// Saving comes first so the init_all that follows reads the new order back
					// from storage.
					save_record_store_favorites();
				
					init_all();
					display.setCurrent(fav_list);
				}
				else
				{
					if (c==mMovedownCommand)
					{
						int index=fav_list.getSelectedIndex();
					
						if (DEBUG)
							System.out.println("mMovedownCommand index is "+index+" "+fav_list.size());
					
						if (index<=0)
						{
							MessageBoxShow("First select Weather address to move");
							return;
						}
		
						// The last row is fav_list.size()-1, which is the last favorite, so it
						// cannot move lower.
						if (index==(fav_list.size()-1))
						{
							MessageBoxShow("Already at the bottom");
							return;
						}				
					
						index--;
					
						String t=(String)vector_favorites.elementAt(index);					
					
						vector_favorites.removeElementAt(index);
						vector_favorites.insertElementAt(t,index+1);
						save_record_store_favorites();
					
						init_all();
						display.setCurrent(fav_list);
            	
					}
					else
					{
					
						if (c==mDeleteCommand)
						{
							
							int index=fav_list.getSelectedIndex();
							if (DEBUG)
								System.out.println("delete index is "+index);
							if (index<=0)
							{
								 MessageBoxShow("First select Weather address to remove");
								return;
							}
		
							// Shows the row's display name in the question. The actual delete
							// waits for yesdeleteCommand, which reads the selected row again.
							Alert alertmodal = new Alert("Mocha Weather", "Do you want to delete \n"+fav_list.getString(index)+" ?", null, 
								AlertType.CONFIRMATION);
							alertmodal.setTimeout(Alert.FOREVER);
							alertmodal.addCommand(yesdeleteCommand);
							alertmodal.addCommand(noCommand);
							alertmodal.setCommandListener( this );
							display.setCurrent(alertmodal);
						}
						else
						{
							if (c==yesdeleteCommand)
							{
								// The deleted row may no longer exist after the rebuild, so no row
								// is restored.
								last_index_in_fav_list=-1;	
						    	
								int index=fav_list.getSelectedIndex();
								index--;
							
								if (DEBUG)
									System.out.println("yesdeleteCommand "+index);
								vector_favorites.removeElementAt(index);
								save_record_store_favorites();
								init_all();
								display.setCurrent(fav_list);
							
							}
							else
							{
								if (c==noCommand)
								{				
									if (DEBUG)
										System.out.println("noCommand");
									display.setCurrent(fav_list);
								}		
								else
								{	
									// Deleting "wfavorites" first means load_default_favories
									// writes to an empty store, and the bundled list becomes
									// record 1. Any exception skips the rebuild, but the list is
									// still shown again below.
									if (c==yesresetCommand)
       							{
       								if (DEBUG)
										System.out.println("yesresetCommand");
										try
										{
						    					RecordStore.deleteRecordStore("wfavorites");	
			    							load_default_favories();
				    							init_all();
				    							display.setCurrent(fav_list);
					    					} 
										catch (Exception ex)
										{
					   						if (DEBUG)
												System.out.println("yesresetCommand ex "+ex);
										}	
									display.setCurrent(fav_list);
										
       							}
       							else
		   							{	
		    								if (c==mResetCommand)
		    								{	
												Alert alertmodal = new Alert("Mocha Weather", "Do you want to reset the favorites list to the default list from Brightfield Labs ?", null, 
											AlertType.CONFIRMATION);
												alertmodal.setTimeout(Alert.FOREVER);
												 alertmodal.addCommand(yesresetCommand);
												 alertmodal.addCommand(noCommand);
												 alertmodal.setCommandListener( this );
												 display.setCurrent(alertmodal);										        	
		    								}
		    							else
		    							{	
	    						
    	  	  									if (c==mNewCommand)
    	  	  									{
    	  	  		   			 		    // An index of -1 tells save_station to append a new
    	  	  		   			 		    // entry instead of replacing one.
    	  	  		   			 		    formedit pp=new formedit("Weather address",this,-1,"","","");
    	  	  		   			 		    display.setCurrent(pp);
    	  	  									}
    	  	  									else
    	  	  									{	
												if (c==mAddCommand)
													{	
														 az pp=new az("Browse for country",this);
														 display.setCurrent(pp);
													}
												else
												{	
       												if (c==mSettingsCommand)
       												{
       														// Flag order matches savePreferences: Fahrenheit,
       														// large font, show totals.
       														boolean flags[]=new boolean [3];
	   														if (param_farenheit==1)
	   														{
	   															flags[0]=true;				
	   														}
	   														if (param_big_font==1)
	   														{
	   															flags[1]=true;				
	   														}
	   														if (param_show_total==1)
	   														{
	   															flags[2]=true;				
			      											}
			      											formprefs pp=new formprefs("Preferences",this,flags);
			      											display.setCurrent(pp);
       												}
       												else
       												{
       													if (c==mAboutCommand)
    	 				   									{
    	 				   										// Free memory is read when the About screen opens,
    	 				   										// so the value is from that moment.
    	 				   										String fm=Weatherreader.buildsizestring(Runtime.getRuntime().freeMemory());
    	 				   										String model=System.getProperty("microedition.platform");
    	 				   	 										Image aboutImage=null;
    	 				   	 
    	 				   	 										try
    	 				   	  										{    	 				   	 	
    	 				   	   											aboutImage=Image.createImage("/um64b.png");    	 				   	 
    	 				   	 										}
    	 				   	 										catch (Exception e)
    	 				   	 							 			{
    	 				   	 							 			
    	 				   	 							 			}
    	 				   	 										    	 				   	 
           												formtextmessage pp=new formtextmessage(this,"About Mocha Weather","Version 1.1, July 2020"+"\n\nCopyright (c) Brightfield Labs.\n\n"+"http://brightfield.example\n\n"+"support@brightfield.example\n\nWeather forecast from Yr, delivered by the Norwegian Meteorological Institute and NRK\n\nFree memory: "+fm+"\n\nModel: "+model,aboutImage);
           												display.setCurrent(pp);  
    	 				   	}	
							}
						}
					}
				}			
			}
		}
	}	
}

}   
 
    
    }
    }
    }
    }
    }

    /**
     * Called by other screens to return to the list: it drops the forecast screen, saves settings,
     * and rebuilds the list from storage.
     */
    public static void show_start_screen(mWeather_2 app)
    {
        
        if (DEBUG)
	    	System.out.println("show_start_screen");
        
	    // Cleared so a later pause and resume shows the list, not an old forecast.
	    app.browser=null;

	    app.save_pref2();
	    app.init_all();
		app.display.setCurrent(fav_list);
        
    }
    
    /**
     * Set in pauseApp so startApp can tell a resume from a first start.
     */
    boolean from_pause=false;
    
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {

       save_pref2();
        
       // Leaves an empty cache store behind when the app exits.
       clear_cache();
    }
    
    protected void pauseApp()
    {
	    save_pref2();    
	    from_pause=true;

    }
    
    protected void startApp() throws MIDletStateChangeException
    {    
   		// A resume after pause goes back to the forecast screen if one was open. Otherwise the
   		// favorites list is shown, as on a first start.
   		if ( (from_pause==true) && (browser!=null))
        {
            display.setCurrent(browser);
        }
        else
        {
			display.setCurrent(fav_list);
		}
		from_pause=false;
			
	// Runs on every start and resume, so cached files never survive a pause.
	open_record_store();
    }

/**
 * Deletes the settings store and writes it again with a single 3-byte record. Because the store is
 * new, that record is record 1, which is the one loadPreferences reads.
 */
private void save_pref2()
{
	try
	{
    		RecordStore.deleteRecordStore("settingsfinalw");	
    	}
    	catch (Exception ex)
    	{
    	}

	RecordStore  rs_storage_settings=null;
try
{
	rs_storage_settings = RecordStore.openRecordStore("settingsfinalw", true );		
	
	byte pref[] = new byte[3];
	pref[0]=(byte)(param_farenheit);
	pref[1]=(byte)(param_big_font);
	pref[2]=(byte)(param_show_total);
	rs_storage_settings.addRecord(pref, 0, 3);    				
	rs_storage_settings.closeRecordStore();  
	
	if (DEBUG)	
			System.out.println("main savePreferences done");		    	
}
catch (Exception e)
{
	if (DEBUG)	
			System.out.println("main savePreferences failed");		    	
}
}      

    
/**
 * Converts the three booleans to 0/1 fields, then persists them right away.
 */
protected void savePreferences(boolean farenheit,boolean big_font,boolean show_total)
{	
	if (DEBUG)	
			System.out.println("main savePreferences "); 
	if (farenheit)
	{
	param_farenheit=1;					
	}
	else
	{	   		    	 																			
	param_farenheit=0;	   			    	 																			
	}
	if (big_font)
	{
	param_big_font=1;					
	}
	else
	{	   		    	 																			
	param_big_font=0;	   			    	 																			
	}
	if (show_total)
	{
	param_show_total=1;					
	}
	else
	{	   		    	 																			
	param_show_total=0;	   			    	 																			
	}
	
		save_pref2();
     }    
    
     protected void loadPreferences()
     {
		 if (DEBUG)	
			System.out.println("loadPreferences");		    

	try
	{	
		RecordStore  rs_storage_settings=null;
	
		// With create set to true a missing store is created empty, and getNumRecords is then 0,
		// so the defaults stay.
		rs_storage_settings = RecordStore.openRecordStore("settingsfinalw", true );
		
	   	if (rs_storage_settings!=null)
	   	{
	   		
			int size=rs_storage_settings.getNumRecords();
				
			if (DEBUG)
				System.out.println("loadPreferences size "+size);		    
				
			if (size!=0)
			{	
				byte[] pref = rs_storage_settings.getRecord(1);	
				if (pref!=null)
				{
					// A record shorter than 3 bytes is ignored and the current values are kept.
					if (pref.length>=3)
					{	
						param_farenheit=pref[0];
						param_big_font=pref[1];
						param_show_total=pref[2];
					}
				}
			} 
			rs_storage_settings.closeRecordStore();  
		}
	}	
	catch (Exception e)
	{
		if (DEBUG)	
			System.out.println("main loadPreferences failed");		    
	}
     }

     /**
      * Encodes the entry as "country;name;link". Index -1 appends it, and any other index replaces
      * that entry. Either way the store is rewritten and the list rebuilt.
      */
     public void save_station(int main_index,String country,String name,String urllink)
     {	
     	if (DEBUG)
	    	System.out.println("save_station at index "+main_index);  
     	
     	
       	String t=country+";"+name+";"+urllink;
       	if (main_index==-1)
       	{
       		vector_favorites.addElement(t);   
       		save_record_store_favorites();
       		init_all();
       		
       	}
       	else
       	{
       		vector_favorites.setElementAt(t,main_index);   
       		save_record_store_favorites();
       		init_all();
       		
       	}
      
     }
	
    /**
     * The store is deleted and recreated, so all favorites always sit in one record, record 1.
     * Each entry ends in '\n'; two entries "a;b;c" and "d;e;f" give "a;b;c\nd;e;f\n". The trailing
     * newline is needed because the loader only takes text that ends in a newline.
     */
    public void save_record_store_favorites()
    {
    	if (DEBUG)	
			System.out.println("save_record_store_favorites");		    
    	    
	RecordStore  rs_storage_favorites=null;
try
{
	RecordStore.deleteRecordStore("wfavorites");	

	rs_storage_favorites = RecordStore.openRecordStore("wfavorites" , true );        	
	StringBuffer sb=new StringBuffer();
	
	int antal=vector_favorites.size();
	
	for (int a=0;a<antal;a++)
	{
		sb.append(((String)vector_favorites.elementAt(a))+"\n");	
	}
	if (DEBUG)
		System.out.println("save_record_store_favorites HER::"+sb.toString());            
	

byte b[]=sb.toString().getBytes(utfcodepage);
// Falls back to ASCII bytes when the encoded text is one byte or less.
if (b.length<=1)
{
 b =sb.toString().getBytes("ASCII");	
}
	
       	rs_storage_favorites.addRecord(b, 0, b.length);    				
        rs_storage_favorites.closeRecordStore();        	
    }
    catch (Exception e)
    {
    		if (DEBUG)
			System.out.println("save_record_store_favorites error : "+e);
		// Left open, the store could not be deleted by the next save.
		if (rs_storage_favorites != null)
		{
			try
			{
				rs_storage_favorites.closeRecordStore();
			}
			catch (Exception exx)
			{
			}
		}
    }
     }  


    private void load_record_store_favorites()
    {
    	if (DEBUG)	
			System.out.println("load_record_store_favorites");		     
       	RecordStore  rs_storage_favorites=null;
     
    try
    {
        rs_storage_favorites = RecordStore.openRecordStore("wfavorites", true );       
 
 	int size=rs_storage_favorites.getNumRecords();        
        
	if (DEBUG)
			System.out.println("open_record_store size favorites"+size);	   
			
	// An empty store is seeded from the bundled list and opened again, so the favorites load from
	// storage like any other time.
	if (size==0)
	{
		rs_storage_favorites.closeRecordStore();
		load_default_favories();
		rs_storage_favorites = RecordStore.openRecordStore("wfavorites", true );   		
	}
	vector_favorites=new Vector();
        
        size=rs_storage_favorites.getNumRecords();
        if (size==0)
	{
		rs_storage_favorites.closeRecordStore();
		return;
	}

       	// The whole list is in record 1. If the decoded text is one character or less, it is
       	// decoded again with the platform's default encoding.
       	byte[] dat = rs_storage_favorites.getRecord(1);
        String tmp=new String(dat, utfcodepage);	

if (tmp.length()<=1)
{
       	    tmp=new String(dat);	
}
      
                    boolean more=true;
        
        // One favorite per line
        while (more)
        { 
      		// Splits at each '\n'. Text after the last newline is not added, and a line with 0 or
      		// 1 characters before its newline ends the parsing, so entries after it are not
      		// loaded.
      		int pos1=tmp.indexOf((char)10);
			
			if (DEBUG)
				System.out.println("load_record_store_favorites pos1 = "+pos1);
					
			if (pos1>1)
			{
				String tmp2=tmp.substring(0,pos1);
				if (DEBUG)
					System.out.println("load_record_store_favorites ("+tmp2+")");		    
				vector_favorites.addElement(tmp2);
				tmp=tmp.substring(pos1+1);
			}
			else
			{
				more=false;
			}
		}
            
            rs_storage_favorites.closeRecordStore();
            
    }
    catch (Exception e)
    {
	    if (DEBUG)
			System.out.println("open_record_store error : "+e);
		// Any read or decode error ends up here. vector_favorites may then be empty or only partly
		// filled.
		MessageBoxShow("Codepage problem. This app cannot be used on your device");
     }    	
    	
    }
 
    // Falls back to ASCII when the bundled list cannot be read as UTF-8
    private void check_utf()
    {
       	RecordStore  rs_storage_favorites=null;
     	try
    	{
			// Reads all of the bundled list through the UTF-8 reader and encodes it again. Fewer
			// than 10 bytes, or any exception, switch the shared codepage to ASCII.
			Reader is = new InputStreamReader (this.getClass().getResourceAsStream("/favlist.txt"), utfcodepage);
	   		StringBuffer sb=new StringBuffer();
	   		int chr;
       		boolean more=true;
       		while (more)
       		{
        		chr=is.read();
            				
			if (chr==-1)
			{
        			more=false;
				continue;
			}
			else
			{	
	       				// Carriage returns are dropped, so CR LF line ends become the single '\n'
	       				// that load_record_store_favorites splits on.
	       				if (chr!=13)
					{
	       			    		sb.append((char)chr);
			    			}
			}
		}
			
		byte[] b = sb.toString().getBytes(utfcodepage);
			
		if (b.length<10)
		{    			
		    utfcodepage="ASCII";
		}    			
		    	
		is.close();
     	}
     	catch (Exception e)
     	{
	    utfcodepage="ASCII";	
	    						    	
	}   		

    }

  /**
   * Copies the bundled list into "wfavorites" as one record, with carriage returns removed.
   * Callers make sure the store is empty first, so this record becomes record 1.
   */
  private void load_default_favories()
    {
    		if (DEBUG)
			System.out.println("load_default_favories from resource");
		RecordStore  rs_storage_favorites=null;
	      
     	try
    	{
			Reader is = new InputStreamReader (this.getClass().getResourceAsStream("/favlist.txt"), utfcodepage); 
			if (DEBUG)
    			System.out.println("tst "+is.ready());
    			
    		  rs_storage_favorites = RecordStore.openRecordStore("wfavorites" , true );        	
    		  StringBuffer sb=new StringBuffer();
    		  int chr;
        
   		 boolean more=true;
        
       		while (more)
       		{
        	   	chr=is.read();
            		    
			if (chr==-1)
			{
        			more=false;
				continue;
			}
			else
			{	
 	      			if (chr!=13)
				{	
       		    			sb.append((char)chr);
				}
			}
		}
		
		 if (DEBUG)	
				System.out.println("load_default_favories:::"+sb.toString());		    
    
		byte[] b = sb.toString().getBytes(utfcodepage);
			
		// Same fallback as the save path: if encoding yields one byte or less, ASCII bytes are
		// written instead.
		if (b.length<=1)
		{    			
		    	b=sb.toString().getBytes("ASCII");	
		}    			

    		rs_storage_favorites.addRecord(b, 0, b.length);    				
    		rs_storage_favorites.closeRecordStore();
    		
    		is.close();	    						    	
     	}
     	catch (Exception e)
   	{
	   	MessageBoxShow("codepage problem. This app cannot be used on your device");
      		
	    	if (DEBUG)    			
      			System.out.println("Unable to create stream");
      		       // The store is closed on failure so a later delete or open of "wfavorites" is
      		       // not blocked by an open handle.
      		       if (rs_storage_favorites != null) 
	        {
         		try 
         		{
       			     rs_storage_favorites.closeRecordStore();
         		} 
       		     	 catch (Exception exx) 
         		{

         		}
         	
	        }
    	}   		
    }	
}
