// Paper API stand-in: a section of a configuration; paths join keys by dots.
package org.bukkit.configuration;

import java.util.*;

public interface ConfigurationSection {
    String getName();
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    boolean isConfigurationSection(String path);
    Object get(String path);
    Object get(String path, Object def);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    ConfigurationSection getConfigurationSection(String path);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    double getDouble(String path);
    double getDouble(String path, double def);
    List<?> getList(String path);
    List<String> getStringList(String path);
    List<Map<?, ?>> getMapList(String path);
}
