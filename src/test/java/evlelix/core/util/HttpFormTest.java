package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpFormTest {

	HttpServer server;
	String base;
	List<String> seen = new CopyOnWriteArrayList<>();

	@BeforeEach
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
			byte[] reply = "ok\n\u00e1rv\u00edz".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getSendsTheFieldsInTheQuery() {
		HttpFormGet get = new HttpFormGet(base + "/login.php");
		get.property("k", "a b&c");
		get.property("n", 42L);
		assertEquals("ok\n\u00e1rv\u00edz", get.response());
		assertTrue(seen.get(0).startsWith("GET k=a+b%26c&n=42 "));
	}

	@Test
	public void postSendsTheFieldsInTheBodyOrAsMultipartWithFiles() throws Exception {
		HttpFormPost post = new HttpFormPost(base + "/post.php");
		post.property("action", "save");
		assertTrue(post.response().startsWith("ok"));
		assertTrue(seen.get(0).startsWith("POST null application/x-www-form-urlencoded"));
		assertTrue(seen.get(0).endsWith("\naction=save"));

		post = new HttpFormPost(base + "/post.php");
		post.property("action", "upload");
		assertTrue(post.file("content", "7.mssd", new ByteArrayInputStream("DATA".getBytes())));
		assertTrue(post.files());
		assertTrue(post.send() != null);
		post.close();
		String multipart = seen.get(1);
		assertTrue(multipart.contains("multipart/form-data"));
		assertTrue(multipart.contains("name=\"action\"\r\n\r\nupload\r\n"));
		assertTrue(multipart.contains("filename=\"7.mssd\""));
		assertTrue(multipart.contains("\r\n\r\nDATA\r\n"));
	}

	@Test
	public void failuresGiveNullOrAnEmptyResponse() throws Exception {
		assertNull(new HttpFormGet(base + "/fail").send());
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertNull(new HttpFormGet("http://127.0.0.1:" + port + "/login.php").send());
		assertEquals("", new HttpFormPost("http://127.0.0.1:" + port + "/login.php").response());
	}
}
