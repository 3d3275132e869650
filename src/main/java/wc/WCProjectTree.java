/*
 * Shows download projects as a tree of folders under one root and stores that tree in a line-based
 * tag file in the options directory. loadData parses the file into DefaultMutableTreeNode objects
 * that carry WCProjectTreeNode data, and saveData walks the same nodes to write the file again.
 * Double-click, Enter and a context menu pass user actions on to WCFrame and WCDoc. The node in
 * m_nodeCurrent is the current project: the inner renderer draws it in bold and picks every icon
 * from node type and download status. setDocObject must run before any popup or open action,
 * because those read m_wcDoc.
 */
package wc;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Every method casts the inherited treeModel to DefaultTreeModel. That holds because the
 * no-argument JTree constructor installs one and this class only ever replaces its root.
 */
public class WCProjectTree extends JTree
{

	//Construction
	public WCProjectTree(WCFrame wcFrame, WCThemeManager wcThemeManager)
	{
		// Stays null until setDocObject is called; the mouse and key handlers check for that, but
		// the popup code does not.
		m_wcFrame = wcFrame;
		m_wcDoc = null;
		m_themeManager = wcThemeManager;

		m_nodeCurrent = null;
		m_nodePrevCurrent = null;

		// The list file lives in the options directory, and its name is picked by a product-type
		// check.
		m_strProjectsDirName = WCClass.getOptionsDirName();
		m_strProjectsFileName = (WCClass.getProductType() == 1) ? ".webcopier_pro.wcpl" : ".webcopier.wcpl";
		// Must be assigned before removeNodes below, which uses it as the title of the new root.
		m_strTitle = STR_ROOT_TITLE;

		setEditable(false);

		// With single selection, getSelTreeNodes returns at most one node, so every caller reads
		// only index 0.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		setShowsRootHandles(true);

		m_treeRenderer = new WCProjectTreeRenderer();
		setCellRenderer(m_treeRenderer);

		// Replaces the sample content of the default JTree model with an empty root titled
		// m_strTitle.
		removeNodes();

		createPopupMenu();

		// The popup test runs on both press and release because platforms differ on which of the
		// two events reports isPopupTrigger.
		addMouseListener(new java.awt.event.MouseListener()
		{
			public void mousePressed(MouseEvent e)
			{
				if (checkIfShowPopupMenu(e) == true)
					showPopupMenu(e);
			}
			public void mouseReleased(MouseEvent e)
			{
				if (checkIfShowPopupMenu(e) == true)
					showPopupMenu(e);
			}
			public void mouseEntered(MouseEvent e) { }
			public void mouseExited(MouseEvent e) { }
			public void mouseClicked(MouseEvent e) { process_mouseClicked(e); }
		});

		// Enter opens the selected project just as a double-click does, but it does not save
		// options afterwards.
		addKeyListener(new java.awt.event.KeyListener()
		{
			public void keyPressed(KeyEvent e) { process_keyPressed(e); }
			public void keyReleased(KeyEvent e) { }
			public void keyTyped(KeyEvent e) { }
		});
	}

	//Public methods
	public void setDocObject(WCDoc wcDoc)
	{
		// Popup state, double-click and Enter all query this document, so it must be set before
		// the user can interact.
		m_wcDoc = wcDoc;
	}

	/**
	 * Call this after a theme change: the renderer reads the theme's icon color again and rebuilds
	 * every icon, and rows pick the new icons up on their next repaint.
	 */
	public void reBuildIcons()
	{
		if (m_treeRenderer != null)
			m_treeRenderer.buildIcons();
	}

	/**
	 * Detaches the old children, then installs a fresh root of type PRLIST_NODE_ROOT titled
	 * m_strTitle, and reloads so the view drops the old rows.
	 */
	public void removeNodes()
	{
		DefaultTreeModel treemodel = (DefaultTreeModel)treeModel;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)(treemodel.getRoot());
		root.removeAllChildren();

		treemodel.setRoot(new DefaultMutableTreeNode(new WCProjectTreeNode(PRLIST_NODE_ROOT, m_strTitle)));
		setShowsRootHandles(true);

