// Stand-in for UltimateAdvancementAPI's AdvancementKey.
package com.fren_gor.ultimateAdvancementAPI.advancement;

/** Namespaced key of an advancement, written "namespace:key". */
public record AdvancementKey(String namespace, String key) {
    @Override
    public String toString() { return namespace + ":" + key; }
}
