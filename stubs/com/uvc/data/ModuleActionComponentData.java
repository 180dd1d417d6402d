// Stands in for the UVC framework's menu/toolbar contribution (com.uvc.data.ModuleActionComponentData).
package com.uvc.data;

import com.uvc.module.ModuleActionComponentInterface.ParentType;

import javax.swing.JComponent;

public class ModuleActionComponentData
{
	private final ParentType parentId;
	private final JComponent component;

	public ModuleActionComponentData(ParentType parentId, int position, JComponent component)
	{
		this.parentId = parentId;
		this.component = component;
	}

	public ParentType getParentID()
	{
		return parentId;
	}

	public JComponent getComponent()
	{
		return component;
	}
}
