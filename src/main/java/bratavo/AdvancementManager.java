/*
 * Keeps the tabs and custom advancements of advancements.yml in memory, writes them back, and
 * mirrors them into UltimateAdvancementAPI tabs. load must run before registerTabs, and tabs are
 * read before advancements so that advancements without a tab can fall back to the first custom
 * tab. registerTabs turns each custom tab into a library tab, with a tree built from each
 * advancement's first same-tab prerequisite, and stores the library object in the advancement's
 * apiAdvancement. The static helpers turn & colour codes into MiniMessage tags for chat text.
 */
package bratavo;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.RootAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementFrameType;
import com.fren_gor.ultimateAdvancementAPI.tabs.AdvancementTab;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the tabs and advancements of advancements.yml, saves them back, and registers the custom tabs with
 * UltimateAdvancementAPI.
 */
public final class AdvancementManager {
    /**
     * CODES and TAGS are parallel: the position of a code character in CODES is the index of its
     * tag name in TAGS, so both must keep the same length and order (for example 'l' sits at 17
     * and TAGS[17] is "bold").
     */
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple",
            "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    private final AdvancementPlugin plugin;
    private final File file;
    /** Advancements by key, in file order. */
    public final LinkedHashMap<String, CustomAdvancement> advancements = new LinkedHashMap<>();
    /**
     * Tabs by key in file order; getTabsInOrder re-sorts them by their order value.
     */
    public final LinkedHashMap<String, Tab> tabs = new LinkedHashMap<>();
    /**
     * Built from plugin.database in the constructor, so the database must exist before this
     * manager is created.
     */
    public final ProgressTracker tracker;
    /** True once the custom tabs are registered with the library. */
    public boolean uiInitialized;

