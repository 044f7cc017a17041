// Paper API stand-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // A missing key becomes the string "null" here, where Bukkit rejects a missing name,
        // version or main.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(String.valueOf(k), v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>()));
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    /** Command name to its plugin.yml entries (description, usage, permission, aliases). */
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
