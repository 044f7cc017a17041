/*
 * Runs the menu that creates a new advancement and holds the field buttons, click handling and
 * chat input that EditMenu reuses. Each player has one Session holding a draft CustomAdvancement;
 * clicks change the trigger or required count in place, while text, target and worlds fields close
 * the menu and wait for chat, recorded in Session.awaiting. Saving turns the draft into a stored
 * advancement, writes advancements.yml, re-registers the tabs and drops the session. Create
 * sessions live in SESSIONS here and edit sessions in EditMenu.SESSIONS, so cancel and save remove
 * from the map that matches Session.edit.
 */
package bratavo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Builds a new advancement from a draft; also holds the field buttons and input handling EditMenu shares. */
public final class CreateMenu {
    /** The triggers AdvancementListener handles, in the order the trigger button cycles them. */
    public static final List<String> TRIGGERS = List.of("BREAK_BLOCK", "PLACE_BLOCK", "JOIN", "DEATH", "KILL",
            "ENCHANT_ITEM", "ENCHANT", "ENTER_DIMENSION", "TRAVEL_DISTANCE", "GLIDE", "SWIM", "CLIMB", "NETHER_ROOF",
            "GRINDSTONE_USE", "ANVIL_USE", "SMELT_ITEM", "CRAFT_ITEM", "FISH", "BREED", "TAME", "HARVEST", "CONSUME",
            "EAT", "POTION_EFFECT", "TRADE", "OBTAIN_ITEM", "DAMAGE_DEALT", "DAMAGE_TAKEN", "JUMP", "DROP_ITEM", "SHEAR",
            "MILK", "COMPOSTER_USE", "SNIFF", "RIPTIDE", "ARMOR_EQUIP", "FILL_BUCKET", "EMPTY_BUCKET", "RAID_WIN",
            "TARGET_BLOCK", "BELL_RING", "CROSSBOW_SHOT", "FIREWORK", "SLEEP");
    /** Triggers whose target is a list of entity names rather than materials. */
    static final List<String> ENTITY_TRIGGERS = List.of("KILL", "BREED", "TAME", "SHEAR", "MILK");
    /**
     * Slots in the 54-slot inventory; the field slots also serve as field ids in Session.awaiting,
     * where 0 means no field.
     */
    static final int TITLE = 10, DESC = 12, TRIGGER = 14, TARGET = 16, REQUIRED = 30, WORLDS = 32, SAVE = 48, CANCEL = 50;
    /**
     * Create drafts by player UUID; a concurrent map, since chat input may arrive off the main
     * thread.
     */
    static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    private final Player player;
    private final Session session;

    /** A player's draft, its tab (create only) and the field whose chat input is awaited (0: none). */
    public static final class Session {
        public final CustomAdvancement draft;
        public final String tab;
        public final boolean edit;
        /**
         * Slot of the field whose chat input is awaited, 0 when none.
         */
        public int awaiting;

        Session(CustomAdvancement draft, String tab, boolean edit) {
            this.draft = draft;
            this.tab = tab;
            this.edit = edit;
        }
    }

    /** Reopens the player's draft, or starts one in the default tab. */
    public CreateMenu(Player player) {
        this(player, null, false);
    }

    /** Starts a new draft for the given tab (null: the default tab). */
    public CreateMenu(Player player, String tabKey) {
        this(player, tabKey, true);
    }

    /**
     * With fresh false an existing draft is kept; otherwise, or when none exists, a new draft with
     * an empty key and the first trigger replaces it.
     */
    private CreateMenu(Player player, String tabKey, boolean fresh) {
        this.player = player;
        Session s = fresh ? null : SESSIONS.get(player.getUniqueId());
        if (s == null) {
            s = new Session(new CustomAdvancement(""), tabKey, false);
            s.draft.trigger = TRIGGERS.get(0);
            SESSIONS.put(player.getUniqueId(), s);
        }
        // Opening the menu ends any wait for chat input.
        s.awaiting = 0;
        session = s;
    }

    /** True while chat input (text, target or worlds) is awaited. */
    public static boolean hasSession(UUID uuid) {
        Session s = SESSIONS.get(uuid);
        // A session alone is not enough: chat is only captured while a field is awaited.
        return s != null && s.awaiting != 0;
    }

    public static Session getSession(UUID uuid) {
        return SESSIONS.get(uuid);
    }

