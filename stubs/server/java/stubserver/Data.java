package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads the seed files in stubs/server/data (or the folder named by -Dstubserver.data), found from the working
 * directory or one of its parents.
 */
public final class Data {
    private Data() {
    }

    public static JsonElement read(String fileName) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dir().resolve(fileName)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stub data " + fileName + ": " + e);
        }
    }

    static Path dir() {
        String configured = System.getProperty("stubserver.data");
        if (configured != null) return Paths.get(configured);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path candidate = p.resolve("stubs/server/data");
            if (Files.isDirectory(candidate)) return candidate;
        }
        throw new IllegalStateException("stubs/server/data not found from " + Paths.get("").toAbsolutePath());
    }
}
