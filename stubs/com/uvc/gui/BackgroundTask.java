// Stands in for the UVC framework's background task (com.uvc.gui.BackgroundTask).
package com.uvc.gui;

/** run() is called on a worker thread, then runSwingUpdate() on the event thread */
public interface BackgroundTask
{
	void run();

	void runSwingUpdate();
}
