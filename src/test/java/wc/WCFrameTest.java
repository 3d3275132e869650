/*
 * Builds WCFrame instances on a temp user directory and works them through their menus, tree
 * popups and dialogs. It then checks the project list file, the project files and the options that
 * result. Helpers shared with the other tests create and select projects, click buttons by text
 * and answer message boxes. All windows are disposed after each test.
 */
package wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wc.WCTestUtil.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the main window, the project tree and the two settings dialogs, run through the
 * frame as the program joins them.
 */
class WCFrameTest
{
	@TempDir
	Path m_tmp;

	/**
	 * Folders nested two deep with projects at two depths and two statuses; after exit the text
	 * must come back unchanged apart from line separators.
	 */
	static final String LIST = "<ALL_PROJECTS name=\"All Projects\"/>\n"
		+ "<FOLDER name=\"Work\"/>\n"
		+ "<FOLDER name=\"Inner\"/>\n"
		+ "<PROJECT name=\"A\" file=\"/x/A.wcp\" status=\"2\"/>\n"
		+ "</FOLDER>\n"
		+ "</FOLDER>\n"
		+ "<PROJECT name=\"B\" file=\"/x/B.wcp\" status=\"5\"/>\n"
		+ "</ALL_PROJECTS>\n";

	@BeforeEach
	void setUp() throws Exception
	{
		resetUser(m_tmp.toString());
	}

	@AfterEach
	void tearDown() throws Exception
	{
		disposeAll();
	}

	/**
	 * Gives -1 when the file cannot be loaded, so a waitFor on it keeps polling until the save has
	 * happened.
	 */
	static int threadsInFile(File file)
	{
		try
		{
			return WCProject.load(file.getPath()).m_nThreadsQuant;
		}
		catch (Exception ex)
		{
			return -1;
		}
	}

	@Test
	void startShowsTabsMenusAndTheListFileRoundTrips() throws Exception
	{
		// The list file a plain frame reads from the user directory.
		File list = m_tmp.resolve(".webcopier.wcpl").toFile();
		Files.writeString(list.toPath(), LIST);

		WCFrame frame = newFrame();

		assertEquals("Projects", frame.m_tabbedPane.getTitleAt(0));
		assertEquals("Contents", frame.m_tabbedPane.getTitleAt(1));
		assertEquals(3, frame.getJMenuBar().getMenuCount());
		DefaultMutableTreeNode root = frame.m_projectTree.getRoot();
		assertEquals("Work", root.getChildAt(0).toString());
		// A sits in Inner inside Work: root, Work, Inner, A.
		DefaultMutableTreeNode a = (DefaultMutableTreeNode)root.getChildAt(0).getChildAt(0).getChildAt(0);
		assertEquals(2, ((WCProjectTree.WCProjectTreeNode)a.getUserObject()).m_nProjectStatus);
		// The lookup succeeds with a path whose name and extension differ in case, so case is
		// ignored.
		assertTrue(frame.m_projectTree.findProjectByFileName("/x/b.WCP"));

		edt(() -> frame.exitProgram());
		// Line separators are normalised so the comparison holds on any platform.
		assertEquals(LIST, Files.readString(list.toPath()).replace(System.lineSeparator(), "\n"));
	}

	@Test
	void newProjectIsSavedOpenedAndKeptInTheList() throws Exception
	{
		WCFrame frame = newFrame();
		File file = createProject(frame, m_tmp, "Site A");

		assertEquals(file.getPath(), frame.m_wcDoc.getProjectFileName());
		assertEquals("Site A", WCProject.load(file.getPath()).m_strProjectTitle);

		// A second frame on the same user directory finds the project without an exit, so the list
		// was already stored.
		WCFrame again = newFrame();
		assertTrue(again.m_projectTree.findProjectByFileName(file.getPath()));
	}

