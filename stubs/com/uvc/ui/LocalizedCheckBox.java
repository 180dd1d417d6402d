// Stands in for the UVC framework's localized check box (com.uvc.ui.LocalizedCheckBox).
package com.uvc.ui;

import javax.swing.JCheckBox;

/** A check box whose text comes from its (localized) action */
public class LocalizedCheckBox extends JCheckBox
{
}
