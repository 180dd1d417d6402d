// Stands in for the UVC framework's progress/option callback (com.uvc.gui.ProgressListener).
package com.uvc.gui;

/** Receives the id given to an option dialog and the option the user chose */
public interface ProgressListener
{
	void onProgressAction(int id, int option);
}
