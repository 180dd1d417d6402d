// Stands in for the UVC framework's application log (com.uvc.utils.UVCLogger).
package com.uvc.utils;

public class UVCLogger
{
	public static void log(Throwable t, String message, boolean printStack)
	{
		if (message != null)
			System.err.println("UVC: " + message);
		if (t != null)
		{
			if (printStack)
				t.printStackTrace();
			else
				System.err.println("UVC: " + t);
		}
	}
}
