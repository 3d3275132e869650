package wc;

/**
 * Builds URL text from the parts a URL filter keeps. Protocol codes: 0 http, 1 https, 2 ftp.
 */
public class WCUrl
{
	final static String[] PROTOCOLS = { "http", "https", "ftp" };

	/** The protocol code itself, or 0 (http) when it names none of PROTOCOLS. */
	static int protocolIndex(int nProtocol)
	{
		return (nProtocol >= 0 && nProtocol < PROTOCOLS.length) ? nProtocol : 0;
	}

	public String constructUrl(int nProtocol, String strServer, String strDir, String strFile)
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append(PROTOCOLS[protocolIndex(nProtocol)]);
		strBuf.append("://");
		strBuf.append(strServer);
		strBuf.append("/");

		String strPath = strDir.replace('\\', '/');
		while (strPath.startsWith("/"))
			strPath = strPath.substring(1);
		if (strPath.length() > 0 && !strPath.endsWith("/"))
			strPath += "/";

		strBuf.append(strPath);
		strBuf.append(strFile);

		return strBuf.toString();
	}
}
