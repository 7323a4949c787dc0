/*
 * Runs JsonServiceClient's get and post helpers against a local HTTP server. It checks the
 * returned bodies, the query and form encoding, and which exception each kind of failure raises.
 * It also checks that stored results land in new ".json" files and that a refused result leaves no
 * file behind. The server records each request as "METHOD rawQuery body" in received, for exact
 * comparison.
 */
package com.dravodex.adianteapps.lib.core.network.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.storagemanager.storage.FileStorage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonServiceClientTest {
	/**
	 * The é and the & check that the body survives a UTF-8 round trip unchanged.
	 */
	private static final String OK = "{\"code\":1,\"name\":\"Caf\u00e9 & co\"}";

	private HttpServer server;
	private String base;
	private final List<String> received = new ArrayList<String>();
	private final Hashtable<String, String> query = new Hashtable<String, String>();
	private final List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("note", "a b&c"));

	/** Answers /ok, /seven and /text with their bodies, anything else with 404; records each request. */
	@Before
	public void startServer() throws IOException {
		// FileStorage resolves its folder through Configuration, so the context must be set before
		// any AsFile call.
		Configuration.setContext(RuntimeEnvironment.getApplication());
		// Port 0 lets the system pick a free port; the real port is read back when base is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				String path = exchange.getRequestURI().getPath();
				// Any path other than /ok and /seven, including /text and /missing, gets "not
				// json".
				String body = path.equals("/ok") ? OK : path.equals("/seven") ? "{\"code\":7}" : "not json";
				byte[] bytes = body.getBytes("UTF-8");
				// Only /missing is answered with 404; every other path gets 200.
				exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The space checks query encoding: the server sees the raw query "q=x%20y".
		query.put("q", "x y");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private File[] storedFiles() {
		return RuntimeEnvironment.getApplication().getFilesDir().listFiles();
	}

	@Test
	public void getAndPostReturnTheWholeBody() throws Exception {
		assertEquals(OK, JsonServiceClient.getResultAsString(base + "/ok", query));
		assertEquals(OK, JsonServiceClient.postResultAsString(base + "/ok", query, form));
		// The GET entry ends in a space because its body is empty. The form's "a b&c" arrives as
		// "a%20b%26c".
		assertEquals(Arrays.asList("GET q=x%20y ", "POST q=x%20y note=a%20b%26c"), received);
	}

	@Test
	public void failuresThrowTheirOwnExceptions() throws Exception {
		try {
			JsonServiceClient.getResultAsString(base + "/seven", query);
			fail();
		} catch (JsonServiceClient.JsonClientException e) {
			// Code 7 from the JSON body is reported through getCode, with no external cause.
			assertEquals(7, e.getCode());
			assertFalse(e.isCausedByExternalException());
		}
		try {
			// A body that is not JSON fails with an external cause.
			JsonServiceClient.postResultAsString(base + "/text", query, form);
			fail();
		} catch (JsonServiceClient.JsonClientException e) {
			assertTrue(e.isCausedByExternalException());
		}
		// An HTTP 404 and a refused connection on port 1 both surface as
		// WebServiceClientException.
		for (String url : new String[]{base + "/missing", "http://127.0.0.1:1/ok"}) {
			try {
				JsonServiceClient.getResultAsString(url, query);
				fail(url);
			} catch (WebServiceClient.WebServiceClientException e) {
			}
		}
	}

	@Test
	public void resultsAreStoredInNewJsonFiles() throws Exception {
		String got = JsonServiceClient.getResultAsFile(base + "/ok", query);
		String posted = JsonServiceClient.postResultAsFile(base + "/ok", query, form);
		// Each call creates a fresh file name ending in ".json", so two calls never share a file.
		assertTrue(got.endsWith(".json") && !got.equals(posted));
		assertEquals(OK, WebServiceClient.inputStreamToString(FileStorage.get(posted)));
		// This assumes the files folder is empty at the start of the test, so exactly the two
		// results are there.
		assertEquals(2, storedFiles().length);
	}

	@Test
	public void aRefusedResultLeavesNoFile() throws Exception {
		for (String path : new String[]{"/seven", "/text"}) {
			try {
				JsonServiceClient.getResultAsFile(base + path, query);
				fail(path);
			} catch (JsonServiceClient.JsonClientException e) {
			}
		}
		// Neither the code-7 reply nor the non-JSON reply may leave a file behind.
		assertEquals(0, storedFiles().length);
	}
}