		treemodel.reload();
	}

	public DefaultMutableTreeNode getRoot()
	{
		return (DefaultMutableTreeNode)(((DefaultTreeModel)treeModel).getRoot());
	}

	/**
	 * Installs a new root with the given title and returns it so the caller can add nodes under
	 * it; m_strTitle is left unchanged.
	 */
	public DefaultMutableTreeNode setRoot(String title)
	{
		DefaultTreeModel treemodel = (DefaultTreeModel)treeModel;

		DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode(new WCProjectTreeNode(PRLIST_NODE_ROOT, title));
		treemodel.setRoot(rootnode);

		return rootnode;
	}

	/**
	 * Returns null and adds nothing when parentnode is null. The insert fires no model event, so
	 * addProject and addFolder call reloadNode on the parent afterwards.
	 */
	public DefaultMutableTreeNode addNode(WCProjectTreeNode node, DefaultMutableTreeNode parentnode)
	{
		if (parentnode == null)
			return null;

		setShowsRootHandles(true);

		DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(node);
		parentnode.add(newnode);

		return newnode;
	}

	/////// Pop-Up Menu Management ///////

	private void createPopupMenu()
	{
		try
		{
			// Popup menu setup
			m_popupMenu = new JPopupMenu();
			// A heavyweight popup window lets the menu draw above heavyweight components it
			// overlaps.
			m_popupMenu.setLightWeightPopupEnabled(false);

			m_popupMenuNewProject = new JMenuItem("New Project...");
			m_popupMenuNewProject.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { newProject_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuNewProject);

			m_popupMenuNewFolder = new JMenuItem("New Folder");
			m_popupMenuNewFolder.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { newFolder_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuNewFolder);

			m_popupMenu.addSeparator();

			m_popupMenuDeleteProjectRef = new JMenuItem("Delete Project From the Tree");
			m_popupMenuDeleteProjectRef.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { deleteProjectRef_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuDeleteProjectRef);

			m_popupMenuDeleteProjectFile = new JMenuItem("Delete Project File");
			m_popupMenuDeleteProjectFile.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { deleteProjectFile_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuDeleteProjectFile);

			m_popupMenuDeleteFolder= new JMenuItem("Delete Folder");
			m_popupMenuDeleteFolder.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { deleteFolder_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuDeleteFolder);

			m_popupMenu.addSeparator();

			m_popupMenuBrowse = new JMenuItem("Browse Downloaded Files");
			m_popupMenuBrowse.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { browse_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuBrowse);

			m_popupMenu.addSeparator();

			m_popupMenuStartDownload = new JMenuItem("Start Download");
			m_popupMenuStartDownload.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { startDownload_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuStartDownload);

			m_popupMenuPauseDownload = new JMenuItem("Pause Download");
			m_popupMenuPauseDownload.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { pauseDownload_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuPauseDownload);

			m_popupMenuStopDownload = new JMenuItem("Stop Download");
			m_popupMenuStopDownload.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { stopDownload_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuStopDownload);

			m_popupMenu.addSeparator();

			m_popupMenuProjectSettings = new JMenuItem("Project Settings...");
			m_popupMenuProjectSettings.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { projectsettings_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuProjectSettings);

			m_popupMenuProperties = new JMenuItem("Properties...");
			m_popupMenuProperties.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { properties_actionPerformed(e); } });
			m_popupMenu.add(m_popupMenuProperties);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Each item is enabled from the document's state at the moment the menu opens. For example,
	 * with a project opened, downloading and paused: Start is on because paused counts, Pause is
	 * off, and Stop is on. Link conversion blocks Start and Pause but keeps Stop available.
	 */
	public void enablePopupMenuItems()
	{
		m_popupMenuNewProject.setEnabled(!m_wcDoc.isDownloading());
		m_popupMenuStartDownload.setEnabled(m_wcDoc.isOpened() == true && (m_wcDoc.isDownloading() == false || m_wcDoc.isPaused() == true) && m_wcDoc.isConvertingLinks() == false);
		m_popupMenuPauseDownload.setEnabled(m_wcDoc.isOpened() == true && m_wcDoc.isDownloading() == true && m_wcDoc.isPaused() == false && m_wcDoc.isConvertingLinks() == false);
		m_popupMenuStopDownload.setEnabled(m_wcDoc.isOpened() == true && (m_wcDoc.isDownloading() == true || m_wcDoc.isConvertingLinks() == true));
		m_popupMenuDeleteProjectRef.setEnabled(isProjectSelected());
		m_popupMenuDeleteProjectFile.setEnabled(isProjectSelected());
		m_popupMenuDeleteFolder.setEnabled(isFolderSelected());
		m_popupMenuBrowse.setEnabled(m_wcDoc.isOpened());
		m_popupMenuProjectSettings.setEnabled(isProjectSelected());
		m_popupMenuProperties.setEnabled(isProjectSelected() || isFolderSelected());
	}

	private void process_mouseClicked(MouseEvent e)
	{
		// Only a double-click acts. While a download runs, nothing opens, but the event is still
		// consumed.
		if (e.getClickCount() == 2)
		{
			if (m_wcDoc != null && m_wcDoc.isDownloading() == false)
			{
				openSelectedProject();

				// Options are saved after every allowed double-click, whether or not the open
				// succeeded.
				m_wcDoc.m_wcOptions.saveData();
			}

			e.consume();
		}
	}

	private void process_keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			if (m_wcDoc != null && m_wcDoc.isDownloading() == false)
				openSelectedProject();
		}
	}

	private boolean checkIfShowPopupMenu(MouseEvent e)
	{
		return e.isPopupTrigger();
	}

	private void showPopupMenu(MouseEvent e)
	{
		// States are refreshed right before showing, so they match the selection under the click.
		enablePopupMenuItems();
		m_popupMenu.show(this, e.getX(), e.getY());
	}

	/////// Other Functions ///////

	public void addProject(String strTitle, String strProjectFileName)
	{
		// Adds a project under the folder chosen by findParentNode, or updates the title of an
		// existing entry. Either way the entry is selected and becomes the bold current project.
		WCProjectTreeNode projectdata = null;
		DefaultMutableTreeNode projectnode = null;
		DefaultMutableTreeNode parentnode = null;

		// File names match case-insensitively. Adding "C:\Sites\a.wcp" when "c:\sites\A.WCP" is
		// already listed only renames that node and keeps its place in the tree.
		DefaultMutableTreeNode existingnode = findProjectNode(getRoot(), strProjectFileName);
		if (existingnode == null)
		{
			projectdata = new WCProjectTreeNode();
			projectdata.m_nNodeType = PRLIST_NODE_PROJECT;
			projectdata.m_strTitle = strTitle;
			projectdata.m_strProjectFileName = strProjectFileName;
			projectdata.m_nProjectStatus = PROJECT_STATUS_UNDEFINED;

			parentnode = findParentNode();

			projectnode = addNode(projectdata, parentnode);
		}
		else
		{
			projectnode = existingnode;
			projectdata = (WCProjectTreeNode)projectnode.getUserObject();
			if (projectdata != null)
				projectdata.m_strTitle = strTitle;

			parentnode = (DefaultMutableTreeNode)projectnode.getParent();
		}

		// A reload of the parent makes the new or renamed child visible, since addNode fires no
		// event.
		if (parentnode != null)
			reloadNode(parentnode);

		if (projectnode != null)
			selectTreeNode(projectnode);

		// The old and new current nodes are both repainted, so the bold font moves from one row to
		// the other.
		setCurrentProjectItem(projectnode);
		updateCurrentProjectState();
	}

	public void addFolder()
	{
		// Adds a folder titled "New Folder" with the same placement, selection and current-node
		// handling as addProject. The folder also becomes the current node, so no project row
		// stays bold.
		DefaultMutableTreeNode foldernode = null;

		WCProjectTreeNode folderdata = new WCProjectTreeNode();

		folderdata.m_nNodeType = PRLIST_NODE_FOLDER;
		folderdata.m_strTitle = "New Folder";
		folderdata.m_strProjectFileName = "";
		folderdata.m_nProjectStatus = PROJECT_STATUS_UNDEFINED;

		DefaultMutableTreeNode parentnode = findParentNode();

		foldernode = addNode(folderdata, parentnode);

		if (parentnode != null)
			reloadNode(parentnode);

		if (foldernode != null)
			selectTreeNode(foldernode);

		setCurrentProjectItem(foldernode);
		updateCurrentProjectState();
	}

	/**
	 * Tells the model that the structure below node changed, so rows added to it without events
	 * appear.
	 */
	private void reloadNode(DefaultMutableTreeNode node)
	{
		((DefaultTreeModel)treeModel).reload(node);
	}

	/**
	 * Searches depth-first in pre-order and returns the first project node whose file name equals
	 * strProjectFileName, ignoring case. Folders and projects with an empty file name never match,
	 * but their children are still searched. Returns null when nothing matches.
	 */
	private DefaultMutableTreeNode findProjectNode(DefaultMutableTreeNode searchnode, String strProjectFileName)
	{
		WCProjectTreeNode data = (WCProjectTreeNode)searchnode.getUserObject();
		if ((data == null || data.m_nNodeType == PRLIST_NODE_PROJECT) && data.m_strProjectFileName.length() > 0)
		{
			if (data.m_strProjectFileName.compareToIgnoreCase(strProjectFileName) == 0)
			{
				return searchnode;
			}
		}

		DefaultMutableTreeNode foundnode = null;
		DefaultMutableTreeNode child = null;

		for (int nPos = 0; nPos < searchnode.getChildCount(); nPos++)
		{
			child = (DefaultMutableTreeNode)searchnode.getChildAt(nPos);

			if (child == null)
				continue;

			foundnode = findProjectNode(child, strProjectFileName);
			if (foundnode != null)
			{
				return foundnode;
			}
		}

		return null;
	}

	private void selectTreeNode(DefaultMutableTreeNode node)
	{
		// Selects the node and scrolls so its row is visible, expanding its ancestors if needed.
		TreePath nodepath = new TreePath(node.getPath());

		setSelectionPath(nodepath);
		scrollPathToVisible(nodepath);
	}

	/**
	 * With nothing selected, new items go under the root. A selected folder or the root is used as
	 * it is. A selected project is replaced by its parent, so selecting project "Site" inside
	 * folder "Work" places the new item in "Work" beside it.
	 */
	private DefaultMutableTreeNode findParentNode() //returns the node to be used as the parent for a new item
	{
		DefaultMutableTreeNode curnode = null;

		DefaultMutableTreeNode container = getRoot();

		Vector<DefaultMutableTreeNode> treeNodes = getSelTreeNodes();

		if (treeNodes.size() == 0)
			return container;

		curnode = treeNodes.get(0);

		if (curnode == null)
			return container;

		WCProjectTreeNode data = (WCProjectTreeNode)curnode.getUserObject();
		if (data != null && data.m_nNodeType != PRLIST_NODE_FOLDER && data.m_nNodeType != PRLIST_NODE_ROOT)
			curnode = (DefaultMutableTreeNode)curnode.getParent();

		return curnode;
	}

	/**
	 * Reads the list file into the current root, one tag per line, and expands the result. It
	 * returns false on any exception; nodes added before the failure stay in the tree. A missing
	 * file raises such an exception, so it also yields false.
	 */
	public boolean loadData()
	{
		boolean bOK = true;

		try
		{
			WCMisc curpos = new WCMisc();
			WCMisc nextpos = new WCMisc();
			WCProjectTreeNode data;

			File hFile = new File(m_strProjectsDirName, m_strProjectsFileName);

			// The file is opened read-only; saveData creates it when it is written.
			RandomAccessFile input = new RandomAccessFile(hFile, "r");

			int nCurLevel = 0;
			DefaultMutableTreeNode curnode = getRoot();

			String strLine = "";
			String strCurWord = "";
			String strAttribValue = "";

			// RandomAccessFile.readLine turns each byte into one char, and the line is trimmed, so
			// tags may be indented.
			while ((strLine = input.readLine()) != null)
			{
				if (strLine.endsWith(WCClass.getNewLineString()) == true)
					strLine = strLine.substring(0, strLine.length() - WCClass.getNewLineString().length());
				strLine = strLine.trim();

				// Find the word
				curpos.m_pInt.m_nData = 0;
				nextpos.m_pInt.m_nData = 0;

				strCurWord = findWord(strLine, curpos.m_pInt, nextpos.m_pInt);

				// Test if the word equals to any of the possible tags, available at this processing level
				if (strCurWord.compareToIgnoreCase(TAG_ROOT_START) == 0) // ROOT OF THE ALL PROJECTS
				{
					// Get the attribute value
					strAttribValue = findAttribute(strLine, nextpos.m_pInt.m_nData, ATTRIB_NAME);
					// Only m_strTitle takes the root name; the existing root node keeps its own
					// title until removeNodes builds a new root.
					m_strTitle = strAttribValue;

					// Lines before the root start tag are skipped by the level check below, and
					// the root end tag stops reading, so anything after it is ignored.
					nCurLevel = 1;
				}
				else if (strCurWord.compareToIgnoreCase(TAG_ROOT_END) == 0)
				{
					break;
				}
				else if (nCurLevel <= 0)
					continue;
				else if (strCurWord.compareToIgnoreCase(TAG_FOLDER_START) == 0) // FOLDER
				{
					data = new WCProjectTreeNode();
					data.m_nNodeType = PRLIST_NODE_FOLDER;

					strAttribValue = findAttribute(strLine, nextpos.m_pInt.m_nData, ATTRIB_NAME);
					data.m_strTitle = strAttribValue;
					data.m_strProjectFileName = "";
					data.m_nProjectStatus = PROJECT_STATUS_UNDEFINED;

					// A folder start moves curnode down into the new folder, so the following
					// projects and folders nest inside it until the matching folder end tag.
					curnode = addNode(data, curnode);
				}
				else if (strCurWord.compareToIgnoreCase(TAG_FOLDER_END) == 0) // END OF FOLDER
				{
					// A folder end moves back to the parent, so start and end tags must pair up
					// the way writeItemData writes them.
					curnode = (DefaultMutableTreeNode)curnode.getParent();
				}
				else if (strCurWord.compareToIgnoreCase(TAG_PROJECT) == 0) // PROJECT
				{
					data = new WCProjectTreeNode();
					data.m_nNodeType = PRLIST_NODE_PROJECT;

					// Every attribute search starts right after the tag word, so the order of
					// attributes on the line does not matter.
					strAttribValue = findAttribute(strLine, nextpos.m_pInt.m_nData, ATTRIB_NAME);
					data.m_strTitle = strAttribValue;

					strAttribValue = findAttribute(strLine, nextpos.m_pInt.m_nData, ATTRIB_FILE);
					data.m_strProjectFileName = strAttribValue;

					strAttribValue = findAttribute(strLine, nextpos.m_pInt.m_nData, ATTRIB_STATUS);
					// An empty or missing status becomes PROJECT_STATUS_UNDEFINED. A non-numeric
					// value makes parseInt throw, which ends loading with false.
					if (strAttribValue == "")
						data.m_nProjectStatus = PROJECT_STATUS_UNDEFINED;
					else
						data.m_nProjectStatus = Integer.parseInt(strAttribValue);

					// curnode is not changed here because project lines have no children.
					addNode(data, curnode);
				}
			}

			// Expands every folder so the whole loaded tree is visible.
			if (getRoot() != null)
				expandTreeNode(getRoot());

			input.close();
		}
		catch (Exception ex)
		{
			bOK = false;
		}

		return bOK;
	}

	/**
	 * Skips whitespace from nCurPos and returns the following run of non-whitespace characters.
	 * For "<FOLDER name=\"Work\"/>" from 0 it returns "<FOLDER", with nCurPos 0 and nNewPos 7.
	 */
	private String findWord(String strLine, WCMisc.WCInt nCurPos, WCMisc.WCInt nNewPos)
	{
		String szWord = "";

		int nCP = nCurPos.m_nData;

		// When the start is outside the line, including any empty line, it returns "" and leaves
		// both positions unchanged, so no tag matches.
		if (nCP < 0 || nCP > (strLine.length() - 1))
			return szWord;

		int nLen = strLine.length();

		char cTmp = strLine.charAt(nCP);
		while ((cTmp == ' ' || cTmp == '\t' || cTmp == '\n' || cTmp == '\r'))
		{
			nCP++;
			if (nCP > (nLen - 1))
				break;
			cTmp = strLine.charAt(nCP);
		}

		int nStart = nCP;

		cTmp = strLine.charAt(nCP);
		while (!(cTmp == ' ' || cTmp == '\t' || cTmp == '\n' || cTmp == '\r'))
		{
			nCP++;
			if (nCP > (nLen - 1))
				break;
			cTmp = strLine.charAt(nCP);
		}

		int nEnd = nCP;

		// The positions are written back only when a word was found; a line holding only
		// whitespace from the start gives "".
		if (nEnd > nStart)
		{
			szWord = strLine.substring(nStart, nEnd);
			nCurPos.m_nData = nStart;
			nNewPos.m_nData = nEnd;
		}

		return szWord;
	}

	/**
	 * Finds strAttribName at or after nCurPos and returns the text between the next two double
	 * quotes. For "<PROJECT name=\"Site\" file=\"a.wcp\"/>" with "file=" the result is "a.wcp". A
	 * missing name or quote gives "".
	 */
	private String findAttribute(String strLine, int nCurPos, String strAttribName)
	{
		String szAttribValue = "";

		if (nCurPos < 0 || nCurPos > (strLine.length() - 1))
			return szAttribValue;

		int nPos = strLine.indexOf(strAttribName, nCurPos);
		if (nPos == -1)
			return szAttribValue;

		int nPos1 = strLine.indexOf("\"", nPos + strAttribName.length());
		if (nPos1 == -1)
			return szAttribValue;

		int nPos2 = strLine.indexOf("\"", nPos1 + 1);
		if (nPos2 == -1)
			return szAttribValue;

		// An attribute written as "" yields an empty value, because the two quotes are adjacent.
		if (nPos2 > (nPos1 + 1))
			szAttribValue = strLine.substring(nPos1 + 1, nPos2);

		return szAttribValue;
	}

	/**
	 * Writes the whole tree, starting at the root, to the list file. Returns false when opening or
	 * closing the file throws; failures inside writeItemData are not passed up.
	 */
	public boolean saveData()
	{
		boolean bOK = true;

		try
		{
			File hFile = new File(m_strProjectsDirName, m_strProjectsFileName);

			// Mode "rw" does not truncate an existing file, so deleting it first keeps leftover
			// bytes from a longer earlier list from trailing the new content.
			if (hFile.exists() == true)
				hFile.delete();

			RandomAccessFile output = new RandomAccessFile(hFile, "rw");

			writeItemData(output, getRoot());

			output.close();
		}
		catch (Exception ex)
		{
			bOK = false;
		}

		return bOK;
	}

	/**
	 * Writes one line for curnode, then recurses into its children in order, then writes a closing
	 * line for the root or a folder. A folder "Work" holding one project is written as <FOLDER
	 * name="Work"/>, then <PROJECT name="Site" file="a.wcp" status="2"/>, then </FOLDER>. loadData
	 * reads exactly this layout back.
	 */
	private boolean writeItemData(RandomAccessFile output, DefaultMutableTreeNode curnode)
	{
		boolean bOK = true;

		try
		{
			if (output == null || curnode == null)
				return false;

			WCProjectTreeNode data = (WCProjectTreeNode)curnode.getUserObject();

			StringBuffer strBuf = new StringBuffer("");

			// A node without user data is written as the root and titled from m_strTitle.
			if (data == null || data.m_nNodeType == PRLIST_NODE_ROOT)
			{
				strBuf.append(TAG_ROOT_START); // Tag for the root
				strBuf.append(" ");
				strBuf.append(ATTRIB_NAME); //Attribute
				strBuf.append("\"");
				strBuf.append(((data == null) ? m_strTitle : data.m_strTitle)); //Value of the attribute
				strBuf.append("\"");
				strBuf.append(TAG_END); //Closing of the tag
			}
			else if (data.m_nNodeType == PRLIST_NODE_FOLDER)
			{
				strBuf.append(TAG_FOLDER_START); // Tag for the folder
				strBuf.append(" ");
				strBuf.append(ATTRIB_NAME); //Attribute
				strBuf.append("\"");
				strBuf.append(data.m_strTitle); //Value of the attribute
				strBuf.append("\"");
				strBuf.append(TAG_END); //Closing of the tag
			}
			else if (data.m_nNodeType == PRLIST_NODE_PROJECT)
			{
				strBuf.append(TAG_PROJECT); // Tag for the project
				strBuf.append(" ");
				strBuf.append(ATTRIB_NAME); //Attribute
				strBuf.append("\"");
				strBuf.append(data.m_strTitle); //Value of the attribute
				strBuf.append("\"");
				strBuf.append(" ");

				strBuf.append(ATTRIB_FILE); //Attribute
				strBuf.append("\"");
				strBuf.append(data.m_strProjectFileName); //Value of the attribute
				strBuf.append("\"");
				strBuf.append(" ");

				strBuf.append(ATTRIB_STATUS); //Attribute
				strBuf.append("\"");
				strBuf.append(data.m_nProjectStatus); //Value of the attribute
				strBuf.append("\"");

				strBuf.append(TAG_END); //Closing of the tag
			}

			// Each tag goes on its own line because loadData reads only the first word of each
			// line.
			writeString(output, strBuf.toString()); // creates only 1 item per line
			
			DefaultMutableTreeNode child = null;
			for (int nPos = 0; nPos < curnode.getChildCount(); nPos++)
			{
				child = (DefaultMutableTreeNode)curnode.getChildAt(nPos);

				if (child == null)
					continue;

				writeItemData(output, child);
			}

			// Only the root and folders get closing lines; a project line stands alone.
			if (data == null || data.m_nNodeType == PRLIST_NODE_ROOT)
				writeString(output, TAG_ROOT_END);
			else if (data.m_nNodeType == PRLIST_NODE_FOLDER)
				writeString(output, TAG_FOLDER_END);
		}
		catch (Exception ex)
		{
			bOK = false;
		}

		return bOK;
	}

	/**
	 * writeBytes keeps only the low eight bits of each char, which matches readLine's
	 * one-byte-per-char reading in loadData. The line ending comes from WCClass.getNewLineString.
	 */
	private boolean writeString(RandomAccessFile output, String str)
	{
		boolean bOK = true;

		try
		{
			output.writeBytes(str);
			output.writeBytes(WCClass.getNewLineString());
		}
		catch (Exception ex)
		{
			bOK = false;
		}

		return bOK;
	}

	/**
	 * Expands startnode, then recurses into its first child and its next sibling. Started at the
	 * root, this visits and expands every node in the tree.
	 */
	private void expandTreeNode(DefaultMutableTreeNode startnode) 
	{
		if (startnode == null)
			return;

		expandPath(new TreePath(startnode.getPath()));

		if (startnode.getChildCount() != 0) 
			expandTreeNode((DefaultMutableTreeNode)startnode.getChildAt(0));

		if (startnode.getNextSibling() != null) 
			expandTreeNode((DefaultMutableTreeNode)startnode.getNextSibling());
	}

	/**
	 * Keeps the previous current node so updateCurrentProjectState can repaint it without the bold
	 * font.
	 */
	private void setCurrentProjectItem(DefaultMutableTreeNode node)
	{
		m_nodePrevCurrent = m_nodeCurrent;
		m_nodeCurrent = node;
	}

	private DefaultMutableTreeNode getCurrentProjectItem()
	{
		return m_nodeCurrent;
	}

	/**
	 * nodeChanged repaints only these two rows, so the renderer's bold test against m_nodeCurrent
	 * is evaluated again for both.
	 */
	private void updateCurrentProjectState()
	{
		try
		{
			DefaultTreeModel treemodel = (DefaultTreeModel)treeModel;

			if (m_nodePrevCurrent != null)
				treemodel.nodeChanged(m_nodePrevCurrent);

			if (m_nodeCurrent != null)
				treemodel.nodeChanged(m_nodeCurrent);
		}
		catch (Exception ex)
		{
		}
	}

	/////// Events ///////

	public boolean openSelectedProject()
	{
		// Returns false when getCurrentProject finds no project file or when WCFrame refuses the
		// open. On success it switches to the contents tab.
		String strProjectFile = getCurrentProject();
		if (strProjectFile == "")
			return false;

		if (m_wcFrame.openAnotherProject(strProjectFile, false) == false)
			return false;

		m_wcFrame.showContentsTab();

		return true;
	}

	public boolean setCurrentProject(String strProjectFile)
	{
		if (strProjectFile == null || strProjectFile == "") //Allow to enter and process NULL or "" pointer, because the current node erasing is also required
			setCurrentProjectItem(null);
		else
		{
			DefaultMutableTreeNode projectitem = findProjectNode(getRoot(), strProjectFile);
			if (projectitem == null)
				return false;

			selectTreeNode(projectitem);
			setCurrentProjectItem(projectitem);
		}

		updateCurrentProjectState();

		return true;
	}

	/**
	 * Shows a project's download state with its icon; the list file keeps it.
	 */
	public void setProjectStatus(String strProjectFile, int nStatus)
	{
		// Unknown file names are ignored. The lookup is case-insensitive through findProjectNode,
		// and nodeChanged repaints the row with the icon for the new status.
		DefaultMutableTreeNode projectitem = findProjectNode(getRoot(), strProjectFile);
		if (projectitem == null)
			return;

		((WCProjectTreeNode)projectitem.getUserObject()).m_nProjectStatus = nStatus;
		((DefaultTreeModel)treeModel).nodeChanged(projectitem);
	}

	/**
	 * Returns the file of the selected project. When the selection is a folder or the root, it
	 * falls back to the current project node, so with folder "Work" selected and "a.wcp" current
	 * it returns "a.wcp". It returns "" when nothing is selected or neither node is a project.
	 */
	private String getCurrentProject()
	{
		String strProjectFile = "";

		WCProjectTreeNode data;

		Vector<DefaultMutableTreeNode> treeNodes = getSelTreeNodes();

		if (treeNodes.size() == 0)
			return "";

		DefaultMutableTreeNode curnode = treeNodes.get(0);

		if (curnode == null)
			return "";

		// First, check if a project node is selected
		data = (WCProjectTreeNode)curnode.getUserObject();
		if (data != null && data.m_nNodeType == PRLIST_NODE_PROJECT)
			strProjectFile = data.m_strProjectFileName;

		if (strProjectFile == "" && m_nodeCurrent != null)
		{
			// Second, fall back to the current project node
			data = (WCProjectTreeNode)m_nodeCurrent.getUserObject();
			if (data != null && data.m_nNodeType == PRLIST_NODE_PROJECT)
				strProjectFile = data.m_strProjectFileName;
		}

		return strProjectFile;
	}

	/**
	 * Collects the last component of each selected path. Under the single-selection mode set in
	 * the constructor, it holds zero or one node.
	 */
	protected Vector<DefaultMutableTreeNode> getSelTreeNodes()
	{
		DefaultMutableTreeNode curnode = null;

		Vector<DefaultMutableTreeNode> treeNodes = new Vector<DefaultMutableTreeNode>();

		TreePath[] aSelectionPaths = getSelectionPaths();

		if (aSelectionPaths != null)
		{
			for (int i = 0; i < aSelectionPaths.length; i++)
			{
				curnode = (DefaultMutableTreeNode)aSelectionPaths[i].getLastPathComponent();
				if (curnode != null)
					treeNodes.add(curnode);
			}
		}

		return treeNodes;
	}

	private void newProject_actionPerformed(ActionEvent e)
	{
		// New projects are created through WCFrame, which may later call addProject to list them.
		m_wcFrame.jMenuFileNew_actionPerformed(e);
	}

	private void newFolder_actionPerformed(ActionEvent e)
	{
		addFolder();
	}

	public void deleteProjectRef_actionPerformed(ActionEvent e)
	{
		deleteProject(false);
	}

	private void deleteProjectFile_actionPerformed(ActionEvent e)
	{
		deleteProject(true);
	}

	private void deleteFolder_actionPerformed(ActionEvent e)
	{
		deleteFolder();
	}

	public void browse_actionPerformed(ActionEvent e)
	{
		try
		{
			// Opens the selected project first if it is not already current, so the first page
			// shown belongs to the selected node.
			checkIfProjectIsOpened();
			m_wcDoc.showFirstPage(true);
		}
		catch (Exception ex)
		{
		}
	}

	private void startDownload_actionPerformed(ActionEvent e)
	{
		m_wcFrame.jMenuProjectStart_actionPerformed(e);
	}

	private void pauseDownload_actionPerformed(ActionEvent e)
	{
		m_wcFrame.jMenuProjectPause_actionPerformed(e);
	}

	private void stopDownload_actionPerformed(ActionEvent e)
	{
		m_wcFrame.jMenuProjectStop_actionPerformed(e);
	}

	private void projectsettings_actionPerformed(ActionEvent e)
	{
		m_wcFrame.jMenuProjectSettings_actionPerformed(e);
	}

	/**
	 * Edits the title of one selected folder or project, and the file name of a project, through a
	 * modal dialog. A cancelled dialog changes nothing.
	 */
	public void properties_actionPerformed(ActionEvent e)
	{
		try
		{
			Vector<DefaultMutableTreeNode> treeNodes = getSelTreeNodes();

			if (treeNodes.size() == 0 || treeNodes.size() > 1) // Support only for one item
				return;

			DefaultMutableTreeNode curnode = treeNodes.get(0);

			if (curnode == null)
				return;

			WCProjectTreeNode treenodedata = (WCProjectTreeNode)curnode.getUserObject();

			if (treenodedata == null)
				return;

			// The root and any other node type are rejected, so the dialog never edits the root
			// title.
			if (treenodedata.m_nNodeType != PRLIST_NODE_FOLDER && treenodedata.m_nNodeType != PRLIST_NODE_PROJECT)
				return;

			WCDialogs.WCPrTreePropDlg dlg = new WCDialogs.WCPrTreePropDlg(m_wcFrame, true);

			dlg.m_strTitle = treenodedata.m_strTitle;

			if (treenodedata.m_nNodeType == PRLIST_NODE_PROJECT)
			{
				dlg.m_strFileName = treenodedata.m_strProjectFileName;
				dlg.m_bFolder = false;
			}
			else
			{
				dlg.m_strFileName = "";
				dlg.m_bFolder = true;
			}

			// The dialog may clear this flag; only when it stays true after OK are its values
			// copied back.
			dlg.m_bAllowChange = true;
			dlg.updateData(false);
			dlg.showDialog();
			if (!dlg.getFinishedOK())
				return;

			if (dlg.m_bAllowChange)
			{
				// A project's file name is replaced without a repaint, because the label shows
				// only the title.
				if (treenodedata.m_nNodeType == PRLIST_NODE_PROJECT)
					treenodedata.m_strProjectFileName = dlg.m_strFileName;

				// A reload is triggered only when the title actually changed.
				if (dlg.m_strTitle.compareTo(treenodedata.m_strTitle) != 0)
				{
					treenodedata.m_strTitle = dlg.m_strTitle;
					updateTreeNode(curnode);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * True only when the single selected node carries project data; the root, a folder or no
	 * selection give false.
	 */
	public boolean isProjectSelected()
	{
		boolean bProj = false;

		Vector<DefaultMutableTreeNode> treeNodes = getSelTreeNodes();

		if (treeNodes.size() == 0)
			return false;

		DefaultMutableTreeNode curnode = treeNodes.get(0);

		if (curnode == null)
			return false;

		WCProjectTreeNode treenodedata = (WCProjectTreeNode)curnode.getUserObject();

		if (treenodedata == null)
			return false;

		if (treenodedata.m_nNodeType == PRLIST_NODE_PROJECT)
			bProj = true;

		return bProj;
	}

	/**
	 * Same test as isProjectSelected, for folders.
	 */
	public boolean isFolderSelected()
	{
		boolean bFolder = false;

		Vector<DefaultMutableTreeNode> treeNodes = getSelTreeNodes();

		if (treeNodes.size() == 0)
			return false;

		DefaultMutableTreeNode curnode = treeNodes.get(0);

		if (curnode == null)
			return false;

		WCProjectTreeNode treenodedata = (WCProjectTreeNode)curnode.getUserObject();

		if (treenodedata == null)
			return false;

		if (treenodedata.m_nNodeType == PRLIST_NODE_FOLDER)
			bFolder = true;

		return bFolder;
	}

	/**
	 * Removes the selected folder after confirmation, together with every node below it, because
	 * removeNodeFromParent detaches the whole subtree. Project files on disk are untouched.
	 * Returns false on cancel or when the selection is not a folder.
	 */
	private boolean deleteFolder()
	{
		boolean bOK = true;

		try
		{
			Vector<DefaultMutableTreeNode> treeNodes = getSelTreeNodes();

			if (treeNodes.size() == 0)
				return false;

			DefaultMutableTreeNode curnode = treeNodes.get(0);

			if (curnode == null)
				return false;

			WCProjectTreeNode nodedata = (WCProjectTreeNode)curnode.getUserObject();

			if (nodedata == null)
				return false;

			if (nodedata.m_nNodeType != PRLIST_NODE_FOLDER)
				return false;

			String strQuestion = "Do you want to delete this folder?\n\nOnly project links in this folder, if any, will be removed.\nThe projects themselve won't be deleted.\n";
			if (m_wcFrame.askQuestion(strQuestion) == false)
				return false; // The User Pressed the 'Cancel' button

			// The neighbour to select afterwards is found before removal, since a detached node
			// has no parent or sibling. The previous sibling is preferred, then the parent.
			DefaultMutableTreeNode nodetoselect = curnode.getPreviousSibling();
			if (nodetoselect == null)
				nodetoselect = (DefaultMutableTreeNode)curnode.getParent();

			// Delete
			((DefaultTreeModel)getModel()).removeNodeFromParent(curnode);

			if (nodetoselect != null)
				selectTreeNode(nodetoselect);
		}
		catch (Exception ex)
		{
			bOK = false;
		}

		return bOK;
	}

	/**
	 * Removes the selected project from the tree after confirmation. With bDeleteOnDisk it also
	 * deletes the project file and, if the user agrees, the downloaded files. Returns false on
	 * cancel, when no project is selected, or if any step throws.
	 */
	private boolean deleteProject(boolean bDeleteOnDisk)
	{
		boolean bOK = true;

		try
		{
			boolean bDeleteDownloads = false;

			Vector<DefaultMutableTreeNode> treeNodes = getSelTreeNodes();

			if (treeNodes.size() == 0)
				return false;

			DefaultMutableTreeNode curnode = treeNodes.get(0);

			if (curnode == null)
				return false;

			WCProjectTreeNode nodedata = (WCProjectTreeNode)curnode.getUserObject();

			if (nodedata == null)
				return false;

			if (nodedata.m_nNodeType != PRLIST_NODE_PROJECT)
				return false;

			String strQuestion = !bDeleteOnDisk ? "Do you want to remove this project from the tree?\n\nThe project files won't be deleted.\n" :
								"Do you want to delete this project file and remove it from the tree?\n";
			if (m_wcFrame.askQuestion(strQuestion) == false)
				return false; // The User Pressed the 'Cancel' button

			// Picked before removal for the same reason as in deleteFolder.
			DefaultMutableTreeNode nodetoselect = curnode.getPreviousSibling();
			if (nodetoselect == null)
				nodetoselect = (DefaultMutableTreeNode)curnode.getParent();

			// The second question is asked only for deletion on disk; its answer decides whether
			// downloads are removed too.
			if (bDeleteOnDisk == true)
				bDeleteDownloads = m_wcFrame.askQuestion("Do you also want to delete downloaded files?");

			// Identity comparison with the current node decides whether the open document is the
			// one being deleted.
			boolean bIsCurProject = (curnode == getCurrentProjectItem());

			if (bDeleteOnDisk == true)
			{
				String strProjectToDelete = nodedata.m_strProjectFileName;

				if (bDeleteDownloads == true)
				{
					// Open the same project to make it deletable
					String strCurProject = "";

					// Deleting downloads goes through the open document, so a project that is not
					// current is opened first, and the previously open file is reopened
					// afterwards.
					if (bIsCurProject == false)
					{
						strCurProject = m_wcDoc.getProjectFileName();

						m_wcFrame.fileOpen(strProjectToDelete);
					}

					m_wcDoc.deleteTreeNode(m_wcDoc.getRootNode(), bDeleteDownloads);

					// Again reopen current project
					if (bIsCurProject == false)
						m_wcFrame.fileOpen(strCurProject);
				}

				// The project file goes last in this branch, after its downloads were cleared
				// through the document.
				m_wcDoc.deleteFile(strProjectToDelete);
			}

			// A current project is closed before its node leaves the tree.
			if (bIsCurProject == true)
				m_wcFrame.jMenuFileClose_actionPerformed(null);

			// Delete
			((DefaultTreeModel)getModel()).removeNodeFromParent(curnode);

			if (nodetoselect != null)
				selectTreeNode(nodetoselect);

			// The current node is cleared only after removal, so nothing keeps referring to a
			// detached node.
			if (bIsCurProject == true)
				setCurrentProjectItem(null);
		}
		catch (Exception ex)
		{
			bOK = false;
		}

		return bOK;
	}

	/**
	 * Reloads the node so its changed title is measured and drawn again.
	 */
	private void updateTreeNode(DefaultMutableTreeNode curnode)
	{
		try
		{
			((DefaultTreeModel)treeModel).reload(curnode);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Opens the selected node's file unless that node is already the current project.
	 * browse_actionPerformed relies on this before showing pages.
	 */
	public void checkIfProjectIsOpened()
	{
		try
		{
			Vector<DefaultMutableTreeNode> treeNodes = getSelTreeNodes();

			if (treeNodes.size() == 0)
				return;
	
			DefaultMutableTreeNode curnode = treeNodes.get(0);
	
			if (curnode == null)
				return;

			if (curnode == getCurrentProjectItem()) // selected item is the current project, so no reason to call this
				return;
	
			WCProjectTreeNode treenodedata = (WCProjectTreeNode)curnode.getUserObject();
	
			if (treenodedata != null)
				m_wcFrame.fileOpen(treenodedata.m_strProjectFileName);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Returns whether a project node with this file name exists, matched case-insensitively; null
	 * or "" gives false.
	 */
	public boolean findProjectByFileName(String strProjectFileName) // returns true, if a project with this file name is found in the tree
	{
		if (strProjectFileName == null || strProjectFileName == "")
			return false;

		DefaultMutableTreeNode projectnode = findProjectNode(getRoot(), strProjectFileName);

		if (projectnode == null)
			return false;

		return true;
	}

	////// Internal Classes //////

	public class WCProjectTreeNode
	{
		/**
		 * One of the PRLIST_NODE_* values; it decides how the node is saved, rendered and which
		 * menu items apply.
		 */
		public int m_nNodeType;
		public String m_strTitle;
		/**
		 * Empty for folders and the root, and empty project file names never match in
		 * findProjectNode.
		 */
		public String m_strProjectFileName;
		/**
		 * One of the PROJECT_STATUS_* values; saveData writes it as a number.
		 */
		public int m_nProjectStatus;

		/**
		 * The tree shows this title as the row text, since DefaultMutableTreeNode takes its text
		 * from the user object.
		 */
		public String toString()
		{
			return m_strTitle;
		}

		public WCProjectTreeNode()
		{
			initialize();
		}

		public WCProjectTreeNode(int nNodeType, String strTitle)
		{
			initialize();
			m_nNodeType = nNodeType;
			m_strTitle = strTitle;
		}

		private void initialize()
		{
			// New data defaults to a folder with empty strings and undefined status; the
			// two-argument constructor then overrides type and title.
			m_nNodeType = PRLIST_NODE_FOLDER;
			m_strTitle = "";
			m_strProjectFileName = "";
			m_nProjectStatus = PROJECT_STATUS_UNDEFINED;
		}
	}

	////// Miscellaneous Classes //////

	private class WCProjectTreeRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * All icons are rebuilt together by buildIcons; if loading throws part way, the icons
		 * built so far are the ones used.
		 */
		ImageIcon iconEmpty, iconFolder, iconFolderSel, iconUndefined, iconDownloading, iconDownloaded, iconStopped, iconPaused, iconProblem, iconScheduled;

		public WCProjectTreeRenderer()
		{
			super();
	
			buildIcons();
		}

		public void buildIcons()
		{
			try
			{
				// Every SVG icon is rendered at 24 by 24 pixels.
				int nWidth = 24, nHeight = 24;

				// Load icons from images.
				Color colorSVG = m_themeManager.getTreeIconsColor();
				// The filter ignores each source color and returns the theme color, so every icon
				// is drawn in one color.
				FlatSVGIcon.ColorFilter colorFilterSVG = new FlatSVGIcon.ColorFilter(color ->
					colorSVG
				);

				// The GIF is used as is and serves when a row value is not a
				// DefaultMutableTreeNode holding WCProjectTreeNode data.
				iconEmpty = new ImageIcon(WCClass.getIconResource("project_tree/node_empty.gif"));

				FlatSVGIcon fsiFolder = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_folder.svg")).derive(nWidth, nHeight); // SVG icon
				fsiFolder.setColorFilter(colorFilterSVG);
				iconFolder = new ImageIcon(fsiFolder.getImage());

				FlatSVGIcon fsiFolderSel = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_folder_sel.svg")).derive(nWidth, nHeight); // SVG icon
				fsiFolderSel.setColorFilter(colorFilterSVG);
				iconFolderSel = new ImageIcon(fsiFolderSel.getImage());

				FlatSVGIcon fsiUndefined = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_undefined.svg")).derive(nWidth, nHeight); // SVG icon
				fsiUndefined.setColorFilter(colorFilterSVG);
				iconUndefined = new ImageIcon(fsiUndefined.getImage());

				FlatSVGIcon fsiDownloading = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_downloading.svg")).derive(nWidth, nHeight); // SVG icon
				fsiDownloading.setColorFilter(colorFilterSVG);
				iconDownloading = new ImageIcon(fsiDownloading.getImage());

				FlatSVGIcon fsiDownloaded = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_downloaded.svg")).derive(nWidth, nHeight); // SVG icon
				fsiDownloaded.setColorFilter(colorFilterSVG);
				iconDownloaded = new ImageIcon(fsiDownloaded.getImage());

				FlatSVGIcon fsiStopped = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_stopped.svg")).derive(nWidth, nHeight); // SVG icon
				fsiStopped.setColorFilter(colorFilterSVG);
				iconStopped = new ImageIcon(fsiStopped.getImage());

				FlatSVGIcon fsiPaused = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_paused.svg")).derive(nWidth, nHeight); // SVG icon
				fsiPaused.setColorFilter(colorFilterSVG);
				iconPaused = new ImageIcon(fsiPaused.getImage());

				FlatSVGIcon fsiProblem = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_problem.svg")).derive(nWidth, nHeight); // SVG icon
				fsiProblem.setColorFilter(colorFilterSVG);
				iconProblem = new ImageIcon(fsiProblem.getImage());

				FlatSVGIcon fsiScheduled = new FlatSVGIcon(WCClass.getIconResource("project_tree/node_scheduled.svg")).derive(nWidth, nHeight); // SVG icon
				fsiScheduled.setColorFilter(colorFilterSVG);
				iconScheduled = new ImageIcon(fsiScheduled.getImage());
			}
			catch (Exception e) { }
		}

		/**
		 * The super call sets text, colors and default icon first; this method then replaces the
		 * icon by node type and status, and the font by current-node state.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus); 

			ImageIcon useicon = null;
			WCProjectTreeNode node = null;

			DefaultMutableTreeNode curnode;
			try
			{
				curnode = (DefaultMutableTreeNode)value;
				node = (WCProjectTreeNode)(curnode.getUserObject());
			}
			catch (Exception e)
			{
				// Values that fail the casts get the empty icon and keep the default font.
				setIcon(iconEmpty);
				return this;
			}

			// Nodes with null data, the root and folders all use the folder icon, with a separate
			// icon when selected.
			if (node == null || node.m_nNodeType == PRLIST_NODE_ROOT || node.m_nNodeType == PRLIST_NODE_FOLDER)
			{
				if (sel != true)
					useicon = iconFolder;
				else
					useicon = iconFolderSel;
			}
			else if (node.m_nNodeType == PRLIST_NODE_PROJECT)
			{
				// Each status has its own icon; values outside the known set fall back to the
				// undefined icon.
				switch (node.m_nProjectStatus)
				{
					case PROJECT_STATUS_UNDEFINED:
						useicon = iconUndefined;
						break;
					case PROJECT_STATUS_DOWNLOAD_SCHEDULED:
						useicon = iconScheduled;
						break;
					case PROJECT_STATUS_DOWNLOADING:
						useicon = iconDownloading;
						break;
					case PROJECT_STATUS_DOWNLOAD_PAUSED:
						useicon = iconPaused;
						break;
					case PROJECT_STATUS_DOWNLOAD_STOPPED:
						useicon = iconStopped;
						break;
					case PROJECT_STATUS_DOWNLOAD_PROBLEM:
						useicon = iconProblem;
						break;
					case PROJECT_STATUS_DOWNLOADED:
						useicon = iconDownloaded;
						break;
					default:
						useicon = iconUndefined;
						break;
				}
			}

			if (useicon != null)
				setIcon(useicon);

			Font font;
			// Only the node held in m_nodeCurrent is bold; a new Font is built on every call from
			// the current font's family and size.
			if (curnode == m_nodeCurrent)
				font = new Font(getFont().getFamily(), Font.BOLD, getFont().getSize());
			else
				font = new Font(getFont().getFamily(), Font.PLAIN, getFont().getSize());

			setFont(font);

			return this;
		}
	}

	////// Private Variables /////

	WCFrame m_wcFrame;
	/**
	 * Set through setDocObject; the popup and delete code read it without null checks.
	 */
	WCDoc m_wcDoc;

	String m_strProjectsDirName;
	String m_strProjectsFileName;
	String m_strTitle;

	WCThemeManager m_themeManager;
	WCProjectTreeRenderer m_treeRenderer;

	/**
	 * The project marked as open and drawn bold; null when none is.
	 */
	DefaultMutableTreeNode m_nodeCurrent;
	/**
	 * Kept only so updateCurrentProjectState can repaint the row that lost the bold font.
	 */
	DefaultMutableTreeNode m_nodePrevCurrent;

	JPopupMenu m_popupMenu;

	JMenuItem m_popupMenuNewProject;

	JMenuItem m_popupMenuNewFolder;

	JMenuItem m_popupMenuDeleteProjectRef;
	JMenuItem m_popupMenuDeleteProjectFile;
	JMenuItem m_popupMenuDeleteFolder;
	JMenuItem m_popupMenuBrowse;
	JMenuItem m_popupMenuStartDownload;
	JMenuItem m_popupMenuPauseDownload;
	JMenuItem m_popupMenuStopDownload;

	JMenuItem m_popupMenuProjectSettings;
	JMenuItem m_popupMenuProperties;

	////// Constants /////

	final static int PRLIST_NODE_FOLDER = 0;
	/**
	 * Only the status values are written to the list file; node types are stored as tag names.
	 */
	final static int PRLIST_NODE_PROJECT = 1;
	final static int PRLIST_NODE_ROOT = 2;

	final static int PROJECT_STATUS_UNDEFINED = 0;
	/**
	 * These numbers are saved in the status attribute and parsed back, so changing them would
	 * change how existing list files are shown.
	 */
	final static int PROJECT_STATUS_DOWNLOADING = 1;
	final static int PROJECT_STATUS_DOWNLOADED = 2;
	final static int PROJECT_STATUS_DOWNLOAD_STOPPED = 3;
	final static int PROJECT_STATUS_DOWNLOAD_PAUSED = 4;
	final static int PROJECT_STATUS_DOWNLOAD_PROBLEM = 5;
	final static int PROJECT_STATUS_DOWNLOAD_SCHEDULED = 6;

	final static String STR_ROOT_TITLE = "All Projects";

	/**
	 * Tags are matched ignoring case on read, and they must be the first word of their line.
	 */
	final static String TAG_ROOT_START = "<ALL_PROJECTS";
	final static String TAG_ROOT_END = "</ALL_PROJECTS>";

	final static String TAG_END = "/>";

	final static String TAG_FOLDER_START = "<FOLDER";
	final static String TAG_FOLDER_END = "</FOLDER>";

	final static String TAG_PROJECT = "<PROJECT";

	/**
	 * Each attribute name includes its "=" sign, and findAttribute expects the value in double
	 * quotes directly after it.
	 */
	final static String ATTRIB_NAME = "name=";
	final static String ATTRIB_FILE = "file=";
	final static String ATTRIB_STATUS = "status=";

}
