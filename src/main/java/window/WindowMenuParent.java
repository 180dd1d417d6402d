package window;

import com.uvc.core.MenuBuilder;
import com.uvc.services.WindowMenuInterface;

/**
 * Implemented by the host's detail window: it hands the windows menu to the panel it shows.
 */
public interface WindowMenuParent
{
	/**
	 * showAll and showShortcuts are handed through to the menu that is built.
	 */
	WindowMenuInterface createWindowMenu(MenuBuilder builder, boolean showAll, boolean showShortcuts);
}
