/*
 * Tests the video finder against two local servers started fresh for each test: a plain HTTP
 * server holding the pages and an HTTPS server holding the stream. The page embeds two format
 * lists whose URLs carry a percent-encoded query, and the stream server answers only the exact
 * decoded query of the 720p mp4, so a download succeeds only if the finder cleaned that URL. One
 * static SSL context, built once before all tests, configures the HTTPS server and is also
 * installed as the client default. The menu test drives the real dialogs through the shared test
 * helpers.
 */
package wc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wc.WCTestUtil.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Finding the videos a page names, and saving the chosen one from the Find Videos menu item.
 */
class WCVideoFinderTest
{
	/**
	 * Served both as the fake image and as the video, so the menu test can compare the saved
	 * file's length and bytes with it.
	 */
	static final byte[] STREAM = "fake mp4 stream".getBytes(StandardCharsets.UTF_8);
	/**
	 * The page title adds " - Channel" after this, yet every expected file name is this plus an
	 * extension only.
	 */
	static final String TITLE = "Fu\u00dfballtor des Monats";

	/**
	 * A fresh directory per test, used as the home directory and as the save target.
	 */
	@TempDir
	Path m_tmp;

	HttpServer m_server;
	HttpsServer m_videoServer;
	String m_strBase;
	String m_strVideoBase;
	static SSLContext s_sslContext;

	/**
	 * The videos are served over HTTPS, with a certificate for 127.0.0.1 that the download trusts.
	 */
	@BeforeAll
	static void trustTestCertificate() throws Exception
	{
		// One self-signed key pair in a temporary PKCS12 store serves as both key store and trust
		// store, so the client accepts the server's own certificate.
		File store = Files.createTempDirectory("wcks").resolve("ks.p12").toFile();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-alias", "wc", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
			"-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret")
			.inheritIO().start();
		// A nonzero exit means the store was not written and loading it below would fail.
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance(store, "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		s_sslContext = SSLContext.getInstance("TLS");
		s_sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Applies to every HttpsURLConnection created afterwards in this JVM.
		HttpsURLConnection.setDefaultSSLSocketFactory(s_sslContext.getSocketFactory());
	}

	@BeforeEach
	void setUp() throws Exception
	{
		// Points the home directory at the temp folder and drops saved preferences, so no test
		// sees another's settings.
		resetUser(m_tmp.toString());
		// Port 0 lets the system pick a free port, read back on the next line.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_strBase = "http://127.0.0.1:" + m_server.getAddress().getPort();
		m_videoServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_videoServer.setHttpsConfigurator(new HttpsConfigurator(s_sslContext));
		m_strVideoBase = "https://127.0.0.1:" + m_videoServer.getAddress().getPort() + "/hd";
		// Two lists whose last blocks end in "}]", after a title with a letter that upper-cases
		// to two. The last block gives its mime type last, in escaped quotes.
		String strFormat = "{\"url\":\"" + m_strVideoBase + "/googlevideo.com/videoplayback%%3Fid%%3D%s%%26itag%%3D%s\","
			+ "\"mimeType\":\"video/%s; codecs=\\\"%s\\\"\",\"width\":%d,\"height\":%d,\"quality\":\"q\"}";
		// Through format, "%%3F" becomes "%3F", so block two's URL ends
		// "videoplayback%3Fid%3D1%26itag%3D22"; the fourth block is not formatted and uses single
		// percent signs.
		String strVideos = "<html><head><title>" + TITLE + " - Channel</title></head><body><script>var p = {\"formats\":["
			+ String.format(strFormat, "1", "18", "mp4", "avc1.42001E", 640, 360) + ","
			+ String.format(strFormat, "1", "22", "mp4", "avc1.64001F", 1280, 720)
			+ "],\"adaptiveFormats\":["
			+ String.format(strFormat, "1", "248", "webm", "vp9", 1920, 1080) + ",{\"url\":\"" + m_strVideoBase
			+ "/googlevideo.com/videoplayback%3Fid%3D1%26itag%3D244\",\"width\":854,\"height\":480,\"mimeType\":\\\"video/webm\\\"}"
			+ "]},\"videoDetails\":{\"videoId\":\"x\",\"title\":\"" + TITLE + "\"}};</script></body></html>";
		serve("/videos.html", "text/html; charset=utf-8", strVideos.getBytes(StandardCharsets.UTF_8));
		serve("/empty.html", "text/html", "<html><body>No video</body></html>".getBytes(StandardCharsets.UTF_8));
		serve("/clip.png", "image/png", STREAM);
		// The context also matches longer paths; only raw query "id=1&itag=22" gets 200, any other
		// gets 404.
		m_videoServer.createContext("/hd/googlevideo.com/videoplayback", ex ->
		{
			// The raw query is undecoded, so a URL still holding "%3F" has no query and gets 404.
			boolean bClean = "id=1&itag=22".equals(ex.getRequestURI().getRawQuery());
			// A length of -1 sends no body.
			ex.sendResponseHeaders(bClean ? 200 : 404, bClean ? STREAM.length : -1);
			if (bClean)
				ex.getResponseBody().write(STREAM);
			ex.close();
		});
		m_server.start();
		m_videoServer.start();
	}

