/*
 * Scans a forecast XML file byte by byte without a real XML parser. It turns each time element
 * into a forecastdata appended to the caller's Vector and records sunrise and sunset text in
 * public fields. make_forecast_list reads the bytes through mother.app and finds each '<'...'>'
 * span. It maps the element name to a constant through a lazily built Hashtable and pulls quoted
 * attribute values out with get_html_attibute. Child elements fill the item opened by the latest
 * time tag, and the closing time tag stores that item.
 */
package mWeather;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public class weatherparser {
	Weatherreader mother=null;
	boolean JANLOG=false;

	public String global_sunrise="";
	public String global_sunset="";
	public  static final int MYCSS_SUN=0;
	public  static final int MYCSS_SYMBOL=1;
	public  static final int MYCSS_TIME=2;
	public  static final int MYCSS_WINDDIRECTION=3;
	public  static final int MYCSS_WINDSPEED=4;
	public  static final int MYCSS_TEMPERATURE=5;
	public  static final int MYCSS_PRESSURE=6; 
	public  static final int MYCSS_PRECIPITATION=9; 

	private Hashtable weather_tags=null;

	private void load_hashtable_xml(){
		//maps the strings to constants
		weather_tags = new Hashtable();
		weather_tags.put("sun", new Integer(MYCSS_SUN));
		weather_tags.put("symbol", new Integer(MYCSS_SYMBOL));
		weather_tags.put("time", new Integer(MYCSS_TIME));
		weather_tags.put("windDirection", new Integer(MYCSS_WINDDIRECTION));
		weather_tags.put("windSpeed", new Integer(MYCSS_WINDSPEED));
		weather_tags.put("temperature", new Integer(MYCSS_TEMPERATURE));
		weather_tags.put("pressure", new Integer(MYCSS_PRESSURE));
		weather_tags.put("precipitation", new Integer(MYCSS_PRECIPITATION));
	}
	
	/**
	 * Builds the table on first use; any name not in it gives -1, which make_forecast_list's
	 * switch sends to its default branch.
	 */
	private int weather_tags_Lookup(String tagname){
		if(JANLOG) System.out.println("Lookup now "+tagname);
		if(weather_tags==null) load_hashtable_xml();
		Object myidasobj=weather_tags.get(tagname);
		if(myidasobj !=null)
			 return ((Integer)myidasobj).intValue();
		else 
			return -1;
	}
	public weatherparser(Weatherreader mother){
		this.mother=mother;
	}
	
	/**
	 * Finds the attribute name, which includes "=", case-insensitively within the tag bytes, skips
	 * one opening quote and copies up to the next quote or the tag end. It returns "" rather than
	 * null when the name is absent or the range is empty; for `symbol name="Sol"` and "name=" it
	 * yields Sol.
	 */
	private String get_html_attibute(String element, byte[] bytetext,
			int index, int tagend){
		String result="";
		if(JANLOG) System.out.println("get_html_attibute begin "+index+tagend);
		if(index >= tagend) return ("");
		String element_low=element.toLowerCase();
		String text=new String(bytetext,index,tagend-index);
		String text_low=text.toLowerCase();
		int i=text_low.indexOf(element_low);
		if(i==-1) return(""); 
		i+=element.length();
		int ii=text.length();
		// The opening quote is skipped only when at least one character follows it.
		if(i+1 <ii){
			if(text.charAt(i)=='\"'
					|| text.charAt(i)=='\'') i++;

		}
		result="";
		if(JANLOG) System.out.println("get_html_attibute test "+i+" "+ii);
		while(i<ii && text.charAt(i)!='\"' && text.charAt(i)!='\'') {
			result+=text.charAt(i);
			i++;
		}		
		if(JANLOG) System.out.println("get_html_attibute "+result);
		return result;
	}
	
	/**
	 * Returns the first position at or after startidx holding the token byte, or -1; the char is
	 * narrowed to a byte, so only single-byte tokens match.
	 */
	private int indexOf(byte[] text, char token, int startidx){
		int idx=startidx;
		int size=text.length;
		while(idx< size && text[idx]!=(byte)token) idx++;
		if(idx==size){
			return (-1);
		}
		return idx;
	}
	
 
	/**
	 * Reads fixed positions of a "yyyy-MM-ddTHH:mm" layout: year 0-4, month 5-7, day 8-10, hour
	 * 11-13, minute 14-16. Input must be at least 16 characters, because the substrings are taken
	 * outside the try. Seconds are always set to 0.
	 */
	private Date convert_date_time(String input) {
 	 
		Date mydate=new Date(0);
		Calendar cal;
		cal= Calendar.getInstance();
		cal.setTime(mydate);
		String yr=input.substring(0,4);
		String mm=input.substring(5, 7);
		String dd=input.substring(8,10);
		String hr;
		String min;
 		hr=input.substring(11,13);
		min=input.substring(14,16);
	
		int iyear = 0;
		int iday=0;
		int imonth=0; 
		int ihr=0; 
		int imin=0; 
		int isec=0; 
		
		try {
			iyear = Integer.parseInt(yr);
			iday= Integer.parseInt(dd);
			// Calendar months are zero-based, so the text "03" becomes 2.
			imonth=Integer.parseInt(mm)-1;
			ihr=Integer.parseInt(hr);
			imin=Integer.parseInt(min);
 		} 
		catch (Exception e)
		{
			// On a number error, fields parsed before the failure keep their values and the rest
			// stay 0.
			System.out.println("convert_date_time syntax error : "+input);	
		}
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.set(Calendar.MONTH,imonth);
		cal.set(Calendar.DAY_OF_MONTH,iday);
		cal.set(Calendar.YEAR,iyear);
		cal.set(Calendar.HOUR_OF_DAY,ihr);
		cal.set(Calendar.MINUTE,imin);
		cal.set(Calendar.SECOND,isec);
		mydate =cal.getTime();
		return mydate;
	}

	

	/**
	 * Returns characters 11-16 joined by ':', so "...T06:45..." gives "06:45".
	 */
	private String get_time_text(String input) {
		String hr;
		String min;
		hr=input.substring(11,13);
		min=input.substring(14,16);
		return hr+":"+min;
	}
	
	
	/**
	 * Returns false only when read_file gives null; otherwise true, even if no time element was
	 * found.
	 */
	public boolean make_forecast_list(String filename,Vector forecast_items){
		if(JANLOG) System.out.println("parser rss "+filename);
		forecastdata item=null; // this could be used as a flag
	
		byte[] textbytes= mother.app.read_file(filename);
		if(textbytes==null) return false;
		if(JANLOG) System.out.println("parser has size file"+textbytes.length);
		int idx=0;
		int maxidx=textbytes.length;
		for(;;){
			if(idx>=maxidx) break;
			char cc=(char) textbytes[idx];
			idx++;
			if(cc !='<') continue;
			// found a <
			int tagend=indexOf(textbytes,'>',idx);
			// A '<' with no later '>' is skipped, and scanning resumes at the byte after it.
			if(tagend <=0) continue;
			// found a tag >
			boolean closing_tag=true;
			// idx moves past the '/', so a closing tag's name looks up the same constant as its
			// opening tag.
			if(textbytes[idx]!='/') closing_tag=false;
			else idx++;
			// found a closing tag /
			// find the end of the element name
			int sp=indexOf(textbytes,' ',idx);
			int name_end=0;
			if(sp >=0){
				if(sp < tagend) name_end=sp;
				else name_end=tagend;
			}else
				name_end=tagend;
			String element = new String(textbytes,idx,name_end-idx);
			int tag=weather_tags_Lookup(element);
			if(JANLOG) System.out.println("sol 4 " +tag +" "+"element "+element);
			switch(tag){
			case MYCSS_SUN :
				if(closing_tag) break;
				// A sun that never rises or sets lacks that time, which is then left empty.
				String sun_time=	get_html_attibute("rise=",textbytes,idx,tagend);
				// The length check guards get_time_text, which reads up to index 16.
				if(sun_time.length() >= 16) this.global_sunrise=get_time_text(sun_time);
				sun_time=	get_html_attibute("set=",textbytes,idx,tagend);
				if(sun_time.length() >= 16) this.global_sunset=get_time_text(sun_time);
				break;
			case MYCSS_TIME:
				if(JANLOG) System.out.println("time");
				if(closing_tag){ // end
					if(item !=null)
					{
						forecast_items.addElement(item);
					}
					if(JANLOG) System.out.println("STOPITEM "+forecast_items.size()+
																" idx "+idx);
					item=null;
					break;
				}
				// A new opening time tag replaces any item that was never closed.
				item=new forecastdata();
				String time_text=	get_html_attibute("from=",textbytes,idx,tagend);
				if(time_text !=null) item.from_time=convert_date_time(time_text);
				time_text=	get_html_attibute("to=",textbytes,idx,tagend);
				if(time_text != null) item.to_time=convert_date_time(time_text);
				break;
			case MYCSS_SYMBOL:	//<symbol number="1" name="Sol" var="01d"/>
				if(closing_tag) break;
				String symbol_name=	get_html_attibute("name=",textbytes,idx,tagend);
				// item is null outside a time element, so children found there are ignored.
				if(symbol_name!= null && item != null ) item.symbol=symbol_name; 
				String symbol_var=	get_html_attibute("var=",textbytes,idx,tagend);
				if(symbol_var!= null && item != null) item.symbol_icon=symbol_var; 
				break;
			case MYCSS_TEMPERATURE:	//<temperature unit="celcius" value="8".../>
				if(closing_tag) break;
				String tmprs=	get_html_attibute("value=",textbytes,idx,tagend);
				String unit=	get_html_attibute("unit=",textbytes,idx,tagend);
				if(tmprs != null && unit !=null &&item != null){
					item.temperatur_unit=unit;
					try{
					// The cast truncates toward zero, so "8.7" gives 8.
					item.temperature=(int) Float.parseFloat(tmprs);
					if(mother.app.param_farenheit==1){
						item.temperatur_unit="fahrenheit";
						// The conversion uses the unrounded value, so 8.7 becomes 47.66 and then
						// 47; the unit label is replaced whatever unit the file gave.
						double ff=Float.parseFloat(tmprs)*9.0/5.0+32.0;
						item.temperature=(int) ff;
					}
					}catch(Exception e){
						System.out.println("convert float error + "+tmprs);
					}
				}
				break;
			case MYCSS_PRECIPITATION:	//<precipitation value="0"/>
				if(closing_tag) break;
				String pres=get_html_attibute("value=",textbytes,idx,tagend);
				if(pres != null && item != null) item.precipitation=pres;
				break;
			case MYCSS_WINDSPEED: //<windSpeed mps="3.9" name="Lett bris"/>
				if(closing_tag) break;
				String wmps=get_html_attibute("mps=",textbytes,idx,tagend);
				String wnam=get_html_attibute("name=",textbytes,idx,tagend);
				if(wmps != null && wnam != null && item != null)
					item.windSpeed=wmps+" m/s "+" "+wnam;
 				break;
			case MYCSS_WINDDIRECTION: 
				if(closing_tag) break;
				String wdi=get_html_attibute("deg=",textbytes,idx,tagend);
				if(wdi != null && item != null ){
					item.windDirection=wdi;
				    wnam=get_html_attibute("name=",textbytes,idx,tagend);
					if(wnam !=null)
						item.windDirection+=" ("+wnam+")";
				}
 				break;                        
			case MYCSS_PRESSURE: 
				if(closing_tag) break;
				String pval=get_html_attibute("value=",textbytes,idx,tagend);
				String punit=get_html_attibute("unit=",textbytes,idx,tagend);
 				if(pval != null && punit != null && item !=null)
 				item.pressure=pval+" "+" "+punit;
 	 			break;            
			default  :
				if(JANLOG) System.out.println("ignore "+tag+"  "+element);
				// unknown tag: skip to the end of the tag
				idx=tagend;
				continue;
			}					
		}
		return true;
	}
}
