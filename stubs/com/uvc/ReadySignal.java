// Stands in for the UVC framework's resettable ready latch (com.uvc.ReadySignal).
package com.uvc;

public class ReadySignal
{
	private boolean ready = true;

	public synchronized void setReady(boolean value)
	{
		ready = value;
		if (ready)
			notifyAll();
	}

	/** Waits until ready, at most timeoutMs milliseconds */
	public synchronized void waitReady(int timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		long left;
		while (!ready && (left = end - System.currentTimeMillis()) > 0)
		{
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
