/*
 * Timer task that runs the midlet's fixed-rate ticks, catching up on any missed ones, and then
 * calls update.
 */
import java.util.TimerTask;

class SzTask extends TimerTask implements GlobalDefs
{
	SzMIDlet midlet;
	public static int last_tick_time;
	public static int tick_timer;

	public SzTask(SzMIDlet midlet_)
	{
		midlet = midlet_;
	}

	public synchronized void run()
	{
		int new_tick_time = (int) System.currentTimeMillis();

		while (midlet.ticking || midlet.rendering);

		{
			midlet.ticking = true;
			// A zero last_tick_time starts the clock with one tick. After that, last 1000 and now
			// 1130 give two ticks and leave last at 1126.
			while ((last_tick_time == 0) || (new_tick_time - last_tick_time >= MILLIS_PER_TICK))
			{
				tick_timer++;
				midlet.tick();
				if (last_tick_time == 0)
					last_tick_time = (int) System.currentTimeMillis();

				// advance by one tick period to catch up with real time
				else
					last_tick_time += MILLIS_PER_TICK;
			}
			midlet.ticking = false;
			midlet.update();
		}
		try
		{
			Thread.sleep(5);
		}
		catch (Exception e)
		{
		}
	}
}
