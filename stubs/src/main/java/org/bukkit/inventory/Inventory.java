// Paper API stand-in.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    /** Adds the items where they fit; returns the ones that did not, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    InventoryType getType();
    InventoryHolder getHolder();
}
