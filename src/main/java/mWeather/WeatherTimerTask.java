/*
 * Timer task that forwards each tick to the owning reader's OnTimer.
 */
package mWeather;

import java.util.TimerTask;

class WeatherTimerTask extends TimerTask {
	final Weatherreader mother;

	WeatherTimerTask(Weatherreader weatherreader)
	{
		mother = weatherreader;
	}

	 public void run()
	 {
		 mother.OnTimer();
	 }
}
