/*
 * Routes clicks in the plugin's chest menus, recognised only by their title, and keeps each
 * player's page, stats page and selected tab in static maps. The click handler cancels every click
 * in a recognised menu and ignores slots in the player's own inventory. It handles the tab picker
 * and the advancement grid itself (pages at slots 45 and 53, back at 48, create at 49) and passes
 * the other menus to their static handleClick methods. The close handler drops a pending delete.
 * Two ticks later, if no other inventory is open and no chat session exists, it clears the paging
 * state and every menu session.
 */
package bratavo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;

public final class MenuListener implements Listener {
   /**
    * Current page of the advancement grid per player, read as 0 when absent.
    */
   private static final Map<UUID, Integer> pages = new HashMap<>();
   private static final Map<UUID, Integer> statsPages = new HashMap<>();
   /**
    * Tab key chosen in the tab picker, used to filter the grid on "§8Tab: " pages.
    */
   private static final Map<UUID, String> selectedTabs = new HashMap<>();

   @EventHandler
   public void onClick(InventoryClickEvent e) {
      if (!(e.getWhoClicked() instanceof Player p)) return;
      // Menus are matched by title text including the § colour codes, so a renamed title must be
      // changed here and in onClose.
      String title = e.getView().getTitle();

      // Check if it's one of our menus
      boolean isOurMenu = title.equals("§8Premium Advancements") ||
              title.equals("§8Create Advancement") ||
              title.startsWith("§8Edit: ") ||
              title.equals("§cConfirm Delete") ||
              title.startsWith("§8Stats: ") ||
              title.equals("§8Select Tab") ||
              title.startsWith("§8Tab: ") ||
              title.startsWith("§8Tab Settings: ");

      if (!isOurMenu) return;

      // The cancel comes before the slot check, so clicks in the player's own inventory are also
      // blocked while a menu is open.
      e.setCancelled(true);

      // Raw slots number the top inventory 0 to size-1 first; in a 54-slot menu, raw slot 54 and
      // up belong to the player.
      int slot = e.getRawSlot();
      int menuSize = e.getView().getTopInventory().getSize();

      // Only handle clicks in the menu, not player inventory
      if (slot >= menuSize) return;

      // Click type detection
      boolean isRight = e.getClick() == ClickType.RIGHT ||
              e.getClick() == ClickType.SHIFT_RIGHT;
      boolean isShift = e.getClick() == ClickType.SHIFT_LEFT ||
              e.getClick() == ClickType.SHIFT_RIGHT;
      // Only the edit menu uses the middle-click flag.
      boolean isMiddle = e.getClick() == ClickType.MIDDLE;

      // Tab Select Menu
      if (title.equals("§8Select Tab")) {
         UUID uuid = p.getUniqueId();
         // Slots without a tab give null and are ignored.
         String tabKey = TabSelectMenu.getTabKeyAt(slot);
         if (tabKey == null) return;

         // Right-click opens settings even for vanilla tabs; left-click on a vanilla tab is
         // refused below.
         if (isRight) {
            // Right-click → open tab settings
            Tab tab = AdvancementPlugin.getInstance().advancementManager.getTab(tabKey);
            if (tab != null) {
               new TabSettingsMenu(p, tab).open();
            }
            return;
         }

         Tab tab = AdvancementPlugin.getInstance().advancementManager.getTab(tabKey);
         if (tab != null && tab.vanilla) {
            p.sendMessage("§cVanilla tabs are read-only. §7Right-click to change tab order.");
            return;
         }
         selectedTabs.put(uuid, tabKey);
         // Resetting the page makes a newly chosen tab start on its first page.
         pages.remove(uuid);
         // Open the first page of the selected tab
         new AdvancementMenu(p, 0, tabKey).open();
         return;
      }

      // Main Menu and tab pages
      if (title.equals("§8Premium Advancements") || title.startsWith("§8Tab: ")) {
         UUID uuid = p.getUniqueId();
         int page = pages.getOrDefault(uuid, 0);
         String filterTab = selectedTabs.get(uuid);
         // The "Premium Advancements" title lists every advancement, so the stored tab is ignored
         // there.
         if (title.equals("§8Premium Advancements")) filterTab = null;

         // Pagination
         if (slot == 45) {
            if (page > 0) {
               page--;
               pages.put(uuid, page);
               new AdvancementMenu(p, page, filterTab).open();
            }
            return;
         }

         if (slot == 53) {
            AdvancementManager mgr = AdvancementPlugin.getInstance().advancementManager;
            int total;
            if (filterTab != null) {
               Tab tab = mgr.getTab(filterTab);
               total = tab != null ? tab.getAdvancementCount() : 0;
            } else {
               total = mgr.advancements.size();
            }
            // The grid holds 21 per page. With 45 advancements, ceil(45/21) = 3 pages, so the page
            // advances only while it is below 2. With 0 advancements the limit is -1, so it never
            // advances.
            if (page < (int) Math.ceil(total / 21.0) - 1) {
               page++;
               pages.put(uuid, page);
               new AdvancementMenu(p, page, filterTab).open();
            }
            return;
         }

         // Back to Tab Select
         if (slot == 48) {
            // The back button does nothing when only one tab exists.
            if (AdvancementPlugin.getInstance().advancementManager.getTabCount() > 1) {
               selectedTabs.remove(uuid);
               new TabSelectMenu(p).open();
            }
            return;
         }

         // Create button
         if (slot == 49) {
            AdvancementManager mgr = AdvancementPlugin.getInstance().advancementManager;
            // With no filter, CreateMenu receives a null tab. Only a vanilla filter tab blocks
            // creation.
            if (filterTab != null) {
               Tab tab = mgr.getTab(filterTab);
               if (tab != null && tab.vanilla) {
                  p.sendMessage("§cCannot create advancements in a vanilla tab.");
                  return;
               }
            }
            new CreateMenu(p, filterTab).open();
            return;
         }

         // Advancement slot
         String key = AdvancementMenu.getAdvKeyAt(slot);
         if (key == null) return;
         CustomAdvancement adv = AdvancementPlugin.getInstance().advancementManager.getAdvancement(key);
         if (adv == null) return;

         if (isRight) {
            // Right-click → delete confirmation
            DeleteMenu dm = new DeleteMenu(p, adv);
            // The pending delete is recorded under the clicking player before the confirm
            // inventory opens; onClose removes it when that inventory closes.
            DeleteMenu.pendingDeletes.put(dm.player.getUniqueId(), dm.advancement.key);
            dm.player.openInventory(dm.inventory);
         } else {
            // Other clicks → edit
            new EditMenu(p, adv).open();
         }
         return;
      }

      // Create menu
      if (title.equals("§8Create Advancement")) {
         CreateMenu.handleClick(p, slot, isRight, isShift);
         return;
      }

      // Edit menu
      if (title.startsWith("§8Edit: ")) {
         EditMenu.handleClick(p, slot, isRight, isShift, isMiddle);
         return;
      }

      // Delete confirm
      if (title.equals("§cConfirm Delete")) {
         DeleteMenu.handleClick(p, slot);
         return;
      }

      // Stats pagination
      if (title.startsWith("§8Stats: ")) {
         UUID uuid = p.getUniqueId();
         int sp = statsPages.getOrDefault(uuid, 0);
         if (slot == 45) {
            if (sp > 0) {
               sp--;
               statsPages.put(uuid, sp);
               // The target name follows the 9-character prefix "§8Stats: " (§ is a single Java
               // char). If that player is offline, the new page is stored but no menu opens.
               Player target = Bukkit.getPlayerExact(title.substring(9));
               if (target != null) new StatsMenu(p, target, sp).open();
            }
            return;
         }
         if (slot == 53) {
            int total = AdvancementPlugin.getInstance().advancementManager.advancements.size();
            // Stats paging counts all advancements, with no tab filter.
            int maxPages = (int) Math.ceil(total / 21.0);
            if (sp < maxPages - 1) {
               sp++;
               statsPages.put(uuid, sp);
               Player target = Bukkit.getPlayerExact(title.substring(9));
               if (target != null) new StatsMenu(p, target, sp).open();
            }
            return;
         }
         return;
      }

      // Tab Settings menu
      if (title.startsWith("§8Tab Settings: ")) {
         TabSettingsMenu.handleClick(p, slot, isRight);
         return;
      }
   }

