// Stands in for the UVC framework's base of a main-window module.
package com.uvc.module;

import com.uvc.core.RefreshScreenInterface;

import javax.swing.JPanel;

public abstract class AbstractPanelPluggableModule extends JPanel
	implements PluggableModuleInterface, PluggableModulePanelInterface, RefreshScreenInterface
{
}
