// Stands in for the UVC framework's save completion signal of preference pages (com.uvc.SaveWaitObject).
package com.uvc;

public class SaveWaitObject extends ProgressTracker
{
	public void signal()
	{
		finish();
	}
}