    public static void clearSession(UUID uuid) {
        SESSIONS.remove(uuid);
    }

    public void open() {
        Inventory inv = Bukkit.createInventory(null, 54, "§8Create Advancement");
        fields(inv, session);
        player.openInventory(inv);
    }

    public static void handleClick(Player p, int slot, boolean isRight, boolean isShift) {
        Session s = SESSIONS.get(p.getUniqueId());
        if (s != null) click(p, s, slot, isRight, isShift);
    }

    public static void handleChat(Player p, String input) {
        Session s = SESSIONS.get(p.getUniqueId());
        if (s != null) chat(p, s, input);
    }

    /** Shown value of a text, or the "none" text when unset. */
    private static String val(String v) {
        return v == null || v.isEmpty() ? AdvancementMenu.msg("none") : v;
    }

    /** The draft's target list as shown: entity names or materials, "any" when empty. */
    private static String target(CustomAdvancement d) {
        // The trigger decides which list is shown and edited: entity names for the triggers in
        // ENTITY_TRIGGERS, materials otherwise.
        List<?> l = ENTITY_TRIGGERS.contains(d.trigger) ? d.entityNames : d.materials;
        return l.isEmpty() ? AdvancementMenu.msg("any") : l.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    /** A field button; in the edit menu every field but the title notes that middle click resets it. */
    private static ItemStack button(Session s, Material m, String field, String value, String hint) {
        String name = AdvancementMenu.msg("field-" + field, "{value}", value);
        // Title buttons never get the reset hint, in either menu.
        return s.edit && !field.equals("title")
                ? ItemFactory.createItemWithLore(m, name, AdvancementMenu.msg(hint), AdvancementMenu.msg("hint-reset"))
                : ItemFactory.createItemWithLore(m, name, AdvancementMenu.msg(hint));
    }

    /** Puts the field, save and cancel buttons of the session's draft into the inventory. */
    static void fields(Inventory inv, Session s) {
        CustomAdvancement d = s.draft;
        inv.setItem(TITLE, button(s, Material.NAME_TAG, "title", val(d.title), "hint-chat"));
        inv.setItem(DESC, button(s, Material.WRITABLE_BOOK, "description", val(d.description), "hint-chat"));
        inv.setItem(TRIGGER, button(s, Material.COMPASS, "trigger", d.trigger, "hint-trigger"));
        inv.setItem(TARGET, button(s, Material.CHEST, "target", target(d), "hint-target"));
        inv.setItem(REQUIRED, button(s, Material.EXPERIENCE_BOTTLE, "required", String.valueOf(d.required), "hint-required"));
        inv.setItem(WORLDS, button(s, Material.GRASS_BLOCK, "worlds",
                d.worlds.isEmpty() ? AdvancementMenu.msg("all") : String.join(", ", d.worlds), "hint-worlds"));
        inv.setItem(SAVE, ItemFactory.createItem(Material.GREEN_WOOL, AdvancementMenu.msg("save")));
        inv.setItem(CANCEL, ItemFactory.createItem(Material.RED_WOOL, AdvancementMenu.msg("cancel")));
    }

    /** Reopens the session's create or edit menu. */
    static void reopen(Player p, Session s) {
        if (s.edit) new EditMenu(p, s.draft).open();
        else new CreateMenu(p).open();
    }

    /** Handles a (non-middle) click on a field, save or cancel button. */
    static void click(Player p, Session s, int slot, boolean isRight, boolean isShift) {
        CustomAdvancement d = s.draft;
        UUID u = p.getUniqueId();
        if (slot == TRIGGER) {
            int n = TRIGGERS.size();
            // Left click steps forward, right click adds n - 1, which is one step back modulo n:
            // with 44 triggers, right click on the first gives the last. A trigger not in the list
            // gives index -1, so left click goes to the first entry.
            d.trigger = TRIGGERS.get((TRIGGERS.indexOf(d.trigger) + (isRight ? n - 1 : 1)) % n);
        } else if (slot == REQUIRED) {
            // Shift changes by 10 instead of 1, and the result never drops below 1: shift-right on
            // 5 gives 1.
            d.required = Math.max(1, d.required + (isRight ? -1 : 1) * (isShift ? 10 : 1));
        } else if (slot == SAVE) {
            save(p, s);
            return;
        } else if (slot == CANCEL) {
            (s.edit ? EditMenu.SESSIONS : SESSIONS).remove(u);
            AdvancementMenu.reopen(p);
            return;
        } else if (slot == TITLE || slot == DESC || slot == TARGET || slot == WORLDS) {
            s.awaiting = slot;
            // Worlds input is handed to ChatInputListener through its maps; an edit registers the
            // draft as both entries of the pair.
            if (slot == WORLDS && s.edit) ChatInputListener.worldEditPairs.put(u, Map.entry(d, d));
            else if (slot == WORLDS) ChatInputListener.worldEditAdvancements.put(u, d);
            p.closeInventory();
            // The inventory is closed so the player can type, and the prompt matches the clicked
            // field.
            p.sendMessage(AdvancementMenu.msg(slot == TITLE ? "prompt-title" : slot == DESC ? "prompt-description"
                    : slot == TARGET ? "prompt-target" : "prompt-worlds"));
            return;
        } else {
            return;
        }
        // Reopening rebuilds every button, so the changed value shows at once.
        reopen(p, s);
    }

    /** Applies the awaited chat input to the draft and reopens the menu; an unknown material is refused. */
    static void chat(Player p, Session s, String input) {
        CustomAdvancement d = s.draft;
        if (s.awaiting == TITLE) d.title = input;
        else if (s.awaiting == DESC) d.description = input;
        else if (s.awaiting == TARGET && ENTITY_TRIGGERS.contains(d.trigger)) {
            d.entityNames.clear();
            for (String part : input.split(",")) if (!part.isBlank()) d.entityNames.add(part.trim().toUpperCase());
        } else if (s.awaiting == TARGET) {
            List<Material> mats = new ArrayList<>();
            for (String part : input.split(",")) {
                if (part.isBlank()) continue;
                Material m = Material.matchMaterial(part.trim());
                // One unknown material rejects the whole input and leaves the old list in place;
                // the menu is still reopened.
                if (m == null) {
                    p.sendMessage(AdvancementMenu.msg("unknown-material", "{material}", part.trim()));
                    mats = null;
                    break;
                }
                mats.add(m);
            }
            if (mats != null) d.materials = mats;
        } else {
            // Worlds input, and input with no awaited field, end here without changing the draft
            // or reopening.
            return;
        }
        reopen(p, s);
    }

    /** Copies the fields the menus edit from one advancement to another. */
    static void copyFields(CustomAdvancement from, CustomAdvancement to) {
        to.title = from.title;
        to.description = from.description;
        to.trigger = from.trigger;
        to.required = from.required;
        to.materials = from.materials;
        to.entityNames = from.entityNames;
        to.worlds = from.worlds;
    }

    /** Saves the draft (new or edited), writes advancements.yml, re-registers the tabs and reopens the page. */
    static void save(Player p, Session s) {
        CustomAdvancement d = s.draft;
        // A blank title is refused and nothing is stored; the menu stays open.
        if (d.title == null || d.title.isBlank()) {
            p.sendMessage(AdvancementMenu.msg("empty-title"));
            return;
        }
        AdvancementManager mgr = AdvancementPlugin.getInstance().advancementManager;
        CustomAdvancement a;
        if (s.edit) {
            a = mgr.getAdvancement(d.key);
            // When the edited advancement is gone from the manager, the draft itself is stored
            // under its key.
            if (a == null) mgr.addAdvancement(a = d);
        } else {
            // The key comes from the title with colours stripped and every other character changed
            // to an underscore: "&aMy Quest!" gives "my_quest_", and if taken "my_quest__2", then
            // "my_quest__3".
            String base = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', d.title)).toLowerCase().replaceAll("[^a-z0-9]", "_");
            String key = base;
            for (int i = 2; mgr.getAdvancement(key) != null; i++) key = base + "_" + i;
            a = new CustomAdvancement(key);
            // No tab in the session means the first custom tab, which can be null when none
            // exists.
            a.tab = s.tab != null ? s.tab : mgr.getDefaultTab();
            mgr.addAdvancement(a);
        }
        // The fields are copied before writing the file and re-registering, so both see the new
        // values.
        copyFields(d, a);
        mgr.save();
        mgr.registerTabs();
        (s.edit ? EditMenu.SESSIONS : SESSIONS).remove(p.getUniqueId());
        p.sendMessage(AdvancementMenu.msg(s.edit ? "saved" : "created", "{title}", d.title));
        AdvancementMenu.reopen(p);
    }
}
