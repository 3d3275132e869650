/*
 * Runs WCDownloader directly, without the frame, against Site servers on 127.0.0.1. It checks what
 * lands on disk, which paths each server was asked for and the status handed to downloadFinished.
 * Projects start from one URL with one thread, a 5 second timeout, no retries and conversion
 * method 0 unless a test changes them, and the options turn proxy and cache off. The listener
 * records each saved file in m_vSaved and hands it to m_onSaved, which lets a test stop or inspect
 * the downloader from inside a save. Every Site's server is stopped after each test.
 */
package wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the download engine against small sites served on 127.0.0.1.
 */
public class WCDownloaderTest
{
	@TempDir
	Path m_dir;

	/**
	 * Each Site adds itself here from its constructor, so tearDown can stop every server.
	 */
	private List<Site> m_vSites = new ArrayList<Site>();
	/**
	 * Filled by the listener from download threads, hence the synchronized list; downloader()
	 * clears it for each new run.
	 */
	private List<File> m_vSaved = Collections.synchronizedList(new ArrayList<File>());
	/**
	 * Stays -1 until downloadFinished reports, so a run that never finishes returns -1.
	 */
	private volatile int m_nStatus = -1;
	/**
	 * Volatile because the test thread sets it while download threads call it.
	 */
	private volatile Consumer<File> m_onSaved;

	@AfterEach
	void tearDown()
	{
		for (Site site : m_vSites)
			site.m_server.stop(0);
	}

	/**
	 * Serves pages from a map; content type by extension (.png/.gif image, .txt/.wcp text, else HTML).
	 * Logs request paths; can require a basic Authorization and answer 304 to If-Modified-Since.
	 */
	private class Site
	{
		HttpServer m_server;
		Map<String, String> m_mapPages = new ConcurrentHashMap<String, String>();
		List<String> m_vLog = Collections.synchronizedList(new ArrayList<String>());
		volatile String m_strAuth;
		volatile boolean m_bNotModified;

		Site(String... aPages) throws Exception
		{
			// Arguments are path then body, in pairs, so their count must be even.
			for (int i = 0; i < aPages.length; i += 2)
				m_mapPages.put(aPages[i], aPages[i + 1]);
			m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			m_server.createContext("/", this::handle);
			// A cached pool serves requests from several downloader threads at once instead of one
			// after another.
			m_server.setExecutor(Executors.newCachedThreadPool());
			m_server.start();
			m_vSites.add(this);
		}

		String url(String strPath)
		{
			return "http://127.0.0.1:" + m_server.getAddress().getPort() + strPath;
		}

		String hostDir()
		{
			return "127.0.0.1_" + m_server.getAddress().getPort();
		}

		void handle(HttpExchange ex) throws java.io.IOException
		{
			String strPath = ex.getRequestURI().getPath();
			m_vLog.add(strPath);
			String strBody = m_mapPages.get(strPath);
			int nCode = 200;
			// Checks run in order: a wrong or missing Authorization gives 401 even for a known
			// path, then an unknown path gives 404, then 304 only when m_bNotModified is on and
			// the request carries If-Modified-Since.
			if (m_strAuth != null && !m_strAuth.equals(ex.getRequestHeaders().getFirst("Authorization")))
				nCode = 401;
			else if (strBody == null)
				nCode = 404;
			else if (m_bNotModified && ex.getRequestHeaders().containsKey("If-Modified-Since"))
				nCode = 304;
			// Both png and gif are sent as image/png, txt and wcp as text/plain, and anything
			// else, such as /d/b.html, as text/html.
			String strType = strPath.matches(".*\\.(png|gif)") ? "image/png" : strPath.matches(".*\\.(txt|wcp)") ? "text/plain" : "text/html";
			ex.getResponseHeaders().set("Content-Type", strType);
			// Bodies use ISO-8859-1 like read(); a non-200 answer has no bytes and is sent with
			// length -1, which HttpServer takes as no body at all.
			byte[] aBody = (nCode == 200) ? strBody.getBytes(StandardCharsets.ISO_8859_1) : new byte[0];
			ex.sendResponseHeaders(nCode, aBody.length == 0 ? -1 : aBody.length);
			ex.getResponseBody().write(aBody);
			ex.close();
		}
	}

