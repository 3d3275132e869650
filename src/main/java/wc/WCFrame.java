/*
 * Builds the main window and routes every menu action through one WCDoc that holds the open
 * project. The project tree, the Contents tab and the title are kept in step with that doc. The
 * constructor creates the options, then the doc that takes them, then the tree wired to the doc,
 * then the UI, and only after that may reopen the last project. Opening, creating or editing a
 * project ends by refreshing the contents and the title, and the File and Project items are
 * re-enabled from the doc's state each time either menu opens. Find Videos runs its page search
 * and its file copy on worker threads and returns to the Swing thread with invokeLater to show
 * dialogs.
 */
package wc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * The main window: the project tree on the Projects tab, the open project's downloaded files on
 * the Contents tab, and the menus.
 */
public class WCFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	static final String STR_TITLE = "Site Copier";

	WCThemeManager m_themeManager;
	WCOptions m_wcOptions;
	/**
	 * All the menu handlers and the enable rules ask this one object whether a project is open,
	 * downloading, paused or converting links.
	 */
	WCDoc m_wcDoc;
	WCProjectTree m_projectTree;

	JTabbedPane m_tabbedPane = new JTabbedPane();
	/**
	 * A model with a null root shows an empty tree until updateContents installs the doc's root
	 * node.
	 */
	JTree m_contentsTree = new JTree(new DefaultTreeModel(null));

	JMenuItem m_jMenuFileNew = new JMenuItem("New Project...");
	JMenuItem m_jMenuFileClose = new JMenuItem("Close");
	JMenuItem m_jMenuFileExit = new JMenuItem("Exit");
	JMenuItem m_jMenuProjectStart = new JMenuItem("Start");
	JMenuItem m_jMenuProjectPause = new JMenuItem("Pause");
	JMenuItem m_jMenuProjectStop = new JMenuItem("Stop");
	JMenuItem m_jMenuProjectSettings = new JMenuItem("Settings...");
	JMenuItem m_jMenuToolsOptions = new JMenuItem("Options...");
	JMenuItem m_jMenuToolsFindVideos = new JMenuItem("Find Videos...");

	public WCFrame(WCThemeManager themeManager)
	{
		m_themeManager = themeManager;

		m_wcOptions = new WCOptions();
		m_wcDoc = new WCDoc(this, m_wcOptions);

		m_projectTree = new WCProjectTree(this, m_themeManager);
		m_projectTree.setDocObject(m_wcDoc);
		m_projectTree.loadData();

		jbInit();

		// This runs after jbInit because jbInit calls setTitle(STR_TITLE), which would otherwise
		// overwrite the project title that showOpenedProject sets. No project is open yet, so
		// passing false still reaches fileOpen.
		if (m_wcOptions.m_bAutoLoad && m_wcOptions.m_strLastProject.length() > 0)
			openAnotherProject(m_wcOptions.m_strLastProject, false);
	}

	private void jbInit()
	{
		setTitle(STR_TITLE);
		setSize(900, 650);
		setLocationRelativeTo(null);
		// The close box does nothing by itself, so closing always goes through exitProgram, which
		// saves the tree and the options before dispose.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { exitProgram(); } });

		m_contentsTree.setShowsRootHandles(true);
		// showContentsTab selects index 1, so Contents must stay the second tab.
		m_tabbedPane.add("Projects", new JScrollPane(m_projectTree));
		m_tabbedPane.add("Contents", new JScrollPane(m_contentsTree));
		getContentPane().add(m_tabbedPane, BorderLayout.CENTER);

		JMenu jMenuFile = new JMenu("File");
		addMenuItem(jMenuFile, m_jMenuFileNew, e -> jMenuFileNew_actionPerformed(e));
		addMenuItem(jMenuFile, m_jMenuFileClose, e -> jMenuFileClose_actionPerformed(e));
		jMenuFile.addSeparator();
		addMenuItem(jMenuFile, m_jMenuFileExit, e -> exitProgram());

		JMenu jMenuProject = new JMenu("Project");
		addMenuItem(jMenuProject, m_jMenuProjectStart, e -> jMenuProjectStart_actionPerformed(e));
		addMenuItem(jMenuProject, m_jMenuProjectPause, e -> jMenuProjectPause_actionPerformed(e));
		addMenuItem(jMenuProject, m_jMenuProjectStop, e -> jMenuProjectStop_actionPerformed(e));
		jMenuProject.addSeparator();
		addMenuItem(jMenuProject, m_jMenuProjectSettings, e -> jMenuProjectSettings_actionPerformed(e));

		JMenu jMenuTools = new JMenu("Tools");
		addMenuItem(jMenuTools, m_jMenuToolsOptions, e -> jMenuToolsOptions_actionPerformed(e));
		addMenuItem(jMenuTools, m_jMenuToolsFindVideos, e -> jMenuToolsFindVideos_actionPerformed(e));

		// The items follow the state of the open project each time a menu opens.
		MenuListener menuListener = new MenuListener()
		{
			public void menuSelected(MenuEvent e) { enableMenuItems(); }
			public void menuDeselected(MenuEvent e) { }
			public void menuCanceled(MenuEvent e) { }
		};
		// Only File and Project get the listener, because enableMenuItems sets no Tools item.
		jMenuFile.addMenuListener(menuListener);
		jMenuProject.addMenuListener(menuListener);

		JMenuBar jMenuBar = new JMenuBar();
		jMenuBar.add(jMenuFile);
		jMenuBar.add(jMenuProject);
		jMenuBar.add(jMenuTools);
		setJMenuBar(jMenuBar);
	}

	private void addMenuItem(JMenu menu, JMenuItem item, ActionListener listener)
	{
		item.addActionListener(listener);
		menu.add(item);
	}

	/**
	 * Example: a project is open, downloading, paused and not converting links. New and Close are
	 * then off, Start is on to resume, Pause is off and Stop is on. Settings is also on when only
	 * a tree entry is selected, because its handler opens that project first.
	 */
	void enableMenuItems()
	{
		boolean bOpened = m_wcDoc.isOpened();
		boolean bDownloading = m_wcDoc.isDownloading();
		boolean bConverting = m_wcDoc.isConvertingLinks();

		m_jMenuFileNew.setEnabled(!bDownloading);
		m_jMenuFileClose.setEnabled(bOpened && !bDownloading);
		m_jMenuProjectStart.setEnabled(bOpened && (!bDownloading || m_wcDoc.isPaused()) && !bConverting);
		m_jMenuProjectPause.setEnabled(bOpened && bDownloading && !m_wcDoc.isPaused() && !bConverting);
		m_jMenuProjectStop.setEnabled(bOpened && (bDownloading || bConverting));
		m_jMenuProjectSettings.setEnabled(bOpened || m_projectTree.isProjectSelected());
	}

	/////// Projects ///////

	/**
	 * Opens a project unless it is the open one already; bReopen opens that one again too.
	 */
	public boolean openAnotherProject(String strProjectFileName, boolean bReopen)
	{
		// The paths are compared as exact strings, so two spellings of one file count as different
		// projects.
		if (!bReopen && m_wcDoc.isOpened() && strProjectFileName.equals(m_wcDoc.getProjectFileName()))
			return true;

		// This check comes after the same-project test, so reselecting the project that is
		// downloading still returns true, while switching to another one returns false.
		if (m_wcDoc.isDownloading())
			return false;

		return fileOpen(strProjectFileName);
	}

	/**
	 * Opens the project file and makes it the tree's current project; an empty name closes the
	 * open project.
	 */
	public boolean fileOpen(String strProjectFileName)
	{
		if (strProjectFileName == null || strProjectFileName.length() == 0)
		{
			// The Close handler ignores its event, so null is passed.
			jMenuFileClose_actionPerformed(null);
			return true;
		}

		if (!m_wcDoc.openProject(strProjectFileName))
		{
			// The tree's current project and the window title are left unchanged on failure.
			JOptionPane.showMessageDialog(this, "The project file cannot be opened:\n" + strProjectFileName, STR_TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		m_projectTree.setCurrentProject(strProjectFileName);
		showOpenedProject();

		return true;
	}

	/**
	 * Remembers the project just opened for the next start and shows it in the window.
	 */
	private void showOpenedProject()
	{
		// This is kept in memory only and reaches the preferences when the options are next saved,
		// on exit or by the Options dialog.
		m_wcOptions.m_strLastProject = m_wcDoc.getProjectFileName();
		updateContents();
		setTitle(m_wcDoc.getProject().m_strProjectTitle + " - " + STR_TITLE);
	}

	public void showContentsTab()
	{
		m_tabbedPane.setSelectedIndex(1);
	}

	public boolean askQuestion(String strQuestion)
	{
		// Closing the dialog returns CLOSED_OPTION, which counts as no.
		return JOptionPane.showConfirmDialog(this, strQuestion, STR_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Shows the open project's downloaded files on the Contents tab.
	 */
	public void updateContents()
	{
		// A fresh model built from the doc's root replaces the old one, so any expanded nodes
		// collapse.
		m_contentsTree.setModel(new DefaultTreeModel(m_wcDoc.getRootNode()));
	}

	public void downloadFinished(String strProjectFileName, int nStatus)
	{
		m_projectTree.setProjectStatus(strProjectFileName, nStatus);
		// Saving the tree here lets the final status survive a restart.
		m_projectTree.saveData();
		updateContents();
	}

	/////// Menu Events ///////

	public void jMenuFileNew_actionPerformed(ActionEvent e)
	{
		if (m_wcDoc.isDownloading())
			return;

		WCProject wcProject = new WCProject();

		// The fourth argument is the downloading flag, as at the Settings dialog; it is false here
		// because the guard above has already returned while downloading.
		WCProjectSettings dlg = new WCProjectSettings(this, true, wcProject, false, m_themeManager);
		dlg.showDialog();
		if (!dlg.getFinishedOK())
			return;

		if (!m_wcDoc.newProject(wcProject))
		{
			// The file name is derived from the directory and title set in the dialog.
			JOptionPane.showMessageDialog(this, "The project file cannot be saved:\n" + wcProject.getProjectFileName(), STR_TITLE, JOptionPane.ERROR_MESSAGE);
			return;
		}

		m_projectTree.addProject(wcProject.m_strProjectTitle, m_wcDoc.getProjectFileName());
		m_projectTree.saveData();

		showOpenedProject();
	}

	public void jMenuFileClose_actionPerformed(ActionEvent e)
	{
		m_wcDoc.closeProject();
		// A null current project clears the tree's mark; the contents are then rebuilt from the
		// doc after closeProject.
		m_projectTree.setCurrentProject(null);
		updateContents();
		setTitle(STR_TITLE);
	}

	public void jMenuProjectStart_actionPerformed(ActionEvent e)
	{
		if (!m_wcDoc.isOpened())
			return;

		m_wcDoc.startDownload();
		// The tree shows Downloading as soon as the download is started, including a resume from
		// Pause.
		m_projectTree.setProjectStatus(m_wcDoc.getProjectFileName(), WCProjectTree.PROJECT_STATUS_DOWNLOADING);
	}

	public void jMenuProjectPause_actionPerformed(ActionEvent e)
	{
		if (!m_wcDoc.isDownloading())
			return;

		m_wcDoc.pauseDownload();
		m_projectTree.setProjectStatus(m_wcDoc.getProjectFileName(), WCProjectTree.PROJECT_STATUS_DOWNLOAD_PAUSED);
	}

	public void jMenuProjectStop_actionPerformed(ActionEvent e)
	{
		m_wcDoc.stopDownload();
	}

	/**
	 * Opens the selected project first when it is not the open one. OK stores the settings and
	 * saves them, at once when the options say so, else after asking; Cancel leaves them.
	 */
	public void jMenuProjectSettings_actionPerformed(ActionEvent e)
	{
		if (m_projectTree.isProjectSelected())
			m_projectTree.checkIfProjectIsOpened();

		// If nothing was open and the selected project could not be opened, the action ends here.
		if (!m_wcDoc.isOpened())
			return;

		WCProject wcProject;
		try
		{
			wcProject = m_wcDoc.getProject().copy();
		}
		catch (Exception ex)
		{
			// A failed copy ends the action without a message.
			return;
		}

		WCProjectSettings dlg = new WCProjectSettings(this, true, wcProject, m_wcDoc.isDownloading(), m_themeManager);
		dlg.showDialog();
		if (!dlg.getFinishedOK())
			return;

		// The edited copy replaces the doc's project before the save question, so answering No
		// keeps the changes in the open project but not in its file.
		m_wcDoc.setProject(wcProject);

		if (m_wcOptions.m_bAutoSave || askQuestion("Do you want to save the project changes?"))
			m_wcDoc.saveProject();

		// Adding again passes the possibly changed title to the tree under the doc's file name.
		m_projectTree.addProject(wcProject.m_strProjectTitle, m_wcDoc.getProjectFileName());
		m_projectTree.saveData();
		updateContents();
	}

	void jMenuToolsOptions_actionPerformed(ActionEvent e)
	{
		// Pages left before Cancel are already written to the options, so Cancel reads back
		// what is stored here first, even on a first start with nothing stored yet.
		m_wcOptions.saveData();

		WCOptionsDlg dlg = new WCOptionsDlg(this, true, m_wcOptions, m_wcDoc.isDownloading(), m_themeManager);
		dlg.showDialog();

		// On Cancel, loadData restores the snapshot written before the dialog opened.
		if (dlg.getFinishedOK())
			m_wcOptions.saveData();
		else
			m_wcOptions.loadData();
	}

	/**
	 * Asks for a page and looks for its videos off the Swing thread.
	 */
	void jMenuToolsFindVideos_actionPerformed(ActionEvent e)
	{
		String strPageURL = JOptionPane.showInputDialog(this, "Page URL:", "Find Videos", JOptionPane.QUESTION_MESSAGE);
		// The input dialog returns null on Cancel.
		if (strPageURL == null || strPageURL.trim().length() == 0)
			return;

		// The network search stays off the Swing thread. The list is filled only by this worker
		// before it hands the list over through invokeLater.
		new Thread(() ->
		{
			ArrayList<WCVideoFinder.WCVideoInfo> videos = new ArrayList<WCVideoFinder.WCVideoInfo>();
			boolean bFound = new WCVideoFinder().findYouTubeVideoURLs(strPageURL.trim(), videos);
			SwingUtilities.invokeLater(() -> saveFoundVideo(bFound, videos));
		}).start();
	}

	/**
	 * Lists the videos found, best first, and saves the chosen one's stream to a file chosen in a
	 * save dialog that proposes its suggested name, in the open project's directory if any.
	 */
	void saveFoundVideo(boolean bFound, ArrayList<WCVideoFinder.WCVideoInfo> videos)
	{
		if (!bFound)
		{
			JOptionPane.showMessageDialog(this, "No videos were found on this page.", "Find Videos", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		String[] astrVideos = new String[videos.size()];
		for (int i = 0; i < astrVideos.length; i++)
		{
			WCVideoFinder.WCVideoInfo video = videos.get(i);
			astrVideos[i] = video.csSuggestedFileName + "  " + video.nWidth + " x " + video.nHeight + "  " + video.csMimeType + "  " + video.csCodec;
		}

		// The first entry is preselected; it is the best one in the finder's order.
		Object choice = JOptionPane.showInputDialog(this, "Videos found:", "Find Videos", JOptionPane.PLAIN_MESSAGE, null, astrVideos, astrVideos[0]);
		if (choice == null)
			return;

		// The choice is mapped back by its string, so two entries with identical descriptions
		// resolve to the first.
		WCVideoFinder.WCVideoInfo video = videos.get(Arrays.asList(astrVideos).indexOf(choice));

		// With no open project, a null directory makes the chooser start in the user's default
		// directory.
		JFileChooser jFileChooser = new JFileChooser(m_wcDoc.isOpened() ? m_wcDoc.getProject().m_strProjectDir : null);
		jFileChooser.setSelectedFile(new File(jFileChooser.getCurrentDirectory(), video.csSuggestedFileName));
		if (jFileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		File file = jFileChooser.getSelectedFile();

		new Thread(() ->
		{
			try (InputStream input = new URL(video.csURL).openStream())
			{
				// REPLACE_EXISTING overwrites a file the user picked in the save dialog. Success
				// shows nothing; only an exception is reported, on the Swing thread.
				Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (Exception ex)
			{
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, "The video cannot be saved:\n" + ex.getMessage(), "Find Videos", JOptionPane.ERROR_MESSAGE));
			}
		}).start();
	}

	/**
	 * Stops a running download, saves the tree and the options, and closes the window.
	 */
	void exitProgram()
	{
		if (m_wcDoc.isDownloading())
		{
			m_wcDoc.stopDownload();
			// The tree records Stopped before it is saved just below.
			m_projectTree.setProjectStatus(m_wcDoc.getProjectFileName(), WCProjectTree.PROJECT_STATUS_DOWNLOAD_STOPPED);
		}
		m_projectTree.saveData();
		m_wcOptions.saveData();
		dispose();
	}

	/////// Nested Classes ///////

	/**
	 * The border of an icon button shows while the mouse is over it.
	 */
	public static class WCButtonMouseListener extends MouseAdapter
	{
		public void mouseEntered(MouseEvent e)
		{
			// The instanceof test leaves other components this listener may be attached to
			// untouched.
			if (e.getSource() instanceof AbstractButton)
				((AbstractButton)e.getSource()).setBorderPainted(true);
		}

		public void mouseExited(MouseEvent e)
		{
			if (e.getSource() instanceof AbstractButton)
				((AbstractButton)e.getSource()).setBorderPainted(false);
		}
	}
}
