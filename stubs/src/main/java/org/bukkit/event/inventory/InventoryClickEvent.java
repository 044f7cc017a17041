// Paper API stand-in: a player clicks a slot of a view (raw slot -999 is outside).
package org.bukkit.event.inventory;

import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    /**
     * Slot type and action are not kept; Paper returns them from getSlotType and getAction.
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        rawSlot = slot;
        this.click = click;
    }

    public int getSlot() { return rawSlot < 0 ? rawSlot : transaction.convertSlot(rawSlot); }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return transaction.getItem(rawSlot); }
}
