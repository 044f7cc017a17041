package bratavo;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/**
 * A small view over a parsed JSON value.
 */
public final class JsonObjectNode {
    private final JsonElement element;

    JsonObjectNode(JsonElement element) {
        this.element = element == null ? JsonNull.INSTANCE : element;
    }

    /** This value as an object; throws when it is not one. */
    public JsonObjectNode asObject() {
        return new JsonObjectNode(element.getAsJsonObject());
    }

    /** The member of an object by name (JSON null when absent). */
    public JsonObjectNode get(String name) {
        return new JsonObjectNode(element.getAsJsonObject().get(name));
    }

    /** This value as a string; throws when it is null or not a primitive. */
    public String asString() {
        return element.getAsString();
    }
}
