package bratavo;

import com.google.gson.JsonParser;

import java.io.Reader;

/**
 * Parses JSON text with Gson.
 */
public final class JsonParseUtil {

    public static JsonObjectNode parse(Reader reader) {
        return new JsonObjectNode(JsonParser.parseReader(reader));
    }
}
