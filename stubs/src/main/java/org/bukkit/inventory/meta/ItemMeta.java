// Paper API stand-in.
package org.bukkit.inventory.meta;

import java.util.List;

/**
 * Extends only Cloneable; Bukkit's also ConfigurationSerializable.
 */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLore();
    List<String> getLore();
    void setLore(List<String> lore);
    boolean hasCustomModelData();
    int getCustomModelData();
    void setCustomModelData(Integer data);
    ItemMeta clone();
}
