/*
 * Runs the plug-in's start-up and shutdown and the /advancements command. onEnable creates the
 * shared managers in dependency order (messages, database, hooks, then the advancement manager,
 * which needs the database), loads and registers the advancements, and registers the event
 * listeners. The static instance lets the menus and listeners reach these public fields. onDisable
 * saves every online player's progress before closing the database.
 */
package bratavo;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: loads files, database, hooks and advancements, registers the listeners and runs the
 * {@code advancements} command.
 */
public final class AdvancementPlugin extends JavaPlugin {
    /**
     * Set at the start of onEnable; null before that.
     */
    private static AdvancementPlugin instance;

    public AdvancementManager advancementManager;
    public DatabaseManager database;
    public MessageManager messages;
    public DiscordWebhookListener notifier;
    public LuckPermsHook luckPerms;
    public PlayerPointsHook playerPoints;

    public static AdvancementPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set first so that constructors and listeners created below can already use getInstance.
        instance = this;
        saveDefaultConfig();
        messages = new MessageManager(this);
        // Created before the advancement manager, whose progress tracker reads the database in its
        // constructor.
        database = new DatabaseManager(this);
        luckPerms = new LuckPermsHook();
        playerPoints = new PlayerPointsHook();
        getLogger().info(AnsiFormat.detail("Vault: " + EconomyHook.setup() + ", LuckPerms: " + luckPerms.enabled
                + ", PlayerPoints: " + playerPoints.enabled));
        advancementManager = new AdvancementManager(this);
        // Tabs are registered only after loading, since registerTabs works from the loaded maps.
        advancementManager.load();
        advancementManager.registerTabs();
        AdvancementListener listener = new AdvancementListener();
        notifier = new DiscordWebhookListener(this);
        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(listener, this);
        pm.registerEvents(new MenuListener(), this);
        pm.registerEvents(new ChatInputListener(), this);
        pm.registerEvents(new PlayerDataListener(), this);
        pm.registerEvents(notifier, this);
        getLogger().info(AnsiFormat.success(getName() + " " + getDescription().getVersion() + " enabled"));
        new UpdateChecker(this, "bratavo", getName()).checkForUpdates();
    }

    @Override
    public void onDisable() {
        // The null checks cover an enable that stopped before these fields were set.
        if (advancementManager != null) {
            for (Player p : Bukkit.getOnlinePlayers()) advancementManager.tracker.savePlayer(p);
        }
        if (database != null) database.close();
    }

    /** Whether progress may be shown in the action bar (config.yml actionbar.enabled). */
    public boolean isActionBarEnabled() {
        return getConfig().getBoolean("actionbar.enabled", true);
    }

    /** /advancements [stats [player] | reload]. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Reload is handled before the players-only check so the console can use it; it reruns the
        // same load and registerTabs steps as start-up.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            reloadConfig();
            messages.reload();
            notifier.loadWebhookConfig();
            advancementManager.load();
            advancementManager.registerTabs();
            sender.sendMessage(messages.get("command.reloaded"));
            return true;
        }
        if (!(sender instanceof Player p)) {
            sender.sendMessage(messages.get("command.players-only"));
            return true;
        }
        if (args.length == 0) {
            // With one tab or none the tab selector is skipped and the full list opens at page 0.
            if (advancementManager.getTabCount() > 1) new TabSelectMenu(p).open();
            else new AdvancementMenu(p, 0, null).open();
        } else if (args[0].equalsIgnoreCase("stats")) {
            // getPlayerExact matches an online player's exact name; anyone offline or misspelled
            // gives the not-found message.
            Player target = args.length > 1 ? Bukkit.getPlayerExact(args[1]) : p;
            if (target == null) {
                p.sendMessage(messages.get("command.player-not-found", "{player}", args[1]));
                return true;
            }
            // The stored stats page is reset so a new stats view always starts on its first page.
            MenuListener.setStatsPage(p.getUniqueId(), 0);
            new StatsMenu(p, target, 0).open();
        } else {
            p.sendMessage(messages.get("command.usage"));
        }
        // Every path returns true, so Bukkit never prints the command's own usage text.
        return true;
    }
}
