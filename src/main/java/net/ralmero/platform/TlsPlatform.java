package net.ralmero.platform;

import net.HttpClient;
import net.Protocol;
import net.ralmero.certs.CertificateChainCleaner;
import net.ralmero.certs.CertificateChainCleanerFactory;
import net.ralmero.certs.ChainCleanerAdapter;
import bytes.ProtocolBuffer;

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
	private static final Logger logger = Logger.getLogger(HttpClient.class.getName());

	// Tries each specialised platform in turn and falls back to this plain one.
	private static TlsPlatform findPlatform() {
		TlsPlatform tlsPlatform = AndroidPlatformFinder.find();
		if (tlsPlatform == null) {
			tlsPlatform = Jdk9PlatformFinder.find();
			if (tlsPlatform == null) {
				tlsPlatform = GenericPlatformFinder.find();
				if (tlsPlatform == null) {
					tlsPlatform = new TlsPlatform();
				}
			}
		}

		return tlsPlatform;
	}

	public static List<String> protocolNames(List<Protocol> protocols) {
		List<String> names = new ArrayList<>(protocols.size());
		int i = 0;

		for (int size = protocols.size(); i < size; ++i) {
			Protocol protocol = protocols.get(i);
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
		ProtocolBuffer buffer = new ProtocolBuffer();
		int i = 0;

		for (int size = protocols.size(); i < size; ++i) {
			Protocol protocol = protocols.get(i);
			if (protocol != Protocol.HTTP_1_0) {
				buffer.writeByte(protocol.toString().length());
				buffer.writeString(protocol.toString());
			}
		}

		return buffer.readByteArray();
	}

	public CertificateChainCleaner buildCertificateChainCleaner(
			X509TrustManager trustManager) {
		return new ChainCleanerAdapter(CertificateChainCleanerFactory.create(trustManager));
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
