package mWeather;

import java.util.TimerTask;

class WeatherTimerTask extends TimerTask {
	final Weatherreader this$0;

	WeatherTimerTask(Weatherreader weatherreader)
	{
		super();
		this$0 = weatherreader;
	}

	 /**
	  * Runs on the Timer thread each tick and advances the reader's jobs.
	  */
	 public void run()
	 {
		 this$0.OnTimer();
	 }
}
