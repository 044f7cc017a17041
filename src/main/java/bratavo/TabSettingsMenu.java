/*
 * Shows one tab's settings and handles reordering and renaming it. open records the tab key per
 * player in TABS and clears any pending rename; handleClick and handleChat look the tab up again
 * by that key, so they do nothing after clearSession or once the tab is gone. Renaming takes two
 * steps: slot 33 marks the player in RENAMING and closes the inventory, and the next chat line
 * passed to handleChat becomes the tab name.
 */
package bratavo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** A tab's settings: 13 the tab, 29 order (left earlier, right later), 33 rename (custom tabs), 49 back. */
public final class TabSettingsMenu {
    /**
     * Tab key per player, set by open; the Tab is fetched from the manager by key on each use.
     */
    private static final Map<UUID, String> TABS = new ConcurrentHashMap<>();
    /**
     * Players whose next chat line is a new tab name.
     */
    private static final Set<UUID> RENAMING = ConcurrentHashMap.newKeySet();
    private final Player player;
    private final Tab tab;

    public TabSettingsMenu(Player player, Tab tab) {
        this.player = player;
        this.tab = tab;
    }

    /** True while a rename is awaited in chat. */
    public static boolean hasSession(UUID uuid) {
        return RENAMING.contains(uuid);
    }

    public static void clearSession(UUID uuid) {
        TABS.remove(uuid);
        RENAMING.remove(uuid);
    }

    public void open() {
        TABS.put(player.getUniqueId(), tab.key);
        RENAMING.remove(player.getUniqueId());
        // 1-based position for the lore; a tab missing from the list gives indexOf -1 and shows as
        // 0.
        int pos = AdvancementPlugin.getInstance().advancementManager.getTabsInOrder().indexOf(tab) + 1;
        Inventory inv = Bukkit.createInventory(null, 54, "§8Tab Settings: " + tab.name);
        inv.setItem(13, ItemFactory.createItemWithLore(tab.icon, AdvancementMenu.msg("tab-name", "{name}", tab.name),
                AdvancementMenu.msg("tab-position", "{position}", String.valueOf(pos)),
                AdvancementMenu.msg(tab.vanilla ? "tab-vanilla" : "tab-custom")));
        inv.setItem(29, ItemFactory.createItemWithLore(Material.CLOCK, AdvancementMenu.msg("order"), AdvancementMenu.msg("hint-order")));
        inv.setItem(33, ItemFactory.createItemWithLore(Material.NAME_TAG, AdvancementMenu.msg("rename"),
                AdvancementMenu.msg(tab.vanilla ? "tab-vanilla" : "hint-chat")));
        inv.setItem(49, ItemFactory.createItem(Material.ARROW, AdvancementMenu.msg("back")));
        player.openInventory(inv);
    }

    public static void handleClick(Player p, int slot, boolean isRight) {
        AdvancementManager mgr = AdvancementPlugin.getInstance().advancementManager;
        String key = TABS.get(p.getUniqueId());
        Tab tab = key == null ? null : mgr.getTab(key);
        if (tab == null) return;
        if (slot == 29) {
            List<Tab> tabs = new ArrayList<>(mgr.getTabsInOrder());
            // Left click moves one place earlier, right click one place later.
            int i = tabs.indexOf(tab), j = i + (isRight ? 1 : -1);
            // Moves past either end are ignored, but the menu still reopens.
            if (j >= 0 && j < tabs.size()) {
                Collections.swap(tabs, i, j);
                // Every tab's order is rewritten to its list index, so orders like 0, 5, 5 become
                // 0, 1, 2 after any move.
                for (int k = 0; k < tabs.size(); k++) tabs.get(k).order = k;
                mgr.save();
            }
            new TabSettingsMenu(p, tab).open();
        } else if (slot == 33) {
            // Vanilla tabs cannot be renamed; the inventory stays open.
            if (tab.vanilla) {
                p.sendMessage(AdvancementMenu.msg("vanilla-rename"));
                return;
            }
            RENAMING.add(p.getUniqueId());
            // The TABS entry is kept so handleChat can still find the tab after the inventory
            // closes.
            p.closeInventory();
            p.sendMessage(AdvancementMenu.msg("prompt-rename", "{name}", tab.name));
        } else if (slot == 49) {
            new TabSelectMenu(p).open();
        }
    }

    /** Renames the tab whose settings are open, writes and re-registers, and reopens the settings. */
    public static void handleChat(Player p, String input) {
        AdvancementManager mgr = AdvancementPlugin.getInstance().advancementManager;
        String key = TABS.get(p.getUniqueId());
        Tab tab = key == null ? null : mgr.getTab(key);
        // RENAMING.remove both checks and consumes the request, so one click on slot 33 takes
        // exactly one chat line.
        if (tab == null || !RENAMING.remove(p.getUniqueId())) return;
        tab.name = input;
        mgr.save();
        // Saved first, then tabs re-registered with the new name.
        mgr.registerTabs();
        p.sendMessage(AdvancementMenu.msg("renamed", "{name}", input));
        new TabSettingsMenu(p, tab).open();
    }
}
