/*
 * Builds the project tree's properties dialog and the URL filter editor on a shared JDialog base
 * that puts right-aligned OK and Cancel buttons below the panel each subclass places in the
 * centre. Each dialog copies the caller's values into its controls. Only its OK handler copies
 * them back and sets a finished flag before disposing, while Cancel just disposes. Callers show
 * the dialog, then check getFinishedOK before using the results.
 */
package wc;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The dialog base class and the two small dialogs of the project tree and the settings dialog.
 */
public class WCDialogs
{
	/**
	 * Height of one text row in the dialogs.
	 */
	public static int findDialogRowHeight()
	{
		JLabel label = new JLabel();
		// The label exists only to reach getFontMetrics, and 4 pixels of padding are added, so a
		// 16-pixel font gives rows 20 pixels high.
		return label.getFontMetrics(UIManager.getFont("Label.font")).getHeight() + 4;
	}

	public static class JWCDialog extends JDialog
	{
		private static final long serialVersionUID = 1L;

		public JWCDialog()
		{
		}

		public JWCDialog(Frame frame, boolean modal)
		{
			super(frame, modal);
		}

		/**
		 * Shows the dialog; a modal dialog returns when it is closed.
		 */
		public void showDialog()
		{
			setVisible(true);
		}

		/**
		 * Adds OK and Cancel at the bottom, OK as the default button.
		 */
		protected void addOKCancel(ActionListener okListener)
		{
			JButton buttonOK = new JButton("OK");
			buttonOK.addActionListener(okListener);
			JButton buttonCancel = new JButton("Cancel");
			// Cancel never sets a subclass's finished flag, so getFinishedOK stays false and
			// callers treat the dialog as cancelled.
			buttonCancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { dispose(); } });

			JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panelButtons.add(buttonOK);
			panelButtons.add(buttonCancel);
			getContentPane().add(panelButtons, BorderLayout.SOUTH);
			// Pressing Enter in any text field then triggers OK.
			getRootPane().setDefaultButton(buttonOK);
		}
	}

	/**
	 * Properties of a project tree item: its title and, for a project, its project file.
	 */
	public static class WCPrTreePropDlg extends JWCDialog
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The caller sets these before updateData(false) and reads them after OK; m_bFolder hides
		 * the project file label and field.
		 */
		public String m_strTitle = "";
		public String m_strFileName = "";
		public boolean m_bFolder = false;
		public boolean m_bAllowChange = true;

		private boolean m_bFinishedOK = false;

		JTextField m_tfTitle = new JTextField(30);
		JTextField m_tfFileName = new JTextField(30);
		JLabel m_labelFileName = new JLabel("Project File:");

		public WCPrTreePropDlg(Frame frame, boolean modal)
		{
			super(frame, modal);

			setTitle("Properties");

			JPanel panelFields = new JPanel(new GridLayout(0, 1, 0, 2));
			panelFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			panelFields.add(new JLabel("Title:"));
			panelFields.add(m_tfTitle);
			panelFields.add(m_labelFileName);
			panelFields.add(m_tfFileName);
			getContentPane().add(panelFields, BorderLayout.CENTER);

			// The buttons go below the fields panel, which already fills the centre of the content
			// pane.
			addOKCancel(new ActionListener() { public void actionPerformed(ActionEvent e) { buttonOK_actionPerformed(e); } });
		}

		/**
		 * true copies the controls into the fields; false shows the fields in the controls.
		 */
		public void updateData(boolean bSave)
		{
			// The constructor does not pack, so updateData(false) must run before showDialog to
			// size the dialog and place it over its parent.
			if (bSave)
			{
				m_strTitle = m_tfTitle.getText().trim();
				m_strFileName = m_tfFileName.getText().trim();
			}
			else
			{
				m_tfTitle.setText(m_strTitle);
				m_tfFileName.setText(m_strFileName);
				m_labelFileName.setVisible(!m_bFolder);
				m_tfFileName.setVisible(!m_bFolder);
				pack();
				setLocationRelativeTo(getParent());
			}
		}

		private void buttonOK_actionPerformed(ActionEvent e)
		{
			// Because the text is trimmed, a title made only of spaces counts as empty.
			// m_bFinishedOK is still set in that case, so a caller must check m_bAllowChange as
			// well.
			updateData(true);

			// An empty title is not applied.
			if (m_strTitle.length() == 0)
				m_bAllowChange = false;

			m_bFinishedOK = true;
			dispose();
		}

		public boolean getFinishedOK()
		{
			return m_bFinishedOK;
		}
	}

	/**
	 * Edits one URL filter; the filter is written only when OK is pressed.
	 */
	public static class WCUrlFilterDlg extends JWCDialog
	{
		private static final long serialVersionUID = 1L;

		/**
		 * This is the caller's own filter object, changed in place only by OK; after Cancel it
		 * keeps its old values.
		 */
		private WCProject.WCUrlFilter m_filter;
		private boolean m_bFinishedOK = false;

		JRadioButton m_rbInclude = new JRadioButton("Include");
		JRadioButton m_rbExclude = new JRadioButton("Exclude");
		JComboBox<String> m_cbProtocol = new JComboBox<String>(WCUrl.PROTOCOLS);
		JTextField m_tfServer = new JTextField(30);
		JTextField m_tfDir = new JTextField(30);
		JTextField m_tfFile = new JTextField(30);

		public WCUrlFilterDlg(Frame frame, boolean modal, WCProject.WCUrlFilter filter)
		{
			super(frame, modal);

			m_filter = filter;

			setTitle("URL Filter");

			ButtonGroup group = new ButtonGroup();
			group.add(m_rbInclude);
			group.add(m_rbExclude);
			JPanel panelType = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panelType.add(m_rbInclude);
			panelType.add(m_rbExclude);

			JPanel panelFields = new JPanel(new GridLayout(0, 1, 0, 2));
			panelFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			panelFields.add(panelType);
			panelFields.add(new JLabel("Protocol:"));
			panelFields.add(m_cbProtocol);
			panelFields.add(new JLabel("Server:"));
			panelFields.add(m_tfServer);
			panelFields.add(new JLabel("Directory:"));
			panelFields.add(m_tfDir);
			panelFields.add(new JLabel("File:"));
			panelFields.add(m_tfFile);
			getContentPane().add(panelFields, BorderLayout.CENTER);

			addOKCancel(new ActionListener() { public void actionPerformed(ActionEvent e) { buttonOK_actionPerformed(e); } });

			m_rbInclude.setSelected(filter.m_bInclude);
			m_rbExclude.setSelected(!filter.m_bInclude);
			// The stored protocol becomes a combo position, and OK writes the selected position
			// back; WCDownloader reads it through WCUrl.protocolIndex when matching.
			m_cbProtocol.setSelectedIndex(WCUrl.protocolIndex(filter.m_nProtocol));
			m_tfServer.setText(filter.m_strServer);
			m_tfDir.setText(filter.m_strDir);
			m_tfFile.setText(filter.m_strFile);

			// Unlike the properties dialog, this one is sized and centred on the frame in its
			// constructor, so showDialog can follow at once.
			pack();
			setLocationRelativeTo(frame);
		}

		private void buttonOK_actionPerformed(ActionEvent e)
		{
			m_filter.m_bInclude = m_rbInclude.isSelected();
			m_filter.m_nProtocol = m_cbProtocol.getSelectedIndex();
			// An empty part matches anything in WCDownloader's filter test, and slashes around the
			// directory are stripped there.
			m_filter.m_strServer = m_tfServer.getText().trim();
			m_filter.m_strDir = m_tfDir.getText().trim();
			m_filter.m_strFile = m_tfFile.getText().trim();

			m_bFinishedOK = true;
			dispose();
		}

		public boolean getFinishedOK()
		{
			return m_bFinishedOK;
		}
	}
}
