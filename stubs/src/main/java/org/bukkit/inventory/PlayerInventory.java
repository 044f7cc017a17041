// Paper API stand-in.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();
    ItemStack getItem(EquipmentSlot slot);
    ItemStack getItemInMainHand();
}
