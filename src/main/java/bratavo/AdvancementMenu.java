/*
 * Builds the 54-slot chest menu listing custom advancements, either all of them or one tab's, 21
 * per page in a 3x7 inner area. open records which advancement key sits at each filled slot so
 * that the click handler can map a slot back to an advancement with getAdvKeyAt. The static
 * helpers for slots, message lookup, paging and reopening are shared with the other menus.
 */
package bratavo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** The main menu (all advancements) or one tab's page: 21 advancements a page, paging, back and create. */
public final class AdvancementMenu {
    /**
     * Slot to advancement key; open clears and refills it each time a page is built, so it always
     * holds the last page.
     */
    private static final Map<Integer, String> KEYS = new HashMap<>();
    private final Player player;
    private final int page;
    private final String tabKey;

    public AdvancementMenu(Player player, int page, String tabKey) {
        this.player = player;
        this.page = page;
        this.tabKey = tabKey;
    }

    /** Key of the advancement shown at a slot of the last built page, or null. */
    public static String getAdvKeyAt(int slot) {
        return KEYS.get(slot);
    }

    /** Slot of entry i in the inner 3x7 area (slots 10-16, 19-25, 28-34). */
    static int inner(int i) {
        // Seven entries per row, each row 9 slots on, starting at slot 10: i = 8 gives 10 + 9 + 1
        // = 20.
        return 10 + i / 7 * 9 + i % 7;
    }

    /** Text of the message "menu." + key; null placeholder values become empty. */
    static String msg(String key, String... pairs) {
        // Pairs alternate placeholder and value, so only odd indexes are values; nulls are
        // replaced in the caller's array.
        for (int i = 1; i < pairs.length; i += 2) if (pairs[i] == null) pairs[i] = "";
        return AdvancementPlugin.getInstance().messages.get("menu." + key, pairs);
    }

    /** Reopens the player's current page (stored page and selected tab). */
    static void reopen(Player p) {
        UUID u = p.getUniqueId();
        new AdvancementMenu(p, MenuListener.getPage(u), MenuListener.getSelectedTab(u)).open();
    }

    /** Adds the previous and next buttons of a 21-entry page. */
    static void paging(Inventory inv, int page, int total) {
        if (page > 0) inv.setItem(45, ItemFactory.createItem(Material.ARROW, msg("previous")));
        // The next arrow appears only when entries remain past this page: page 0 with 22 entries
        // gives 21 < 22, so it shows.
        if ((page + 1) * 21 < total) inv.setItem(53, ItemFactory.createItem(Material.ARROW, msg("next")));
    }

    public void open() {
        AdvancementManager mgr = AdvancementPlugin.getInstance().advancementManager;
        Tab tab = tabKey == null ? null : mgr.getTab(tabKey);
        Inventory inv = Bukkit.createInventory(null, 54, tab == null ? "§8Premium Advancements" : "§8Tab: " + tab.name);
        List<CustomAdvancement> list = mgr.getByTab(tabKey);
        KEYS.clear();
        // Entries for page p start at p * 21 and stop at the end of the list, so the last page may
        // be partly empty.
        for (int i = 0; i < 21 && page * 21 + i < list.size(); i++) {
            CustomAdvancement a = list.get(page * 21 + i);
            KEYS.put(inner(i), a.key);
            inv.setItem(inner(i), ItemFactory.createItemWithLore(a.icon, msg("entry-name", "{title}", a.title),
                    msg("entry-description", "{description}", a.description),
                    msg("entry-trigger", "{trigger}", a.trigger),
                    msg("entry-required", "{required}", String.valueOf(a.required)),
                    msg("entry-edit"), msg("entry-delete")));
        }
        paging(inv, page, list.size());
        // Back is only offered when there is more than one tab, matching the command, which only
        // opens the tab selector then.
        if (mgr.getTabCount() > 1) inv.setItem(48, ItemFactory.createItem(Material.BOOKSHELF, msg("back")));
        inv.setItem(49, ItemFactory.createItem(Material.EMERALD, msg("create")));
        player.openInventory(inv);
    }
}
