package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the real one is not available): a small HTTP server whose state lives in
 * memory, seeded from the files in stubs/server/data, and whose every answer is computed from that state and the
 * request. Run alone: java -cp target/test-classes:$(cat /work/tools/cp.txt) stubserver.StubServer [port]
 * (see stubs/server/README.md). Tests start it in-process with StubServer.start(0).
 */
public final class StubServer {
    public final Sessions sessions = new Sessions();
    public final Users users = new Users(Data.read("users.json").getAsJsonArray());

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Module> installed = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private static final class Route {
        final Handler handler;
        final boolean open;

        Route(Handler handler, boolean open) {
            this.handler = handler;
            this.open = open;
        }
    }

    private StubServer(int port) throws IOException {
        // Web pages that the data links to (ads, agreements, ...): a plain page naming its path.
        open("GET", "/h5/*", call -> Reply.html("<html><head><meta charset=\"utf-8\"><title>" + call.path
                + "</title></head><body><h3>Stand-in page</h3><p>" + call.path + "</p></body></html>"));

        // Each part of the app installs its module here with one line.
        install(new StartApi());
        install(new AccountApi());
        install(new MessageApi());
        install(new ArticleApi());
        install(new OrderApi());
        install(new WebsiteApi());
        install(new ShareApi());
        install(new WebApi());
        install(new ProductApi());
        install(new HomeApi());

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub] stand-in backend listening on " + server.url());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void install(Module module) {
        installed.add(module);
        module.register(this);
    }

    /** An installed module of the given type (for modules that share state), or null. */
    public <T extends Module> T module(Class<T> type) {
        for (Module module : installed) {
            if (type.isInstance(module)) return type.cast(module);
        }
        return null;
    }

    /** A route that needs a live token: a request without one is answered 40400 (40408 when it is stale). */
    public void get(String path, Handler handler) {
        route("GET", path, handler, false);
    }

    public void post(String path, Handler handler) {
        route("POST", path, handler, false);
    }

    public void put(String path, Handler handler) {
        route("PUT", path, handler, false);
    }

    /** A route for any method. */
    public void any(String path, Handler handler) {
        route("*", path, handler, false);
    }

    /** A route that answers without a token (visitor login, login, captcha, ...). */
    public void open(String method, String path, Handler handler) {
        route(method, path, handler, true);
    }

    /** A path ending in "/*" matches every path below it. */
    private void route(String method, String path, Handler handler, boolean open) {
        if (routes.putIfAbsent(method + " " + path, new Route(handler, open)) != null) {
            throw new IllegalStateException("route registered twice: " + method + " " + path);
        }
    }

    /** Writes a line to the server's log (its stdout). */
    public void log(String line) {
        System.out.println("[stub] " + line);
    }

    /** Logs a code the real backend would send by SMS or show as a captcha, so that a tester can type it. */
    public void logCode(String kind, String to, String code) {
        log(kind + " for " + to + ": " + code);
        sentCodes.put(kind + " for " + to, code);
        lastCode = code;
    }

    /** The last code logged per "kind for to" (what a tester reads on the phone or the screen). */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The newest code logged, of any kind. */
    public volatile String lastCode;

    private Route find(String method, String path) {
        Route route = routes.get(method + " " + path);
        if (route == null) route = routes.get("* " + path);
        for (String p = path; route == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            route = routes.get(method + " " + p + "/*");
            if (route == null) route = routes.get("* " + p + "/*");
        }
        return route;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, this);
            Route route = find(call.method, call.path);
            byte[] image = call.method.equals("GET") ? Images.forPath(call.path) : null;
            if (image != null) {
                reply = Reply.bytes("image/png", image);
            } else if (route == null) {
                log("no route for " + call.method + " " + call.path);
                reply = Reply.httpStatus(404, "no such endpoint: " + call.method + " " + call.path);
            } else {
                if (!route.open) call.session();
                reply = route.handler.handle(call);
            }
        } catch (Reply.Failure failure) {
            reply = failure.reply;
        } catch (Exception e) {
            log("error in " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace(System.out);
            reply = Reply.httpStatus(500, String.valueOf(e));
        }
        byte[] body = reply.body();
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
