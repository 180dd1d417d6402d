// Stands in for the UVC framework's quick-link separator (com.uvc.ui.QuickLinkSeparator).
package com.uvc.ui;

import javax.swing.JSeparator;

public class QuickLinkSeparator extends JSeparator
{
}
