// Paper API stand-in.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    /** A new empty meta for the material, or null for air. */
    ItemMeta getItemMeta(Material material);
}
