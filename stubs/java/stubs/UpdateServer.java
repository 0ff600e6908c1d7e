package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

// 대역(stub): 이 프로젝트 밖에 있는 실제 업데이트 서버 대신 쓰는 작은 HTTP 서버.
// 127.0.0.1에서 폴더의 파일을 /games/pandalink/<이름> 으로 내준다 (GET만, 목록 없음).
public final class UpdateServer implements HttpHandler {

    public static final String PREFIX = "/games/pandalink/";
    public final Path dir;
    public final HttpServer server;

    public UpdateServer(Path dir, HttpServer server) {
        this.dir = dir;
        this.server = server;
    }

    // port 0이면 비어 있는 아무 포트
    public static UpdateServer start(Path dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        UpdateServer s = new UpdateServer(dir, server);
        server.createContext(PREFIX, s);
        server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(PREFIX.length());
            Path file = dir.resolve(name);
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
            } else if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
            } else {
                long size = Files.size(file);
                ex.sendResponseHeaders(200, size == 0 ? -1 : size);
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
        } finally {
            ex.close();
        }
    }

    // 사용법: UpdateServer <폴더> [포트]
    public static void main(String[] args) throws IOException {
        UpdateServer s = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.baseUrl());
    }
}
