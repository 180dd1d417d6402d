package host;

import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Starts the desktop as the program does, on a data folder of a test, and drives it from the test thread */
public class TestDesktop
{
	public final UvcDesktop desktop;

	public TestDesktop(File dataFolder, boolean offline) throws Exception
	{
		desktop = new UvcDesktop(dataFolder, 1, "demo", offline);
		// Swing components must be built on the event thread. invokeAndWait returns only after
		// start has returned there.
		SwingUtilities.invokeAndWait(desktop::start);
		// The frame may show only after start returns, so this polls instead of checking once.
		waitFor(() -> desktop.frame.isShowing());
	}

	/** Runs on the event thread and returns the result */
	public static <T> T onEdt(Supplier<T> call) throws Exception
	{
		// A lambda cannot assign a local, so a one-slot array carries the result from the event
		// thread back to the caller.
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> result[0] = call.get());
		// Unchecked cast. A wrong T shows up as a ClassCastException where the caller uses the
		// value.
		return (T)result[0];
	}

	/**
	 * Like the Supplier form, this must not be called from the event thread itself, where
	 * invokeAndWait throws.
	 */
	public static void onEdt(Runnable call) throws Exception
	{
		SwingUtilities.invokeAndWait(call);
	}

	/** Waits (at most 20 s) until the condition, checked on the event thread, holds */
	public static void waitFor(BooleanSupplier condition) throws Exception
	{
		// 400 tries 50 ms apart give the 20 s limit.
		for (int i = 0; i < 400; i++)
		{
			if (onEdt(() -> condition.getAsBoolean()))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	/** Waits for a modal dialog to show and presses its button with the given text; returns the dialog's texts */
	public static String answer(String buttonText) throws Exception
	{
		for (int i = 0; i < 400; i++)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					AbstractButton button = find(w, buttonText);
					if (button != null)
					{
						// The texts are read before the click, while the dialog is still open.
						String texts = texts(w);
						// invokeLater, not invokeAndWait. A click that opens another modal dialog
						// would block until that dialog closed, and the test thread could not
						// answer it.
						SwingUtilities.invokeLater(button::doClick);
						return texts;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + buttonText);
	}

	/**
	 * Depth first; the first button whose text equals text exactly, or null when there is none.
	 */
	private static AbstractButton find(java.awt.Container c, String text)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))
				return (AbstractButton)child;
			if (child instanceof java.awt.Container)
			{
				AbstractButton b = find((java.awt.Container)child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * JLabel texts in component order, nested containers included, each followed by '\n'.
	 */
	private static String texts(java.awt.Container c)
	{
		StringBuilder s = new StringBuilder();
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof javax.swing.JLabel)
				s.append(((javax.swing.JLabel)child).getText()).append('\n');
			if (child instanceof java.awt.Container)
				s.append(texts((java.awt.Container)child));
		}
		return s.toString();
	}

	/** Closes the desktop as Exit does, without ending the test run */
	public void close() throws Exception
	{
		onEdt(() -> desktop.close());
	}
}