	@Test
	void enterOpensTheSelectedProjectAndCloseClosesIt() throws Exception
	{
		WCFrame frame = newFrame();
		File file = createProject(frame, m_tmp, "Site B");

		// Closing first makes the later open a visible change.
		edt(() -> frame.m_jMenuFileClose.doClick());
		assertFalse(frame.m_wcDoc.isOpened());

		select(frame, "Site B");
		KeyEvent enter = new KeyEvent(frame.m_projectTree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
		edt(() ->
		{
			// Only listeners from wc classes get the key, so Swing's own tree key handling stays
			// out of it.
			for (KeyListener l : frame.m_projectTree.getKeyListeners())
				if (l.getClass().getName().startsWith("wc."))
					l.keyPressed(enter);
		});
		assertEquals(file.getPath(), frame.m_wcDoc.getProjectFileName());
		// Opening also switches to the Contents tab, index 1.
		assertEquals(1, frame.m_tabbedPane.getSelectedIndex());
	}

	@Test
	void settingsStoreOnOKKeepOnBadNumberAndCancel() throws Exception
	{
		WCFrame frame = newFrame();
		File file = createProject(frame, m_tmp, "Site C");

		// A page left stores its values; OK on another page saves them after the question.
		later(() -> frame.m_jMenuProjectSettings.doClick());
		WCProjectSettings dlg = waitWindow(WCProjectSettings.class);
		edt(() -> button(dlg, "Download").doClick());
		// The first text field of the Download page holds the thread count.
		edt(() -> all(dlg, JTextField.class).get(0).setText("7"));
		edt(() -> button(dlg, "General").doClick());
		click(dlg, "OK");
		// The value reached the project when the Download page was left; OK on General asks a
		// question whose Yes saves the file.
		answer("Yes");
		waitFor(() -> !dlg.isShowing() && threadsInFile(file) == 7);

		// A number that does not parse keeps the dialog open and the project as it was.
		later(() -> frame.m_jMenuProjectSettings.doClick());
		WCProjectSettings bad = waitWindow(WCProjectSettings.class);
		edt(() -> button(bad, "Download").doClick());
		edt(() -> all(bad, JTextField.class).get(0).setText("many"));
		click(bad, "OK");
		// There is nothing to wait for here, so a fixed pause precedes the check that the dialog
		// still shows.
		Thread.sleep(300);
		assertTrue(bad.isShowing());
		click(bad, "Cancel");
		waitFor(() -> !bad.isShowing());
		assertEquals(7, frame.m_wcDoc.getProject().m_nThreadsQuant);

		// Cancel after leaving a changed page changes nothing.
		later(() -> frame.m_jMenuProjectSettings.doClick());
		WCProjectSettings cancel = waitWindow(WCProjectSettings.class);
		// The title changes on the first page, which is then left; Cancel must undo values stored
		// on leaving a page.
		edt(() -> all(cancel, JTextField.class).get(0).setText("Other"));
		edt(() -> button(cancel, "Download").doClick());
		click(cancel, "Cancel");
		waitFor(() -> !cancel.isShowing());
		assertEquals("Site C", frame.m_wcDoc.getProject().m_strProjectTitle);
	}

	@Test
	void fileFiltersReachTheProject() throws Exception
	{
		WCFrame frame = newFrame();
		createProject(frame, m_tmp, "Site D");

		later(() -> frame.m_jMenuProjectSettings.doClick());
		WCProjectSettings dlg = waitWindow(WCProjectSettings.class);
		edt(() -> button(dlg, "Advanced").doClick());
		edt(() ->
		{
			// Index 1 of the inner tabs shows the file type table beside the extension table.
			all(dlg, JTabbedPane.class).get(0).setSelectedIndex(1);
			List<JTable> tables = all(dlg, JTable.class);
			tables.get(0).setValueAt(Boolean.FALSE, 1, 0); // Image
			tables.get(1).setValueAt(Boolean.FALSE, 0, 0); // htm
			// Back on the page after another one, the type chosen again shows its own extensions.
			tables.get(0).setRowSelectionInterval(2, 2); // Audio
			// Leaving and returning resets the extension table, so Audio is selected again before
			// wav is unticked.
			button(dlg, "General").doClick();
			button(dlg, "Advanced").doClick();
			tables.get(0).setRowSelectionInterval(2, 2);
			tables.get(1).setValueAt(Boolean.FALSE, 1, 0); // wav
		});
		// Auto save on lets OK save with no question to answer.
		frame.m_wcOptions.m_bAutoSave = true;
		click(dlg, "OK");
		waitFor(() -> !dlg.isShowing());

		WCProject project = frame.m_wcDoc.getProject();
		// m_nFileTypes keeps one bit per type: bit 1 for Image is cleared, bit 0 stays set.
		assertEquals(0, project.m_nFileTypes & 2);
		assertEquals(1, project.m_nFileTypes & 1);
		// Only htm at index 0 is off; the next HTML extension stays on.
		assertFalse(project.m_vHtmlExt.get(0).m_bEnabled);
		assertTrue(project.m_vHtmlExt.get(1).m_bEnabled);
		assertFalse(project.m_vAudioExt.get(1).m_bEnabled);
	}

	@Test
	void urlFiltersNewPropertiesAndDelete() throws Exception
	{
		WCFrame frame = newFrame();
		createProject(frame, m_tmp, "Site H");
		frame.m_wcOptions.m_bAutoSave = true;

		later(() -> frame.m_jMenuProjectSettings.doClick());
		WCProjectSettings dlg = waitWindow(WCProjectSettings.class);
		edt(() -> button(dlg, "Advanced").doClick());
		// Index 2 of the inner tabs holds the URL filter list.
		edt(() -> all(dlg, JTabbedPane.class).get(0).setSelectedIndex(2));
		JList<?> list = all(dlg, JList.class).get(0);
		for (String strServer : new String[] { "a.test", "b.test" })
		{
			// Each pass creates an exclude filter for one server, a.test then b.test.
			later(() -> button(dlg, "Create URL Filter").doClick());
			WCDialogs.WCUrlFilterDlg filterDlg = waitWindow(WCDialogs.WCUrlFilterDlg.class);
			edt(() ->
			{
				button(filterDlg, "Exclude").doClick();
				all(filterDlg, JTextField.class).get(0).setText(strServer);
			});
			click(filterDlg, "OK");
			waitFor(() -> !filterDlg.isShowing());
		}

		// Properties edits the selected filter, Delete removes the other.
		edt(() -> list.setSelectedIndex(0));
		later(() -> button(dlg, "Show URL Filter Properties").doClick());
		WCDialogs.WCUrlFilterDlg propDlg = waitWindow(WCDialogs.WCUrlFilterDlg.class);
		// The second field of the filter dialog is the directory.
		edt(() -> all(propDlg, JTextField.class).get(1).setText("docs"));
		click(propDlg, "OK");
		waitFor(() -> !propDlg.isShowing());
		edt(() -> list.setSelectedIndex(1));
		edt(() -> button(dlg, "Delete URL Filter").doClick());

		click(dlg, "OK");
		waitFor(() -> !dlg.isShowing());
		WCProject.WCUrlFilter filter = frame.m_wcDoc.getProject().m_vUrlFilters.get(0);
		assertEquals(1, frame.m_wcDoc.getProject().m_vUrlFilters.size());
		assertFalse(filter.m_bInclude);
		assertEquals("a.test", filter.m_strServer);
		assertEquals("docs", filter.m_strDir);
		// The stored protocol builds as http and the empty file adds nothing after docs/.
		assertEquals("http://a.test/docs/", new WCUrl().constructUrl(filter.m_nProtocol, filter.m_strServer, filter.m_strDir, filter.m_strFile));
	}

	@Test
	void optionsAreSavedAndReopenTheLastProject() throws Exception
	{
		WCFrame frame = newFrame();

		// Nothing stored yet: Cancel after leaving changed pages keeps the options as they were.
		later(() -> frame.m_jMenuToolsOptions.doClick());
		WCOptionsDlg cancel = waitWindow(WCOptionsDlg.class);
		edt(() -> ((JCheckBox)button(cancel, "Load latest Project when starting")).setSelected(true));
		edt(() -> button(cancel, "Connection").doClick());
		// The first showing text field on the Connection page is the proxy address.
		edt(() -> all(cancel, JTextField.class).stream().filter(f -> f.isShowing()).findFirst().get().setText("127.0.0.1"));
		edt(() -> button(cancel, "Advanced").doClick());
		click(cancel, "Cancel");
		waitFor(() -> !cancel.isShowing());
		assertFalse(frame.m_wcOptions.m_bAutoLoad);
		assertEquals("", frame.m_wcOptions.m_strProxyAddress);
		// A new WCOptions loads the stored values, as the check after OK shows, so here nothing
		// was written by Cancel.
		assertFalse(new WCOptions().m_bAutoLoad);
		assertEquals("", new WCOptions().m_strProxyAddress);

		File file = createProject(frame, m_tmp, "Site E");

		later(() -> frame.m_jMenuToolsOptions.doClick());
		WCOptionsDlg dlg = waitWindow(WCOptionsDlg.class);
		edt(() -> ((JCheckBox)button(dlg, "Load latest Project when starting")).setSelected(true));
		click(dlg, "OK");
		waitFor(() -> !dlg.isShowing());

		assertTrue(new WCOptions().m_bAutoLoad);
		// A new frame with auto load opens the project created last.
		assertEquals(file.getPath(), newFrame().m_wcDoc.getProjectFileName());
	}

	@Test
	void treeFoldersPropertiesAndDeleting() throws Exception
	{
		WCFrame frame = newFrame();
		File fileF = createProject(frame, m_tmp, "Site F");
		WCProjectTree tree = frame.m_projectTree;

		select(frame, "Site F");
		edt(() -> tree.m_popupMenuNewFolder.doClick());
		select(frame, "New Folder");
		later(() -> tree.m_popupMenuDeleteFolder.doClick());
		answer("Yes");
		// After Yes the folder is gone and the root holds only Site F again.
		waitFor(() -> tree.getRoot().getChildCount() == 1);

		File fileG = createProject(frame, m_tmp, "Site G");

		// Properties with an empty title changes nothing.
		select(frame, "Site F");
		later(() -> tree.m_popupMenuProperties.doClick());
		WCDialogs.WCPrTreePropDlg dlg = waitWindow(WCDialogs.WCPrTreePropDlg.class);
		// The empty title is refused and the project keeps its place, still found by its file.
		edt(() -> all(dlg, JTextField.class).get(0).setText(""));
		click(dlg, "OK");
		waitFor(() -> !dlg.isShowing());
		assertTrue(tree.findProjectByFileName(fileF.getPath()));

		// From the tree only: the file stays.
		select(frame, "Site F");
		later(() -> tree.m_popupMenuDeleteProjectRef.doClick());
		answer("Yes");
		waitFor(() -> !tree.findProjectByFileName(fileF.getPath()));
		assertTrue(fileF.exists());

		// The project file of the open project: gone, and the project closed.
		select(frame, "Site G");
		later(() -> tree.m_popupMenuDeleteProjectFile.doClick());
		// Yes deletes the project file and No keeps the downloaded files; as its file goes, the
		// open project is closed.
		answer("Yes");
		answer("No");
		waitFor(() -> !tree.findProjectByFileName(fileG.getPath()));
		assertFalse(fileG.exists());
		assertFalse(frame.m_wcDoc.isOpened());
	}
}
