/*
 * Tests the webGetter HTTP client against two in-process servers, one plain HTTP and one HTTPS
 * with a newly generated self-signed key, both started once before any test runs. Every request
 * reaches the shared handle method. It records the method, URI, X-Test header, Range header and
 * body in static volatile fields, so a test can check what the client sent after the call returns.
 * Most tests use fetch, which configures a new client, sends its output to a buffer and runs it,
 * then compare the printed text and the exitCode field. Other tests drive the client on its own
 * thread through a piped stream, or through the AWT form by firing its Connect button.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;


public class webGetterTest {
	
	/**
	 * Body returned by every path without its own reply; many assertions expect output ending with
	 * it.
	 */
	static final String PAGE = "<html><body>hello</body></html>";
	/**
	 * Scheme, loopback address and chosen port of each server, set in startServers; tests append a
	 * path.
	 */
	static String base;
	static String httpsBase;
	/**
	 * Written by server threads and read by the test thread, hence volatile; each request
	 * overwrites all five, so a test reads them right after the fetch it checks.
	 */
	static volatile String lastMethod, lastUri, lastHeader, lastRange, lastBody;
	/**
	 * Client of the latest fetch, kept so a test can read its exitCode afterwards.
	 */
	webGetter getter;
	
	
	/**
	 * Port 0 lets the system pick a free port; the real port is read back after start and stored
	 * in base and httpsBase.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", webGetterTest::handle);
		// A cached pool gives each handler its own thread, so a handler that sleeps does not hold
		// up other requests to this server.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		
		File keyFile = File.createTempFile("webGetterTest", ".p12");
		// The temp file only reserves a unique name; it is removed so keytool creates the keystore
		// itself instead of trying to load an empty file.
		keyFile.delete();
		keyFile.deleteOnExit();
		char[] pass = "changeit".toCharArray();
		// Runs the JDK's keytool to make a self-signed RSA key for CN=localhost; waitFor keeps the
		// file from being read before keytool finishes.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "test", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keyFile.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			store.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null trust managers and random source select the defaults; the server only needs its own
		// key.
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		httpsServer.createContext("/", webGetterTest::handle);
		httpsServer.start();
		httpsBase = "https://127.0.0.1:" + httpsServer.getAddress().getPort();
	}
	
	
	/**
	 * Serves both servers; the path picks the reply, and any unlisted path gets 200 with PAGE.
	 */
	static void handle(HttpExchange ex) throws java.io.IOException {
		lastMethod = ex.getRequestMethod();
		lastUri = ex.getRequestURI().toString();
		lastHeader = ex.getRequestHeaders().getFirst("X-Test");
		lastRange = ex.getRequestHeaders().getFirst("Range");
		// The body is read in full before replying, so lastBody holds exactly what the client
		// uploaded.
		lastBody = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		String path = ex.getRequestURI().getPath();
		int code = 200;
		byte[] body = PAGE.getBytes("UTF-8");
		if (path.equals("/missing")) {
			code = 404;
			body = "gone".getBytes("UTF-8");
		} else if (path.equals("/redirect")) {
			code = 302;
			ex.getResponseHeaders().set("Location", "/");
		} else if (path.equals("/sjis")) {
			body = "日本語".getBytes("Shift_JIS");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=Shift_JIS");
		} else if (path.equals("/file")) {
			body = "0123456789".getBytes("UTF-8");
			if (lastRange != null) {
				// Drops every non-digit, so "bytes=5-" gives 5 and the 206 reply carries bytes 5
				// to 9, "56789"; only open-ended ranges parse this way.
				int from = Integer.parseInt(lastRange.replaceAll("\\D", ""));
				code = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-9/10");
				body = Arrays.copyOfRange(body, from, 10);
			}
		} else if (path.equals("/short")) {
			// Declares bytes 0-4 of a 10-byte total, so a download starting from nothing ends five
			// bytes short.
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes 0-4/10");
			body = "01234".getBytes("UTF-8");
		} else if (path.equals("/stall")) {
			// Length 0 selects chunked encoding: headers and the whole page are flushed, but the
			// response stays open for two seconds, so a short read timeout fires after the body
			// has arrived.
			ex.sendResponseHeaders(code, 0);
			ex.getResponseBody().write(body);
			ex.getResponseBody().flush();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			ex.close();
			return;
		} else if (path.equals("/slow")) {
			// Sleeps before any headers are sent, so a client read timeout fires before a status
			// line arrives.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
	
	
	// as main joins them: configuratiuon, SetPrintStreamToResponse, ConnectServer
	String fetch(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		getter = new webGetter();
		getter.configuratiuon(args);
		getter.SetPrintStreamToResponse(new PrintStream(out, true, "UTF-8"));
		getter.ConnectServer();
		// The tests rely on ConnectServer having finished writing when it returns, so the buffer
		// is complete here.
		return out.toString("UTF-8");
	}
	
	
	@Test
	public void fetchPrintsStatusHeadersAndBody() throws Exception {
		// (?s) lets .* span the header lines; the pattern wants the status line, headers, at least
		// one blank line, then the page.
		assertTrue(fetch(base + "/").matches("(?s)HTTP/1.1 200 OK\n.*\n\n+" + PAGE));
		assertEquals(200, getter.exitCode);
		assertTrue(fetch(base + "/missing").endsWith("\ngone"));
		assertEquals(404, getter.exitCode);
		int closedPort;
		// Binding to port 0 and closing at once yields a loopback port that is very likely unused,
		// so connecting to it fails.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		assertEquals("Not Connected\n", fetch("http://127.0.0.1:" + closedPort + "/"));
		assertEquals(2, getter.exitCode);
		File post = File.createTempFile("webGetterTest", ".txt");
		post.deleteOnExit();
		// The same refused connection with a POST body file must also print Not Connected and set
		// code 2.
		assertEquals("Not Connected\n", fetch("http://127.0.0.1:" + closedPort + "/", "-Method", "POST", "-PostFile", post.getPath()));
		assertEquals(2, getter.exitCode);
		assertEquals("URL not Detect.\n", fetch("127.0.0.1/"));
	}
	
	
	@Test(timeout = 10000)
	public void pipedStreamGivesTheResponseWhileTheRequestRuns() throws Exception {
		webGetter w = new webGetter();
		w.configuratiuon(new String[] {base + "/", "-OutputBody"});
		PipedInputStream pin = w.SetPrintStreamToResponse();
		new Thread(w).start();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// Busy-polls until the client sets IsEnd and the pipe is empty; reading during the run
		// keeps the pipe's fixed buffer from filling and blocking the writer.
		while (!w.IsEnd || 0 < pin.available()) {
			if (0 < pin.available()) {got.write(pin.read());}
		}
		assertEquals("\n" + PAGE, got.toString("UTF-8"));
	}
	
	
	@Test
	public void outputOptionsPrintOnlyTheirPart() throws Exception {
		String header = fetch(base + "/", "-OutputHeader");
		assertTrue(header.startsWith("HTTP/1.1 200 OK\n"));
		assertTrue(!header.contains("<html>"));
		assertEquals("\n" + PAGE, fetch(base + "/", "-OutputBody"));
		// Timestamp like 2000/01/02 03:04:05.678, the elapsed milliseconds, then the status.
		assertTrue(fetch(base + "/", "-OutputTime").matches("\n\\d{4}/\\d\\d/\\d\\d [\\d:.]+ - \\d+\\(ms\\) Status=200\n"));
	}
	
	
	@Test
	public void requestCarriesMethodHeaderAndBody() throws Exception {
		File post = File.createTempFile("webGetterTest", ".txt");
		post.deleteOnExit();
		Files.write(post.toPath(), "a=1".getBytes("UTF-8"));
		// Lowercase "post" must still go out as POST.
		fetch(base + "/", "-Method", "post", "-Header", "X-Test:hello", "-PostFile", post.getPath());
		assertEquals("POST", lastMethod);
		assertEquals("hello", lastHeader);
		assertEquals("a=1", lastBody);
		InputStream stdin = System.in;
		try {
			// Swapping System.in supplies the -StdIn body; the finally block restores it for later
			// tests.
			System.setIn(new ByteArrayInputStream("b=2".getBytes("UTF-8")));
			fetch(base + "/", "-Method", "PUT", "-StdIn");
		} finally {
			System.setIn(stdin);
		}
		assertEquals("PUT", lastMethod);
		assertEquals("b=2", lastBody);
		// An unknown method is expected to fall back to GET.
		fetch(base + "/", "-Method", "FOO");
		assertEquals("GET", lastMethod);
	}
	
	
	@Test
	public void outputBodyFileWritesThenResumes() throws Exception {
		File f = File.createTempFile("webGetterTest", ".bin");
		// Deleted so the first download starts with no file and must fetch all ten bytes.
		f.delete();
		f.deleteOnExit();
		fetch(base + "/file", "-OutputBodyFile", f.getPath());
		assertEquals("0123456789", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		assertEquals(200, getter.exitCode);
		// Leaves five bytes, so the next run must ask for bytes=5- and append "56789".
		Files.write(f.toPath(), "01234".getBytes("UTF-8"));
		fetch(base + "/file", "-OutputBodyFile", f.getPath());
		assertEquals("bytes=5-", lastRange);
		assertEquals("0123456789", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		assertEquals(206, getter.exitCode);
		f.delete();
		// /short stops at 5 of the declared 10 bytes, and the client is expected to report that
		// with exit code 1.
		fetch(base + "/short", "-OutputBodyFile", f.getPath());
		assertEquals(1, getter.exitCode);
	}
	
	
	@Test
	public void charsetDecodesShiftJis() throws Exception {
		assertTrue(fetch(base + "/sjis", "-OutputBody", "-CharSet", "Shift_JIS").contains("日本語"));
		assertTrue(fetch(base + "/sjis", "-OutputBody", "-AutoCharSetDetect").contains("日本語"));
	}
	
	
	@Test
	public void autoRedirectFollows302() throws Exception {
		// Without -AutoRedirect the 302 reply itself is printed and becomes the exit code.
		assertTrue(fetch(base + "/redirect", "-OutputHeader").startsWith("HTTP/1.1 302 "));
		assertEquals(302, getter.exitCode);
		assertEquals("\n" + PAGE, fetch(base + "/redirect", "-OutputBody", "-AutoRedirect"));
		assertEquals(200, getter.exitCode);
	}
	
	
	@Test
	public void proxyOptionsChooseTheProxy() throws Exception {
		// The HTTP server acts as its own proxy; a proxied request line carries the absolute URL,
		// so lastUri holds the full address.
		String port = base.substring(base.lastIndexOf(':') + 1);
		fetch(base + "/p", "-ProxyHost", "127.0.0.1", "-ProxyPort", port);
		assertEquals(base + "/p", lastUri);
		// Port 70000 is outside the valid range; the test expects the proxy to be ignored and only
		// the path sent.
		fetch(base + "/p", "-ProxyHost", "127.0.0.1", "-ProxyPort", "70000");
		assertEquals("/p", lastUri);
		// A bare listener in place of a SOCKS proxy accepts one connection, reads the first
		// greeting byte and closes, so the fetch fails.
		try (ServerSocket socks = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FutureTask<Integer> greeting = new FutureTask<Integer>(() -> {
				try (Socket s = socks.accept()) {
					return s.getInputStream().read();
				}
			});
			new Thread(greeting).start();
			assertEquals("Not Connected\n", fetch(base + "/", "-ProxyType", "socks",
					"-ProxyHost", "127.0.0.1", "-ProxyPort", "" + socks.getLocalPort()));
			assertEquals(5, (int) greeting.get());	// SOCKS version 5
		}
	}
	
	
	@Test
	public void httpsSkipsCertCheckUnlessAsked() throws Exception {
		// The self-signed key is accepted by default; only -CertCheck makes the handshake fail.
		assertTrue(fetch(httpsBase + "/").endsWith(PAGE));
		assertEquals(200, getter.exitCode);
		assertTrue(fetch(httpsBase + "/", "-UseTLS1.2").endsWith(PAGE));
		assertEquals(200, getter.exitCode);
		assertEquals("Not Connected\n", fetch(httpsBase + "/", "-CertCheck"));
		assertEquals(2, getter.exitCode);
	}
	
	
	@Test
	public void readTimeoutGivesUp() throws Exception {
		assertEquals("Not Connected\n", fetch(base + "/slow", "-ReadTimeout", "300"));
		assertEquals(2, getter.exitCode);
		// The page is printed, but the timeout while waiting for the chunked end gives exit code
		// 1.
		assertTrue(fetch(base + "/stall", "-ReadTimeout", "300").endsWith(PAGE));
		assertEquals(1, getter.exitCode);
	}
	
	
	@Test
	public void diagnosticsPrintGuessAndSettings() throws Exception {
		assertTrue(fetch(base + "/", "-GuessContentType").contains("Guess Content-Type: text/html\n"));
		String debug = fetch(base + "/", "-Debugmode", "-OutputBody");
		assertTrue(debug.contains("URL is " + base + "/\n"));
		assertTrue(debug.contains("Method is GET\n"));
		// Without -ReadTimeout the settings dump shows Infinity.
		assertTrue(debug.contains("ReadTimeout:    Infinity\n"));
	}
	
	
	/**
	 * Depth-first search returning the first component of the type in getComponents order, or null
	 * if none matches.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {return type.cast(k);}
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) {return t;}
			}
		}
		return null;
	}
	
	
	String click(webGetter w, Button connect) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(out, true, "UTF-8"));
			// Cleared first so the wait below ends only when this click's run sets it again.
			w.IsEnd = false;
			connect.dispatchEvent(new ActionEvent(connect, ActionEvent.ACTION_PERFORMED, "Connect"));
			// Waits at most 500 × 10 ms, about 5 s; output is captured from System.out for that
			// time.
			for (int i = 0; !w.IsEnd && i < 500; i++) {Thread.sleep(10);}
		} finally {
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}
	
	
	@Test
	public void guiConnectRunsTheForm() throws Exception {
		webGetter w = new webGetter();
		w.configuratiuon(new String[] {base + "/", "-OutputBody", "-GUI"});
		awtgui gui = new awtgui(w);
		try {
			Button connect = find(gui, Button.class);
			assertEquals("\n" + PAGE, click(w, connect));
			// Emptying the URL field shows the form reads the field again on each click.
			find(gui, TextField.class).setText("");
			assertEquals("URL not Detect.\n", click(w, connect));
		} finally {
			gui.dispose();
		}
	}
}
