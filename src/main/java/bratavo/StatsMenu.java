/*
 * Builds a 54-slot inventory showing which advancements a target player has completed, for a
 * viewer who may be another player. open checks every advancement against the database, puts a
 * summary head at slot 4 and one page of up to 21 entries in the inner slots, adds paging controls
 * through AdvancementMenu and records the viewer's page in MenuListener.
 */
package bratavo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** A player's completed advancements: a summary, then 21 advancements a page marked done or not. */
public final class StatsMenu {
    private final Player viewer;
    private final Player target;
    private final int page;

    public StatsMenu(Player viewer, Player target, int page) {
        this.viewer = viewer;
        this.target = target;
        this.page = page;
    }

    public void open() {
        AdvancementPlugin plugin = AdvancementPlugin.getInstance();
        // Entries follow the iteration order of the advancements map.
        List<CustomAdvancement> all = new ArrayList<>(plugin.advancementManager.advancements.values());
        Set<String> done = new HashSet<>();
        // One database query per advancement; with storage unavailable every check is false and
        // the summary shows 0 done.
        for (CustomAdvancement a : all) if (plugin.database.hasAdvancement(target.getUniqueId(), a.key)) done.add(a.key);
        Inventory inv = Bukkit.createInventory(null, 54, "§8Stats: " + target.getName());
        inv.setItem(4, ItemFactory.createItemWithLore(Material.PLAYER_HEAD,
                AdvancementMenu.msg("stats-name", "{player}", target.getName()),
                AdvancementMenu.msg("stats-summary", "{done}", String.valueOf(done.size()), "{total}", String.valueOf(all.size()))));
        // Page p shows indices p*21 to p*21+20, e.g. with 45 advancements page 2 shows only 42 to
        // 44.
        for (int i = 0; i < 21 && page * 21 + i < all.size(); i++) {
            CustomAdvancement a = all.get(page * 21 + i);
            boolean d = done.contains(a.key);
            inv.setItem(AdvancementMenu.inner(i), ItemFactory.createItemWithLore(d ? Material.LIME_DYE : Material.GRAY_DYE,
                    AdvancementMenu.msg("entry-name", "{title}", a.title), AdvancementMenu.msg(d ? "stats-done" : "stats-not-done")));
        }
        AdvancementMenu.paging(inv, page, all.size());
        // Stored under the viewer, not the target.
        MenuListener.setStatsPage(viewer.getUniqueId(), page);
        viewer.openInventory(inv);
    }
}
