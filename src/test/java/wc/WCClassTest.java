/*
 * Starts the whole program through its main method with -pro in a fresh user directory. It then
 * creates a project whose Pro page turns on downloading images first, and checks that the open
 * project carries that setting and that exiting writes a list file.
 */
package wc;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static wc.WCTestUtil.*;

import java.nio.file.Path;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's start with -pro: the Pro product type, whose settings dialog has the Pro page.
 */
class WCClassTest
{
	@TempDir
	Path m_tmp;

	@AfterEach
	void tearDown() throws Exception
	{
		disposeAll();
	}

	@Test
	void proStartOffersTheProPage() throws Exception
	{
		resetUser(m_tmp.toString());
		WCClass.main(new String[] { "-pro" });
		WCFrame frame = waitWindow(WCFrame.class);

		later(() -> frame.m_jMenuFileNew.doClick());
		WCProjectSettings dlg = waitWindow(WCProjectSettings.class);
		edt(() -> button(dlg, "Pro Settings").doClick());
		edt(() -> ((JCheckBox)button(dlg, "Download images and other files first")).setSelected(true));
		click(dlg, "OK");
		waitFor(() -> frame.m_wcDoc.isOpened());

		assertTrue(frame.m_wcDoc.getProject().m_bDownloadImagesFirst);
		edt(() -> frame.exitProgram());
		// The Pro start keeps its list as .webcopier_pro.wcpl, a different name from the
		// .webcopier.wcpl a plain frame reads.
		assertTrue(m_tmp.resolve(".webcopier_pro.wcpl").toFile().isFile());
	}
}
