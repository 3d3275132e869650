/*
 * Drives the project tree's popup against a local HttpServer whose root page links an HTML page, a
 * GIF and a PDF in a subdirectory, and whose /slow pages each link forty more after a 100 ms
 * delay. Each test makes a frame, creates a project on that server and selects it. It then checks
 * the files on disk, the status kept in the selected tree node and the Contents tree. The server
 * starts before each test and stops after all windows are disposed.
 */
package wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wc.WCTestUtil.*;

import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Downloads of the open project as the tree's popup and the frame start, pause and stop them,
 * the Contents tab, Browse Downloaded Files and deleting downloaded files.
 */
class WCDocTest
{
	@TempDir
	Path m_tmp;

	HttpServer m_server;
	String m_strBase;

	@BeforeEach
	void setUp() throws Exception
	{
		resetUser(m_tmp.toString());
		// Port 0 lets the system pick a free port; m_strBase carries it so start URLs reach this
		// server.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_strBase = "http://127.0.0.1:" + m_server.getAddress().getPort();
		// Every path answers 200 with a page naming the path, so any followed link is saved. Only
		// the root adds the three links, and the type header comes from the extension alone, so
		// pic.gif and file.pdf carry HTML text under image and PDF types.
		m_server.createContext("/", ex ->
		{
			String strPath = ex.getRequestURI().getPath();
			String strPage = "<html><body>Page " + strPath;
			if (strPath.equals("/"))
				strPage += "<a href=\"a.html\">a</a><img src=\"pic.gif\"><a href=\"doc/file.pdf\">d</a>";
			// Every slow page matches, /slow0.html to /slow39.html included, and each links the
			// same forty pages, so a full crawl would save about forty-one files while the sleep
			// keeps it slow enough to pause and stop.
			if (strPath.startsWith("/slow"))
			{
				for (int i = 0; i < 40; i++)
					strPage += "<a href=\"/slow" + i + ".html\">" + i + "</a>";
				try { Thread.sleep(100); } catch (InterruptedException e) { }
			}
			byte[] content = (strPage + "</body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", strPath.endsWith(".gif") ? "image/gif" : strPath.endsWith(".pdf") ? "application/pdf" : "text/html");
			ex.sendResponseHeaders(200, content.length);
			ex.getResponseBody().write(content);
			ex.close();
		});
		m_server.start();
	}

	@AfterEach
	void tearDown() throws Exception
	{
		disposeAll();
		m_server.stop(0);
	}

	/**
	 * Reads the status from the node of the current selection, so it relies on select() having
	 * left the project selected; a null selection path would throw here.
	 */
	static int status(WCFrame frame)
	{
		return ((WCProjectTree.WCProjectTreeNode)((DefaultMutableTreeNode)frame.m_projectTree.getSelectionPath().getLastPathComponent()).getUserObject()).m_nProjectStatus;
	}

	@Test
	void startDownloadsAndContentsShowsTheFiles() throws Exception
	{
		WCFrame frame = newFrame();
		createProject(frame, m_tmp, "Site", m_strBase + "/");
		select(frame, "Site");

		edt(() -> frame.m_projectTree.m_popupMenuStartDownload.doClick());
		waitFor(() -> !frame.m_wcDoc.isDownloading());
		waitFor(() -> status(frame) == WCProjectTree.PROJECT_STATUS_DOWNLOADED);

		// Files land in sites under the temp directory, the root page saved as index.html.
		Path dir = m_tmp.resolve("sites");
		assertTrue(dir.resolve("index.html").toFile().isFile());
		assertTrue(dir.resolve("a.html").toFile().isFile());
		assertTrue(dir.resolve("pic.gif").toFile().isFile());

		DefaultMutableTreeNode[] root = new DefaultMutableTreeNode[1];
		edt(() -> root[0] = (DefaultMutableTreeNode)frame.m_contentsTree.getModel().getRoot());
		// Children are listed by name, with the doc directory holding file.pdf among the files.
		assertEquals("[a.html, doc, index.html, pic.gif]", java.util.Collections.list(root[0].children()).toString());

		// "Only HTML Files" on the Contents page leaves the image out.
		frame.m_wcDoc.getProject().m_nTreeFileTypes = 1;
		// updateContents rebuilds the tree from the changed m_nTreeFileTypes; doc goes too, since
		// it holds only a PDF.
		edt(() -> frame.updateContents());
		edt(() -> root[0] = (DefaultMutableTreeNode)frame.m_contentsTree.getModel().getRoot());
		assertEquals("[a.html, index.html]", java.util.Collections.list(root[0].children()).toString());
	}

