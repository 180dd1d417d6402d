// Stands in for the UVC framework's one-shot completion latch (com.uvc.ProgressTracker).
package com.uvc;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ProgressTracker
{
	private final CountDownLatch done = new CountDownLatch(1);

	public void finish()
	{
		done.countDown();
	}

	/** Waits until finish() was called, at most ms milliseconds */
	public void waitFor(int ms)
	{
		try
		{
			done.await(ms, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