	/**
	 * Each link becomes an anchor with text x on its own line inside a bare body.
	 */
	private static String page(String... aLinks)
	{
		StringBuilder strBuf = new StringBuilder("<html><body>");
		for (String strLink : aLinks)
			strBuf.append("<a href=\"").append(strLink).append("\">x</a>\n");
		return strBuf.append("</body></html>").toString();
	}

	private WCProject project(Path dir, String strUrl)
	{
		WCProject project = new WCProject();
		project.m_strProjectTitle = "T";
		project.m_strProjectDir = dir.toString();
		project.m_strStartURL = new String[] { strUrl };
		project.m_nThreadsQuant = 1;
		project.m_nTimeout = 5;
		project.m_nRetries = 0;
		project.m_nConvLinksMethod = 0;
		return project;
	}

	private WCDownloader downloader(WCProject project)
	{
		WCOptions options = new WCOptions();
		options.m_bUseProxy = false;
		options.m_bUseCache = false;
		m_vSaved.clear();
		return new WCDownloader(project, options, new WCDownloader.WCDownloadListener()
		{
			public void fileSaved(File file)
			{
				m_vSaved.add(file);
				if (m_onSaved != null)
					m_onSaved.accept(file);
			}

			public void downloadFinished(int nStatus)
			{
				m_nStatus = nStatus;
			}
		});
	}

	/**
	 * The downloader must end within 20 seconds and no longer run; the result is whatever
	 * downloadFinished reported, reset to -1 first so a status left from an earlier run cannot
	 * pass.
	 */
	private int run(WCDownloader downloader)
	{
		m_nStatus = -1;
		downloader.start();
		assertTrue(downloader.waitFor(20000));
		assertFalse(downloader.isRunning());
		return m_nStatus;
	}

	private int run(WCProject project)
	{
		return run(downloader(project));
	}

	private static String read(Path file) throws Exception
	{
		return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Counts regular files at any depth, leaving directories out.
	 */
	private static long countFiles(Path dir) throws Exception
	{
		try (Stream<Path> stream = Files.walk(dir))
		{
			return stream.filter(Files::isRegularFile).count();
		}
	}

	@Test
	void runSavesFilesByStructureWithAuthentication() throws Exception
	{
		// The root links a.html, an image, a missing page, b.html with a fragment and T.wcp, which
		// the site serves with other text than the project file holds.
		Site site = new Site("/", "<a href=\"a.html\"><img src='img/p.png'><a href=missing.html><a href=\"/d/b.html#x\"><a href=\"T.wcp\">",
			"/a.html", "A", "/img/p.png", "PNG", "/d/b.html", "B", "/T.wcp", "not the project");
		// Every request needs Basic credentials for u and pw, which the project supplies through
		// m_strUserID and m_strPassword.
		site.m_strAuth = "Basic " + Base64.getEncoder().encodeToString("u:pw".getBytes(StandardCharsets.UTF_8));
		// One row for each directory structure 0, 1 and 2: paths as on the server, the same under
		// a host directory, or every file in one directory.
		String[][] aExpected =
		{
			{ "index.html", "a.html", "img/p.png", "d/b.html" },
			{ site.hostDir() + "/index.html", site.hostDir() + "/a.html", site.hostDir() + "/img/p.png", site.hostDir() + "/d/b.html" },
			{ "index.html", "a.html", "p.png", "b.html" }
		};
		for (int nStructure = 0; nStructure < 3; nStructure++)
		{
			Path dir = m_dir.resolve("s" + nStructure);
			Files.createDirectories(dir);
			// T.wcp is written before the run, named like the project title T, and must keep its
			// text afterwards.
			Files.writeString(dir.resolve("T.wcp"), "project");
			WCProject project = project(dir, site.url("/"));
			project.m_strUserID = "u";
			project.m_strPassword = "pw";
			project.m_nDirStructure = nStructure;
			project.m_nThreadsQuant = 3;
			assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
			for (String strFile : aExpected[nStructure])
				assertTrue(Files.isRegularFile(dir.resolve(strFile)), strFile);
			/* the page's T.wcp link is refused only where it would be the project file */
			int nSaved = (nStructure == 1) ? 5 : 4;
			assertEquals(nSaved, m_vSaved.size());
			// One more file than saved, the T.wcp written beforehand; missing.html gets 404 and
			// leaves nothing.
			assertEquals(nSaved + 1, countFiles(dir), "404 not saved");
			assertEquals("project", read(dir.resolve("T.wcp")));
		}

		WCProject project = project(m_dir.resolve("bad"), site.url("/"));
		project.m_strUserID = "u";
		project.m_strPassword = "wrong";
		// A wrong password meets 401 on the start page, and the run reports a problem instead of
		// Downloaded.
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOAD_PROBLEM, run(project));
	}

