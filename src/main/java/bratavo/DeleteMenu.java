/*
 * Builds a 27-slot confirmation inventory for one advancement and handles clicks in it.
 * handleClick reads the key only from the static pendingDeletes map, never from a DeleteMenu
 * object, so the key has to be in that map for confirm to act. Confirm removes the advancement,
 * saves and re-registers tabs; confirm and cancel then both clear the pending key and reopen the
 * advancement menu.
 */
package bratavo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** Asks to confirm deleting an advancement: 11 confirm, 13 the advancement, 15 cancel. */
public final class DeleteMenu {
    /** Key of the advancement each player is asked to delete. */
    public static final Map<UUID, String> pendingDeletes = new ConcurrentHashMap<>();
    public final Player player;
    public final CustomAdvancement advancement;
    public final Inventory inventory;

    public DeleteMenu(Player player, CustomAdvancement advancement) {
        this.player = player;
        this.advancement = advancement;
        inventory = Bukkit.createInventory(null, 27, "§cConfirm Delete");
        inventory.setItem(11, ItemFactory.createItem(Material.GREEN_WOOL, AdvancementMenu.msg("delete-confirm")));
        inventory.setItem(13, ItemFactory.createItemWithLore(advancement.icon,
                AdvancementMenu.msg("entry-name", "{title}", advancement.title),
                AdvancementMenu.msg("entry-trigger", "{trigger}", advancement.trigger)));
        inventory.setItem(15, ItemFactory.createItem(Material.RED_WOOL, AdvancementMenu.msg("delete-cancel")));
    }

    /** Confirm removes the pending advancement, writes and re-registers; both buttons go back to the page. */
    public static void handleClick(Player p, int slot) {
        UUID u = p.getUniqueId();
        String key = pendingDeletes.get(u);
        // Slot 11 with no pending key, and any slot other than 11 and 15, returns below without
        // clearing anything or reopening.
        if (slot == 11 && key != null) {
            AdvancementManager mgr = AdvancementPlugin.getInstance().advancementManager;
            // Looked up before removal so the message can show its title; when the key no longer
            // resolves, the key itself is shown.
            CustomAdvancement a = mgr.getAdvancement(key);
            mgr.removeAdvancement(key);
            mgr.save();
            // Runs after save, in the order remove, save, registerTabs.
            mgr.registerTabs();
            p.sendMessage(AdvancementMenu.msg("deleted", "{title}", a == null ? key : a.title));
        } else if (slot != 15) {
            return;
        }
        clearPending(u);
        AdvancementMenu.reopen(p);
    }

    public static void clearPending(UUID uuid) {
        pendingDeletes.remove(uuid);
    }
}
