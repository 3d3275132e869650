package wc;

import java.awt.Desktop;
import java.io.File;
import java.util.Arrays;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The open project, its download and its downloaded files. The frame shows what this holds.
 */
public class WCDoc implements WCDownloader.WCDownloadListener
{
	public WCOptions m_wcOptions;

	WCFrame m_wcFrame;

	WCProject m_wcProject;
	String m_strProjectFileName;

	WCDownloader m_downloader;

	public WCDoc(WCFrame wcFrame, WCOptions wcOptions)
	{
		m_wcFrame = wcFrame;
		m_wcOptions = wcOptions;

		m_wcProject = null;
		m_strProjectFileName = "";
		m_downloader = null;
	}

	/////// State ///////

	public boolean isOpened()
	{
		return m_wcProject != null;
	}

	public boolean isDownloading()
	{
		return m_downloader != null && m_downloader.isRunning();
	}

	public boolean isPaused()
	{
		return isDownloading() && m_downloader.isPaused();
	}

	public boolean isConvertingLinks()
	{
		return m_downloader != null && m_downloader.isConvertingLinks();
	}

	public String getProjectFileName()
	{
		return m_strProjectFileName;
	}

	public WCProject getProject()
	{
		return m_wcProject;
	}

	/////// Project File ///////

	/**
	 * Loads the project file; on failure the open project stays as it was.
	 */
	public boolean openProject(String strProjectFileName)
	{
		try
		{
			WCProject wcProject = WCProject.load(strProjectFileName);

			closeProject();

			m_wcProject = wcProject;
			m_strProjectFileName = strProjectFileName;
		}
		catch (Exception ex)
		{
			return false;
		}

		return true;
	}

	public void closeProject()
	{
		stopDownload();

		m_wcProject = null;
		m_strProjectFileName = "";
		m_downloader = null;
	}

	/**
	 * Saves a new project to its project file, <Save in Directory>/<Title>.wcp, and opens it.
	 */
	public boolean newProject(WCProject wcProject)
	{
		String strProjectFileName = wcProject.getProjectFileName();

		try
		{
			wcProject.save(strProjectFileName);
		}
		catch (Exception ex)
		{
			return false;
		}

		closeProject();

		m_wcProject = wcProject;
		m_strProjectFileName = strProjectFileName;

		return true;
	}

	/**
	 * Makes the edited copy the open project; a running download goes on with the old settings.
	 */
	public void setProject(WCProject wcProject)
	{
		m_wcProject = wcProject;
	}

	public boolean saveProject()
	{
		try
		{
			m_wcProject.save(m_strProjectFileName);
		}
		catch (Exception ex)
		{
			return false;
		}

		return true;
	}

	public boolean deleteFile(String strProjectFileName)
	{
		return new File(strProjectFileName).delete();
	}

	/////// Download ///////

	/**
	 * Starts a download of the open project, or resumes a paused one.
	 */
	public void startDownload()
	{
		if (!isOpened() || isConvertingLinks())
			return;

		if (isDownloading())
		{
			m_downloader.resume();
			return;
		}

		m_downloader = new WCDownloader(m_wcProject, m_wcOptions, this);
		m_downloader.start();
	}

	public void pauseDownload()
	{
		if (isDownloading())
			m_downloader.pause();
	}

	/**
	 * Stops the download and waits a little for its threads to end.
	 */
	public void stopDownload()
	{
		if (isDownloading())
		{
			m_downloader.stop();
			m_downloader.waitFor(5000);
		}
	}

	public void fileSaved(File file)
	{
		if (m_wcProject != null && m_wcProject.m_nTreeUpdateState != 0)
			SwingUtilities.invokeLater(new Runnable() { public void run() { m_wcFrame.updateContents(); } });
	}

	public void downloadFinished(final int nStatus)
	{
		final String strProjectFileName = m_strProjectFileName;
		SwingUtilities.invokeLater(new Runnable() { public void run() { m_wcFrame.downloadFinished(strProjectFileName, nStatus); } });
	}

	/////// Contents ///////

