// Small working replacement of the shop's server (which can't be had): an HTTP server on this
// machine that answers each action of the app's interface, POST {root}/api/{Action}, by real work
// on data that it keeps in memory, loaded at its start from stubs/server/seed.json. It also serves
// the files whose paths it hands out (stubs/server/files, and what users upload).
// Run standalone: HaitaoServer.main [port]; the tests start it on a free port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class HaitaoServer {
	public static final File SEED = new File("stubs/server/seed.json");
	public static final File FILES = new File("stubs/server/files");

	/** An action of the interface: its answer, which carries retCode. */
	public interface Action {
		JSONObject run(Request request) throws Exception;
	}

	public final Data data;
	private final HttpServer mServer;
	private final Map<String, Action> mActions = new HashMap<>();
	private final File mUploads;

	public HaitaoServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mUploads = Files.createTempDirectory("haitao-uploads").toFile();
		data = new Data(SEED, getRootUrl());
		mServer.createContext("/api/", this::answer);
		mServer.createContext("/", this::serveFile);
		AccountActions accounts = new AccountActions(data);
		BranchActions branches = new BranchActions(data, accounts);
		ShopActions shop = new ShopActions(data, branches);
		shop.register(mActions);
		accounts.register(mActions);
		branches.register(mActions);
		ProductActions products = new ProductActions(data, shop, branches, accounts);
		products.register(mActions);
		new NoteActions(data, accounts, branches, products).register(mActions);
		new OrderActions(data).register(mActions);
	}

	public HaitaoServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The web root that the app's Constant.getWebRootUrl() must return to talk to this server. */
	public String getRootUrl() {
		return "http://localhost:" + mServer.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/api/".length());
		JSONObject answer;
		try {
			Request request = new Request(exchange, mUploads);
			Action handler = mActions.get(action);
			answer = handler == null ? Data.code(404) : handler.run(request);
		} catch (Exception e) {
			e.printStackTrace();
			answer = Data.code(500);
		}
		System.out.println("[server] " + action + " -> " + answer.opt("retCode"));
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8");
		File file = new File(FILES, path);
		if (!file.isFile())
			file = new File(mUploads, path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// no connection outlives its answer, so none is left to a client after a stop
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
		HaitaoServer server = new HaitaoServer(port).start();
		System.out.println("[server] listening on " + server.getRootUrl());
	}
}