   @EventHandler
   public void onClose(InventoryCloseEvent e) {
      if (!(e.getPlayer() instanceof Player p)) return;
      String title = e.getView().getTitle();

      UUID uuid = p.getUniqueId();
      // Closing during a chat input step returns before anything is cleared, including a pending
      // delete.
      boolean hasCreate = CreateMenu.hasSession(uuid) && CreateMenu.getSession(uuid) != null;
      boolean hasEdit = EditMenu.hasSession(uuid) && EditMenu.getSession(uuid) != null;
      boolean hasTabSettings = TabSettingsMenu.hasSession(uuid);

      if (hasCreate || hasEdit || hasTabSettings) return;

      if (title.equals("§cConfirm Delete")) {
         DeleteMenu.clearPending(uuid);
      }

      boolean isOurMenu = title.equals("§8Premium Advancements") ||
              title.equals("§8Create Advancement") ||
              title.startsWith("§8Edit: ") ||
              title.equals("§cConfirm Delete") ||
              title.startsWith("§8Stats: ") ||
              title.equals("§8Select Tab") ||
              title.startsWith("§8Tab: ") ||
              title.startsWith("§8Tab Settings: ");

      if (!isOurMenu) return;

      // The two-tick delay lets a menu opened right after this close take effect first. A CRAFTING
      // top inventory means only the player's own inventory is open, so no other menu followed.
      Bukkit.getScheduler().runTaskLater(AdvancementPlugin.getInstance(), () -> {
         InventoryType topType = p.getOpenInventory().getTopInventory().getType();
         if (topType != InventoryType.CRAFTING) return;

         boolean stillHasCreate = CreateMenu.hasSession(uuid) && CreateMenu.getSession(uuid) != null;
         boolean stillHasEdit = EditMenu.hasSession(uuid) && EditMenu.getSession(uuid) != null;
         boolean stillHasTabSettings = TabSettingsMenu.hasSession(uuid);
         // Checked again because a chat session may have started during the delay.
         if (stillHasCreate || stillHasEdit || stillHasTabSettings) return;

         pages.remove(uuid);
         statsPages.remove(uuid);
         selectedTabs.remove(uuid);
         EditMenu.clearSession(uuid);
         CreateMenu.clearSession(uuid);
         TabSettingsMenu.clearSession(uuid);
      }, 2L);
   }

   public static int getPage(UUID uuid) {
      return pages.getOrDefault(uuid, 0);
   }

   public static void setStatsPage(UUID uuid, int page) {
      statsPages.put(uuid, page);
   }

   /**
    * Called on player quit to drop the stored grid page.
    */
   public static void clearPage(UUID uuid) {
      pages.remove(uuid);
   }

   /**
    * Returns null when no tab has been picked.
    */
   public static String getSelectedTab(UUID uuid) {
      return selectedTabs.get(uuid);
   }
}
