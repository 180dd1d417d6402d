/*
 * Preference page for sharing notes with groups. initializeComponents builds an empty header area
 * at the top. For users who pass the GOLD1 subscription check, it then embeds a GroupSharingPanel
 * for note records and loads it in editable form; other users see a notice label instead. doOk
 * asks the embedded panel to save and keeps the wait object it returns.
 */
package app.notes;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.icons.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sharing.GroupSharingPanel;

import resources.ResourceLocator;

public class NoteSharingPanel extends AbstractPreferencePanel {
  private final boolean sharingEnabled;

  private final int userCode;

  private GroupSharingPanel sharingPanel;

  private final RefreshScreenInterface refreshListener;

  private final AbstractApplication application;

  private final ResourceBundle strings;

  private JPanel headerPanel;

  public NoteSharingPanel(int userCode, RefreshScreenInterface refreshListener,
      AbstractApplication application) {
    strings = ResourceLocator.getBundle("Resources/Note/LocaleInfo");
    sharingEnabled = false;
    this.userCode = userCode;
    this.refreshListener = refreshListener;
    this.application = application;
  }

  private void buildLayout() {
    this.headerPanel = new StyledPanel();
    this.setLayout(new BorderLayout());
    this.headerPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 5, 10));
    this.headerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    this.add(this.headerPanel, BorderLayout.NORTH);
  }

  protected void initializeComponents() {
    this.buildLayout();
    // The embedded sharing panel is created only here, so it stays null for users who fail the
    // check, and doOk then skips saving.
    if (this.application.getUserPreferenceData()
        .isSubscribedUser("GOLD1", false, null, null)) {
      this.sharingPanel = new GroupSharingPanel((JDialog) this.parentDialog,
          this.userCode, RecordType.NOTE, this.application);
      this.add(this.sharingPanel, BorderLayout.CENTER);
      this.sharingPanel.loadSharing(0, 0, true,
          new ArrayList(), new ArrayList(), true);
      this.sharingPanel.setSharingEditable(true);
    } else {
      this.add(new JLabel("    " +
          this.strings.getString("---For_Gold_Users_Only---")), BorderLayout.CENTER);
    }

    this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
    this.validate();
  }

  public boolean doOk(boolean closing) {
    if (!this.bInitialized) {
      return true;
    } else {
      if (this.sharingPanel != null) {
        // The wait object returned by the sharing panel replaces the inherited saveWaitObj for
        // this page.
        this.saveWaitObj = this.sharingPanel.saveSharing(this.refreshListener);
      }

      return true;
    }
  }

  public String getTitle() {
    return this.strings.getString("Note\\Note_Sharing");
  }

  /**
   * Returns false for every type, including 1, so this page never reports a change through this
   * method.
   */
  public boolean isModified(int type) {
    if (type == 1) {
      return false;
    } else {
      return false;
    }
  }

  /**
   * Only the large icon is provided; other sizes get null.
   */
  public ImageIcon getIcon(PluggablePanelInterface.IconType type) {
    return type == PluggablePanelInterface.IconType.LARGE ? IconLoader.getIcon("SpecialViewNoteIcon") : null;
  }


}
