// Stands in for the UVC framework's module panel contract.
package com.uvc.module;

public interface PluggableModulePanelInterface
{
	enum TitleAndIconType
	{
		DEFAULT, TABVIEW, MEDIUM, SPCIALVIEW, DUALVIEW, MINIVIEW, LARGE
	}
}
