package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The data files under stubs/server/data, loaded once at start and kept in memory, named by their
 * path below that folder ("member/members.json"). What a handler changes in them (a stored booking,
 * a new member) lasts until the server stops; the files themselves are not written.
 */
public class Data {

    private static final Map<String, JsonElement> FILES = new TreeMap<>();

    static synchronized void load(Path dir) throws IOException {
        FILES.clear();
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) paths.filter(p -> p.toString().endsWith(".json"))::iterator) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    FILES.put(dir.relativize(file).toString().replace('\\', '/'), new JsonParser().parse(reader));
                }
            }
        }
    }

    /** The loaded file, e.g. json("flights/flights.json"); fails when the file is missing. */
    public static synchronized JsonElement json(String name) {
        JsonElement element = FILES.get(name);
        if (element == null) {
            throw new IllegalStateException("stub server: no data file " + name);
        }
        return element;
    }
}
