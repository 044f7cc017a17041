// Stand-in for a Paper server: worlds, players, the stand-in library plug-ins and the plug-in of plugin.yml, run from a console.
package standin;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;
import java.util.logging.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.luckperms.api.LuckPerms;
import net.milkbowl.vault.economy.Economy;
import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/** The server: output goes to one stream, time moves only with the console's tick verb. */
public final class StandInServer implements Server, ItemFactory {
    final PrintStream out;
    final Logger logger = Logger.getAnonymousLogger();
    final Plugins plugins = new Plugins(logger);
    final Scheduler scheduler = new Scheduler(logger);
    final Hooks hooks = new Hooks();
    final UltimateAdvancementAPI advancements;
    final PlayerPoints points = new PlayerPoints();
    final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    /** Every player that ever joined, by lower-case name; their inventory and location stay while offline. */
    final Map<String, StandInPlayer> known = new HashMap<>();
    final List<StandInPlayer> online = new ArrayList<>();
    final Map<String, PluginCommand> commands = new HashMap<>();
    final ConsoleCommandSender console;
    final JavaPlugin plugin;
    private final Console verbs = new Console(this);
    private boolean stopped;

    /** Sets up worlds and the stand-in plug-ins, then creates and enables the plug-in named by plugin.yml. */
    public StandInServer(File rootDir, PrintStream out) {
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new StreamHandler() {
            public void publish(LogRecord r) {
                out.println("[log " + r.getLevel() + "] " + new SimpleFormatter().formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace(out);
            }
        });
        // The console has every permission; what it is sent is printed.
        console = Entities.proxy(ConsoleCommandSender.class, Map.of("getName", "CONSOLE", "hasPermission", (Function<Object[], Object>) a -> true,
                "sendMessage", (Function<Object[], Object>) a -> {
                    out.println("[console] " + (a[0] instanceof Component c ? legacy(c) : a[0]));
                    return null;
                }));
        Bukkit.setServer(this);
        for (World.Environment env : List.of(World.Environment.NORMAL, World.Environment.NETHER, World.Environment.THE_END)) {
            String name = env == World.Environment.NORMAL ? "world" : "world_" + env.name().toLowerCase(Locale.ROOT);
            worlds.put(name, new StandInWorld(name, env, out));
        }
        advancements = new UltimateAdvancementAPI(out);
        JavaPlugin vault = enable(new JavaPlugin() { }, "Vault", rootDir);
        enable(new JavaPlugin() { }, "UltimateAdvancementAPI", rootDir);
        enable(points, "PlayerPoints", rootDir);
        JavaPlugin luckPerms = enable(new JavaPlugin() { }, "LuckPerms", rootDir);
        plugins.register(Economy.class, hooks, vault, ServicePriority.Normal);
        plugins.register(LuckPerms.class, hooks.luckPerms(), luckPerms, ServicePriority.Normal);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the class path");
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(rootDir, "plugins/" + description.getName()));
            plugins.plugins.put(description.getName(), plugin);
            for (String name : description.getCommands().keySet()) {
                PluginCommand command = plugin.getCommand(name);
                // Only the declared names are mapped, lower-cased; Bukkit also registers each
                // command's aliases and a label prefixed with the plug-in's name.
                commands.put(name.toLowerCase(Locale.ROOT), command);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in", e);
        }
        logger.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
    }

    /** A stand-in library plug-in, enabled, with its data folder under plugins/. */
    private JavaPlugin enable(JavaPlugin p, String name, File rootDir) {
        p.init(this, new PluginDescriptionFile(name, "stand-in", p.getClass().getName()), new File(rootDir, "plugins/" + name));
        plugins.plugins.put(name, p);
        p.setEnabled(true);
        return p;
    }

    /** Reads console lines from standard input until its end or stop; the root is run/ or -Dstandin.dir. */
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File(System.getProperty("standin.dir", "run")), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) server.run(line);
        server.stop();
    }

    /** Runs one console line; bad input prints an [error] line. */
    public void run(String line) { verbs.run(line); }

    /** Disables the plug-in (once). */
    public void stop() {
        if (stopped) return;
        stopped = true;
        logger.info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(false);
    }

    static String legacy(Component c) { return LegacyComponentSerializer.legacySection().serialize(c); }

    /** Logs a player in at the world's spawn (or where it left), fires PlayerJoinEvent; the library loads it a tick later. */
    StandInPlayer join(String name, StandInWorld world) {
        StandInPlayer p = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new StandInPlayer(this, name));
        if (p.online) throw new IllegalArgumentException(name + " is already online");
        if (world != null || p.location == null) p.location = spawn(world == null ? worlds.get("world") : world);
        p.online = true;
        online.add(p);
        plugins.callEvent(new PlayerJoinEvent(p, Component.text(name + " joined the game")));
        scheduler.runTaskLater(plugins.getPlugin("UltimateAdvancementAPI"), () -> {
            if (p.online) advancements.loadPlayer(p);
        }, 1);
        return p;
    }

    /** Closes the player's view, fires PlayerQuitEvent, then the library unloads the player. */
    void quit(StandInPlayer p) {
        p.closeInventory();
        plugins.callEvent(new PlayerQuitEvent(p, Component.text(p.getName() + " left the game")));
        advancements.unloadPlayer(p);
        p.online = false;
        online.remove(p);
    }

    static Location spawn(StandInWorld world) { return new Location(world, 0.5, 64, 0.5); }

    /** Runs a command line for the sender; false when no command has that name. */
    boolean execute(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) return false;
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        try {
            command.execute(sender, parts[0], args);
        } catch (Throwable t) {
            // The error is logged and the line still counts as a command; Bukkit's command map
            // wraps it in a CommandException and throws it.
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + command.getPlugin().getName(), t);
        }
        return true;
    }

    public Logger getLogger() { return logger; }
    public Scheduler getScheduler() { return scheduler; }
    public Plugins getPluginManager() { return plugins; }
    public Plugins getServicesManager() { return plugins; }
    public ItemFactory getItemFactory() { return this; }
    public ItemMeta getItemMeta(Material material) { return material.isAir() ? null : new Inv.Meta(); }
    public StandInWorld getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public Player getPlayerExact(String name) { return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    public Player getPlayer(UUID id) { return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    /**
     * This is a copy, so later joins and quits do not show in it; Bukkit returns an unmodifiable
     * live view of its player list.
     */
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inv(InventoryType.CHEST, size, title, owner); }
    public int broadcast(Component message) { return broadcastMessage(legacy(message)); }
    public ConsoleCommandSender getConsoleSender() { return console; }

    public int broadcastMessage(String message) {
        out.println("[broadcast] " + message);
        return online.size();
    }

    /** Prints the command, then runs it if a plug-in declared it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        out.println("[dispatch] " + commandLine);
        // An unknown name only returns false; Paper also sends the player the unknown-command
        // message.
        return execute(sender, commandLine);
    }
}
