package wc;

import java.awt.Color;

import javax.swing.UIManager;

import com.formdev.flatlaf.FlatLightLaf;

/**
 * Installs FlatLaf's light look and feel and answers the icon colours from it. When that install
 * fails the system look and feel is used and the theme counts as classic.
 */
public class WCThemeManager
{
	private boolean m_bClassicTheme;

	public WCThemeManager()
	{
		m_bClassicTheme = !FlatLightLaf.setup();
		if (m_bClassicTheme)
		{
			try
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception ex)
			{
			}
		}
	}

	public boolean isClassicTheme()
	{
		return m_bClassicTheme;
	}

	public Color getDialogIconsColor()
	{
		return getColor("Label.foreground");
	}

	public Color getTreeIconsColor()
	{
		return getColor("Tree.foreground");
	}

	private Color getColor(String strKey)
	{
		Color color = UIManager.getColor(strKey);
		return (color != null) ? color : Color.darkGray;
	}
}
