/*
 * Holds one item reward and converts it to and from the map form used in configuration, with the
 * keys material, amount and name. createItem turns it into an ItemStack, translating & colour
 * codes in the display name.
 */
package bratavo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * An item handed out on completion: material, amount and an optional display name.
 */
public final class ItemReward {
    public Material material;
    public int amount;
    public String displayName;

    public ItemReward(Material material, int amount, String displayName) {
        this.material = material;
        this.amount = amount;
        this.displayName = displayName;
    }

    /** The item stack to give, named when a display name is set. */
    public ItemStack createItem() {
        ItemStack item = displayName != null
                ? ItemFactory.createItem(material, ChatColor.translateAlternateColorCodes('&', displayName))
                : new ItemStack(material);
        // Set on the stack in both branches, named or not.
        item.setAmount(amount);
        return item;
    }

    /** Reads {material, amount, name}; null when the material is unknown. */
    static ItemReward fromMap(Map<?, ?> m) {
        // An unknown or missing material makes fromMap return null.
        Material mat = Material.matchMaterial(String.valueOf(m.get("material")));
        if (mat == null) return null;
        Object amount = m.get("amount");
        Object name = m.get("name");
        // A missing or non-numeric amount defaults to 1 and a fractional one is truncated, e.g.
        // 2.7 gives 2.
        return new ItemReward(mat, amount instanceof Number ? ((Number) amount).intValue() : 1, name != null ? name.toString() : null);
    }

    Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("material", material.name());
        m.put("amount", amount);
        // The name key is written only when set, so an unnamed reward reads back with displayName
        // null.
        if (displayName != null) m.put("name", displayName);
        return m;
    }
}
