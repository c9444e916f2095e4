// Stand-in for the app's server (it can't be had): the HTTP endpoint, the {code,msg,data} envelope, dispatch on "method", and the pictures.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every request goes to one endpoint and names its job in the form field "method"; the reply is
 * always HTTP 200 with {"code":int,"msg":string,"data":...} (data left out on an error). GET
 * /pic/<name> serves the seeded and uploaded pictures. All state lives in one {@link State}, and
 * requests run one at a time against it.
 */
public class StubServer {
	/** A business error: the reply carries this code and message and no data. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** No valid cu/cs session. */
	static final int NOT_LOGGED_IN = 1001;
	/** Missing or unknown method. */
	static final int UNKNOWN_METHOD = 1002;
	/** A required field is missing or malformed. */
	static final int BAD_PARAM = 1003;

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final State mState;
	private final String mUrl;

	private StubServer(HttpServer server, ExecutorService executor, State state, String url) {
		mServer = server;
		mExecutor = executor;
		mState = state;
		mUrl = url;
	}

	/**
	 * Binds 127.0.0.1 on a free port, loads the seed and points the app at it through the system
	 * property "lanravio.server".
	 */
	public static StubServer start() {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			State state = new State(url);
			Seed.load(state);
			ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			});
			final StubServer stub = new StubServer(server, executor, state, url);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					stub.handle(exchange);
				}
			});
			server.setExecutor(executor);
			server.start();
			System.setProperty("lanravio.server", url);
			return stub;
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** The base URL, ending in "/". */
	public String url() {
		return mUrl;
	}

	/**
	 * Queues a system message, as the operators would send one. A null, empty or "0" uid sends it
	 * to every user.
	 */
	public void sendSystemMessage(String uid, String content) {
		synchronized (mState) {
			int to = uid == null || "".equals(uid) ? 0 : Integer.parseInt(uid);
			mState.addSysMsg(to, content);
		}
	}

	/** Sets the draws (1 to 100) of the next gift tries, as a test wants them, in order. */
	public void nextDraws(int... draws) {
		synchronized (mState) {
			for (int draw : draws) {
				mState.draws.add(draw);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path != null && path.startsWith("/pic/")) {
				servePicture(exchange, path.substring("/pic/".length()));
				return;
			}
			Request request = Request.parse(exchange, readAll(exchange.getRequestBody()));
			reply(exchange, 200, "application/json; charset=utf-8", call(request).toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	/** Runs one method against the state and wraps its result in the envelope. */
	JSONObject call(Request request) throws JSONException {
		JSONObject envelope = new JSONObject();
		synchronized (mState) {
			try {
				request.user = mState.session(request.cookie("cu"), request.cookie("cs"));
				Object data = dispatch(request.get("method"), request);
				envelope.put("code", 0);
				envelope.put("msg", "ok");
				if (data != null) {
					envelope.put("data", data);
				}
			} catch (Fail f) {
				envelope.put("code", f.code);
				envelope.put("msg", f.getMessage());
			}
		}
		return envelope;
	}

	private Object dispatch(String method, Request r) throws JSONException {
		String module = method.indexOf('.') > 0 ? method.substring(0, method.indexOf('.')) : "";
		switch (module) {
		case "account":
			return AccountApi.call(mState, r, method);
		case "star":
		case "gameScream":
			return StarApi.call(mState, r, method);
		case "steal":
		case "shield":
		case "gift":
			return PlayApi.call(mState, r, method);
		case "bbs":
			return BbsApi.call(mState, r, method);
		case "chat":
		case "sysmsg":
		case "remind":
			return MessageApi.call(mState, r, method);
		default:
			throw unknown(method);
		}
	}

	static Fail unknown(String method) {
		return new Fail(UNKNOWN_METHOD, "未知的接口：" + method);
	}

	private void servePicture(HttpExchange exchange, String name) throws IOException {
		byte[] bytes;
		synchronized (mState) {
			bytes = mState.picture(name);
		}
		if (bytes == null) {
			reply(exchange, 404, "text/plain; charset=utf-8", ("no picture " + name).getBytes("UTF-8"));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
		reply(exchange, 200, type, bytes);
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