    public AdvancementManager(AdvancementPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "advancements.yml");
        this.tracker = new ProgressTracker(plugin.database);
    }

    /** Reads advancements.yml, writing the bundled one first when absent. */
    public void load() {
        // saveResource with false never overwrites, and it only runs here when the file is
        // missing, so edits on disk are kept.
        if (!file.exists()) plugin.saveResource("advancements.yml", false);
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        // Both maps are emptied before refilling so a reload drops entries removed from the file;
        // tabs are filled first because getDefaultTab reads them.
        tabs.clear();
        advancements.clear();
        ConfigurationSection ts = yml.getConfigurationSection("tabs");
        if (ts != null) {
            for (String k : ts.getKeys(false)) tabs.put(k, Tab.load(k, ts.getConfigurationSection(k)));
        }
        ConfigurationSection as = yml.getConfigurationSection("advancements");
        if (as != null) {
            for (String k : as.getKeys(false)) {
                CustomAdvancement a = CustomAdvancement.load(k, as.getConfigurationSection(k));
                // Can stay null when there is no custom tab; such an advancement is never listed
                // by getByTab(key), so registerTabs gives it no library advancement.
                if (a.tab == null) a.tab = getDefaultTab();
                advancements.put(k, a);
            }
        }
        plugin.getLogger().info(AnsiFormat.detail("Loaded " + advancements.size() + " advancements in " + tabs.size() + " tabs"));
    }

    /** Rewrites advancements.yml from memory. */
    public void save() {
        // The existing file is loaded first so other top-level keys survive; the two sections are
        // cleared so deleted tabs and advancements do not linger.
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        yml.set("tabs", null);
        yml.set("advancements", null);
        for (Tab t : tabs.values()) t.save(yml.createSection("tabs." + t.key));
        ConfigurationSection as = yml.createSection("advancements");
        for (CustomAdvancement a : advancements.values()) a.save(as.createSection(a.key));
        try {
            yml.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning(AnsiFormat.warning("Could not save advancements.yml: " + e.getMessage()));
        }
    }

    /** (Re)registers every custom tab with the library and links each advancement to its library advancement. */
    public void registerTabs() {
        UltimateAdvancementAPI api = UltimateAdvancementAPI.getInstance(plugin);
        // Reset first so advancements of vanilla tabs, or of tabs no longer registered, end up
        // with a null apiAdvancement.
        for (CustomAdvancement a : advancements.values()) a.apiAdvancement = null;
        for (Tab tab : getTabsInOrder()) {
            if (tab.vanilla) continue;
            // Tab keys become library namespaces with only lower-case letters, digits and
            // underscores: "My Tab!" gives "my_tab_".
            String ns = tab.key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
            // A tab left under the same namespace by an earlier call is removed before it is
            // created again, so reload and menu saves can call this repeatedly.
            if (api.getAdvancementTab(ns) != null) api.unregisterAdvancementTab(ns);
            AdvancementTab at = api.createAdvancementTab(ns);
            RootAdvancement root = new RootAdvancement(at, "tab-root", new AdvancementDisplay(tab.icon, color(tab.name),
                    AdvancementFrameType.TASK, false, false, 0, 0), "textures/block/stone.png");
            // Per-tab state for create: library advancements by key, their tree depth (which also
            // marks work in progress), and the set passed to registerAdvancements in creation
            // order.
            Map<String, BaseAdvancement> made = new HashMap<>();
            Map<String, Integer> depth = new HashMap<>();
            Set<BaseAdvancement> set = new LinkedHashSet<>();
            for (CustomAdvancement a : getByTab(tab.key)) create(a, root, made, depth, set);
            at.registerAdvancements(root, set);
            at.automaticallyShowToPlayers();
            at.automaticallyGrantRootAdvancement();
        }
        uiInitialized = true;
    }

    /** Creates the library advancement of a, its first same-tab prerequisite first; null while that one is in progress. */
    private BaseAdvancement create(CustomAdvancement a, RootAdvancement root, Map<String, BaseAdvancement> made,
                                   Map<String, Integer> depth, Set<BaseAdvancement> set) {
        // A key already in depth but not in made is still being built higher up the recursion, so
        // null is returned to break a cycle: for A needing B and B needing A, create(A) reaches
        // create(B), which gets null for A, hangs B on the root at depth 1, and A then sits at
        // depth 2.
        if (made.containsKey(a.key) || depth.containsKey(a.key)) return made.get(a.key);
        depth.put(a.key, 1);
        Advancement parent = root;
        // Only the first prerequisite places the advancement in the tree; one in another tab, or
        // unknown, leaves the parent as the root.
        CustomAdvancement p = a.hasPrerequisites() ? advancements.get(a.prerequisites.get(0)) : null;
        if (p != null && a.tab.equals(p.tab)) {
            BaseAdvancement pb = create(p, root, made, depth, set);
            if (pb != null) {
                parent = pb;
                // One column right of the parent: a chain root → A → B puts A at 1 and B at 2.
                depth.put(a.key, depth.get(p.key) + 1);
            }
        }
        // The regex matches a literal backslash followed by n in the text, so "Mine\nStone"
        // becomes two lines.
        String[] lines = a.description == null ? new String[0] : color(a.description).split("\\\\n");
        AdvancementDisplay display = new AdvancementDisplay(a.icon, color(a.title), AdvancementFrameType.TASK,
                true, a.showMessage, depth.get(a.key), set.size(), lines);
        String libKey = a.key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        // The key gets the same character cleanup as the namespace, and the progress maximum is at
        // least 1 even when required is zero or negative.
        BaseAdvancement b = new BaseAdvancement(libKey, display, parent, Math.max(1, a.required));
        a.apiAdvancement = b;
        made.put(a.key, b);
        set.add(b);
        return b;
    }

    private static String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s);
    }

    /** Advancements whose trigger is the given one, ignoring case. */
    public List<CustomAdvancement> getByTrigger(String trigger) {
        List<CustomAdvancement> list = new ArrayList<>();
        // The call is made on trigger, so trigger must not be null; advancements with a null
        // trigger never match.
        for (CustomAdvancement a : advancements.values()) if (trigger.equalsIgnoreCase(a.trigger)) list.add(a);
        return list;
    }

    public CustomAdvancement getAdvancement(String key) {
        return advancements.get(key);
    }

    public Tab getTab(String key) {
        return tabs.get(key);
    }

    public int getTabCount() {
        return tabs.size();
    }

    /** Tabs sorted by order, file order on ties. */
    public List<Tab> getTabsInOrder() {
        List<Tab> list = new ArrayList<>(tabs.values());
        // List.sort is stable, so tabs with equal order keep the file order of the LinkedHashMap.
        list.sort(Comparator.comparingInt(t -> t.order));
        return list;
    }

    /** Advancements of one tab in file order; all of them for null. */
    public List<CustomAdvancement> getByTab(String tabKey) {
        List<CustomAdvancement> list = new ArrayList<>();
        for (CustomAdvancement a : advancements.values()) if (tabKey == null || tabKey.equals(a.tab)) list.add(a);
        return list;
    }

    /** Key of the first custom tab in order, or null. */
    public String getDefaultTab() {
        // Vanilla tabs are skipped because registerTabs never builds them, so the default is
        // always a tab the library shows.
        for (Tab t : getTabsInOrder()) if (!t.vanilla) return t.key;
        return null;
    }

    public void addAdvancement(CustomAdvancement advancement) {
        advancements.put(advancement.key, advancement);
    }

    public void removeAdvancement(String key) {
        advancements.remove(key);
    }

    /** Turns &amp; colour codes into MiniMessage tags. */
    private static String toMiniMessage(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An & counts only when followed by a known code; at the end of the text or before
            // another character it is copied as is: "&lHi &zx" gives "<bold>Hi &zx".
            int k = c == '&' && i + 1 < s.length() ? CODES.indexOf(Character.toLowerCase(s.charAt(i + 1))) : -1;
            if (k >= 0) {
                b.append('<').append(TAGS[k]).append('>');
                // Skips the code character, which is already consumed.
                i++;
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** A description for use inside a MiniMessage hover: literal \n becomes a new line, &amp; codes become tags. */
    public static String formatDescription(String description) {
        // "A\nB &aC" becomes "A<newline>B <green>C"; the swap happens first because "<newline>"
        // holds no &.
        return toMiniMessage(description.replace("\\n", "<newline>"));
    }

    /** MiniMessage text, with &amp; colour codes honoured, as a Component. */
    public static Component parseMessage(String message) {
        return MiniMessage.miniMessage().deserialize(toMiniMessage(message));
    }
}
