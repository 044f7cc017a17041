// Paper API stand-in: a type, an amount and an optional meta (kept as a copy).
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.*;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Counts even an empty meta, which Bukkit treats as none.
     */
    public boolean hasItemMeta() { return meta != null; }

    /** A copy of the meta, or a new one from the item factory (null for air). */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : Bukkit.getItemFactory().getItemMeta(type); }

    /**
     * Always true; Bukkit returns false when the meta cannot apply.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same type and meta, whatever the amount. */
    public boolean isSimilar(ItemStack stack) { return stack != null && type == stack.type && Objects.equals(meta, stack.meta); }

    public boolean equals(Object o) { return o instanceof ItemStack s && amount == s.amount && isSimilar(s); }

    public int hashCode() { return Objects.hash(type, amount, meta); }

    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
