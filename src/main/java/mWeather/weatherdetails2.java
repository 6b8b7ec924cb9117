/*
 * Builds a read-only detail screen for one forecast period. The constructor formats the period's
 * start and end hours and appends one text item for each line: the hours, the symbol, temperature,
 * precipitation, wind, pressure and a credit line. Its only command is Back, which returns control
 * to the parent weatherdetails screen through showagain.
 */
package mWeather;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class weatherdetails2 extends Form
implements CommandListener{

boolean JANLOG=false;
private Command cmd_ok = new Command("Back", Command.BACK, 1);
weatherdetails mother;

public weatherdetails2(weatherdetails mother, String title, forecastdata item){
	super( title );
	this.mother=mother;
	String mydat1;
	String mydat2;
	Calendar fromcal;
	Calendar tocal;
	fromcal= Calendar.getInstance();
	// GMT matches the zone the parser uses when it builds these Dates from the feed's fields, so
	// the hours come back exactly as they appeared in the file.
	fromcal.setTimeZone(TimeZone.getTimeZone("GMT"));
	fromcal.setTime(item.from_time); 
	tocal= Calendar.getInstance();
	tocal.setTimeZone(TimeZone.getTimeZone("GMT"));
	tocal.setTime(item.to_time); 
	// Only the hour is shown, and ":00" is appended, so any minutes are dropped; a period from
	// 06:00 to 12:00 renders as "6:00  -  12:00" because HOUR_OF_DAY is not zero-padded.
	mydat1="\n"+
	fromcal.get(Calendar.HOUR_OF_DAY)+":00"+"  -  " +
	tocal.get(Calendar.HOUR_OF_DAY)+":00"+"\n";
	mydat2=item.symbol+"\n";
 	String mydat3="Temperature "+item.temperature+" "+ item.temperatur_unit+"\n";
	String mydat4="Precipitation "+item.precipitation+" mm."+"\n";
	String mydat5="Wind Speed "+ item.windSpeed+" "+ item.windDirection+"\n";
	String mydat6="Pressure "+ item.pressure+"\n";
	String mydat7="Weather forecast from Yr, delivered by the Norwegian Meteorological Institute and the NRK";
	
	append(new StringItem(null, mydat1));
	append(new StringItem(null, mydat2));
	append(new StringItem(null, mydat3));
	append(new StringItem(null, mydat4));
	append(new StringItem(null, mydat5));
	append(new StringItem(null, mydat6));
	append(new StringItem(null, mydat7));

	this.addCommand(cmd_ok);
	this.setCommandListener(this);
}

public void commandAction(Command aCommand, Displayable arg1) {
		mother.showagain(mother);
} 
}
