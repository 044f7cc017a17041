// Paper API stand-in: a top inventory over the player's own; raw slots count the top first.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    String getTitle();

    /** The slot in its own inventory of a raw slot (bottom raw slots: 27 main slots, then the 9 hotbar slots). */
    default int convertSlot(int rawSlot) {
        int size = getTopInventory().getSize();
        if (rawSlot < size) return rawSlot;
        int slot = rawSlot - size;
        return slot < 27 ? slot + 9 : slot - 27;
    }

    default ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < getTopInventory().getSize()) return getTopInventory().getItem(rawSlot);
        return getBottomInventory().getItem(convertSlot(rawSlot));
    }
}
