package wc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * One project's settings, as the settings dialog shows them. Saved to and loaded from the project
 * file, <Save in Directory>/<Title>.wcp, by Java serialization.
 */
public class WCProject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/* General */
	public String m_strProjectTitle = "New Project";
	public String m_strProjectDir = new File(WCClass.getOptionsDirName(), "My Web Sites").getPath();
	public String[] m_strStartURL = { "http://" };
	public String m_strUserID = "";
	public String m_strPassword = "";

	/* Download: sizes in bytes, time in minutes */
	public int m_nThreadsQuant = 4;
	public boolean m_bMaxDiskSpace = false;
	public double m_dMaxDiskSpace = 100.0 * 1024.0 * 1024.0;
	public boolean m_bMaxFilesQuant = false;
	public int m_nMaxFilesQuant = 1000;
	public boolean m_bMaxFileSize = false;
	public double m_dMaxFileSize = 1024.0 * 1024.0;
	public boolean m_bMinFileSize = false;
	public double m_dMinFileSize = 0.0;
	public boolean m_bTotalTime = false;
	public int m_nTotalTime = 60;

	/* Contents */
	public int m_nTreeUpdateState = 1;
	public int m_nTreeFileTypes = 511;
	public boolean m_bUseExtBrowser = false;
	public boolean m_bRenameHTML = true;

	/* Advanced: Download */
	public boolean m_bLimitLevels = false;
	public int m_nMaxLevels = 3;
	public boolean m_bLimitOffsiteLevels = true;
	public int m_nMaxOffsiteLevels = 1;
	/** 0 When Changed, 1 Always, 2 Never */
	public int m_nUpdateMethod = 0;
	/** 0 none, 1 downloaded links made relative, 2 also the rest made absolute */
	public int m_nConvLinksMethod = 1;
	public boolean m_bConvertWhenDwnld = false;
	public boolean m_bImageAlways = true;
	public boolean m_bNonHtmlAlways = false;
	public boolean m_bDelOutdated = false;

	/* Advanced: File Filters; bits 1 HTML, 2 Image, 8 Audio, 16 Video, 32 Java, 64 Other,
	   128 Document, 256 Archive */
	public int m_nFileTypes = 1 | 2 | 8 | 16 | 32 | 64 | 128 | 256;
	public Vector<WCFileExt> m_vHtmlExt = makeExtVector("htm", "html", "shtml", "xhtml", "php", "asp", "aspx", "jsp", "cgi");
	public Vector<WCFileExt> m_vImageExt = makeExtVector("gif", "jpg", "jpeg", "png", "bmp", "svg", "webp", "ico", "tif", "tiff");
	public Vector<WCFileExt> m_vAudioExt = makeExtVector("mp3", "wav", "ogg", "mid", "midi", "aac", "flac", "m4a", "wma");
	public Vector<WCFileExt> m_vVideoExt = makeExtVector("mp4", "avi", "mov", "mpg", "mpeg", "webm", "wmv", "flv", "mkv");
	public Vector<WCFileExt> m_vJavaExt = makeExtVector("class", "jar", "js");
	public Vector<WCFileExt> m_vDocumentExt = makeExtVector("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "csv", "xml");
	public Vector<WCFileExt> m_vArchiveExt = makeExtVector("zip", "rar", "gz", "tar", "tgz", "7z", "bz2");
	public Vector<WCFileExt> m_vOtherExt = makeExtVector("css", "exe", "iso", "bin");

	/* Advanced: URL Filters */
	public boolean m_bOffsiteLinks = false;
	public boolean m_bGoDownOnly = true;
	public Vector<WCUrlFilter> m_vUrlFilters = new Vector<WCUrlFilter>();

	/* Advanced: Other; timeout and pause in seconds */
	public int m_nTimeout = 60;
	public int m_nRetries = 3;
	public int m_nDownldPause = 0;
	/** 0 Relative, 1 Based on URLs, 2 One directory */
	public int m_nDirStructure = 0;
	public int m_nAgentIDType = 0;
	public int m_nAgentIDVersion = 6000;
	public String m_strAgentID = "";
	public String m_strDefFileName = "index.html";
	public String m_strRefererURL = "";

	/* Pro */
	public boolean m_bDownloadImagesFirst = false;
	public boolean m_bOptimizeForLargeDownload = false;

	public static WCAgentComboboxItem[] wcAgentsList =
	{
		new WCAgentComboboxItem(0, "Internet Explorer", "11.0"),
		new WCAgentComboboxItem(1, "Firefox", "120.0"),
		new WCAgentComboboxItem(2, "Chrome", "120.0"),
		new WCAgentComboboxItem(3, "Safari", "17.0"),
		new WCAgentComboboxItem(4, "Opera", "100.0"),
		new WCAgentComboboxItem(5, "Other", null)
	};

	private static Vector<WCFileExt> makeExtVector(String... aExt)
	{
		Vector<WCFileExt> vExt = new Vector<WCFileExt>();
		for (String strExt : aExt)
			vExt.add(new WCFileExt(strExt));
		return vExt;
	}

	public String getProjectFileName()
	{
		return new File(m_strProjectDir, m_strProjectTitle + ".wcp").getPath();
	}

	/**
	 * Project files, this one's and those of other projects saved in the same directory, are
	 * never downloads.
	 */
	public static boolean isProjectFile(String strName)
	{
		return strName.toLowerCase().endsWith(".wcp");
	}

	public void save(String strFileName) throws Exception
	{
		new File(strFileName).getAbsoluteFile().getParentFile().mkdirs();
		try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(strFileName)))
		{
			output.writeObject(this);
		}
	}

	/**
	 * A deep copy, so a dialog can edit it and a Cancel leaves this project as it was.
	 */
	public WCProject copy() throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (ObjectOutputStream output = new ObjectOutputStream(buffer))
		{
			output.writeObject(this);
		}
		try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(buffer.toByteArray())))
		{
			return (WCProject)input.readObject();
		}
	}

	public static WCProject load(String strFileName) throws Exception
	{
		try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(strFileName)))
		{
			return (WCProject)input.readObject();
		}
	}

	////// Nested Classes //////

	/**
	 * One extension of a file type; the size limits are in KB.
	 */
	public static class WCFileExt implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String m_strExt;
		public boolean m_bEnabled = true;
		public boolean m_bMinFileSize = false;
		public double m_dMinFileSize = 0.0;
		public boolean m_bMaxFileSize = false;
		public double m_dMaxFileSize = 0.0;

		public WCFileExt(String strExt)
		{
			m_strExt = strExt;
		}
	}

	/**
	 * Includes or excludes URLs by protocol (0 http, 1 https, 2 ftp), server, directory and file.
	 * An empty part matches any value.
	 */
	public static class WCUrlFilter implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public boolean m_bInclude = true;
		public int m_nProtocol = 0;
		public String m_strServer = "";
		public String m_strDir = "";
		public String m_strFile = "";
	}

	public static class WCAgentComboboxItem implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public int id;
		public String name;
		/** The default version, or null when the agent has none (id 5, Other). */
		public String version;

		public WCAgentComboboxItem(int id, String name, String version)
		{
			this.id = id;
			this.name = name;
			this.version = version;
		}

		public String toString()
		{
			return name;
		}
	}
}
