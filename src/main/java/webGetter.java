/*
 * Runs one HTTP or HTTPS request from command-line style options and writes the status line,
 * headers, body and timing to a stream the caller chooses. configuratiuon parses the argument
 * array into public fields, and one of the SetPrintStreamToResponse overloads picks where output
 * goes. ConnectServer is then called directly, or through run on another thread, and it buffers
 * any request body, sets JVM-wide TLS properties, sends the request, can resume a download into a
 * file, and records the outcome in exitCode. IsEnd and RecvSize change during the transfer, so
 * another thread can watch progress. main joins these steps or hands the configured instance to
 * awtgui.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;


/**
 * Settings live in public fields so a caller can set them directly or through configuratiuon. To
 * reuse one instance cleanly, call init first, because ConnectServer resets only its per-run
 * state, and a charset found by detection stays in myCharset.
 */
public class webGetter implements Runnable {
	
	public ArrayList<String> headers;	// http headers (Usually -header option setting)
	public URL URLObj;					// connect URL
	/**
	 * Milliseconds. 0 means no limit in HttpURLConnection, and a negative value leaves the
	 * connection's default as it is, because ConnectServer applies only values of 0 or more.
	 */
	public int readTimeout;
	/**
	 * Same units and rules as readTimeout, applied to establishing the connection.
	 */
	public int connectTimeout;
	public String methodStr;
	public boolean OutputHeader;
	public boolean OutputBody;
	public boolean OutputTime;
	/**
	 * Process exit status. It holds the HTTP response code after a completed exchange, 1 when the
	 * body read fails or a resumed file does not match the announced size, and 2 when no URL was
	 * parsed or the connection failed.
	 */
	public int exitCode;
	/**
	 * Read buffer size for both the request and the response body. -BufferSize can change it, with
	 * no range check.
	 */
	public int bufLen;
	public File outputFileObj;
	/**
	 * Largest size announced by Content-Length or by the total after the slash in Content-Range.
	 * It is -1 when no such header was seen or the headers were not scanned.
	 */
	public long contentLength;
	public boolean IsStdin;
	public File inputFileObj;
	/**
	 * Charset used to decode the captured body before printing. When null, raw bytes are written
	 * unchanged.
	 */
	public Charset myCharset;
	public boolean AutoDetectCharset;
	public boolean IsGuess;
	public boolean IsDebug;
	public boolean IsCertCheck;
	public boolean IsUseWeakAlgorithm;
	public boolean DisableTlsSni;
	public boolean AutoRedirect;
	/**
	 * 0 leaves https.protocols alone, and 1 to 5 select progressively shorter protocol lists, with
	 * 5 meaning TLSv1.2 only.
	 */
	public int SSLMode;
	public Proxy ProxyObj;
	/**
	 * Bytes of response body read so far, reset to 0 at the start of each body read.
	 */
	public long RecvSize;
	/**
	 * Set false when ConnectServer starts and true when it finishes, so a thread running this
	 * object as a Runnable can be polled for completion.
	 */
	public boolean IsEnd;
	/**
	 * Seconds Sleeping waits before main exits. It is capped so the millisecond product fits in an
	 * int.
	 */
	public int sleepTime;
	/*
	 * Response Stream
	 */
	private OutputStream ResponseStream;
	/**
	 * Text goes through this print stream while raw body bytes go straight to ResponseStream. If
	 * both are null, all output is dropped.
	 */
	private PrintStream ResponsePrintStream;
	/*
	 * GUI Control
	 */
	int IsGUI;
	
	
	public webGetter() {
		init();
	}
	
	
	/**
	 * Restores every field to its default: GET, a 4096-byte buffer, no proxy, no timeouts, no
	 * output chosen, and IsCertCheck false.
	 */
	public void init() {
		headers = new ArrayList<String>();
		URLObj = null;
		sleepTime = 0;
		readTimeout = 0;
		connectTimeout = 0;
		methodStr = "GET";
		OutputHeader = false;
		OutputBody = false;
		OutputTime = false;
		exitCode = 0;
		bufLen = 4096;
		outputFileObj = null;
		contentLength = -1;
		IsStdin = false;
		inputFileObj = null;
		myCharset = null;
		AutoDetectCharset = false;
		IsGuess = false;
		IsDebug = false;
		IsCertCheck = false;
		IsUseWeakAlgorithm = false;
		DisableTlsSni = false;
		AutoRedirect = false;
		SSLMode = 0;
		ProxyObj = Proxy.NO_PROXY;
		RecvSize = 0;
		IsEnd = false;
		ResponseStream = null;
		ResponsePrintStream = null;
		IsGUI = 0;
	}
	
	
	/**
	 * Parses args with the URL fixed at index 0 and case-insensitive options after it. An option
	 * that takes a value consumes the next element. For numeric options other than -SleepTime, a
	 * parse failure steps i back, so the bad token is read again as an option. Unknown options are
	 * skipped silently, and when an option repeats, the last one wins.
	 */
	public void configuratiuon(String[] args) {
		// first Argument get URL
		try {
			// Any parse failure, including an empty array, is swallowed here and leaves URLObj
			// null, which ConnectServer reports.
			URLObj = new URL(args[0]);
		} catch (Exception e) {
		}
		String proxyHost = "";
		int proxyPort = 0;
		// 0 selects an HTTP proxy and 1 a SOCKS proxy. Any other -ProxyType value keeps the
		// previous choice.
		int proxyType = 0;
		
		// remaining Arguments are options
		for (int i = 1 ; i < args.length; i++) {
			String lcase = args[i].toLowerCase();
			if (lcase.equals("-proxyhost")){
				i++;
				if (i < args.length) {
					proxyHost = args[i];
				}
			} else if (lcase.equals("-proxyport")){
				i++;
				if (i < args.length) {
					try {
						proxyPort = Integer.parseInt(args[i]);
					} catch (Exception e) {
						// Steps back so the non-numeric token is examined as an option on the next
						// pass.
						i--;
					}
				}
			} else if (lcase.equals("-proxytype")){
				i++;
				if (i < args.length) {
					lcase = args[i].toLowerCase();
					if (lcase.equals("socks")) {
						proxyType = 1;
					} else if (lcase.equals("http")) {
						proxyType = 0;
					}
				}
			} else if (lcase.equals("-header")) {
				i++;
				if (i < args.length) {
					headers.add(args[i]);
				}
			} else if (lcase.equals("-method")) {
				i++;
				if (i < args.length) {
					// Upper-cased before the check, so 'post' becomes POST. Anything outside the
					// seven listed methods falls back to GET.
					methodStr = args[i].toUpperCase();
					if (!methodStr.equals("GET") 
							&& !methodStr.equals("HEAD")
							&& !methodStr.equals("POST")
							&& !methodStr.equals("OPTIONS")
							&& !methodStr.equals("PUT")
							&& !methodStr.equals("DELETE")
							&& !methodStr.equals("TRACE")) {
						methodStr = "GET";
					}
				}
			} else if (lcase.equals("-buffersize")) {
				i++;
				// There is no bounds check here. A missing value throws, the exception is caught,
				// and the step back lets the loop end normally.
				try {
					bufLen = Integer.parseInt(args[i]);
				} catch (Exception e) {
					i--;
				}
			} else if (lcase.equals("-readtimeout")) {
				i++;
				try {
					readTimeout = Integer.parseInt(args[i]);
				} catch (Exception e) {
					i--;
				}
			} else if (lcase.equals("-connecttimeout")) {
				i++;
				try {
					connectTimeout = Integer.parseInt(args[i]);
				} catch (Exception e) {
					i--;
				}
			} else if (lcase.equals("-timeout")) {
				i++;
				try {
					connectTimeout = Integer.parseInt(args[i]);
					readTimeout = connectTimeout;
				} catch (Exception e) {
					i--;
				}
			} else if (lcase.equals("-sleeptime")) {
				i++;
				try {
					sleepTime = Integer.parseInt(args[i]);
					// Caps the value at Integer.MAX_VALUE / 1000 = 2147483 seconds, so the
					// seconds-to-milliseconds multiplication in Sleeping cannot overflow. For
					// example, 5000000 becomes 2147483.
					if ((Integer.MAX_VALUE / 1000) < sleepTime) { sleepTime = Integer.MAX_VALUE / 1000; }
				} catch (Exception e) {
					// Unlike the other numeric options, a bad value is consumed rather than read
					// again, and the sleep is turned off.
					sleepTime = 0;
				}
			} else if (lcase.equals("-noreadtimeout")) {
				readTimeout = 0;
			} else if (lcase.equals("-noconnecttimeout")) {
				connectTimeout = 0;
			} else if (lcase.equals("-notimeout")) {
				connectTimeout = 0;
				readTimeout = 0;
			} else if (lcase.equals("-gui")) {
				IsGUI = 1;
			} else if (lcase.equals("-stdin")) {
				// -StdIn and -PostFile cancel each other, so whichever comes later decides where
				// the request body comes from.
				IsStdin = true;
				inputFileObj = null;
			} else if (lcase.equals("-postfile")) {
				i++;
				if (i < args.length) {
					inputFileObj = new File(args[i]);
					// A path that is missing, not a regular file, or unreadable is dropped, and
					// any earlier -StdIn choice stays in force.
					if (inputFileObj.exists() && inputFileObj.isFile() && inputFileObj.canRead()) {
						IsStdin = false;
					} else {
						inputFileObj = null;
					}
				}
			} else if (lcase.equals("-outputbodyfile")) {
				i++;
				if (i < args.length) {
					outputFileObj = new File(args[i]);
					// A path that does not exist yet is accepted, because writing creates the
					// file. An existing directory or an unwritable existing file is rejected.
					if (outputFileObj.exists() && (!outputFileObj.isFile() || !outputFileObj.canWrite())) {
						outputFileObj = null;
					}
				}
			} else if (lcase.equals("-autocharsetdetect")) {
				AutoDetectCharset = true;
			} else if (lcase.equals("-autoredirect")) {
				AutoRedirect = true;
			} else if (lcase.equals("-charset")) {
				i++;
				if (i < args.length) {
					try {
						myCharset = Charset.forName(args[i]);
					} catch (Exception e) {
					}
				}
			} else if (lcase.equals("-debugmode") || lcase.equals("-debug")) {
				IsDebug = true;
			} else if (lcase.equals("-guesscontenttype") || lcase.equals("-guesscontent-type")) {
				IsGuess = true;
			} else if (lcase.equals("-certcheck")) {
				IsCertCheck = true;
			} else if (lcase.equals("-outputheader")) {
				OutputHeader = true;
			} else if (lcase.equals("-outputbody")) {
				OutputBody = true;
			} else if (lcase.equals("-outputtime")) {
				OutputTime = true;
			} else if (lcase.equals("-useweakalgorithm")) {
				IsUseWeakAlgorithm = true;
			} else if (lcase.equals("-disabletlssni")) {
				DisableTlsSni = true;
			} else if (lcase.equals("-usessl2")) {
				// Higher SSLMode values enable fewer protocols. ConnectServer builds the actual
				// lists.
				SSLMode = 1;
			} else if (lcase.equals("-usessl3") ||
					lcase.equals("-usessl3.0")) {
				SSLMode = 2;
			} else if (lcase.equals("-usetls1") ||
					lcase.equals("-usetls1.0")) {
				SSLMode = 3;
			} else if (lcase.equals("-usetls1.1") ||
					lcase.equals("-usetls11")) {
				SSLMode = 4;
			} else if (lcase.equals("-usetls1.2") ||
					lcase.equals("-usetls12")) {
				SSLMode = 5;
			}
		}
		// If no output is chosen, output Header and Body
		if (!OutputTime && !OutputBody && !OutputHeader && (outputFileObj == null)) {
			OutputBody = true;
			OutputHeader = true;
		}
		// create Proxy
		if (0 < proxyHost.length() && 0 < proxyPort && proxyPort < 65536) {
			InetSocketAddress ProxyAddr = new InetSocketAddress(proxyHost, proxyPort);
			switch (proxyType) {
			case 0:
				ProxyObj = new Proxy(Proxy.Type.HTTP , ProxyAddr); 
				break;
			case 1:
				ProxyObj = new Proxy(Proxy.Type.SOCKS , ProxyAddr); 
				break;
			}
			
		}
	}

	
	
