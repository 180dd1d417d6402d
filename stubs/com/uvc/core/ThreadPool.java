// Stands in for the UVC framework's thread pool.
package com.uvc.core;

import com.uvc.gui.BackgroundTask;
import com.uvc.utils.UVCLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public class ThreadPool
{
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "UVC worker");
		t.setDaemon(true);
		return t;
	});

	/** Runs task.run() on a worker thread, then task.runSwingUpdate() on the event thread */
	public void invokeInBackground(BackgroundTask task)
	{
		executor.execute(() -> {
			try
			{
				task.run();
			}
			catch (Throwable t)
			{
				UVCLogger.log(t, null, true);
			}
			SwingUtilities.invokeLater(task::runSwingUpdate);
		});
	}
}
