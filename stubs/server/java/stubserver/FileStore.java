package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stored files: what the upload stand-in and the IM stand-in put, and the files shipped beside the server. */
public final class FileStore {

    private static Path uploads;
    private static Path shipped;

    private FileStore() {
    }

    public static void init(Path uploadDir, Path shippedDir) throws IOException {
        uploads = uploadDir;
        shipped = shippedDir;
        Files.createDirectories(uploads);
    }

    private static Path resolve(Path root, String path) {
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p : null;
    }

    public static void put(String path, byte[] bytes) throws IOException {
        Path p = resolve(uploads, path);
        if (p == null) {
            throw new IOException("bad path " + path);
        }
        Files.createDirectories(p.getParent());
        Files.write(p, bytes);
    }

    /** the bytes stored under path, or null */
    public static byte[] get(String path) throws IOException {
        // an image version suffix ("x.png!bigw") names the same stored file
        path = path.replaceFirst("![A-Za-z0-9_]+$", "");
        for (Path root : new Path[] {uploads, shipped}) {
            Path p = root == null ? null : resolve(root, path);
            if (p != null && Files.isRegularFile(p)) {
                return Files.readAllBytes(p);
            }
        }
        return null;
    }

    public static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".gif")) {
            return "image/gif";
        }
        if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (p.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
