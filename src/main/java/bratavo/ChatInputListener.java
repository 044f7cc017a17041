/*
 * Catches chat from players who are in a menu input session, cancels it so it is not broadcast,
 * strips colour codes, and replays the text on the main server thread. Two world-list sessions
 * turn each typed world name on or off in an advancement's worlds list until the player types
 * "done", which reopens a menu. Otherwise the text goes to the create, edit or tab settings menu
 * handler, in that order of precedence.
 */
package bratavo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class ChatInputListener implements Listener {
    /**
     * Advancement whose worlds are being set during creation, keyed by player. Typing "done"
     * removes the entry and opens a new CreateMenu. These maps are concurrent because the async
     * chat thread reads them while the main-thread task changes them.
     */
    public static final Map<UUID, CustomAdvancement> worldEditAdvancements = new ConcurrentHashMap<>();
    // World editing from the edit menu: key is edited, value is reopened when done
    public static final Map<UUID, Map.Entry<CustomAdvancement, CustomAdvancement>> worldEditPairs = new ConcurrentHashMap<>();

    /**
     * LOWEST runs before the other priorities, so the event is already cancelled when later
     * handlers see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();
        // Flags are read on the async chat thread. The task acts on these snapshots, not on the
        // state when it runs, except that a world session ended meanwhile is not read.
        boolean hasCreate = CreateMenu.hasSession(uuid);
        boolean hasEdit = EditMenu.hasSession(uuid);
        boolean hasTabSettings = TabSettingsMenu.hasSession(uuid);
        boolean hasWorldEdit = worldEditAdvancements.containsKey(uuid);
        boolean hasPairEdit = worldEditPairs.containsKey(uuid);

        // Players with no session keep normal chat, untouched.
        if (!hasCreate && !hasEdit && !hasTabSettings && !hasWorldEdit && !hasPairEdit)
            return;

        e.setCancelled(true);
        String msg = ChatColor.stripColor(e.getMessage());
        // Removes ampersand hex colours left after stripColor, e.g. "&x&a&b&c&d&e&fNether" becomes
        // "Nether": an optional "&x" followed by six "&" plus hex-digit pairs.
        msg = msg.replaceAll("(&x)?(&[0-9a-fA-F]){6}", "").trim();
        final String input = msg;

        // Worlds are looked up, messages sent and inventories opened inside a task run by the
        // scheduler on the main thread, not on the chat thread.
        Bukkit.getScheduler().runTask(AdvancementPlugin.getInstance(), () -> {
            // World sessions are checked before the menu sessions, so a player with both has the
            // text treated as a world name.
            if (hasWorldEdit) {
                CustomAdvancement adv = worldEditAdvancements.get(uuid);
                // An earlier "done" may have ended the session after this line was typed.
                if (adv == null) return;
                String worldName = input.trim();
                MessageManager msgs = AdvancementPlugin.getInstance().messages;
                if (input.equalsIgnoreCase("done")) {
                    worldEditAdvancements.remove(uuid);
                    new CreateMenu(p).open();
                    return;
                }
                // Only names of worlds the server has loaded are accepted, and an unknown name
                // leaves the list unchanged. A known name is removed if present and added
                // otherwise, so typing it twice undoes the change.
                if (Bukkit.getWorld(worldName) != null) {
                    if (adv.worlds.contains(worldName)) {
                        adv.worlds.remove(worldName);
                        p.sendMessage(msgs.get("worlds.removed", "{world}", worldName));
                    } else {
                        adv.worlds.add(worldName);
                        p.sendMessage(msgs.get("worlds.added", "{world}", worldName));
                    }
                } else {
                    p.sendMessage(msgs.get("worlds.not-found", "{world}", worldName));
                }
                // An empty list is reported with the worlds.current-all message instead of an
                // empty join.
                if (adv.worlds.isEmpty()) {
                    p.sendMessage(msgs.get("worlds.current-all"));
                } else {
                    p.sendMessage(msgs.get("worlds.current", "{worlds}", String.join(", ", adv.worlds)));
                }
                p.sendMessage(msgs.get("worlds.type-another"));
                return;
            }

            if (hasPairEdit) {
                // Input is a world name to toggle
                Map.Entry<CustomAdvancement, CustomAdvancement> pair = worldEditPairs.get(uuid);
                if (pair == null) return;
                // Toggles apply to the key advancement, while "done" reopens the EditMenu on the
                // value.
                CustomAdvancement original = pair.getKey();
                CustomAdvancement other = pair.getValue();
                String worldName = input.trim();
                MessageManager msgs = AdvancementPlugin.getInstance().messages;
                if (input.equalsIgnoreCase("done")) {
                    // Done editing worlds — return to the EditMenu
                    worldEditPairs.remove(uuid);
                    new EditMenu(p, other).open();
                    return;
                }
                // Toggle world
                if (Bukkit.getWorld(worldName) != null) {
                    if (original.worlds.contains(worldName)) {
                        original.worlds.remove(worldName);
                        p.sendMessage(msgs.get("worlds.removed", "{world}", worldName));
                    } else {
                        original.worlds.add(worldName);
                        p.sendMessage(msgs.get("worlds.added", "{world}", worldName));
                    }
                } else {
                    p.sendMessage(msgs.get("worlds.not-found", "{world}", worldName));
                }
                if (original.worlds.isEmpty()) {
                    p.sendMessage(msgs.get("worlds.current-all"));
                } else {
                    p.sendMessage(msgs.get("worlds.current", "{worlds}", String.join(", ", original.worlds)));
                }
                p.sendMessage(msgs.get("worlds.type-another"));
                return;
            }

            // Only one handler receives the text: create wins over edit, and edit wins over tab
            // settings.
            if (hasCreate) {
                CreateMenu.handleChat(p, input);
            } else if (hasEdit) {
                EditMenu.handleChat(p, input);
            } else if (hasTabSettings) {
                TabSettingsMenu.handleChat(p, input);
            }
        });
    }
}
