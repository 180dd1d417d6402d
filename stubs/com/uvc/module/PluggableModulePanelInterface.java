// Stands in for the UVC framework's module panel contract.
package com.uvc.module;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public interface PluggableModulePanelInterface
{
	enum TitleAndIconType
	{
		DEFAULT, TABVIEW, MEDIUM, SPCIALVIEW, DUALVIEW, MINIVIEW, LARGE
	}

	String getTitle(TitleAndIconType type);

	ImageIcon getModuleIcon(TitleAndIconType type);

	JPanel getPanel();

	ComponentListener getPanelListener();

	void onPanelShown(ComponentEvent event, boolean tabbed);
}