	@Test
	void pauseStartResumesAndStopEnds() throws Exception
	{
		WCFrame frame = newFrame();
		createProject(frame, m_tmp, "Slow", m_strBase + "/slow.html");
		select(frame, "Slow");
		WCProjectTree tree = frame.m_projectTree;

		edt(() -> tree.m_popupMenuStartDownload.doClick());
		// isDownloading is already true when the click returns, so the download runs in the
		// background.
		assertTrue(frame.m_wcDoc.isDownloading());
		edt(() -> tree.m_popupMenuPauseDownload.doClick());
		assertTrue(frame.m_wcDoc.isPaused());
		// The paused status is in the node straight away, while the stopped status below has to be
		// waited for.
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOAD_PAUSED, status(frame));

		// Start on a paused project resumes it: paused turns false and downloading stays true.
		edt(() -> tree.m_popupMenuStartDownload.doClick());
		assertFalse(frame.m_wcDoc.isPaused());
		assertTrue(frame.m_wcDoc.isDownloading());

		edt(() -> tree.m_popupMenuStopDownload.doClick());
		assertFalse(frame.m_wcDoc.isDownloading());
		waitFor(() -> status(frame) == WCProjectTree.PROJECT_STATUS_DOWNLOAD_STOPPED);
		// Forty links per slow page mean a finished crawl would leave more than forty files, so
		// fewer shows the stop ended it early.
		assertTrue(m_tmp.resolve("sites").toFile().list().length < 40);
	}

	@Test
	void browseShowsTheSavedStartPageAndDeleteRemovesDownloads() throws Exception
	{
		WCFrame frame = newFrame();
		File file = createProject(frame, m_tmp, "Site", m_strBase + "/");
		select(frame, "Site");
		WCProjectTree tree = frame.m_projectTree;

		// Not downloaded yet: the user is told so.
		later(() -> tree.m_popupMenuBrowse.doClick());
		answer("OK");

		edt(() -> tree.m_popupMenuStartDownload.doClick());
		waitFor(() -> !frame.m_wcDoc.isDownloading());
		// doc/file.pdf shows that links into a subdirectory are followed and the directory is
		// created.
		assertTrue(m_tmp.resolve("sites/doc/file.pdf").toFile().isFile());

		edt(() -> tree.m_popupMenuBrowse.doClick());
		JFrame viewer = waitWindow(JFrame.class);
		// The viewer is taken as the showing window other than the main frame, whatever waitWindow
		// returned.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w != frame)
				viewer = (JFrame)w;
		JEditorPane pane = all(viewer.getContentPane(), JEditorPane.class).get(0);
		// The pane shows the saved root page, whose text the server began with Page followed by
		// the path.
		waitFor(() -> pane.getText().contains("Page /"));

		// Another project's file in the same directory is not a download of this one, and files
		// the Contents page leaves out are deleted all the same.
		frame.m_wcDoc.getProject().m_nTreeFileTypes = 1;
		// Other.wcp is made after the download, so it was never fetched for this project.
		File other = m_tmp.resolve("sites/Other.wcp").toFile();
		assertTrue(other.createNewFile());
		later(() -> tree.m_popupMenuDeleteProjectFile.doClick());
		// Two questions are answered Yes; the assertions below show the downloaded files go as
		// well as the project file.
		answer("Yes");
		answer("Yes");
		waitFor(() -> !file.exists());
		assertTrue(other.exists());
		assertFalse(m_tmp.resolve("sites/index.html").toFile().exists());
		assertFalse(m_tmp.resolve("sites/pic.gif").toFile().exists());
		assertFalse(m_tmp.resolve("sites/doc").toFile().exists());
		// The sites directory itself stays, with Other.wcp still in it.
		assertTrue(m_tmp.resolve("sites").toFile().isDirectory());
	}
}
