// Stand-in for the server's inventories, inventory views and item metas.
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;

/** An inventory of a type, a size and a title. */
class Inv implements Inventory {
    final InventoryType type;
    final ItemStack[] items;
    final String title;
    private final InventoryHolder holder;

    Inv(InventoryType type, int size, String title, InventoryHolder holder) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
        this.holder = holder;
    }

    static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    /** Slots that addItem fills. */
    int storage() { return items.length; }

    public int getSize() { return items.length; }
    public ItemStack getItem(int index) { return items[index]; }
    public void setItem(int index, ItemStack item) { items[index] = empty(item) ? null : item; }
    public ItemStack[] getContents() { return items.clone(); }
    public InventoryType getType() { return type; }
    public InventoryHolder getHolder() { return holder; }

    /** How many of the item addItem can still take. */
    int room(ItemStack item) {
        int room = 0;
        // Every stack is capped at 64 here and in addItem, whatever the material, whereas Bukkit
        // inventories use the item's own maximum, such as 16 for ender pearls or 1 for tools.
        for (int s = 0; s < storage(); s++) room += empty(items[s]) ? 64 : items[s].isSimilar(item) ? Math.max(0, 64 - items[s].getAmount()) : 0;
        return room;
    }

    /** Tops up similar stacks to 64, then fills empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack rest = stacks[i].clone();
            int amount = rest.getAmount();
            for (int s = 0; s < storage() && amount > 0; s++) {
                if (empty(items[s]) || !items[s].isSimilar(rest)) continue;
                int add = Math.min(amount, 64 - items[s].getAmount());
                items[s].setAmount(items[s].getAmount() + add);
                amount -= add;
            }
            for (int s = 0; s < storage() && amount > 0; s++) {
                if (!empty(items[s])) continue;
                items[s] = rest.clone();
                items[s].setAmount(Math.min(amount, 64));
                amount -= items[s].getAmount();
            }
            if (amount > 0) {
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    /** A player's inventory: slots 0-35 (0-8 the hotbar, 0 held), 36-39 boots to helmet, 40 the off hand. */
    static final class PlayerInv extends Inv implements PlayerInventory {
        PlayerInv(InventoryHolder player) {
            super(InventoryType.PLAYER, 41, "Inventory", player);
        }

        int storage() { return 36; }

        /** The armour slot an item is worn in, or -1. */
        static int armorSlot(Material m) {
            String n = m.name();
            return n.endsWith("_BOOTS") ? 36 : n.endsWith("_LEGGINGS") ? 37
                    : n.endsWith("_CHESTPLATE") || m == Material.ELYTRA ? 38 : n.endsWith("_HELMET") ? 39 : -1;
        }

        public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }
        public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }

        public ItemStack getItem(EquipmentSlot slot) {
            int i = switch (slot) {
                // The main hand is always slot 0 here, whereas a Bukkit player inventory answers
                // from the held hotbar slot, which can be any of 0 to 8.
                case HAND -> 0;
                case FEET -> 36;
                case LEGS -> 37;
                case CHEST -> 38;
                case HEAD -> 39;
                case OFF_HAND -> 40;
                default -> -1;
            };
            return i < 0 || items[i] == null ? new ItemStack(Material.AIR) : items[i];
        }
    }

    /** A top inventory over the player's own. */
    record View(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer, String getTitle) implements InventoryView {
    }

    /** Display name, lore and custom model data. */
    static final class Meta implements ItemMeta {
        private String name;
        private List<String> lore;
        private Integer model;

        public boolean hasDisplayName() { return name != null; }
        public String getDisplayName() { return name; }
        public void setDisplayName(String name) { this.name = name; }
        public boolean hasLore() { return lore != null && !lore.isEmpty(); }
        public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
        public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
        public boolean hasCustomModelData() { return model != null; }
        public void setCustomModelData(Integer data) { model = data; }

        public int getCustomModelData() {
            if (model == null) throw new IllegalStateException("No custom model data");
            return model;
        }

        public Meta clone() {
            Meta m = new Meta();
            m.name = name;
            m.setLore(lore);
            m.model = model;
            return m;
        }

        public int hashCode() { return Objects.hash(name, lore, model); }

        public boolean equals(Object o) {
            return o instanceof Meta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore) && Objects.equals(model, m.model);
        }

        /** As the console's view and inv verbs print it. */
        public String toString() {
            return (name == null ? "" : " \"" + name + "\"") + (hasLore() ? " [" + String.join(" / ", lore) + "]" : "")
                    + (model == null ? "" : " model " + model);
        }
    }
}
