package wc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The download engine: copies a project's site into the project's directory with plain java.net
 * connections and m_nThreadsQuant worker threads, following the href and src links of the pages
 * it saves as the project's settings say. A control thread starts the workers, waits for them,
 * then deletes outdated files and converts links when the project asks for it.
 */
public class WCDownloader
{
	public interface WCDownloadListener
	{
		/** Called from worker threads each time a file is written to disk. */
		void fileSaved(File file);

		/**
		 * Called once when the run ends, with WCProjectTree.PROJECT_STATUS_DOWNLOADED (ended by itself),
		 * PROJECT_STATUS_DOWNLOAD_STOPPED (stop()) or PROJECT_STATUS_DOWNLOAD_PROBLEM (the start page could
		 * not be fetched).
		 */
		void downloadFinished(int nStatus);
	}

	/* href and src attributes, the value double quoted (4), single quoted (5) or bare (6) */
	private final static Pattern s_patternLink = Pattern.compile("(?i)\\b(href|src)(\\s*=\\s*)(\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

	/* A converted page ends with this comment, which lists each link made relative and its original
	   URL, one "link<TAB>URL" a line. Reading the links of a saved copy (Never, or a 304) and
	   converting a page again go back to the original URLs through it. */
	private final static String s_strLinkMapStart = "\n<!-- WC links\n";

	/* File type bits in the order their extension vectors are searched; Other is searched last. */
	private final static int[] s_aFileTypes = { 1, 2, 8, 16, 32, 128, 256, 64 };

	/* User-Agent texts of the agents of WCProject.wcAgentsList by id; %s is the version. */
	private final static String[] s_aAgentFormats =
	{
		"Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:%s) like Gecko",
		"Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:%s) Gecko/20100101 Firefox/%s",
		"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/%s Safari/537.36",
		"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/%s Safari/605.1.15",
		"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36 OPR/%s"
	};

	private WCProject m_wcProject;
	private WCOptions m_wcOptions;
	private WCDownloadListener m_listener;

	/* taken from the project by init() */
	private File m_fileBase;
	private File m_fileProject;
	private URL m_urlStart;
	private String m_strStartDir;

	/* the state of a run; the collections and counters are guarded by this object */
	private LinkedList<WCItem> m_vQueue = new LinkedList<WCItem>();
	private HashSet<String> m_setSeen = new HashSet<String>();
	private HashMap<String, File> m_mapFiles = new HashMap<String, File>();
	private HashMap<String, File> m_mapPlanned = new HashMap<String, File>();
	private HashSet<Path> m_setRunFiles = new HashSet<Path>();
	private Vector<WCItem> m_vPages = new Vector<WCItem>();
	private int m_nActive;
	private int m_nFilesQuant;
	private long m_lDiskSpace;
	private long m_lStartTime;
	private Thread m_threadMain;

	private volatile boolean m_bRunning;
	private volatile boolean m_bPaused;
	private volatile boolean m_bStopped;
	private volatile boolean m_bFinished;
	private volatile boolean m_bLimitReached;
	private volatile boolean m_bStartFailed;
	private volatile boolean m_bConverting;

	/**
	 * One URL to load: its level (the start page is 0, a link on a page of level L has L + 1), its
	 * offsite level (0 on the starting server, counted up from the first page on another server),
	 * whether its extension makes it an HTML file, and for a saved page its file.
	 */
	private static class WCItem
	{
		URL m_url;
		int m_nLevel;
		int m_nOffLevel;
		boolean m_bHtmlType;
		File m_file;

		WCItem(URL url, int nLevel, int nOffLevel, boolean bHtmlType)
		{
			m_url = url;
			m_nLevel = nLevel;
			m_nOffLevel = nOffLevel;
			m_bHtmlType = bHtmlType;
		}
	}

	public WCDownloader(WCProject project, WCOptions options, WCDownloadListener listener)
	{
		m_wcProject = project;
		m_wcOptions = options;
		m_listener = listener;
		init();
	}

	////// Control //////

	/** Starts the run in background threads and returns at once; nothing while a run is going. */
	public synchronized void start()
	{
		if (m_bRunning)
			return;

		init();
		m_vQueue.clear();
		m_setSeen.clear();
		m_mapFiles.clear();
		m_mapPlanned.clear();
		m_setRunFiles.clear();
		m_vPages.clear();
		m_nActive = m_nFilesQuant = 0;
		m_lDiskSpace = 0;
		m_bPaused = m_bStopped = m_bFinished = m_bLimitReached = m_bStartFailed = m_bConverting = false;
		m_bRunning = true;
		m_lStartTime = System.currentTimeMillis();
		m_threadMain = new Thread(this::run, "WCDownloader");
		m_threadMain.setDaemon(true);
		m_threadMain.start();
	}

	public synchronized void pause()
	{
		m_bPaused = m_bRunning;
	}

	public synchronized void resume()
	{
		m_bPaused = false;
		notifyAll();
	}

	public synchronized void stop()
	{
		m_bStopped = m_bStopped || m_bRunning;
		m_bPaused = false;
		notifyAll();
	}

	public boolean isRunning()
	{
		return m_bRunning;
	}

	public boolean isPaused()
	{
		return m_bPaused;
	}

	public boolean isConvertingLinks()
	{
		return m_bConverting;
	}

	/** Waits at most lMillis (0: without end) for the run to end; true when it ended or never began. */
	public boolean waitFor(long lMillis)
	{
		Thread thread = m_threadMain;
		if (thread == null)
			return true;

		try
		{
			thread.join(lMillis);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
		return !thread.isAlive();
	}

	/** The saved file of a URL, plain or with ".html" added by m_bRenameHTML; null when not on disk. */
	public File findLocalFile(String strUrl)
	{
		URL url = toUrl(strUrl);
		return (url != null) ? findLocalFile(url) : null;
	}

	////// The Run //////

	private void init()
	{
		m_fileBase = new File(m_wcProject.m_strProjectDir).getAbsoluteFile();
		m_fileProject = new File(m_wcProject.getProjectFileName()).getAbsoluteFile();
		m_urlStart = toUrl(m_wcProject.m_strStartURL[0]);
		String strPath = (m_urlStart != null) ? m_urlStart.getPath() : "/";
		m_strStartDir = strPath.substring(0, strPath.lastIndexOf('/') + 1);
	}

	/**
	 * The control thread: loads the start page and what it leads to with the workers, then deletes
	 * outdated files and converts links, and tells the listener how the run ended.
	 */
	private void run()
	{
		if (m_urlStart != null)
		{
			m_setSeen.add(m_urlStart.toString());
			m_vQueue.add(new WCItem(m_urlStart, 0, 0, fileType(m_urlStart) == 1));

			Thread[] aWorkers = new Thread[Math.max(1, m_wcProject.m_nThreadsQuant)];
			for (int i = 0; i < aWorkers.length; i++)
			{
				aWorkers[i] = new Thread(this::work, "WCDownloader worker " + i);
				aWorkers[i].setDaemon(true);
				aWorkers[i].start();
			}

			for (Thread worker : aWorkers)
			{
				try
				{
					worker.join();
				}
				catch (InterruptedException ex)
				{
					m_bStopped = true;
				}
			}
		}
		else
			m_bStartFailed = true;

		/* a run cut short by a restriction has not seen the whole site, so nothing is outdated */
		boolean bEnded = !m_bStopped && !m_bStartFailed;
		if (bEnded && m_wcProject.m_bDelOutdated && !m_bLimitReached)
			deleteOutdated();

		if (bEnded && m_wcProject.m_nConvLinksMethod != 0 && !m_wcProject.m_bConvertWhenDwnld)
		{
			m_bConverting = true;
			for (int i = 0; i < m_vPages.size() && !m_bStopped; i++)
				convertPage(m_vPages.get(i), true);
			m_bConverting = false;
		}

		m_bPaused = false;
		m_bRunning = false;
		if (m_listener != null)
			m_listener.downloadFinished(m_bStopped ? WCProjectTree.PROJECT_STATUS_DOWNLOAD_STOPPED :
				m_bStartFailed ? WCProjectTree.PROJECT_STATUS_DOWNLOAD_PROBLEM : WCProjectTree.PROJECT_STATUS_DOWNLOADED);
	}

	/** A worker thread: loads URLs from the queue until takeItem has none. */
	private void work()
	{
		WCItem item;
		while ((item = takeItem()) != null)
		{
			boolean bLoaded = false;
			/* only a failed connection is tried again; an error status is final, and a URL the
			   connection classes refuse is not loaded */
			for (int nTry = 0; nTry <= Math.max(0, m_wcProject.m_nRetries) && !isEnding(); nTry++)
			{
				try
				{
					bLoaded = load(item);
					break;
				}
				catch (IOException ex)
				{
				}
				catch (RuntimeException ex)
				{
					break;
				}
			}
			itemDone(item, bLoaded);
		}
	}

	/**
	 * The next URL for a worker, held while paused or while the queue is empty and other workers may
	 * still add to it; null when the run is over for the worker. Images first takes the first
	 * non-HTML file.
	 */
	private synchronized WCItem takeItem()
	{
		while (!isEnding() && (m_bPaused || (m_vQueue.isEmpty() && m_nActive > 0)))
			waitLock(0);
		if (isEnding() || m_vQueue.isEmpty())
		{
			notifyAll();
			return null;
		}
		if (m_wcProject.m_bMaxFilesQuant && m_nFilesQuant >= m_wcProject.m_nMaxFilesQuant)
		{
			finish();
			return null;
		}

		m_nActive++;
		for (WCItem item : m_vQueue)
		{
			if (m_wcProject.m_bDownloadImagesFirst && !item.m_bHtmlType)
			{
				m_vQueue.remove(item);
				return item;
			}
		}
		return m_vQueue.removeFirst();
	}

	/** Ends a worker's URL, then holds the worker for the pause between files. */
	private synchronized void itemDone(WCItem item, boolean bLoaded)
	{
		m_bStartFailed |= (!bLoaded && item.m_nLevel == 0);
		m_nActive--;
		notifyAll();

		long lEnd = System.currentTimeMillis() + m_wcProject.m_nDownldPause * 1000L;
		long lLeft;
		while (!isEnding() && (lLeft = lEnd - System.currentTimeMillis()) > 0)
			waitLock(lLeft);
	}

	/** True when the run is stopped or finished; the total time being over finishes it. */
	private boolean isEnding()
	{
		if (m_wcProject.m_bTotalTime && !m_bFinished && System.currentTimeMillis() - m_lStartTime >= m_wcProject.m_nTotalTime * 60000L)
			finish();
		return m_bStopped || m_bFinished;
	}

	/** Ends the run because a restriction was reached; it still counts as ended by itself. */
	private synchronized void finish()
	{
		m_bFinished = m_bLimitReached = true;
		notifyAll();
	}

	private synchronized void waitLock(long lMillis)
	{
		try
		{
			wait(lMillis);
		}
		catch (InterruptedException ex)
		{
			m_bStopped = true;
		}
	}

	private synchronized void waitWhilePaused()
	{
		while (m_bPaused && !isEnding())
			waitLock(0);
	}

	////// Loading One File //////

	/**
	 * Loads one URL into its file, or keeps the saved copy as the update method says; true when the
	 * file is on disk afterwards. An IOException: the connection failed and may be tried again.
	 */
	private boolean load(WCItem item) throws IOException
	{
		File fileOld = findLocalFile(item.m_url);
		if (fileOld != null && m_wcProject.m_nUpdateMethod == 2)
			return keep(item, fileOld);

		URLConnection conn = openConnection(item.m_url);
		if (fileOld != null && m_wcProject.m_nUpdateMethod == 0)
			conn.setIfModifiedSince(fileOld.lastModified());

		int nCode = (conn instanceof HttpURLConnection) ? ((HttpURLConnection)conn).getResponseCode() : 200;
		if (nCode / 100 != 2)
		{
			((HttpURLConnection)conn).disconnect();
			return (nCode == HttpURLConnection.HTTP_NOT_MODIFIED && fileOld != null) ? keep(item, fileOld) : false;
		}

		String strType = String.valueOf(conn.getContentType()).toLowerCase();
		boolean bHtml = strType.startsWith("text/html") || strType.startsWith("application/xhtml");

		long[] aLimits = sizeLimits(item);
		long lLength = conn.getContentLengthLong();
		File file = localFile(item.m_url, bHtml && m_wcProject.m_bRenameHTML);
		if (file == null || (lLength >= 0 && (lLength < aLimits[0] || lLength > aLimits[1])))
		{
			conn.getInputStream().close();
			return false;
		}

		/* into a temporary file first, so that a failed or cut transfer leaves the old copy as it was;
		   a pause holds the transfer between blocks and before the file takes its place */
		file.getParentFile().mkdirs();
		File fileTmp = File.createTempFile("wcdl", ".tmp", file.getParentFile());
		try
		{
			long lSize = 0;
			boolean bComplete = true;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(fileTmp))
			{
				byte[] aBuf = new byte[8192];
				int n;
				while (bComplete && (n = in.read(aBuf)) >= 0)
				{
					out.write(aBuf, 0, n);
					lSize += n;
					waitWhilePaused();
					bComplete = !isEnding() && lSize <= aLimits[1];
				}
			}
			waitWhilePaused();
			if (!bComplete || lSize < aLimits[0] || !count(lSize))
				return false;
			Files.move(fileTmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			fileTmp.delete();
		}
		if (conn.getLastModified() > 0)
			file.setLastModified(conn.getLastModified());

		loaded(item, file, bHtml, true);
		return true;
	}

	/** Keeps the saved copy (Never, or a 304) as a file of this run; a kept page's links are followed. */
	private boolean keep(WCItem item, File file) throws IOException
	{
		if (!count(file.length()))
			return false;
		loaded(item, file, item.m_bHtmlType || isHtmlName(file.getName()), false);
		return true;
	}

	/**
	 * Counts a file into the number of files and the disk space; false when the run is ending or the
	 * file would pass a restriction, which ends the run.
	 */
	private synchronized boolean count(long lSize)
	{
		if (isEnding())
			return false;
		if ((m_wcProject.m_bMaxFilesQuant && m_nFilesQuant >= m_wcProject.m_nMaxFilesQuant) ||
				(m_wcProject.m_bMaxDiskSpace && m_lDiskSpace + lSize > m_wcProject.m_dMaxDiskSpace))
		{
			finish();
			return false;
		}
		m_nFilesQuant++;
		m_lDiskSpace += lSize;
		return true;
	}

	/** Records a file of this run; for a page, queues its links and converts it now or after the run. */
	private void loaded(WCItem item, File file, boolean bHtml, boolean bWritten) throws IOException
	{
		synchronized (this)
		{
			m_mapFiles.put(item.m_url.toString(), file);
			m_setRunFiles.add(file.toPath().toAbsolutePath().normalize());
		}

		if (bHtml)
		{
			item.m_file = file;
			addLinks(item, readPage(file));
			if (m_wcProject.m_nConvLinksMethod != 0 && m_wcProject.m_bConvertWhenDwnld)
				convertPage(item, false);
			else
				m_vPages.add(item);
		}

		if (bWritten && m_listener != null)
			m_listener.fileSaved(file);
	}

	private URLConnection openConnection(URL url) throws IOException
	{
		Proxy proxy = Proxy.NO_PROXY;
		if (m_wcOptions.m_bUseProxy)
		{
			boolean bFtp = url.getProtocol().equals("ftp");
			String strAddress = (bFtp ? m_wcOptions.m_strFtpProxyAddress : m_wcOptions.m_strProxyAddress).trim();
			if (strAddress.length() > 0)
				proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(strAddress, bFtp ? m_wcOptions.m_nFtpProxyPort : m_wcOptions.m_nProxyPort));
		}

		URLConnection conn = url.openConnection(proxy);
		conn.setConnectTimeout(m_wcProject.m_nTimeout * 1000);
		conn.setReadTimeout(m_wcProject.m_nTimeout * 1000);
		conn.setUseCaches(m_wcOptions.m_bUseCache);

		String strAgent = agent();
		if (strAgent.length() > 0)
			conn.setRequestProperty("User-Agent", strAgent);
		if (m_wcProject.m_strRefererURL.trim().length() > 0)
			conn.setRequestProperty("Referer", m_wcProject.m_strRefererURL.trim());
		/* the project's user ID goes only to the starting server */
		if (m_wcProject.m_strUserID.length() > 0 && sameServer(url))
			conn.setRequestProperty("Authorization", basicAuth(m_wcProject.m_strUserID, m_wcProject.m_strPassword));
		if (proxy != Proxy.NO_PROXY && m_wcOptions.m_strProxyUserID.length() > 0)
			conn.setRequestProperty("Proxy-Authorization", basicAuth(m_wcOptions.m_strProxyUserID, m_wcOptions.m_strProxyPassword));
		if (conn instanceof HttpURLConnection)
			((HttpURLConnection)conn).setInstanceFollowRedirects(m_wcOptions.m_bRedirect);

		return conn;
	}

	private static String basicAuth(String strUser, String strPassword)
	{
		return "Basic " + Base64.getEncoder().encodeToString((strUser + ":" + strPassword).getBytes(StandardCharsets.UTF_8));
	}

	/** The User-Agent: the custom text for id 5, else the agent's with the version (6000: its default). */
	private String agent()
	{
		WCProject.WCAgentComboboxItem agent = WCProject.wcAgentsList[0];
		for (WCProject.WCAgentComboboxItem item : WCProject.wcAgentsList)
			agent = (item.id == m_wcProject.m_nAgentIDType) ? item : agent;
		if (agent.id == 5 || agent.id >= s_aAgentFormats.length)
			return m_wcProject.m_strAgentID;

		String strVersion = (m_wcProject.m_nAgentIDVersion == 6000 || agent.version == null) ?
			agent.version : Double.toString(m_wcProject.m_nAgentIDVersion / 1000.0);
		return s_aAgentFormats[agent.id].replace("%s", strVersion);
	}

	////// Links //////

	/** Queues the links of a page that the settings let through. */
	private void addLinks(WCItem page, String strPage)
	{
		Map<String, String> mapOriginal = readLinkMap(strPage);
		Matcher matcher = s_patternLink.matcher(stripLinkMap(strPage));
		while (matcher.find())
		{
			URL url = linkUrl(page.m_url, linkValue(matcher), mapOriginal);
			if (url != null)
				accept(url, page);
		}
	}

	/** Queues a URL found on a page when it passes levels, scope, file types and URL filters. */
	private void accept(URL url, WCItem page)
	{
		WCProject p = m_wcProject;
		String strKey = url.toString();
		boolean bSameServer = sameServer(url);
		int nLevel = page.m_nLevel + 1;
		int nOffLevel = bSameServer ? 0 : page.m_nOffLevel + 1;

		synchronized (this)
		{
			if (m_setSeen.contains(strKey))
				return;
		}
		if ((p.m_bLimitLevels && nLevel > p.m_nMaxLevels) || (!bSameServer && p.m_bLimitOffsiteLevels && nOffLevel > p.m_nMaxOffsiteLevels))
			return;

		int nType = fileType(url);
		WCProject.WCFileExt ext = findExt(url);
		if ((p.m_nFileTypes & nType) == 0 || (ext != null && !ext.m_bEnabled))
			return;

		/* server and directory scope; images and other non-HTML files may come from anywhere */
		boolean bInScope = bSameServer ? (!p.m_bGoDownOnly || url.getPath().startsWith(m_strStartDir)) : p.m_bOffsiteLinks;
		if ((!bInScope && !((nType == 2 && p.m_bImageAlways) || (nType != 1 && p.m_bNonHtmlAlways))) || !passesFilters(url))
			return;

		WCItem item = new WCItem(url, nLevel, nOffLevel, nType == 1);
		File filePlanned = localFile(url, item.m_bHtmlType && p.m_bRenameHTML);
		synchronized (this)
		{
			if (!m_setSeen.add(strKey))
				return;
			m_vQueue.add(item);
			if (filePlanned != null)
				m_mapPlanned.put(strKey, filePlanned);
			notifyAll();
		}
	}

	/** A matching exclude filter rejects; when include filters exist one of them must match. */
	private boolean passesFilters(URL url)
	{
		boolean bIncludes = false;
		boolean bIncluded = false;
		for (WCProject.WCUrlFilter filter : m_wcProject.m_vUrlFilters)
		{
			boolean bMatch = filterMatches(filter, url);
			if (!filter.m_bInclude && bMatch)
				return false;
			if (filter.m_bInclude)
			{
				bIncludes = true;
				bIncluded |= bMatch;
			}
		}
		return !bIncludes || bIncluded;
	}

	/** A filter's empty part matches anything; its directory matches itself and those below it. */
	private static boolean filterMatches(WCProject.WCUrlFilter filter, URL url)
	{
		if (!WCUrl.PROTOCOLS[WCUrl.protocolIndex(filter.m_nProtocol)].equals(url.getProtocol()))
			return false;

		String strServer = filter.m_strServer.trim();
		if (strServer.length() > 0 && !strServer.equalsIgnoreCase(url.getHost()) && !strServer.equalsIgnoreCase(url.getAuthority()))
			return false;

		String strPath = url.getPath();
		String strDir = filter.m_strDir.trim().replace('\\', '/').replaceAll("^/+|/+$", "");
		if (strDir.length() > 0 && !strPath.substring(0, strPath.lastIndexOf('/') + 1).startsWith("/" + strDir + "/"))
			return false;

		String strFile = filter.m_strFile.trim();
		return strFile.length() == 0 || strFile.equalsIgnoreCase(strPath.substring(strPath.lastIndexOf('/') + 1));
	}

	private static String linkValue(Matcher matcher)
	{
		return (matcher.group(4) != null) ? matcher.group(4) : (matcher.group(5) != null) ? matcher.group(5) : matcher.group(6);
	}

	/** The URL a link of a page points to, without its fragment; null when its protocol is none of WCUrl.PROTOCOLS. */
	private static URL linkUrl(URL urlPage, String strValue, Map<String, String> mapOriginal)
	{
		String strOriginal = mapOriginal.get(strValue);
		String strLink = (strOriginal != null) ? strOriginal : strValue.trim().replace("&amp;", "&");
		if (strLink.length() == 0 || strLink.startsWith("#"))
			return null;

		try
		{
			URL url = normalize(new URL(urlPage, strLink.replace(" ", "%20")));
			return Arrays.asList(WCUrl.PROTOCOLS).contains(url.getProtocol()) ? url : null;
		}
		catch (MalformedURLException ex)
		{
			return null;
		}
	}

	/** A start URL or a URL given by the caller, "http://" added when it names no protocol. */
	private static URL toUrl(String strUrl)
	{
		return (strUrl == null) ? null : linkUrl(null, strUrl.contains("://") ? strUrl : "http://" + strUrl.trim(), Map.of());
	}

	/** Drops fragment, user info and a default port, lower-cases the host, makes an empty path "/". */
	private static URL normalize(URL url) throws MalformedURLException
	{
		String strFile = url.getFile().length() > 0 ? url.getFile() : "/";
		int nPort = (url.getPort() == url.getDefaultPort()) ? -1 : url.getPort();
		return new URL(url.getProtocol(), url.getHost().toLowerCase(), nPort, strFile);
	}

	private boolean sameServer(URL url)
	{
		return m_urlStart != null && url.getHost().equals(m_urlStart.getHost()) && url.getPort() == m_urlStart.getPort() &&
			url.getDefaultPort() == m_urlStart.getDefaultPort();
	}

	////// File Types //////

	private static String extensionOf(URL url)
	{
		String strName = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		int nDot = strName.lastIndexOf('.');
		return (nDot < 0) ? "" : strName.substring(nDot + 1).toLowerCase();
	}

	private Vector<WCProject.WCFileExt> extVector(int nType)
	{
		switch (nType)
		{
			case 1:		return m_wcProject.m_vHtmlExt;
			case 2:		return m_wcProject.m_vImageExt;
			case 8:		return m_wcProject.m_vAudioExt;
			case 16:	return m_wcProject.m_vVideoExt;
			case 32:	return m_wcProject.m_vJavaExt;
			case 128:	return m_wcProject.m_vDocumentExt;
			case 256:	return m_wcProject.m_vArchiveExt;
			default:	return m_wcProject.m_vOtherExt;
		}
	}

	/** The type bit of a URL by its extension: none is HTML, an unknown one is Other. */
	private int fileType(URL url)
	{
		WCProject.WCFileExt ext = findExt(url);
		for (int nType : s_aFileTypes)
		{
			if (ext != null && extVector(nType).contains(ext))
				return nType;
		}
		return extensionOf(url).isEmpty() ? 1 : 64;
	}

	private WCProject.WCFileExt findExt(URL url)
	{
		String strExt = extensionOf(url);
		for (int nType : s_aFileTypes)
		{
			for (WCProject.WCFileExt ext : extVector(nType))
			{
				if (ext.m_strExt.equalsIgnoreCase(strExt))
					return ext;
			}
		}
		return null;
	}

	/** The smallest and largest size in bytes: the project's and the extension's (KB); none for the start page. */
	private long[] sizeLimits(WCItem item)
	{
		long[] aLimits = { 0, Long.MAX_VALUE };
		if (item.m_nLevel == 0)
			return aLimits;

		aLimits[0] = m_wcProject.m_bMinFileSize ? (long)m_wcProject.m_dMinFileSize : 0;
		aLimits[1] = m_wcProject.m_bMaxFileSize ? (long)m_wcProject.m_dMaxFileSize : Long.MAX_VALUE;
		WCProject.WCFileExt ext = findExt(item.m_url);
		if (ext != null && ext.m_bMinFileSize)
			aLimits[0] = Math.max(aLimits[0], (long)(ext.m_dMinFileSize * 1024.0));
		if (ext != null && ext.m_bMaxFileSize)
			aLimits[1] = Math.min(aLimits[1], (long)(ext.m_dMaxFileSize * 1024.0));
		return aLimits;
	}

	private static boolean isHtmlName(String strName)
	{
		String strLower = strName.toLowerCase();
		return strLower.endsWith(".htm") || strLower.endsWith(".html");
	}

	////// Local Files //////

	private File findLocalFile(URL url)
	{
		File filePlain = localFile(url, false);
		File fileHtml = localFile(url, true);
		for (File file : m_wcProject.m_bRenameHTML ? new File[] { fileHtml, filePlain } : new File[] { filePlain, fileHtml })
		{
			if (file != null && file.isFile())
				return file;
		}
		return null;
	}

	/**
	 * The file a URL is saved in under the directory structure: the decoded path, the default HTML
	 * file for a directory, the query put before the extension after "@", ".html" added when
	 * bAddHtml and the name is not .htm or .html. Null for the project file, which is never written.
	 */
	private File localFile(URL url, boolean bAddHtml)
	{
		String strPath = url.getPath();
		try
		{
			strPath = URLDecoder.decode(strPath.replace("+", "%2B"), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException ex)
		{
		}
		if (strPath.length() == 0 || strPath.endsWith("/"))
			strPath += (m_wcProject.m_strDefFileName.trim().length() > 0) ? m_wcProject.m_strDefFileName.trim() : "index.html";

		List<String> vSegments = new LinkedList<String>();
		for (String strSegment : strPath.split("/"))
			vSegments.add(safeName(strSegment));
		vSegments.removeIf(String::isEmpty);
		String strName = vSegments.remove(vSegments.size() - 1);

		if (url.getQuery() != null)
		{
			String strQuery = "@" + safeName(url.getQuery().replace('/', '_'));
			int nDot = strName.lastIndexOf('.');
			strName = (nDot > 0) ? strName.substring(0, nDot) + strQuery + strName.substring(nDot) : strName + strQuery;
		}
		if (bAddHtml && !isHtmlName(strName))
			strName += ".html";

		File dir = m_fileBase;
		if (m_wcProject.m_nDirStructure != 2)
		{
			if (m_wcProject.m_nDirStructure == 1 || !sameServer(url))
				dir = new File(dir, safeName(url.getHost() + (url.getPort() != -1 ? "_" + url.getPort() : "")));
			for (String strSegment : vSegments)
				dir = new File(dir, strSegment);
		}

		File file = new File(dir, strName);
		return file.getPath().equalsIgnoreCase(m_fileProject.getPath()) ? null : file;
	}

	private static String safeName(String strName)
	{
		strName = strName.replaceAll("[\\\\:*?\"<>|]", "_");
		return (strName.equals(".") || strName.equals("..")) ? "_" : strName;
	}

	/** Deletes the files under the project directory that this run did not load; project files stay. */
	private void deleteOutdated()
	{
		try (Stream<Path> stream = Files.walk(m_fileBase.toPath()))
		{
			for (Path path : stream.filter(Files::isRegularFile).collect(Collectors.toList()))
			{
				if (!m_setRunFiles.contains(path.toAbsolutePath().normalize()) && !WCProject.isProjectFile(path.toString()))
					Files.deleteIfExists(path);
			}
		}
		catch (IOException ex)
		{
		}
	}

	////// Links Conversion //////

	/**
	 * Rewrites the links of a saved page: a link to a file of this project becomes a relative link to
	 * it, and with method 2 any other link becomes absolute. The file keeps its modification time, so
	 * that the next If-Modified-Since still holds the server's date.
	 */
	private void convertPage(WCItem page, boolean bNotify)
	{
		try
		{
			File file = page.m_file;
			String strPage = readPage(file);
			Map<String, String> mapOriginal = readLinkMap(strPage);
			Map<String, String> mapNew = new LinkedHashMap<String, String>();

			Matcher matcher = s_patternLink.matcher(stripLinkMap(strPage));
			StringBuffer strBuf = new StringBuffer();
			while (matcher.find())
			{
				String strValue = linkValue(matcher);
				String strNew = strValue;
				URL url = linkUrl(page.m_url, strValue, mapOriginal);
				if (url != null)
				{
					int nHash = strValue.indexOf('#');
					String strFragment = (nHash >= 0) ? strValue.substring(nHash) : "";
					File fileTarget = targetFile(url);
					if (fileTarget != null)
					{
						strNew = relativeLink(file, fileTarget) + strFragment;
						mapNew.put(strNew, url.toString());
					}
					else if (m_wcProject.m_nConvLinksMethod == 2 || mapOriginal.containsKey(strValue))
						strNew = url.toString() + strFragment;
				}

				/* a changed value keeps its quotes; a bare one gets double quotes */
				String strQuote = (matcher.group(5) != null) ? "'" : "\"";
				matcher.appendReplacement(strBuf, Matcher.quoteReplacement(strNew.equals(strValue) ? matcher.group() :
					matcher.group(1) + matcher.group(2) + strQuote + strNew + strQuote));
			}
			matcher.appendTail(strBuf);

			if (mapNew.size() > 0)
			{
				strBuf.append(s_strLinkMapStart);
				for (Map.Entry<String, String> entry : mapNew.entrySet())
					strBuf.append(entry.getKey()).append('\t').append(entry.getValue()).append('\n');
				strBuf.append("-->\n");
			}

			String strNewPage = strBuf.toString();
			if (!strNewPage.equals(strPage))
			{
				long lModified = file.lastModified();
				Files.write(file.toPath(), strNewPage.getBytes(StandardCharsets.ISO_8859_1));
				file.setLastModified(lModified);
				if (bNotify && m_listener != null)
					m_listener.fileSaved(file);
			}
		}
		catch (IOException ex)
		{
		}
	}

	/** The file a link is converted to: loaded in this run, queued (when converting during the run), or saved before. */
	private File targetFile(URL url)
	{
		File file;
		synchronized (this)
		{
			file = m_mapFiles.get(url.toString());
			if (file == null && m_wcProject.m_bConvertWhenDwnld)
				file = m_mapPlanned.get(url.toString());
		}
		return (file != null) ? file : findLocalFile(url);
	}

	/** The relative link from a page's file to a file; spaces, %#?, quotes, <> and non-ASCII encoded. */
	private static String relativeLink(File filePage, File fileTarget)
	{
		String strPath = filePage.getParentFile().toPath().relativize(fileTarget.toPath()).toString().replace(File.separatorChar, '/');
		StringBuilder strBuf = new StringBuilder();
		for (byte b : strPath.getBytes(StandardCharsets.UTF_8))
		{
			if (b < 0 || " %#?\"'<>".indexOf(b) >= 0)
				strBuf.append(String.format("%%%02X", b & 0xFF));
			else
				strBuf.append((char)b);
		}
		return strBuf.toString();
	}

	/* Pages are read and written as ISO-8859-1, which keeps every byte as it was. */
	private static String readPage(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> readLinkMap(String strPage)
	{
		Map<String, String> mapLinks = new HashMap<String, String>();
		int nStart = strPage.lastIndexOf(s_strLinkMapStart);
		if (nStart < 0)
			return mapLinks;

		for (String strLine : strPage.substring(nStart + s_strLinkMapStart.length()).split("\n"))
		{
			int nTab = strLine.indexOf('\t');
			if (nTab > 0)
				mapLinks.put(strLine.substring(0, nTab), strLine.substring(nTab + 1));
		}
		return mapLinks;
	}

	private static String stripLinkMap(String strPage)
	{
		int nStart = strPage.lastIndexOf(s_strLinkMapStart);
		return (nStart < 0) ? strPage : strPage.substring(0, nStart);
	}
}
