/*
 * Edits an advancement through CreateMenu's layout and handlers, keeping one CreateMenu.Session
 * per player in SESSIONS. The session's draft is a copy of the advancement, so edits touch the
 * copy until CreateMenu acts on it. Middle clicks reset one field of the draft and rebuild the
 * menu; all other clicks and chat input are passed to CreateMenu with the same session.
 */
package bratavo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** Edits a copy of an existing advancement with CreateMenu's buttons; middle click resets a field. */
public final class EditMenu {
    static final Map<UUID, CreateMenu.Session> SESSIONS = new ConcurrentHashMap<>();
    private final Player player;
    private final CreateMenu.Session session;

    /** Reopens the session whose draft this is, else starts one on a copy of the advancement. */
    public EditMenu(Player player, CustomAdvancement advancement) {
        this.player = player;
        CreateMenu.Session s = SESSIONS.get(player.getUniqueId());
        // Identity comparison: passing the session's own draft, as the middle-click reset does,
        // keeps the session and its edits; any other advancement object starts over on a new copy.
        if (s == null || s.draft != advancement) {
            s = new CreateMenu.Session(advancement.copy(), null, true);
            SESSIONS.put(player.getUniqueId(), s);
        }
        // Opening the menu cancels any awaited chat input, so hasSession turns false.
        s.awaiting = 0;
        session = s;
    }

    /** True while chat input (text, target or worlds) is awaited. */
    public static boolean hasSession(UUID uuid) {
        CreateMenu.Session s = SESSIONS.get(uuid);
        return s != null && s.awaiting != 0;
    }

    public static CreateMenu.Session getSession(UUID uuid) {
        return SESSIONS.get(uuid);
    }

    public static void clearSession(UUID uuid) {
        SESSIONS.remove(uuid);
    }

    public void open() {
        Inventory inv = Bukkit.createInventory(null, 54, "§8Edit: " + session.draft.title);
        CreateMenu.fields(inv, session);
        player.openInventory(inv);
    }

    public static void handleClick(Player p, int slot, boolean isRight, boolean isShift, boolean isMiddle) {
        CreateMenu.Session s = SESSIONS.get(p.getUniqueId());
        if (s == null) return;
        // Left, right and shift clicks go to CreateMenu's shared handler.
        if (!isMiddle) {
            CreateMenu.click(p, s, slot, isRight, isShift);
            return;
        }
        CustomAdvancement d = s.draft;
        // Resets: worlds and target materials and entity names to empty, required count to 1,
        // description to null, trigger to the first entry of CreateMenu.TRIGGERS; middle clicks on
        // other slots are ignored.
        if (slot == CreateMenu.WORLDS) d.worlds.clear();
        else if (slot == CreateMenu.TARGET) {
            d.materials.clear();
            d.entityNames.clear();
        } else if (slot == CreateMenu.REQUIRED) d.required = 1;
        else if (slot == CreateMenu.DESC) d.description = null;
        else if (slot == CreateMenu.TRIGGER) d.trigger = CreateMenu.TRIGGERS.get(0);
        else return;
        // Rebuilt on the same draft object, so the constructor keeps the existing session.
        new EditMenu(p, d).open();
    }

    public static void handleChat(Player p, String input) {
        CreateMenu.Session s = SESSIONS.get(p.getUniqueId());
        if (s != null) CreateMenu.chat(p, s, input);
    }
}
