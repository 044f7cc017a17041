/*
 * Shows up to 21 tabs in the manager's order, each with its name, advancement count and click
 * hints, and remembers which slot holds which tab key so a click can be mapped back through
 * getTabKeyAt.
 */
package bratavo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** Lists the tabs in order: left click opens a custom tab, right click its settings. */
public final class TabSelectMenu {
    /**
     * One map for all players, rebuilt on every open.
     */
    private static final Map<Integer, String> KEYS = new HashMap<>();
    private final Player player;

    public TabSelectMenu(Player player) {
        this.player = player;
    }

    /** Key of the tab shown at a slot of the last built menu, or null. */
    public static String getTabKeyAt(int slot) {
        return KEYS.get(slot);
    }

    public void open() {
        Inventory inv = Bukkit.createInventory(null, 54, "§8Select Tab");
        List<Tab> tabs = AdvancementPlugin.getInstance().advancementManager.getTabsInOrder();
        // Cleared first so slots from an earlier, longer list do not map to old keys.
        KEYS.clear();
        // Tabs past the 21st are not shown and get no slot.
        for (int i = 0; i < 21 && i < tabs.size(); i++) {
            Tab t = tabs.get(i);
            KEYS.put(AdvancementMenu.inner(i), t.key);
            inv.setItem(AdvancementMenu.inner(i), ItemFactory.createItemWithLore(t.icon,
                    AdvancementMenu.msg("tab-name", "{name}", t.name),
                    AdvancementMenu.msg("tab-count", "{count}", String.valueOf(t.getAdvancementCount())),
                    AdvancementMenu.msg(t.vanilla ? "tab-vanilla" : "tab-open"), AdvancementMenu.msg("tab-settings")));
        }
        player.openInventory(inv);
    }
}
