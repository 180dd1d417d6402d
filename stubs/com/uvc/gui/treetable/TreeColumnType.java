// Stands in for the UVC framework's tree column marker (com.uvc.gui.treetable.TreeColumnType).
package com.uvc.gui.treetable;

/** Column class that makes TreeTable draw the column with its tree */
public final class TreeColumnType
{
}
