// Stands in for the UVC framework's application object (com.uvc.core.AbstractApplication): the service locator
// the desktop hands to every module.
package com.uvc.core;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.AddressBookInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.util.WindowList;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public abstract class AbstractApplication implements ApplicationInterface
{
	private final ThreadPool threadPool = new ThreadPool();
	private final Map<ModuleActionComponentLinkInterface, ModuleType[]> uiLinks = new LinkedHashMap<>();
	private final Map<ModuleItemHandlerInterface, Integer> itemHandlers = new LinkedHashMap<>();

	public ThreadPool getThreadPool()
	{
		return threadPool;
	}

	public abstract UserPreferenceDataInterface getUserPreferenceData();

	public abstract GlobalPoolInterface getGlobalPool();

	public abstract DesktopExtensions getDesktopExtensions();

	public abstract MenuBuilder getMenuBuilder();

	public abstract MessengerModuleInterface getMessengerModule();

	public abstract AddressBookInterface getAddressBookModule();

	public abstract BrowserHandler getBrowserHandler();

	/** The spell checker of the editors; none here */
	public Object getSpellCheck()
	{
		return null;
	}

	public boolean isSandboxRestricted()
	{
		return false;
	}

	/**
	 * Registers a module's link listener: types[0] is its own module, the other types are the modules whose
	 * menus and toolbars show its items
	 */
	public void registerModuleUILinkListener(ModuleActionComponentLinkInterface listener, ModuleType[] types)
	{
		uiLinks.put(listener, types);
	}

	/** The link listeners that add items to the given module */
	public ModuleActionComponentLinkInterface[] getModuleUILinks(ModuleType type)
	{
		ArrayList<ModuleActionComponentLinkInterface> links = new ArrayList<>();
		for (Map.Entry<ModuleActionComponentLinkInterface, ModuleType[]> e : uiLinks.entrySet())
		{
			List<ModuleType> types = Arrays.asList(e.getValue());
			if (types.subList(1, types.size()).contains(type))
				links.add(e.getKey());
		}
		return links.toArray(new ModuleActionComponentLinkInterface[0]);
	}

	public void addModuleItemHandler(ModuleItemHandlerInterface handler, int moduleId)
	{
		itemHandlers.put(handler, moduleId);
	}

	public ModuleItemHandlerInterface[] getModuleItemHandlers(int moduleId)
	{
		ArrayList<ModuleItemHandlerInterface> handlers = new ArrayList<>();
		for (Map.Entry<ModuleItemHandlerInterface, Integer> e : itemHandlers.entrySet())
			if (e.getValue() == moduleId)
				handlers.add(e.getKey());
		return handlers.toArray(new ModuleItemHandlerInterface[0]);
	}

	/** The pages other modules add to a module's windows; none here */
	public PluggablePanelInterface[] getPluggablePanels(PluggablePanelType type)
	{
		return new PluggablePanelInterface[0];
	}

	public void modulePanelShown(Component panel)
	{
	}

	/**
	 * Schedules target.refreshScreen(type, context) on the event thread after a realtime message of a module
	 */
	public void scheduleRefresh(int moduleId, int msgCode, int userCode, RefreshScreenInterface target, RefreshType type, Object context)
	{
		SwingUtilities.invokeLater(() -> target.refreshScreen(type, context));
	}

	/** Shows a detail panel in a window of its own, listed in windows */
	public abstract void showWindowDetailPanel(Frame owner, AbstractDetailPanel panel, WindowList windows);

	/** Shows option pages in the preferences dialog; OK calls each page's doOk */
	public abstract void showPreferenceDialog(Frame owner, PluggablePanelInterface[] panels, Object options);

	/** Shows print pages in the print dialog, with preview and print */
	public abstract void showPrintDialog(Frame owner, PluggablePanelInterface[] panels, boolean preview, Object options);
}