	/**
	 * The files under the project's directory, project files left out; only HTML files when
	 * the Contents page says so. Null when no project is open.
	 */
	public DefaultMutableTreeNode getRootNode()
	{
		if (!isOpened())
			return null;

		File dir = new File(m_wcProject.m_strProjectDir);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new WCFileNode(dir.getPath(), m_wcProject.m_strProjectTitle));
		addFileNodes(root, dir);

		return root;
	}

	private void addFileNodes(DefaultMutableTreeNode parentnode, File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;

		Arrays.sort(files);

		for (File file : files)
		{
			if (WCProject.isProjectFile(file.getName()))
				continue;

			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new WCFileNode(file.getPath(), file.getName()));

			if (file.isDirectory())
			{
				addFileNodes(node, file);
				if (node.getChildCount() == 0 && m_wcProject.m_nTreeFileTypes == 1)
					continue;
			}
			else if (m_wcProject.m_nTreeFileTypes == 1 && !isHtmlFile(file.getName()))
				continue;

			parentnode.add(node);
		}
	}

	private boolean isHtmlFile(String strName)
	{
		String strLower = strName.toLowerCase();
		for (WCProject.WCFileExt fext : m_wcProject.m_vHtmlExt)
		{
			if (strLower.endsWith("." + fext.m_strExt.toLowerCase()))
				return true;
		}
		return false;
	}

	/**
	 * Takes the node out of the Contents tree and, with bDeleteDownloads, deletes everything on
	 * disk under its file or folder, whatever the Contents page shows. The root's own folder and
	 * project files stay, since project files may lie in it.
	 */
	public void deleteTreeNode(DefaultMutableTreeNode node, boolean bDeleteDownloads)
	{
		if (node == null)
			return;

		if (bDeleteDownloads)
			deleteFiles((File)node.getUserObject(), node.getParent() != null);

		if (node.getParent() != null)
			node.removeFromParent();
	}

	private void deleteFiles(File file, boolean bDeleteItself)
	{
		File[] files = file.listFiles();
		if (files != null)
		{
			for (File child : files)
			{
				if (!WCProject.isProjectFile(child.getName()))
					deleteFiles(child, true);
			}
		}

		if (bDeleteItself)
			file.delete();
	}

	/**
	 * Opens the saved copy of the start page in the internal viewer, or in the system's browser
	 * when the project says so. With bTell the user hears when that page is not there yet.
	 */
	public void showFirstPage(boolean bTell)
	{
		if (!isOpened())
			return;

		File file = new WCDownloader(m_wcProject, m_wcOptions, this).findLocalFile(m_wcProject.m_strStartURL[0]);
		if (file == null)
		{
			if (bTell)
				JOptionPane.showMessageDialog(m_wcFrame, "The start page has not been downloaded yet.", "Browse Downloaded Files", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		try
		{
			if (m_wcProject.m_bUseExtBrowser || !WCClass.s_bAllowInternalWebBrowser)
			{
				Desktop.getDesktop().browse(file.toURI());
				return;
			}

			final JEditorPane editorPane = new JEditorPane();
			editorPane.setEditable(false);
			editorPane.setPage(file.toURI().toURL());
			editorPane.addHyperlinkListener(e ->
			{
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					try
					{
						editorPane.setPage(e.getURL());
					}
					catch (Exception ex)
					{
					}
				}
			});

			JFrame viewer = new JFrame(m_wcProject.m_strProjectTitle + " - " + file.getName());
			viewer.getContentPane().add(new JScrollPane(editorPane));
			viewer.setSize(800, 600);
			viewer.setLocationRelativeTo(m_wcFrame);
			viewer.setVisible(true);
		}
		catch (Exception ex)
		{
			if (bTell)
				JOptionPane.showMessageDialog(m_wcFrame, "The start page cannot be shown.", "Browse Downloaded Files", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * A file of the Contents tree, shown by its name.
	 */
	static class WCFileNode extends File
	{
		private static final long serialVersionUID = 1L;

		private String m_strTitle;

		WCFileNode(String strPath, String strTitle)
		{
			super(strPath);
			m_strTitle = strTitle;
		}

		public String toString()
		{
			return m_strTitle;
		}
	}
}
