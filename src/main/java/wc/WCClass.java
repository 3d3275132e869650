package wc;

import java.awt.Color;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * Program-wide helpers and the start of the program. Icons and images are looked up on the
 * classpath under /icons/.
 */
public class WCClass
{
	public static boolean s_bAllowInternalWebBrowser = true;

	private static int s_nProductType = 0;

	/**
	 * The program's start. The argument -pro selects product type 1.
	 */
	public static void main(String[] args)
	{
		for (String strArg : args)
		{
			if (strArg.equalsIgnoreCase("-pro"))
				s_nProductType = 1;
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				WCFrame frame = new WCFrame(new WCThemeManager());
				frame.setVisible(true);
			}
		});
	}

	/**
	 * 0 Windows, 1 macOS, 2 Linux or another Unix.
	 */
	public static int getOsType()
	{
		String strOsName = System.getProperty("os.name", "").toLowerCase();

		if (strOsName.startsWith("windows"))
			return 0;
		if (strOsName.startsWith("mac"))
			return 1;
		return 2;
	}

	/**
	 * 0 standard, 1 Pro.
	 */
	public static int getProductType()
	{
		return s_nProductType;
	}

	public static URL getIconResource(String strName)
	{
		return WCClass.class.getResource("/icons/" + strName);
	}

	public static URL getImageResource(String strName)
	{
		return getIconResource(strName);
	}

	public static Color getNewBackgroundColor()
	{
		return new Color(232, 232, 232);
	}

	public static String getOptionsDirName()
	{
		return System.getProperty("user.home");
	}

	public static String getNewLineString()
	{
		return System.lineSeparator();
	}
}
