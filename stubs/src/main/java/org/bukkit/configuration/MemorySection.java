// Paper API stand-in: a section kept as nested maps in key order, with the root's defaults.
package org.bukkit.configuration;

import java.util.*;

public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String path;
    /** Defaults of the root section, looked up by full path. */
    protected ConfigurationSection defaults;

    protected MemorySection() {
        root = this;
        path = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        root = parent.root;
        path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    public String getName() { return path.substring(path.lastIndexOf('.') + 1); }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect(keys, "", deep);
        return keys;
    }

    private void collect(Set<String> keys, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection s) s.collect(keys, prefix + e.getKey() + ".", true);
        }
    }

    /** The section that holds the last key of the path, created on the way when create is true. */
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        int dot;
        while ((dot = path.indexOf('.')) >= 0) {
            String key = path.substring(0, dot);
            Object next = section.map.get(key);
            if (!(next instanceof MemorySection)) {
                if (!create) return null;
                next = new MemorySection(section, key);
                section.map.put(key, next);
            }
            section = (MemorySection) next;
            path = path.substring(dot + 1);
        }
        return section;
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    public Object get(String path) {
        ConfigurationSection d = root.defaults;
        return get(path, d == null ? null : d.get(this.path.isEmpty() ? path : this.path + "." + path));
    }

    public Object get(String path, Object def) {
        MemorySection s = holder(path, false);
        // An empty path gives def here, where Bukkit's get returns the section itself.
        Object value = s == null ? null : s.map.get(last(path));
        return value == null ? def : value;
    }

    /** Sets the value, creating sections on the way; null removes it. */
    public void set(String path, Object value) {
        if (value != null) {
            holder(path, true).map.put(last(path), value);
        } else {
            MemorySection s = holder(path, false);
            if (s != null) s.map.remove(last(path));
        }
    }

    public ConfigurationSection createSection(String path) {
        MemorySection parent = holder(path, true);
        MemorySection section = new MemorySection(parent, last(path));
        parent.map.put(last(path), section);
        return section;
    }

    /** The section at the path; when only the defaults have one, an empty section is created for it. */
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection s ? s : null;
        return get(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public String getString(String path) { Object v = get(path); return v == null ? null : v.toString(); }
    public String getString(String path, String def) { Object v = get(path, def); return v == null ? def : v.toString(); }
    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }
    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }
    public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }
    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    /** The list's strings, numbers, booleans and characters as strings; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
            }
        }
        return out;
    }

    /** The list's maps; empty when there is no list. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }
}
