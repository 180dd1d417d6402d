// Stands in for the UVC desktop's detail window: a frame that shows one detail panel with the menus and toolbar it hands over.
package host;

import com.uvc.core.MenuBuilder;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.services.WindowInterface;
import com.uvc.services.WindowMenuInterface;
import com.uvc.ui.util.WindowList;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import window.WindowMenuParent;

public class DetailWindow extends JFrame implements WindowInterface, WindowMenuParent
{
	private final Frame owner;
	private final AbstractDetailPanel panel;
	private final WindowList windows;
	private JToolBar toolbar;
	private boolean shown;
	private boolean closed;

	public DetailWindow(Frame owner, AbstractDetailPanel panel, WindowList windows)
	{
		this.owner = owner;
		this.panel = panel;
		this.windows = windows;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				doClose(true);
			}
		});
		getContentPane().add(panel, BorderLayout.CENTER);
		if (windows.getOrientation() != null)
			applyComponentOrientation(windows.getOrientation());
	}

	/** Lists the window and lets the panel build itself; the panel shows the window with setupWindowLocation */
	public void open()
	{
		windows.add(this);
		panel.initialize(this, this);
	}

	@Override
	public void doClose(boolean allowCancel)
	{
		if (closed || !panel.componentClosing(allowCancel))
			return;
		closed = true;
		if (shown)
			windows.storeBounds(getBounds());
		windows.remove(this);
		dispose();
	}

	@Override
	public void activate()
	{
		if (getExtendedState() == ICONIFIED)
			setExtendedState(NORMAL);
		toFront();
		requestFocus();
	}

	@Override
	public AbstractDetailPanel getDetailPanel()
	{
		return panel;
	}

	@Override
	public void setMenuItems(ModuleActionComponentData[] items)
	{
		JMenuBar bar = new JMenuBar();
		for (ModuleActionComponentData item : items)
			if (item != null && item.getComponent() != null)
				bar.add(item.getComponent());
		setJMenuBar(bar);
		getRootPane().revalidate();
	}

	@Override
	public void setToolbarItems(ModuleActionComponentData[] items)
	{
		if (toolbar != null)
			getContentPane().remove(toolbar);
		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		for (ModuleActionComponentData item : items)
			if (item != null && item.getComponent() != null)
				toolbar.add(item.getComponent());
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getRootPane().revalidate();
	}

	@Override
	public void setGlassPane(JComponent pane)
	{
		super.setGlassPane(pane);
	}

	@Override
	public void setupWindowLocation(boolean restore, int offset)
	{
		Rectangle r = restore ? windows.getStoredBounds() : null;
		if (r != null)
			setBounds(r.x + offset, r.y + offset, r.width, r.height);
		else
		{
			setSize(900, 650);
			setLocationRelativeTo(owner);
			setLocation(getX() + offset, getY() + offset);
		}
		if (!shown)
		{
			shown = true;
			setTitle(panel.getTitle());
			setVisible(true);
			panel.componentShown();
		}
	}

	/** A Window menu that lists the open windows of the list; choosing one brings it to the front */
	@Override
	public WindowMenuInterface createWindowMenu(MenuBuilder builder, boolean flag1, boolean flag2)
	{
		JMenu menu = new JMenu(UvcDesktop.text("Window"));
		menu.addMenuListener(new MenuListener()
		{
			@Override
			public void menuSelected(MenuEvent e)
			{
				menu.removeAll();
				for (WindowInterface w : windows.getWindows())
				{
					String title = w instanceof Frame ? ((Frame)w).getTitle() : w.getDetailPanel().getTitle();
					JMenuItem item = new JCheckBoxMenuItem(title, w == DetailWindow.this);
					item.addActionListener(ae -> w.activate());
					menu.add(item);
				}
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
		});
		return () -> menu;
	}
}