	/**
	 * Builds the help text line by line. The option spellings shown match configuratiuon's
	 * comparisons without regard to case.
	 */
	public String usage() {
		String w;
		String usageStr = "";
		w = "usage: java webGetter url [options]\n";
		usageStr += w;
		w = "     -ProxyHost <<Hostname>>\n";
		usageStr += w;
		w = "     -ProxyPort <<proxyPort>>\n";
		usageStr += w;
		w = "         default:No_Proxy\n";
		usageStr += w;
		w = "     -ProxyType [socks|http](default:http)\n";
		usageStr += w;
		w = "     -Header <<string(aaa:bbb)>>\n";
		usageStr += w;
		w = "     -Method <<string{GET/POST/HEAD/OPTIONS/PUT/DELETE/TRACE (default:GET)}>>\n";
		usageStr += w;
		w = "     -ReadTimeout <<milliSeconds>>\n";
		usageStr += w;
		w = "     -NoReadTimeout\n";
		usageStr += w;
		w = "     -ConnectTimeout <<milliSeconds>>\n";
		usageStr += w;
		w = "     -NoConnectTimeout\n";
		usageStr += w;
		w = "     -Timeout <<milliSeconds>> // Read&ConnectTimeout Set\n";
		usageStr += w;
		w = "     -NoTimeout                // Read&ConnectTimeout Set\n";
		usageStr += w;
		w = "     -BufferSize               // BufferSize (Default 4096byte\n";
		usageStr += w;
		w = "     -PostFile <<filePath>> // HTTPRequestBody from File\n";
		usageStr += w;
		w = "     -StdIn                 // HTTPRequestBody from STDIN\n";
		usageStr += w;
		w = "     -CharSet <<string>>\n";
		usageStr += w;
		w = "     -AutoCharSetDetect\n";
		usageStr += w;
		w = "     -AutoRedirect\n";
		usageStr += w;
		w = "     -CertCheck\n";
		usageStr += w;
		w = "     -UseWeakAlgorithm // JDK7\n";
		usageStr += w;
		w = "     -DisableTLSSNI    // JDK7 TLS-SNI\n";
		usageStr += w;
		w = "     -UseSSL2          // use SSL2/3/TLS\n";
		usageStr += w;
		w = "     -UseSSL3          // use SSL3/TLS\n";
		usageStr += w;
		w = "     -UseTLS1          // use TLS1.0/1.1/1.2\n";
		usageStr += w;
		w = "     -UseTLS1.1        // use TLS1.1/1.2\n";
		usageStr += w;
		w = "     -UseTLS1.2        // use TLS1.2\n";
		usageStr += w;
		w = "     -OutputHeader                // Choose at least one\n";
		usageStr += w;
		w = "     -OutputBody                  // Choose at least one\n";
		usageStr += w;
		w = "     -OutputBodyFile <<filePath>> // Choose at least one\n";
		usageStr += w;
		w = "     -OutputTime                  // Choose at least one\n";
		usageStr += w;
		w = "                       default: -OutputHeader & -OutputBody\n";
		usageStr += w;
		w = "     -GuessContentType\n";
		usageStr += w;
		w = "     -Debugmode\n";
		usageStr += w;
		w = "     -SleepTime <<Seconds>> : Sleep before Exit\n";
		usageStr += w;
		w = "     -GUI    : Load GUI\n";
		usageStr += w;
		usageStr += "\n";
		usageStr += "           ver2.6 and Create by tools.example\n";
		return usageStr;
	}

	
	/**
	 * Blocks the calling thread for sleepTime seconds. An interrupt ends the wait early and is not
	 * reported.
	 */
	public void Sleeping() {

		if (0 < sleepTime) {
			try {
				Thread.sleep(sleepTime * 1000);
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}
	
	
	
	/**
	 * Uses the given stream for both text and byte output, without adding a wrapper.
	 */
	public void SetPrintStreamToResponse(PrintStream ps) {
		ResponsePrintStream = ps;
		ResponseStream = ps;
	}
	
	
	/**
	 * Wraps the raw stream in a PrintStream for text, while bytes still go straight to os.
	 */
	public void SetPrintStreamToResponse (OutputStream os) {
		ResponseStream = os;
		ResponsePrintStream = new PrintStream(ResponseStream);
	}
	
	
	/**
	 * Routes all output into a pipe and returns its reading end, or null if the pipe could not be
	 * connected. ConnectServer must then run on a thread other than the reader's, because a writer
	 * blocks once the pipe's buffer is full until someone drains it.
	 */
	public PipedInputStream SetPrintStreamToResponse() {
		PipedOutputStream pos = new PipedOutputStream();
		ResponseStream = pos;
		ResponsePrintStream = new PrintStream(ResponseStream);
		PipedInputStream pin = null;
		try {
			pin = new PipedInputStream(pos);
		} catch (Exception e) {
		}
		return pin;
	}
	
	
	/**
	 * Each text helper does nothing when no response stream was set, so ConnectServer can run with
	 * no destination at all.
	 */
	private void OutputDataToStream(String s) {
		if (ResponsePrintStream != null) {
			ResponsePrintStream.print(s);
		}
	}
	
	
	private void OutputDataToStream(Boolean bb) {
		if (ResponsePrintStream != null) {
			ResponsePrintStream.print(bb);
		}
	}
	
	
	private void OutputDataToStream(long l) {
		if (ResponsePrintStream != null) {
			ResponsePrintStream.print(l);
		}
	}
	
	
	private void OutputDataToStream(int l) {
		if (ResponsePrintStream != null) {
			ResponsePrintStream.print(l);
		}
	}
	
	
	private void OutputDataToStreamln(String s) {
		if (ResponsePrintStream != null) {
			ResponsePrintStream.println(s);
		}
	}
	
	
	/**
	 * Writes raw bytes past the print stream's character encoding. Write failures are ignored.
	 */
	private void OutputDataToStream(byte[] b) {
		if (ResponseStream != null) {
			try {
				ResponseStream.write(b);
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	
	
	
	/**
	 * Lets a Thread run the whole request. Results are read afterwards from exitCode, RecvSize and
	 * the response stream, and IsEnd signals completion.
	 */
	public void run() {
		ConnectServer();
	}
		
	

	/**
	 * Performs the exchange in a fixed order. It buffers the request body and sets JVM-wide TLS
	 * properties. Then it opens the connection through ProxyObj and applies headers, the resume
	 * range, the method, the body and the timeouts. Finally it reads the headers and the body,
	 * writes the outputs and sets exitCode. Every Exception is caught inside, so callers see
	 * failure only through exitCode and the printed 'Not Connected'.
	 */
	@SuppressWarnings("resource")
	public void ConnectServer() {
		IsEnd = false;
		if (URLObj == null) {
			OutputDataToStreamln("URL not Detect.");
			exitCode = 2;
		} else {
			
			try {
				InputStream is = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				/*
				 * Read Request Body
				 */
				byte[] InputData = null;
				// The request body is read fully into memory before any connection is made. An
				// empty source gives a zero-length array, which still turns on request output.
				if (IsStdin) {
					is = System.in;
					if (IsDebug) {OutputDataToStreamln("InputBodyFile is STDIN");}
				} else {
					if (null != inputFileObj) {
						is = new FileInputStream(inputFileObj);
						if (IsDebug) {OutputDataToStreamln("InputBodyFile is " + inputFileObj.getName());}
					}
				}
				if (is != null) {
					byte[] InputBuffer = new byte[bufLen];
					int len = 0;
					// A bufLen of 0 makes the first read return 0, which ends the loop with no
					// data.
					while (0 < (len = is.read(InputBuffer, 0, bufLen))) {
						baos.write(InputBuffer, 0, len);
					}
					// When -StdIn was used, this closes System.in as well.
					is.close();
					InputData = baos.toByteArray();
					
				}
				/*
				 * For Weak Algorithm Allow
				 * (Java Virtual Machine Settings)
				 */
				if (IsDebug && (ProxyObj != Proxy.NO_PROXY)) {OutputDataToStreamln(ProxyObj.toString());}
				if (IsUseWeakAlgorithm) {
					// Empties the security property that lists disabled certificate-path
					// algorithms. It applies to the whole JVM, not only to this connection.
					Security.setProperty("jdk.certpath.disabledAlgorithms","");
					if (IsDebug) {OutputDataToStreamln("Use Weak Algorithms");}
				}
				/*
				 * TLS SNI Disable
				 * (Java Virtual Machine Settings)
				 */
				if (DisableTlsSni) {
					// System properties are process-wide, so this one and https.protocols below
					// also affect later connections in the same JVM.
					System.setProperty("jsse.enableSNIExtension", "false");
					if (IsDebug) {OutputDataToStreamln("Disable TLS SNI");}
				}
				/*
				 * TLSv12/TLSv11/TLSv1/SSLv3/SSLv2Hello
				 * (Java Virtual Machine Settings)
				 */
				String ProtcolStr = "";
				// For example, SSLMode 4 (-UseTLS1.1) sets 'TLSv1.2,TLSv1.1'. Mode 0 leaves
				// ProtcolStr empty, so the property is not touched.
				switch (SSLMode) {
				case 5:
					ProtcolStr = "TLSv1.2";
					break;
				case 4:
					ProtcolStr = "TLSv1.2,TLSv1.1";
					break;
				case 3:
					ProtcolStr = "TLSv1.2,TLSv1.1,TLSv1";
					break;
				case 2:
					ProtcolStr = "TLSv1.2,TLSv1.1,TLSv1,SSLv3";
					break;
				case 1:
					ProtcolStr = "TLSv1.2,TLSv1.1,TLSv1,SSLv3,SSLv2Hello";
					break;
				}
				if (0 < ProtcolStr.length()) {
					System.setProperty( "https.protocols", ProtcolStr);
					if (IsDebug) {OutputDataToStreamln("Enable : " + ProtcolStr);}
				}

				/*
				 * Create Connection Object
				 */
				HttpURLConnection con = (HttpURLConnection)URLObj.openConnection(this.ProxyObj);
				/*
				 * Redirect Setting
				 */
				con.setInstanceFollowRedirects(AutoRedirect);
				/*
				 * When HTTPS, Create HttpsURLConnection
				 * SSL-Certification Check
				 */
				if (URLObj.toURI().getScheme().toLowerCase().equals("https")) {
					// The cast holds because an https URL opened this way yields an
					// HttpsURLConnection.
					HttpsURLConnection hscon = (HttpsURLConnection)con;
					if (IsCertCheck) {
						if (IsDebug) {OutputDataToStreamln("Check Cert");}
					} else {
						// Without -CertCheck, this factory's trust manager accepts any server
						// chain and the verifier accepts any host name. Both are set on this
						// connection only. If the factory fails to build, the outer catch reports
						// 'Not Connected'.
						hscon.setSSLSocketFactory(createNoCheckSSLFactory());
					    hscon.setHostnameVerifier(new NoCheckHostnameVerifier());
						if (IsDebug) {OutputDataToStreamln("No Check Cert");}
					}
				}
				
				
				if (IsDebug) {
					OutputDataToStreamln("URL is " + URLObj.toString());
					OutputDataToStream("AutoRedirect: ");
					OutputDataToStream(AutoRedirect);
					OutputDataToStreamln("");
				}
				
				/*
				 * Detect Header
				 */
				for (int i = 0; i < headers.size(); i++) {
					String s = headers.get(i);
					// Splits on the first colon only. For example, 'Accept: text/html' gives the
					// name 'Accept' and the value ' text/html', with its leading space kept. An
					// entry without a colon is skipped.
					String[] split = s.split(":", 2);
					if (1 < split.length) {con.setRequestProperty(split[0], split[1]);}
				}
				
				/**
				 * Download continuation
				 * when the output file already exists
				 */
				boolean IsResumeMode = false;
				// Resume mode asks only for the bytes past the current file size. The response
				// code decides later whether to append, overwrite or skip writing.
				boolean IsResumeError = false;
				if (outputFileObj != null) {
					if (outputFileObj.exists() && outputFileObj.isFile()) {
						// For example, an existing 1000-byte file sends 'Range: bytes=1000-'.
						con.setRequestProperty("Range", "bytes=" + outputFileObj.length() + "-");
						IsResumeMode = true;
					}
				}
				/**
				 * Set Method
				 */
				con.setRequestMethod(methodStr);
				if (IsDebug) {OutputDataToStreamln("Method is " + methodStr);}
				/**
				 * Setting Response
				 */
				con.setDoInput(true);
				/**
				 * Setting Post Data
				 */
				if (InputData == null) {
					con.setDoOutput(false);
				} else {
					// getOutputStream opens the connection, so every request property above must
					// already be set. The body is sent before the response is requested.
					con.setDoOutput(true);
					OutputStream os = con.getOutputStream();
					os.write(InputData, 0, InputData.length);
					os.close();
				}
				/**
				 * ReadTimeout
				 */
				if (0 <= readTimeout){
					// Only values of 0 or more are applied. 0 is printed as Infinity because
					// HttpURLConnection treats it as no timeout.
					con.setReadTimeout(readTimeout);
					if (IsDebug) {
						OutputDataToStream("ReadTimeout:    ");
						if (readTimeout == 0) {
							OutputDataToStreamln("Infinity");
						} else {
							OutputDataToStream(readTimeout);
							OutputDataToStreamln("(ms)");
						}
					}
				}
				/**
				 * ConnectTimeout
				 */
				if (0 <= connectTimeout){
					con.setConnectTimeout(connectTimeout);
					if (IsDebug) {
						OutputDataToStream("ConnectTimeout: ");
						if (connectTimeout == 0) {
							OutputDataToStreamln("Infinity");
						} else {
							OutputDataToStream(connectTimeout);
							OutputDataToStreamln("(ms)");
						}
					}
				}
				/**
				 * etc...
				 */
				if (IsDebug) {
					if (AutoDetectCharset) {
						OutputDataToStreamln("AutoDetect Charset");
					}
					if (myCharset != null) {
						OutputDataToStreamln("Charset : " + myCharset.displayName());
					}
					if (IsGuess) {
						OutputDataToStreamln("Guess ContentType From Stream");
					}
					if (0 < sleepTime) {
						OutputDataToStream("Sleeptime is");
						OutputDataToStream(sleepTime);
						OutputDataToStreamln("(Sec)");
					}
				}
				/**
				 * Connect to Server
				 */
				try {
					// The wall-clock start is formatted for -OutputTime, while elapsed time is
					// measured from currentTimeMillis.
					DateFormat df = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss.SSS");
					Date d = new Date();
					long StartTime = System.currentTimeMillis();
					con.connect();
					int resCode =con.getResponseCode();
					// exitCode becomes the raw status, such as 200 or 404. Later it changes only
					// to 1, on a body read failure or a length mismatch.
					exitCode = resCode;
					/*
					 * Continuation Check
					 */
					if (IsResumeMode){
						// A 206 keeps append mode. A 200 means the server sent the whole entity,
						// so the file is rewritten from the start. Any other status sets
						// IsResumeError, and nothing is written to the file.
						if (resCode != HttpURLConnection.HTTP_PARTIAL) {
							if (resCode == HttpURLConnection.HTTP_OK) {
								IsResumeMode = false;
							} else {
								IsResumeError = true;
							}
						}
					}
					/**
					 * Detect Charset
					 */
					if (AutoDetectCharset) {
						// Takes the text after the first '=' in the first parameter after ';',
						// whatever that parameter is named. For example, 'text/html;
						// charset=UTF-8' yields 'UTF-8'. An unknown name leaves myCharset as it
						// was.
						String ContentTypeStr = con.getContentType();
						if (ContentTypeStr != null) {
							String[] contentTypes = ContentTypeStr.split(";", 2);
							if (1 < contentTypes.length) {
								String[] ContentType = contentTypes[1].split("=", 2);
								if (1 < ContentType.length) {
									ContentTypeStr = ContentType[1];
									if (0 < ContentTypeStr.length()) {
										try {
											myCharset = Charset.forName(ContentTypeStr);
											if (IsDebug) {OutputDataToStreamln("DetectCharset: " + ContentTypeStr);}
										} catch (Exception e) {
											if (IsDebug) {OutputDataToStreamln("unknown Charset: " +ContentTypeStr);}
										}
									}
								}
							}
						}
						
					}
					
					/**
					 * Reading Header
					 */
					String HeaderStr = "";
					String key;
					String val;
					// Reset so a size from a previous run cannot leak in. Headers are scanned only
					// when they are printed or when a body file needs the length check.
					contentLength = -1;
					if (OutputHeader || (outputFileObj != null)) {
						// getHeaderField(i) returns null past the last header, which ends the
						// loop. Index 0 normally has a null key and holds the status line, which
						// is printed without a name.
						for (int i = 0; ; i++) {
							val = con.getHeaderField(i);
							if (val == null) {break;}
							key = con.getHeaderFieldKey(i);
							if (key == null) {
								if (OutputHeader) {
									if (val != null) {HeaderStr += val + "\n";}
								}
							} else {
								if (key.toLowerCase().equals("content-length")) {
									try {
										long l = Long.parseLong(val);
										// Both headers feed one maximum. For a 206 with
										// Content-Length 4000 and Content-Range 'bytes
										// 1000-4999/5000', contentLength ends at 5000, the full
										// entity size the resumed file should reach.
										contentLength = Math.max(contentLength, l);
									} catch (Exception e) {}
								} else if (key.toLowerCase().equals("content-range")) {
									try {
										// A total without a slash, or one that is not a number
										// such as '*', throws and is ignored.
										long l = Long.parseLong(val.split("/")[1]);
										contentLength = Math.max(contentLength, l);
									} catch (Exception e) {}
								}
								if (OutputHeader) {HeaderStr += key + ": " + val + "\n";}
							}
						}
						if (OutputHeader) {
							HeaderStr += "\n";
						}
					}
					/*
					 * Reading Body (on error, use the Error-Stream)
					 */
					InputStream isBody = null;
					try {
						// getInputStream throws for error statuses such as 404, so the error body
						// is read instead. getErrorStream may return null, and then only the
						// headers are printed.
						isBody = con.getInputStream();
					} catch (Exception e) {
						isBody = con.getErrorStream();
					}
					if (isBody == null) {
						OutputDataToStreamln(HeaderStr);
					} else {
						if (IsGuess) {
							// The stream is wrapped because guessContentTypeFromStream needs mark
							// and reset to peek at the first bytes without losing them for the
							// copy below.
							isBody = new BufferedInputStream(isBody);
							OutputDataToStreamln("Guess Content-Type: " + HttpURLConnection.guessContentTypeFromStream(isBody));
						}
						OutputStream fos = null;
						ByteArrayOutputStream bin = null;
						if (outputFileObj != null) {
							if (!IsResumeError) {
								// The append flag is IsResumeMode, which after the status check is
								// true only for a 206.
								fos = new FileOutputStream(outputFileObj, IsResumeMode);
								if (IsDebug) {OutputDataToStreamln("OutputBodyFile is " + outputFileObj.getName());}
							}
						}
						if (OutputBody) {
							bin = new ByteArrayOutputStream();
							if (IsDebug) {OutputDataToStreamln("OutputBody is true");}
						}
						// Headers are printed before the body so they appear first. When
						// -OutputHeader is off, HeaderStr is empty and only a blank line is
						// printed.
						OutputDataToStreamln(HeaderStr);
						try {
							RecvSize = 0;
							byte[] buf = new byte[bufLen];
							int len = 0;
							// Each chunk goes to the file, the memory buffer, or both. RecvSize
							// grows by each chunk, so another thread can follow progress.
							while (0 < (len = isBody.read(buf, 0, bufLen))) {
								RecvSize += len;
								if (fos != null) { fos.write(buf, 0, len); }
								if (bin != null) {  bin.write(buf, 0, len);}
							}
						} catch (Exception e) {
							if (IsDebug) {OutputDataToStreamln(e.getMessage());}
							// A read failure overrides the HTTP status, so the caller sees a
							// failed transfer.
							exitCode = 1;
						}
						try {
							isBody.close();
						}catch (Exception e) {
						}
						try {
							if (fos != null) { fos.close(); }
						}catch (Exception e) {
						}
						// Only a 2xx status with no read error gets the length check. For example,
						// an announced size of 5000 against a 4999-byte file sets exitCode to 1.
						if (200 <= exitCode && exitCode < 300) {
							if (outputFileObj != null) {
								if (-1 < contentLength) {
									if (contentLength != outputFileObj.length()) {
										exitCode = 1;
									}
								}
							}
						}
						// The body is printed only after the download ends, because it is held
						// fully in memory. With a charset, it is decoded here and then re-encoded
						// by the print stream's own charset.
						if (bin != null) {
							if (myCharset == null) {
								OutputDataToStream(bin.toByteArray());
							} else {
								OutputDataToStream(new String(bin.toByteArray(), myCharset));
							}
							OutputDataToStream("");
						}
					}			
					// Elapsed time covers the response status, headers and body transfer, and it
					// is printed after all other output.
					long ProccessTime = System.currentTimeMillis() - StartTime;
					if (OutputTime) {
						OutputDataToStream(df.format(d) + " - ");
						OutputDataToStream(ProccessTime);
						OutputDataToStream("(ms) Status=");
						OutputDataToStream(resCode);
						OutputDataToStreamln("");
					}
				} catch (IOException e2) {
					// Catches an IOException from connecting or from reading the status. exitCode
					// 2 matches the no-URL case.
					OutputDataToStreamln("Not Connected");
					if (IsDebug) {OutputDataToStreamln(e2.getMessage());}
					exitCode = 2;
				}
			} catch (Exception e) {
				// Catches failures before the response is read, such as an unreadable post file, a
				// URI error, or failed SSL setup.
				OutputDataToStreamln("Not Connected");
				if (IsDebug) {OutputDataToStreamln(e.getMessage());}
				exitCode = 2;
			}
		}
		// Reached after the no-URL branch and after every caught Exception alike.
		IsEnd = true;
		
	}
	

	

	/**
	 * With no arguments, main prints only the usage text and exits with 0. Otherwise output goes
	 * to System.out, and after an optional sleep the process exits with exitCode, so an HTTP 200
	 * becomes exit status 200.
	 */
	public static void main(String[] args) {
		
		webGetter me = new webGetter();
		if (0 == args.length) {
			System.out.println(me.usage());
		} else {
			me.configuratiuon(args);
			switch (me.IsGUI) {
			case 0:
				try {
					me.SetPrintStreamToResponse(System.out);
					me.ConnectServer();
				} catch (Exception e) {
					if (me.IsDebug) {e.printStackTrace();}
				}
				me.Sleeping();
				break;
			case 1:
				// In GUI mode main returns without calling System.exit, so exitCode is not used as
				// the process status here.
				new awtgui(me);
				return;
			}
		}
		System.exit(me.exitCode);
	}
	
	
	
	
    /**
     * Builds an SSL context around a trust manager that performs no checks. getInstance and init
     * can throw, and ConnectServer reports that as 'Not Connected'.
     */
    private static SSLSocketFactory createNoCheckSSLFactory() throws Exception {
        TrustManager[] noCheckManager = new TrustManager[] {
                                                new NoCheckX509TrustManager()
                                            };
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, noCheckManager, new SecureRandom());
        return context.getSocketFactory();
	}
    
    
    
    /**
     * X509TrustManager Class with no check
     *
     */
    private static class NoCheckX509TrustManager implements X509TrustManager {
        /**
         * Both check methods return without throwing, which is how an X509TrustManager signals
         * acceptance. getAcceptedIssuers returns null rather than an empty array.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        @Override
        public X509Certificate[] getAcceptedIssuers() { return null; }
    }
    
    

    /**
     * verify returns true for every host name, so a mismatch between the URL host and the
     * certificate is not reported.
     */
    private static class NoCheckHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
    
    
    
}
