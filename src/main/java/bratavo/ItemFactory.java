package bratavo;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Utility methods for creating {@link ItemStack} instances with custom
 * display names and lore lines.
 */
public final class ItemFactory {

    /** Creates an item with a single display name. */
    public static ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Item meta can be null, for example for air, in which case the item is returned unnamed.
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Creates an item with a display name and optional lore lines. */
    public static ItemStack createItemWithLore(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // With null or no lore lines, the meta's existing lore is left unchanged.
            if (lore != null && lore.length > 0) {
                meta.setLore(Arrays.asList(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

}
