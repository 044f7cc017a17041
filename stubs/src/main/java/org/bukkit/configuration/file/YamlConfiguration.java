// Paper API stand-in: a configuration in YAML, saved in block style in key order.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.NoSuchFileException;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        // Comments and headers are never written here, unlike Bukkit, which keeps parsed comments
        // by default.
        String text = new Yaml(options).dump(plain(this));
        return text.equals("{}\n") ? "" : text;
    }

    private static Object plain(Object value) {
        if (!(value instanceof ConfigurationSection section)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) map.put(key, plain(section.get(key, null)));
        return map;
    }

    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.", null);
        for (String key : getKeys(false)) set(key, null);
        if (data != null) fill(this, (Map<?, ?>) data);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> sub) fill(section.createSection(key), sub);
            else section.set(key, e.getValue());
        }
    }

    /** Reads the file; a missing file gives an empty configuration, an unreadable one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (NoSuchFileException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
