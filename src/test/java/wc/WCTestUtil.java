package wc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Drives the real windows of the program from a test thread: modal dialogs are opened with
 * later(), found with waitWindow() and worked with edt().
 */
class WCTestUtil
{
	static void resetUser(String strHome) throws Exception
	{
		System.setProperty("user.home", strHome);
		Preferences.userRoot().node("wc").removeNode();
	}

	static void disposeAll() throws Exception
	{
		edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	static WCFrame newFrame() throws Exception
	{
		WCFrame[] frame = new WCFrame[1];
		edt(() -> frame[0] = new WCFrame(new WCThemeManager()));
		return frame[0];
	}

	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	static void waitFor(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	@SuppressWarnings("unchecked")
	static <T extends Window> T waitWindow(Class<T> cls) throws Exception
	{
		Window[] found = new Window[1];
		waitFor(() ->
		{
			for (Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isShowing())
					found[0] = w;
			return found[0] != null;
		});
		return (T)found[0];
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> List<T> all(Container c, Class<T> cls)
	{
		List<T> list = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (cls.isInstance(child))
				list.add((T)child);
			if (child instanceof Container)
				list.addAll(all((Container)child, cls));
		}
		return list;
	}

	static AbstractButton button(Container c, String strText)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (strText.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + strText);
	}

	/**
	 * Clicks a button of a dialog later, so a modal dialog it opens does not block the test.
	 */
	static void click(Container c, String strText)
	{
		AbstractButton b = button(c, strText);
		later(() -> b.doClick());
	}

	/**
	 * Answers the question the program asks with Yes or No.
	 */
	static void answer(String strButton) throws Exception
	{
		Window[] dlg = new Window[1];
		waitFor(() ->
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, javax.swing.JOptionPane.class).isEmpty())
					dlg[0] = w;
			return dlg[0] != null;
		});
		edt(() -> button(dlg[0], strButton).doClick());
	}
}
