/*
 * Replacement for the Loco backend, which cannot be had: a small in-memory server that does the
 * backend's work for the app (users, tokens, follows, notifications, locations, zones, history,
 * premium, products, settings, terms and privacy texts, uploaded photos). HTTP on 127.0.0.1 with
 * the JDK's com.sun.net.httpserver (form and multipart bodies, JSON replies with the keys of the
 * app's api.datas classes) and the live socket.io endpoint (netty-socketio, which speaks to the
 * app's socket.io-client 1.0.0). Its data files (settings, products, terms, privacy) lie in
 * stubs/server/data, read relative to the working directory (the project folder).
 *
 * Tests and the start command use shared(): one server per JVM, which also sets the system
 * properties loco.api.url and loco.live.url that point the app at it. Robolectric loads test
 * classes in its own class loader; shared() then hands out a thin handle to the one server that
 * lives in the system class loader, so every sandbox talks to the same server.
 */
package com.lorviria.loco.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocoServer {

    private static LocoServer shared;

    private final Object home;           // the server in the system class loader, when this is a handle
    private HttpServer http;
    private SocketIOServer live;
    private ExecutorService pool;
    private Backend backend;
    private String apiUrl, liveUrl;

    private LocoServer(Object home) {
        this.home = home;
    }

    /** The one server of this JVM, started on first use; sets loco.api.url and loco.live.url. */
    public static synchronized LocoServer shared() {
        if (shared == null) {
            ClassLoader system = ClassLoader.getSystemClassLoader();
            Class<?> there = null;
            if (LocoServer.class.getClassLoader() != system) {
                try {
                    there = Class.forName(LocoServer.class.getName(), true, system);
                } catch (ClassNotFoundException e) {
                    there = null;
                }
            }
            try {
                if (there != null && there != LocoServer.class) {
                    onAndroidPlatform();
                    shared = new LocoServer(there.getMethod("shared").invoke(null));
                } else {
                    shared = start();
                    System.setProperty("loco.api.url", shared.apiUrl());
                    System.setProperty("loco.live.url", shared.liveUrl());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    /**
     * Retrofit picks its platform once, by java.vm.name: on a device ("Dalvik") it answers the
     * app's callbacks on the main thread, on the host JVM on OkHttp's threads, where the screens
     * could not touch their views. Lets the app's (Robolectric's class loader's) Retrofit pick the
     * device's platform.
     */
    private static void onAndroidPlatform() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, LocoServer.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // no Retrofit here: nothing to choose
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts a new server on free ports of 127.0.0.1. */
    public static LocoServer start() throws IOException {
        LocoServer s = new LocoServer(null);
        s.backend = new Backend(s);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "loco-server");
            t.setDaemon(true);
            return t;
        });
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.apiUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";

        int livePort;
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            livePort = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(livePort);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        config.setAuthorizationListener(data -> s.backend.userIdOfToken(data.getSingleUrlParam("token")) != null);
        s.live = new SocketIOServer(config);
        s.live.addConnectListener(s::onSocket);
        s.live.start();
        s.liveUrl = "http://127.0.0.1:" + livePort;
        return s;
    }

    public void stop() {
        if (home != null) {
            call("stop");
            return;
        }
        live.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** Base URL of the HTTP API, ending with "/", as loco.api.url wants it. */
    public String apiUrl() {
        return home != null ? (String) call("apiUrl") : apiUrl;
    }

    /** URL of the socket.io endpoint, "http://127.0.0.1:PORT", as loco.live.url wants it. */
    public String liveUrl() {
        return home != null ? (String) call("liveUrl") : liveUrl;
    }

    /** The billing stand-in declines every card until a test turns approval on here. */
    public void setPurchaseApproval(boolean approve) {
        if (home != null) {
            call("setPurchaseApproval", approve);
            return;
        }
        backend.setPurchaseApproval(approve);
    }

    /** Creates (or finds) the user of this number, as /user/create does, names it; returns its token. */
    public String createUser(String mobileNumber, String fullname) {
        return home != null ? (String) call("createUser", mobileNumber, fullname) : backend.createUser(mobileNumber, fullname);
    }

    /** A copy of the record of the user with this token (its profile fields and more), or null. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> user(String token) {
        return home != null ? (Map<String, Object>) call("user", token) : backend.record(token);
    }

    private Object call(String name, Object... args) {
        try {
            for (Method m : home.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(home, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- live socket

    /** A socket is the user whose token its query carries; sockets with unknown tokens are refused at the handshake. */
    private void onSocket(SocketIOClient client) {
        Long userId = backend.userIdOfToken(client.getHandshakeData().getSingleUrlParam("token"));
        if (userId != null) {
            client.joinRoom("user-" + userId);
        }
    }

    /** Sends an event to every connected socket of that user. */
    void emit(long userId, String event, Object data) {
        live.getRoomOperations("user-" + userId).sendEvent(event, data);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Backend.Reply reply;
            if ("GET".equals(ex.getRequestMethod())) {
                reply = backend.get(path);
            } else if ("POST".equals(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> form = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
                reply = backend.post(path, form, files);
            } else {
                reply = null;
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = reply.json != null
                    ? new Gson().toJson(reply.json).getBytes(StandardCharsets.UTF_8) : reply.bytes;
            ex.getResponseHeaders().set("Content-Type", reply.json != null ? "application/json; charset=utf-8" : reply.type);
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts go to form; file parts go to files under "name", and their filename to form under "name.filename". */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        byte[] mark = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;            // after the boundary and its CRLF
            int next = indexOf(body, mark, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int split = indexOf(body, gap, start);
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, split + 4, next - 2);   // minus the CRLF before the mark
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (name != null && filename != null) {
                files.put(name, content);
                form.put(name + ".filename", filename);
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
