/*
 * Holds one shared instance, reached through getPlatform, that serves TLS hooks for an OkHttp
 * client: it builds a certificate chain cleaner from a trust manager, connects sockets with a
 * timeout, logs through a java.util.logging logger named after OkHttpClient, and turns protocol
 * lists into names or length-prefixed bytes. The TLS-extension and after-handshake hooks have
 * empty bodies, getSelectedProtocol returns null, and cleartext is allowed for every host.
 */
package net.ralmero.platform;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.tls.CertificateChainCleaner;
import okio.Buffer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public class TlsPlatform {
	private static final TlsPlatform platform = findPlatform();
	private static final Logger logger = Logger.getLogger(OkHttpClient.class.getName());

	// The specialised platforms (Android, JDK 9, Jetty ALPN) are OkHttp's own okhttp3.internal.platform.Platform.get();
	// this class is the plain one.
	private static TlsPlatform findPlatform() {
		TlsPlatform tlsPlatform = new TlsPlatform();

		return tlsPlatform;
	}

	public static List<String> protocolNames(List<Protocol> protocols) {
		List<String> names = new ArrayList<>(protocols.size());
		int i = 0;

		for (int size = protocols.size(); i < size; ++i) {
			Protocol protocol = protocols.get(i);
			// HTTP/1.0 is skipped, so [HTTP_1_0, HTTP_1_1, HTTP_2] yields ["http/1.1", "h2"].
			if (protocol != Protocol.HTTP_1_0) {
				names.add(protocol.toString());
			}
		}

		return names;

	}

	public static TlsPlatform getPlatform() {

		return platform;

	}

	// Writes each protocol name (HTTP/1.0 excluded) prefixed with its length.
	static byte[] encodeProtocols(List<Protocol> protocols) {
		Buffer buffer = new Buffer();
		int i = 0;

		for (int size = protocols.size(); i < size; ++i) {
			Protocol protocol = protocols.get(i);
			if (protocol != Protocol.HTTP_1_0) {
				// The length goes in one byte, and these names are ASCII, so character count
				// equals byte count; [HTTP_1_1, HTTP_2] gives 8, "http/1.1", 2, "h2", twelve bytes
				// in all.
				buffer.writeByte(protocol.toString().length());
				buffer.writeUtf8(protocol.toString());
			}
		}

		// Reading drains the buffer into a new array; an empty or HTTP/1.0-only list gives zero
		// bytes.
		return buffer.readByteArray();
	}

	public CertificateChainCleaner buildCertificateChainCleaner(
			X509TrustManager trustManager) {
		return CertificateChainCleaner.get(trustManager);
	}

	public String getSelectedProtocol(SSLSocket socket) {
		return null;
	}

	// Level 5 is logged as a warning, everything else as info.
	public void log(int level, String message, Throwable throwable) {
		Level logLevel = level == 5 ? Level.WARNING : Level.INFO;
		logger.log(logLevel, message, throwable);
	}

	public void connectSocket(Socket socket, InetSocketAddress address, int connectTimeout)
			throws IOException {
		socket.connect(address, connectTimeout);
	}

	public void configureTlsExtensions(SSLSocket socket, String hostname,
			List<Protocol> protocols) {
	}

	public boolean isCleartextPermitted(String hostname) {
		return true;
	}

	public void afterHandshake(SSLSocket socket) {
	}
}
