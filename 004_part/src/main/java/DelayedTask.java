/**
 * Thread that sleeps for the given milliseconds, then stops if cancelled or lacking a target.
 * Otherwise a value of -1 clears the owner's idle task under a lock and calls tick, and any other
 * value goes to onTimer. An interrupted sleep still goes on to these steps.
 */
final class DelayedTask extends Thread
{
	DelayedTask(MainCanvas owner, MainCanvas task, int value, int delay)
	{
		this.owner = owner;
		this.target = task;
		this.value = value;
		this.delay = delay;
		this.cancelled = false;
	}

	public final void cancel()
	{
		this.cancelled = true;
	}

	public final void run()
	{
		try
		{
			Thread.sleep(delay);
		}
		catch (Exception ignored)
		{
		}

		if ((this.cancelled) || (this.target == null))
		{
			return;
		}

		if (value == -1)
		{
			synchronized (this)
			{
				MainCanvas.clearIdleTask(this.owner, null);
			}
			target.tick();
		}
		else
		{
			target.onTimer(value);
		}
	}

	private MainCanvas target;
	private int value;
	private int delay;
	private volatile boolean cancelled;
	private final MainCanvas owner;
}
