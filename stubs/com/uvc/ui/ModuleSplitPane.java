// Stands in for the UVC framework's module split pane (com.uvc.ui.ModuleSplitPane).
package com.uvc.ui;

import javax.swing.JSplitPane;

/** The split pane of a module's main panel; the module keeps the divider location itself */
public class ModuleSplitPane extends JSplitPane
{
	/** moduleId: the owning module (the real pane takes its look from it); a left/right split */
	public ModuleSplitPane(int moduleId, boolean vertical)
	{
		super(HORIZONTAL_SPLIT);
	}
}
