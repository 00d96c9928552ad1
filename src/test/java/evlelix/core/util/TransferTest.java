/*
 * Runs Downloader and HttpPost against a local HttpServer that starts before each test on a free
 * loopback port and stops after it. The handler logs the method, content type and body of each
 * request into seen. It replies "got" plus the path, with status 404 for /missing and 200 for any
 * other path. The downloader tests fetch off the test thread, so they wait on a latch that
 * complete counts down before checking what was read and how many items failed.
 */
package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

public class TransferTest {

	HttpServer server;
	String base;
	/**
	 * A copy-on-write list, because the server's thread adds to it while the test thread reads it.
	 */
	List<String> seen = new CopyOnWriteArrayList<>();

	@BeforeEach
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			String path = exchange.getRequestURI().getPath();
			byte[] reply = ("got " + path).getBytes(StandardCharsets.UTF_8);
			// The length is sent with the headers before the body, so the bytes written next must
			// match it.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length);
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
	public void downloaderFetchesEveryItemAndCountsTheFaults() throws Exception {
		Map<String, String> got = new ConcurrentHashMap<>();
		// The one-element arrays let the anonymous subclasses hand results back to the test. -1
		// shows that complete never ran.
		int[] faults = { -1 };
		CountDownLatch complete = new CountDownLatch(1);
		Downloader downloader = new Downloader(2) {
			public void complete(int count) {
				faults[0] = count;
				complete.countDown();
			}
		};
		for (String path : new String[] { "/a.png", "/b.png", "/missing" }) {
			// Each Item is given its downloader and URL when it is constructed, and no separate
			// call adds it.
			new Downloader.Item(downloader, base + path) {
				public boolean done(InputStream stream) {
					try {
						got.put(path, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
					} catch (java.io.IOException e) {
						return false;
					}
					return true;
				}
			};
		}
		// close comes after every item has been created, and complete then reports once with the
		// number of failed items.
		downloader.close();
		assertTrue(complete.await(10, TimeUnit.SECONDS));
		assertEquals(Map.of("/a.png", "got /a.png", "/b.png", "got /b.png"), got);
		// Only /missing fails, with its 404, so the count is 1 and that path never reaches got.
		assertEquals(1, faults[0]);
	}

	@Test
	public void httpPostSendsItsContentWithItsProperties() throws Exception {
		HttpPost post = new HttpPost(base + "/post.php");
		post.property("Content-Type", "application/json");
		post.content("{\"a\": 1}");
		assertEquals("got /post.php", post.response());
		// The first logged request shows that the property became the Content-Type header and the
		// content went out as the body of a POST.
		assertEquals("POST application/json {\"a\": 1}", seen.get(0));
	}

	@Test
	public void downloaderCompletesWhenAnItemCannotBeRead() throws Exception {
		int[] faults = { -1 };
		CountDownLatch complete = new CountDownLatch(1);
		Downloader downloader = new Downloader() {
			public void complete(int count) {
				faults[0] = count;
				complete.countDown();
			}
		};
		// A relative path with no scheme cannot be fetched, yet complete still runs and counts it
		// as one fault.
		new Downloader.Item(downloader, "no/such/picture.png") {
			public boolean done(InputStream stream) {
				return true;
			}
		};
		downloader.close();
		assertTrue(complete.await(10, TimeUnit.SECONDS));
		assertEquals(1, faults[0]);
	}

}