	/**
	 * Registers a fixed body and content type for one path.
	 */
	void serve(String strPath, String strType, byte[] content)
	{
		m_server.createContext(strPath, ex ->
		{
			ex.getResponseHeaders().add("Content-Type", strType);
			ex.sendResponseHeaders(200, content.length);
			ex.getResponseBody().write(content);
			ex.close();
		});
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// Stops at once without waiting for open exchanges; disposeAll then closes windows the
		// menu test left.
		m_server.stop(0);
		m_videoServer.stop(0);
		disposeAll();
	}

	@Test
	void findsTheFormatsOfBothListsMp4FirstWithCleanUrls()
	{
		ArrayList<WCVideoFinder.WCVideoInfo> videos = new ArrayList<WCVideoFinder.WCVideoInfo>();
		assertTrue(new WCVideoFinder().findYouTubeVideoURLs(m_strBase + "/videos.html", videos));

		String strFound = "";
		for (WCVideoFinder.WCVideoInfo video : videos)
			strFound += video.csMimeType + " " + video.nWidth + "x" + video.nHeight + " " + video.csSuggestedFileName + "; ";
		// The expected order is mp4 before webm and, within each, the larger size first; the last
		// block, with no codec and an escaped mime type, still yields video/webm.
		assertEquals("video/mp4 1280x720 " + TITLE + ".mp4; video/mp4 640x360 " + TITLE + ".mp4; "
			+ "video/webm 1920x1080 " + TITLE + ".webm; video/webm 854x480 " + TITLE + ".webm; ", strFound);
		assertEquals(m_strVideoBase + "/googlevideo.com/videoplayback?id=1&itag=22", videos.get(0).csURL);
		assertEquals("avc1.64001F", videos.get(0).csCodec);
	}

	@Test
	void noVideoOrNoServerGivesFalse() throws Exception
	{
		ArrayList<WCVideoFinder.WCVideoInfo> videos = new ArrayList<WCVideoFinder.WCVideoInfo>();
		assertFalse(new WCVideoFinder().findYouTubeVideoURLs(m_strBase + "/empty.html", videos));
		// Port 1 stands for a server that does not answer.
		assertFalse(new WCVideoFinder().findYouTubeVideoURLs("http://127.0.0.1:1/", videos));
		// A page that is no HTML page fails too, and its client is closed with its script thread.
		assertFalse(new WCVideoFinder().findYouTubeVideoURLs(m_strBase + "/clip.png", videos));
		// waitFor polls at most 200 times 50 ms, about ten seconds.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("JS executor")));
	}

	@Test
	void findVideosMenuSavesTheChosenVideoUnderItsSuggestedName() throws Exception
	{
		WCFrame frame = newFrame();

		// Clicked later so the modal input dialog does not block this thread.
		later(() -> frame.m_jMenuToolsFindVideos.doClick());
		waitFor(() -> shown(JOptionPane.class) != null);
		edt(() ->
		{
			all(shown(JOptionPane.class), JTextField.class).get(0).setText(m_strBase + "/videos.html");
			button(shown(JOptionPane.class), "OK").doClick();
		});

		// The list of videos, the best one chosen.
		waitFor(() -> shown(JOptionPane.class) != null && shown(JOptionPane.class).getSelectionValues() != null);
		// OK accepts the preselected video.
		edt(() -> button(shown(JOptionPane.class), "OK").doClick());

		JFileChooser[] chooser = new JFileChooser[1];
		// The assignment inside the condition keeps the chooser that was found.
		waitFor(() -> (chooser[0] = shown(JFileChooser.class)) != null);
		File file = m_tmp.resolve("clip.mp4").toFile();
		edt(() ->
		{
			// The chooser must open with the suggested name of the 720p mp4.
			assertEquals(TITLE + ".mp4", chooser[0].getSelectedFile().getName());
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});

		// Waits for the full length before comparing, since the save may still be writing.
		waitFor(() -> file.length() == STREAM.length);
		assertArrayEquals(STREAM, Files.readAllBytes(file.toPath()));
	}
}
