// Paper API stand-in.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.*;

public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private final Player enchanter;
    private final ItemStack item;
    private final Map<Enchantment, Integer> enchants;
    private boolean cancelled;

    /**
     * Table and level are not kept; Paper returns them from getEnchantBlock and getExpLevelCost.
     */
    public EnchantItemEvent(Player enchanter, InventoryView view, Block table, ItemStack item, int level, Map<Enchantment, Integer> enchants, int i) {
        super(view);
        this.enchanter = enchanter;
        this.item = item;
        this.enchants = enchants;
    }

    public Player getEnchanter() { return enchanter; }
    public ItemStack getItem() { return item; }
    /** The enchantments to add, with their levels. */
    public Map<Enchantment, Integer> getEnchantsToAdd() { return enchants; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
