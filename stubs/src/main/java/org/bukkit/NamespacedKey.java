// Paper API stand-in: a key written "namespace:key".
package org.bukkit;


public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private final String namespace;
    private final String key;

    /**
     * Accepts any strings; Bukkit rejects an invalid namespace or key with
     * IllegalArgumentException.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    public boolean equals(Object o) { return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key); }

    public int hashCode() { return 31 * namespace.hashCode() + key.hashCode(); }

    public String toString() { return namespace + ":" + key; }
}
