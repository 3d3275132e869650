/*
 * Holds the program options as public fields with defaults and copies them to and from the user
 * preferences. loadData passes each field's current value as the default, so a key not yet stored
 * keeps whatever the field holds, the initializer value on a first start. saveData writes every
 * key and flushes, and returns false if anything throws. loadData and saveData must use the same
 * key names, or a value saved under one name is never read back.
 */
package wc;

import java.util.prefs.Preferences;

/**
 * The program's options, kept with java.util.prefs under the node /wc. The constructor loads
 * them; saveData stores them.
 */
public class WCOptions
{
	/* General */
	public boolean m_bAutoLoad = false;
	public boolean m_bAutoSave = false;
	public long m_lWizards = 1L;
	public boolean m_bShowHints = true;
	public boolean m_bShowWC25 = true;
	public boolean m_bCheckForUpdates = false;
	public int m_nUpdatesCheckInterval = 0;

	/* Connection */
	public boolean m_bUseProxy = false;
	public String m_strProxyAddress = "";
	public int m_nProxyPort = 8080;
	public String m_strFtpProxyAddress = "";
	public int m_nFtpProxyPort = 8080;
	public String m_strProxyUserID = "";
	public String m_strProxyPassword = "";

	/* Advanced */
	public boolean m_bUseCache = false;
	public boolean m_bRedirect = true;

	/**
	 * The project file opened last, reopened at start when m_bAutoLoad is set.
	 */
	public String m_strLastProject = "";

	public WCOptions()
	{
		loadData();
	}

	private Preferences getNode()
	{
		// The node is looked up on each call rather than kept.
		return Preferences.userRoot().node("wc");
	}

	public void loadData()
	{
		Preferences prefs = getNode();

		// Since the default is the field's current value, a missing key leaves an edited field
		// edited; WCFrame saves before its Options dialog so that Cancel can restore the earlier
		// values.
		m_bAutoLoad = prefs.getBoolean("AutoLoad", m_bAutoLoad);
		m_bAutoSave = prefs.getBoolean("AutoSave", m_bAutoSave);
		m_lWizards = prefs.getLong("Wizards", m_lWizards);
		m_bShowHints = prefs.getBoolean("ShowHints", m_bShowHints);
		m_bShowWC25 = prefs.getBoolean("ShowWC25", m_bShowWC25);
		m_bCheckForUpdates = prefs.getBoolean("CheckForUpdates", m_bCheckForUpdates);
		m_nUpdatesCheckInterval = prefs.getInt("UpdatesCheckInterval", m_nUpdatesCheckInterval);

		m_bUseProxy = prefs.getBoolean("UseProxy", m_bUseProxy);
		m_strProxyAddress = prefs.get("ProxyAddress", m_strProxyAddress);
		m_nProxyPort = prefs.getInt("ProxyPort", m_nProxyPort);
		m_strFtpProxyAddress = prefs.get("FtpProxyAddress", m_strFtpProxyAddress);
		m_nFtpProxyPort = prefs.getInt("FtpProxyPort", m_nFtpProxyPort);
		m_strProxyUserID = prefs.get("ProxyUserID", m_strProxyUserID);
		m_strProxyPassword = prefs.get("ProxyPassword", m_strProxyPassword);

		m_bUseCache = prefs.getBoolean("UseCache", m_bUseCache);
		m_bRedirect = prefs.getBoolean("Redirect", m_bRedirect);

		m_strLastProject = prefs.get("LastProject", m_strLastProject);
	}

	public boolean saveData()
	{
		try
		{
			Preferences prefs = getNode();

			prefs.putBoolean("AutoLoad", m_bAutoLoad);
			prefs.putBoolean("AutoSave", m_bAutoSave);
			prefs.putLong("Wizards", m_lWizards);
			prefs.putBoolean("ShowHints", m_bShowHints);
			prefs.putBoolean("ShowWC25", m_bShowWC25);
			prefs.putBoolean("CheckForUpdates", m_bCheckForUpdates);
			prefs.putInt("UpdatesCheckInterval", m_nUpdatesCheckInterval);

			prefs.putBoolean("UseProxy", m_bUseProxy);
			prefs.put("ProxyAddress", m_strProxyAddress);
			prefs.putInt("ProxyPort", m_nProxyPort);
			prefs.put("FtpProxyAddress", m_strFtpProxyAddress);
			prefs.putInt("FtpProxyPort", m_nFtpProxyPort);
			prefs.put("ProxyUserID", m_strProxyUserID);
			prefs.put("ProxyPassword", m_strProxyPassword);

			prefs.putBoolean("UseCache", m_bUseCache);
			prefs.putBoolean("Redirect", m_bRedirect);

			prefs.put("LastProject", m_strLastProject);

			// flush pushes the puts to the backing store; if it throws, the method returns false
			// even though the puts above have already been made.
			prefs.flush();
		}
		catch (Exception ex)
		{
			return false;
		}

		return true;
	}
}