	@Test
	void pauseResumeStopAndStopDuringConversion() throws Exception
	{
		// The root links three pages and each links back to the root, so a full run saves four
		// files.
		Site site = new Site("/", page("/p1.html", "/p2.html", "/p3.html"), "/p1.html", page("/"), "/p2.html", page("/"), "/p3.html", page("/"));

		WCDownloader downloader = downloader(project(m_dir.resolve("a"), site.url("/")));
		downloader.start();
		// Pausing right after start holds the run before its first save, which the 300 ms wait
		// then checks.
		downloader.pause();
		Thread.sleep(300);
		assertTrue(downloader.isRunning() && downloader.isPaused());
		assertEquals(0, m_vSaved.size());
		downloader.resume();
		assertTrue(downloader.waitFor(20000));
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, m_nStatus);
		// The root and three pages; the links back to / do not fetch it again.
		assertEquals(4, m_vSaved.size());

		WCDownloader downloaderStop = downloader(project(m_dir.resolve("b"), site.url("/")));
		// The hook stops the run from inside the first fileSaved call, so one save happens and the
		// status is Stopped.
		m_onSaved = file -> downloaderStop.stop();
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOAD_STOPPED, run(downloaderStop));
		assertEquals(1, m_vSaved.size());

		/* the first page written by the conversion stops it */
		WCProject project = project(m_dir.resolve("c"), site.url("/"));
		// Method 1 rewrites links after the download, while isConvertingLinks is true; the hook
		// counts only saves made during that phase.
		project.m_nConvLinksMethod = 1;
		WCDownloader downloaderConv = downloader(project);
		int[] aConverted = { 0 };
		m_onSaved = file ->
		{
			if (downloaderConv.isConvertingLinks())
			{
				aConverted[0]++;
				downloaderConv.stop();
			}
		};
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOAD_STOPPED, run(downloaderConv));
		assertEquals(1, aConverted[0]);
		assertFalse(downloaderConv.isConvertingLinks());
		// p3.html still holds its raw link to the root, so conversion ended at the first page it
		// wrote.
		assertTrue(read(m_dir.resolve("c/p3.html")).contains("href=\"/\""), "not converted after the stop");
	}

	@Test
	void levelsAndServerAndDirectoryScope() throws Exception
	{
		// site2 is a second server with a page leading one level further and an image.
		Site site2 = new Site("/o1.html", page("o2.html"), "/o2.html", "O2", "/pic.png", "PNG");
		// The start is /d/index.html, so l1.html and sub/down.html lie in or below the start
		// directory, ../up.html above it, and the site2 links on another server.
		Site site = new Site("/d/index.html", page("l1.html", "../up.html", "sub/down.html", site2.url("/o1.html"), site2.url("/pic.png")),
			"/d/l1.html", page("l2.html"), "/d/l2.html", "L2", "/up.html", "UP", "/d/sub/down.html", "DOWN");

		Path dir = m_dir.resolve("a");
		WCProject project = project(dir, site.url("/d/index.html"));
		// Level limit 1: pages linked from the start page are fetched, but l2.html, linked from
		// l1.html, is not.
		project.m_bLimitLevels = true;
		project.m_nMaxLevels = 1;
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		assertTrue(Files.exists(dir.resolve("d/l1.html")) && Files.exists(dir.resolve("d/sub/down.html")));
		assertTrue(Files.exists(dir.resolve(site2.hostDir() + "/pic.png")), "images from any location");
		assertFalse(Files.exists(dir.resolve("d/l2.html")), "level 2");
		assertFalse(Files.exists(dir.resolve("up.html")), "above the starting directory");
		assertFalse(Files.exists(dir.resolve(site2.hostDir() + "/o1.html")), "another server");

		dir = m_dir.resolve("b");
		project = project(dir, site.url("/d/index.html"));
		// The second run has no level limit, may go up, and may follow offsite links one level:
		// up.html and o1.html come, o2.html linked from o1.html does not.
		project.m_bOffsiteLinks = true;
		project.m_bGoDownOnly = false;
		project.m_nMaxOffsiteLevels = 1;
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		assertTrue(Files.exists(dir.resolve("d/l2.html")) && Files.exists(dir.resolve("up.html")));
		assertTrue(Files.exists(dir.resolve(site2.hostDir() + "/o1.html")));
		assertFalse(Files.exists(dir.resolve(site2.hostDir() + "/o2.html")), "offsite level 2");
	}

	@Test
	void urlFiltersFileTypesAndMaxFiles() throws Exception
	{
		Site site = new Site("/", page("a.html", "x/b.html", "c.png", "y/d.html"), "/a.html", "A", "/x/b.html", "B", "/c.png", "C", "/y/d.html", "D");

		Path dir = m_dir.resolve("a");
		WCProject project = project(dir, site.url("/"));
		// A new filter includes by default; set to exclude with only directory x, it drops
		// x/b.html.
		WCProject.WCUrlFilter filter = new WCProject.WCUrlFilter();
		filter.m_bInclude = false;
		filter.m_strDir = "x";
		project.m_vUrlFilters.add(filter);
		// Turns off png among the image extensions and leaves the others on.
		for (WCProject.WCFileExt ext : project.m_vImageExt)
			ext.m_bEnabled = !ext.m_strExt.equals("png");
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		assertTrue(Files.exists(dir.resolve("a.html")) && Files.exists(dir.resolve("y/d.html")));
		assertFalse(Files.exists(dir.resolve("x/b.html")), "excluded");
		assertFalse(Files.exists(dir.resolve("c.png")), "extension disabled");

		dir = m_dir.resolve("b");
		project = project(dir, site.url("/"));
		filter = new WCProject.WCUrlFilter();
		// One include filter on /y/ leaves only the start page and y/d.html, so the pages it does
		// not match are skipped; the slashes around y still match.
		filter.m_strDir = "/y/";
		project.m_vUrlFilters.add(filter);
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		assertTrue(Files.exists(dir.resolve("index.html")) && Files.exists(dir.resolve("y/d.html")));
		assertEquals(2, countFiles(dir), "only the start page and the included directory");

		dir = m_dir.resolve("c");
		project = project(dir, site.url("/"));
		project.m_nThreadsQuant = 3;
		project.m_bMaxFilesQuant = true;
		// m_nMaxFilesQuant 2 caps the saved files at two even with three threads running.
		project.m_nMaxFilesQuant = 2;
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		assertEquals(2, countFiles(dir));
	}

	@Test
	void convertsLinksAndRenamesPhpPages() throws Exception
	{
		// Links in double, single and no quotes, one with a fragment, and an image with a full
		// URL; SITE is swapped for the server address on the next line, as the port is known only
		// after start.
		Site site = new Site("/", "<a href=\"page.php\"><a href='/a.html#top'><a href=excluded.html><img src=\"SITE/sub/i.png\">",
			"/page.php", page("/"), "/a.html", "A", "/sub/i.png", "I", "/excluded.html", "E");
		site.m_mapPages.put("/", site.m_mapPages.get("/").replace("SITE", site.url("")));

		for (boolean bDuring : new boolean[] { false, true })
		{
			Path dir = m_dir.resolve("d" + bDuring);
			WCProject project = project(dir, site.url("/"));
			// Method 2 is run with conversion after and during the download, and both must give
			// the same rewritten index.html.
			project.m_nConvLinksMethod = 2;
			project.m_bConvertWhenDwnld = bDuring;
			WCProject.WCUrlFilter filter = new WCProject.WCUrlFilter();
			filter.m_bInclude = false;
			filter.m_strFile = "excluded.html";
			project.m_vUrlFilters.add(filter);
			WCDownloader downloader = downloader(project);
			assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(downloader));

			String strIndex = read(dir.resolve("index.html"));
			// page.php is saved as page.php.html and links follow it; /a.html turns relative and
			// keeps #top and its quotes; the excluded page keeps its full server URL; the absolute
			// image URL turns into sub/i.png.
			assertTrue(strIndex.contains("href=\"page.php.html\""), strIndex);
			assertTrue(strIndex.contains("href='a.html#top'"), strIndex);
			assertTrue(strIndex.contains("href=\"" + site.url("/excluded.html") + "\""), strIndex);
			assertTrue(strIndex.contains("src=\"sub/i.png\""), strIndex);
			assertTrue(read(dir.resolve("page.php.html")).contains("href=\"index.html\""));
			// findLocalFile maps the fetched URL to the renamed file.
			assertEquals(dir.resolve("page.php.html").toFile(), downloader.findLocalFile(site.url("/page.php")));
		}
	}

	@Test
	void updateKeepsCopiesAndDeletesOutdatedFiles() throws Exception
	{
		// a.php is saved under a renamed file, so the update run must find the copy as a.php.html.
		Site site = new Site("/", page("a.php", "b.html"), "/a.php", "A1", "/b.html", "B");
		WCProject project = project(m_dir, site.url("/"));
		project.m_nConvLinksMethod = 1;
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		assertTrue(read(m_dir.resolve("index.html")).contains("href=\"a.php.html\""));

		/* 304: copies kept, links followed from the converted copy; files not in the run deleted */
		Files.writeString(m_dir.resolve("T.wcp"), "project");
		// sub/old.txt and T.wcp are not from the first run; with m_bDelOutdated only the former
		// may go.
		Files.createDirectories(m_dir.resolve("sub"));
		Files.writeString(m_dir.resolve("sub/old.txt"), "old");
		site.m_mapPages.put("/a.php", "A2");
		// /a.php now serves A2 but conditional requests get 304, so A1 staying shows the copy is
		// kept.
		site.m_bNotModified = true;
		site.m_vLog.clear();
		project.m_bDelOutdated = true;
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		// All three paths are still requested; b.html can only be reached through links in the
		// saved copy, since 304 sends no body.
		assertEquals(List.of("/", "/a.php", "/b.html"), site.m_vLog);
		assertEquals("A1", read(m_dir.resolve("a.php.html")));
		assertTrue(Files.exists(m_dir.resolve("b.html")));
		assertFalse(Files.exists(m_dir.resolve("sub/old.txt")), "outdated");
		assertEquals("project", read(m_dir.resolve("T.wcp")));

		/* Never: nothing fetched, the copies still lead to each other */
		site.m_vLog.clear();
		project.m_nUpdateMethod = 2;
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		assertEquals(List.of(), site.m_vLog);
		// Four files remain: index.html, a.php.html, b.html and T.wcp.
		assertEquals(4, countFiles(m_dir));
	}

	@Test
	void imagesFirst() throws Exception
	{
		Site site = new Site("/", page("p1.html", "i1.png", "p2.html", "i2.gif"), "/p1.html", page("i3.png"), "/p2.html", "P2",
			"/i1.png", "1", "/i2.gif", "2", "/i3.png", "3");
		WCProject project = project(m_dir, site.url("/"));
		project.m_bDownloadImagesFirst = true;
		assertEquals(WCProjectTree.PROJECT_STATUS_DOWNLOADED, run(project));
		// Each page's images come before the next page: i1 and i2 from the root ahead of p1, then
		// i3 from p1 ahead of p2.
		assertEquals(List.of("/", "/i1.png", "/i2.gif", "/p1.html", "/i3.png", "/p2.html"), site.m_vLog);
	}
}
