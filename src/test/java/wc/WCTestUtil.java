package wc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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
		// A handler that hid a modal dialog finishes on the Swing thread before this returns.
		edt(() -> { });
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

	/**
	 * The button with this text, or with this tooltip for an icon button.
	 */
	static AbstractButton button(Container c, String strText)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (strText.equals(b.getText()) || strText.equals(b.getToolTipText()))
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
		waitFor(() -> shown(javax.swing.JOptionPane.class) != null);
		edt(() -> button(shown(javax.swing.JOptionPane.class), strButton).doClick());
	}

	/**
	 * The first component of the class in a window that is showing, or null.
	 */
	static <T extends Component> T shown(Class<T> cls)
	{
		for (Window w : Window.getWindows())
		{
			List<T> list = w.isShowing() ? all(w, cls) : List.of();
			if (!list.isEmpty())
				return list.get(0);
		}
		return null;
	}

	/**
	 * New Project through the settings dialog's OK; returns the project file.
	 */
	static File createProject(WCFrame frame, Path dir, String strTitle) throws Exception
	{
		return createProject(frame, dir, strTitle, "http://127.0.0.1:1/");
	}

	static File createProject(WCFrame frame, Path dir, String strTitle, String strURL) throws Exception
	{
		later(() -> frame.m_jMenuFileNew.doClick());
		WCProjectSettings dlg = waitWindow(WCProjectSettings.class);
		edt(() ->
		{
			List<JTextField> fields = all(dlg, JTextField.class);
			fields.get(0).setText(strTitle);
			fields.get(1).setText(dir.resolve("sites").toString());
			fields.get(2).setText(strURL);
		});
		click(dlg, "OK");
		File file = dir.resolve("sites").resolve(strTitle + ".wcp").toFile();
		waitFor(() -> file.exists() && frame.m_wcDoc.isOpened());
		return file;
	}

	static void select(WCFrame frame, String strTitle) throws Exception
	{
		edt(() ->
		{
			DefaultMutableTreeNode node = frame.m_projectTree.getRoot();
			while (node != null && !node.toString().equals(strTitle))
				node = node.getNextNode();
			frame.m_projectTree.setSelectionPath(new TreePath(node.getPath()));
		});
	}
}
