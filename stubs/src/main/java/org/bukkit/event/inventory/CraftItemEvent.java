// Paper API stand-in: a player takes a crafting result (the current item).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(InventoryView what, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(what, type, slot, click, action);
    }
}
