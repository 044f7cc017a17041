/*
 * Turns server events into progress on custom advancements. Each handler asks the plugin's
 * AdvancementManager for the advancements registered under one trigger name, filters them against
 * the event, and passes the matches to a shared AdvancementGranter. A match either earns a single
 * award, a counted amount of progress, or distance that builds up over many moves. Several flows
 * span two events or two ticks and share per-player maps keyed by UUID: death causes are recorded
 * at death and awarded after respawn, inventory totals taken when a container opens are compared
 * one tick after it closes, and armor is compared against a snapshot on the next tick. Distance
 * totals are kept as fractional blocks per player and per advancement, then copied as whole blocks
 * into the tracker and into the API advancement's progression.
 */
package bratavo;

import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import io.papermc.paper.event.player.PlayerTradeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Raid;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BellRingEvent;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

/**
 * A single listener instance handles every trigger. Each handler reads the manager from the plugin
 * singleton when it runs, so this class holds no reference to the manager between events.
 */
public final class AdvancementListener implements Listener {

    /**
     * Every award, progress update and cooldown check in this class goes through this one
     * instance, so any per-player state it keeps is shared by all handlers.
     */
    public final AdvancementGranter granter = new AdvancementGranter();
    /**
     * Holds per-player material totals of the player's own inventory, taken in onInventoryOpen and
     * read one tick after onInventoryClose, which then removes them. Entries are written together
     * with inventoryModelCounts and removed together with it, so the two are either both present
     * or both absent.
     */
    public final Map<UUID, Map<Material, Integer>> inventoryItemCounts = new ConcurrentHashMap<>();
    /**
     * Uses keys of the form MATERIAL:modelData, for example DIAMOND:1001, counting only stacks
     * that carry custom model data.
     */
    public final Map<UUID, Map<String, Integer>> inventoryModelCounts = new ConcurrentHashMap<>();

    /**
     * For each player, maps a TRAVEL_DISTANCE advancement key to the fractional blocks moved since
     * the last award. The value goes back to 0.0 whenever that advancement is awarded. The map is
     * held only in memory.
     */
    public final Map<UUID, Map<String, Double>> distanceTravelled = new ConcurrentHashMap<>();
    /**
     * Holds the position a move was last counted from. It moves forward only when a move is
     * counted, so steps shorter than the threshold are not lost.
     */
    public final Map<UUID, Location> lastLocations = new ConcurrentHashMap<>();

    /**
     * Holds the on-ground state seen by the previous counted move, used to spot the ground-to-air
     * transition that onPlayerJump treats as a jump.
     */
    public final Map<UUID, Boolean> wasOnGround = new ConcurrentHashMap<>();
    /**
     * Holds the wall-clock millisecond time of the last jump that was counted, used for the 200 ms
     * debounce.
     */
    public final Map<UUID, Long> lastJumpTimes = new ConcurrentHashMap<>();

    /**
     * Holds per-player, per-key fractional distances for GLIDE, SWIM and CLIMB. They work like
     * distanceTravelled, but each map only grows while its movement state is true.
     */
    public final Map<UUID, Map<String, Double>> glideDistances = new ConcurrentHashMap<>();
    public final Map<UUID, Map<String, Double>> swimDistances = new ConcurrentHashMap<>();
    public final Map<UUID, Map<String, Double>> climbDistances = new ConcurrentHashMap<>();

    /**
     * Players who already triggered NETHER_ROOF. Nothing in this class removes entries, so the
     * trigger fires at most once per player while this listener exists.
     */
    public final Set<UUID> netherRoofReached = ConcurrentHashMap.newKeySet();

    /**
     * Holds the armor array copied just before a possible equip. It is removed by the next-tick
     * comparison task in checkArmorEquipAdvancements.
     */
    public final Map<UUID, ItemStack[]> armorBeforeInteract = new ConcurrentHashMap<>();
    /**
     * Set at LOWEST priority when a right-click holds an armor item, and taken back out at MONITOR
     * priority, so only interactions that began with armor in hand trigger the armor check.
     */
    public final Map<UUID, Boolean> armorEquipPending = new ConcurrentHashMap<>();

    /**
     * Holds the environment name, such as NORMAL, NETHER or THE_END, recorded after the player's
     * last portal trip. Only onEnterDimension writes it, so other ways of changing world do not
     * update it.
     */
    public final Map<UUID, String> lastEnvironments = new ConcurrentHashMap<>();

    /**
     * Holds the advancement keys matched when a player dies. They are awarded, and removed, when
     * that player respawns.
     */
    public final Map<UUID, List<String>> pendingDeathAdvancements = new ConcurrentHashMap<>();

    /**
     * Lists the block types the HARVEST trigger accepts. onHarvestBlock additionally requires
     * ageable crops to be fully grown.
     */
    public static final Set<Material> CROP_MATERIALS = Set.of(
            Material.WHEAT, Material.CARROTS, Material.POTATOES,
            Material.BEETROOTS, Material.NETHER_WART, Material.COCOA,
            Material.SWEET_BERRY_BUSH,
            Material.PITCHER_CROP, Material.TORCHFLOWER_CROP,
            Material.PUMPKIN, Material.MELON,
            Material.SUGAR_CANE, Material.CACTUS, Material.BAMBOO,
            Material.BAMBOO_SAPLING, Material.KELP, Material.KELP_PLANT,
            Material.SEA_PICKLE, Material.CHORUS_PLANT, Material.CHORUS_FLOWER,
            Material.PITCHER_PLANT, Material.TORCHFLOWER,
            Material.CAVE_VINES, Material.CAVE_VINES_PLANT,
            Material.GLOW_LICHEN,
            Material.TWISTING_VINES, Material.TWISTING_VINES_PLANT,
            Material.WEEPING_VINES, Material.WEEPING_VINES_PLANT,
            Material.VINE
    );

    /**
     * Listed blocks whose age only times their next growth, so it says nothing about ripeness.
     */
    private static final Set<Material> GROWTH_TIMER_MATERIALS = Set.of(
            Material.SUGAR_CANE, Material.CACTUS, Material.BAMBOO, Material.KELP, Material.CHORUS_FLOWER,
            Material.CAVE_VINES, Material.TWISTING_VINES, Material.WEEPING_VINES
    );

    /**
     * Lists the types that count as drinks. They go to CONSUME and are kept out of EAT, so one
     * consumption never feeds both triggers.
     */
    private static final Set<Material> DRINKABLE_MATERIALS = Set.of(
            Material.POTION, Material.SPLASH_POTION, Material.LINGERING_POTION,
            Material.MILK_BUCKET, Material.HONEY_BOTTLE, Material.OMINOUS_BOTTLE
    );

    /**
     * Lists the blocks that can be brushed for the SNIFF trigger.
     */
    public static final Set<Material> SNIFFABLE_BLOCKS = Set.of(
            Material.SUSPICIOUS_SAND, Material.SUSPICIOUS_GRAVEL
    );

    public static final Set<Material> LOG_MATERIALS = Set.of(
            Material.OAK_LOG, Material.SPRUCE_LOG, Material.BIRCH_LOG,
            Material.JUNGLE_LOG, Material.ACACIA_LOG, Material.DARK_OAK_LOG,
            Material.MANGROVE_LOG, Material.CHERRY_LOG, Material.PALE_OAK_LOG,
            Material.CRIMSON_STEM, Material.WARPED_STEM,
            Material.STRIPPED_OAK_LOG, Material.STRIPPED_SPRUCE_LOG,
            Material.STRIPPED_BIRCH_LOG, Material.STRIPPED_JUNGLE_LOG,
            Material.STRIPPED_ACACIA_LOG, Material.STRIPPED_DARK_OAK_LOG,
            Material.STRIPPED_MANGROVE_LOG, Material.STRIPPED_CHERRY_LOG,
            Material.STRIPPED_PALE_OAK_LOG,
            Material.STRIPPED_CRIMSON_STEM, Material.STRIPPED_WARPED_STEM,
            Material.OAK_WOOD, Material.SPRUCE_WOOD, Material.BIRCH_WOOD,
            Material.JUNGLE_WOOD, Material.ACACIA_WOOD, Material.DARK_OAK_WOOD,
            Material.MANGROVE_WOOD, Material.CHERRY_WOOD,
            Material.PALE_OAK_WOOD,
            Material.CRIMSON_HYPHAE, Material.WARPED_HYPHAE,
            Material.STRIPPED_OAK_WOOD, Material.STRIPPED_SPRUCE_WOOD,
            Material.STRIPPED_BIRCH_WOOD, Material.STRIPPED_JUNGLE_WOOD,
            Material.STRIPPED_ACACIA_WOOD, Material.STRIPPED_DARK_OAK_WOOD,
            Material.STRIPPED_MANGROVE_WOOD, Material.STRIPPED_CHERRY_WOOD,
            Material.STRIPPED_PALE_OAK_WOOD,
            Material.STRIPPED_CRIMSON_HYPHAE, Material.STRIPPED_WARPED_HYPHAE
    );

    /**
     * Filled once in the static block below. It tells onPreArmorEquipInteract which held items
     * could be equipped with a right-click.
     */
    private static final Set<Material> ARMOR_MATERIALS;

    static {
        // The set is built by name suffix rather than listed by hand, so it follows whatever armor
        // constants the running server's Material enum defines.
        Set<Material> armor = new HashSet<>();
        // Scanning every constant also picks up any legacy-prefixed constants whose names end with
        // the same suffixes; they only widen the set and never match a modern item type.
        for (Material m : Material.values()) {
            String name = m.name();
            if (name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE")
                    || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS")
                    || name.equals("ELYTRA")) {
                armor.add(m);
            }
        }
        ARMOR_MATERIALS = armor;
    }

    /**
     * Waits 10 ticks after joining, then loads the player into the tracker and awards JOIN plus
     * any OBTAIN_ITEM progress for items already carried. If the manager's UI is not ready yet, it
     * retries once 30 ticks later, which is 40 ticks after the join, and logs a warning if the UI
     * is still not ready.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        Bukkit.getScheduler().runTaskLater(AdvancementPlugin.getInstance(), () -> {
            AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
            // Loading comes first on both paths, including the retry, because the awards that
            // follow read tracker progress for this player.
            manager.tracker.loadPlayer(player);

            // The retry task checks the flag again instead of trusting the earlier read, so it
            // acts on the state 30 ticks later.
            if (!manager.uiInitialized) {
                Bukkit.getScheduler().runTaskLater(AdvancementPlugin.getInstance(), () -> {
                    if (manager.uiInitialized) {
                        granter.awardByTrigger(player, "JOIN");
                        grantInventoryAdvancements(player);
                    } else {
                        AdvancementPlugin.getInstance().getLogger().warning(
                                "Could not trigger JOIN advancements for " + player.getName()
                                        + ": UI still not initialized after retry");
                    }
                }, 30L);
                // Returning here stops the JOIN award from running now as well as in the retry,
                // which would grant it twice.
                return;
            }
            granter.awardByTrigger(player, "JOIN");
            grantInventoryAdvancements(player);
        }, 10L);
    }

    /**
     * Runs at MONITOR priority on deaths that were not cancelled, and only decides which DEATH
     * advancements match; the awarding is left to onRespawn. The last damage cause can be null,
     * and every cause check below guards against that, apart from PVP, which looks only at the
     * killer.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(PlayerDeathEvent e) {
        Player player = e.getEntity();
        EntityDamageEvent lastDamage = player.getLastDamageCause();
        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;

        List<String> toAward = new ArrayList<>();

        for (CustomAdvancement adv : manager.getByTrigger("DEATH")) {
            // A missing or empty cause filter matches every death.
            if (adv.deathCause == null || adv.deathCause.isEmpty()) {
                toAward.add(adv.key);
                continue;
            }

            boolean causeMatch = false;

            // Compares the configured cause in upper case. Five preset names cover groups: LAVA
            // also accepts fire, burning and hot floor damage, and EXPLOSION accepts both entity
            // and block explosions. PVP is true whenever the server records a killing player,
            // whatever the last damage was. MOB needs the last damage to come from an entity that
            // is not a Player, using the damager exactly as the event reports it.
            switch (adv.deathCause.toUpperCase()) {
                case "FALL":
                    causeMatch = lastDamage != null && lastDamage.getCause() == EntityDamageEvent.DamageCause.FALL;
                    break;
                case "LAVA":
                    causeMatch = lastDamage != null && (
                            lastDamage.getCause() == EntityDamageEvent.DamageCause.LAVA ||
                                    lastDamage.getCause() == EntityDamageEvent.DamageCause.FIRE ||
                                    lastDamage.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK ||
                                    lastDamage.getCause() == EntityDamageEvent.DamageCause.HOT_FLOOR
                    );
                    break;
                case "PVP":
                    causeMatch = player.getKiller() != null;
                    break;
                case "MOB":
                    causeMatch = lastDamage instanceof EntityDamageByEntityEvent
                            && !(((EntityDamageByEntityEvent) lastDamage).getDamager() instanceof Player);
                    break;
                case "EXPLOSION":
                    causeMatch = lastDamage != null && (
                            lastDamage.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION ||
                                    lastDamage.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION
                    );
                    break;
                // Any other value is first tried as a DamageCause name, for example DROWNING,
                // which must equal the last damage cause. If it is not one, it is compared without
                // case against the killing entity's type, so ZOMBIE matches a death whose last
                // damage came from a zombie.
                default:
                    try {
                        EntityDamageEvent.DamageCause specificCause = EntityDamageEvent.DamageCause.valueOf(adv.deathCause.toUpperCase());
                        causeMatch = lastDamage != null && lastDamage.getCause() == specificCause;
                    } catch (IllegalArgumentException exc) {
                        // not a damage cause name, so compare against the killing entity type
                        causeMatch = lastDamage instanceof EntityDamageByEntityEvent
                                && ((EntityDamageByEntityEvent) lastDamage).getDamager().getType().name().equalsIgnoreCase(adv.deathCause);
                    }
                    break;
            }

            if (causeMatch) {
                toAward.add(adv.key);
            }
        }

        // Stores the list only when something matched, so onRespawn returns early for ordinary
        // deaths.
        if (!toAward.isEmpty()) {
            pendingDeathAdvancements.put(player.getUniqueId(), toAward);
        }
    }

    /**
     * Removing the list before awarding means each recorded death is paid out at most once. Keys
     * are looked up again at award time, so an advancement that is no longer registered returns
     * null and is skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent e) {
        Player player = e.getPlayer();
        List<String> pending = pendingDeathAdvancements.remove(player.getUniqueId());
        if (pending == null || pending.isEmpty()) return;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        // The one-tick delay lets the award happen after the respawn event has finished, rather
        // than while the player is still mid-respawn.
        Bukkit.getScheduler().runTaskLater(AdvancementPlugin.getInstance(), () -> {
            for (String key : pending) {
                CustomAdvancement adv = manager.getAdvancement(key);
                if (adv != null) {
                    granter.award(player, adv, manager.tracker);
                }
            }
        }, 1L);
    }

    /**
     * Awards BREAK_BLOCK advancements whose materials include the broken block's type. The type is
     * still readable here because the event fires before the block is removed. checkCooldown is
     * given the block location, and it decides whether the award goes ahead.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        if (e.isCancelled()) return;

        Material type = e.getBlock().getType();
        Player player = e.getPlayer();
        Location loc = e.getBlock().getLocation();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("BREAK_BLOCK")) {
            if (adv.matchesItem(type)) {
                if (granter.checkCooldown(player, adv.key, loc)) {
                    granter.award(player, adv, manager.tracker);
                }
            }
        }
    }

    /**
     * Works the same as onBlockBreak, but reads the type of the block that was just placed and
     * uses PLACE_BLOCK advancements.
     */
    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        if (e.isCancelled()) return;

        Material type = e.getBlock().getType();
        Player player = e.getPlayer();
        Location loc = e.getBlock().getLocation();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("PLACE_BLOCK")) {
            if (adv.matchesItem(type)) {
                if (granter.checkCooldown(player, adv.key, loc)) {
                    granter.award(player, adv, manager.tracker);
                }
            }
        }
    }

    /**
     * Awards KILL advancements when an entity dies with a player recorded as its killer.
     * EntityDeathEvent also fires for players, so a KILL advancement naming PLAYER can be earned
     * this way. Entity types are compared through matchesName using the type's enum name, for
     * example CREEPER.
     */
    @EventHandler
    public void onKill(EntityDeathEvent e) {
        if (e.getEntity().getKiller() == null) return;

        Player killer = e.getEntity().getKiller();
        String entityName = e.getEntity().getType().name();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("KILL")) {
            if (adv.matchesName(entityName)) {
                granter.award(killer, adv, manager.tracker);
            }
        }
    }

    @EventHandler
    public void onItemPickup(EntityPickupItemEvent e) {
        if (e.isCancelled()) return;
        if (!(e.getEntity() instanceof Player player)) return;

        // Only the part that fits in the inventory is picked up; the rest stays on the ground.
        ItemStack pickedUp = e.getItem().getItemStack();
        // Example: a stack of 64 lying on the ground, with room for 40 in the inventory, leaves 24
        // behind, so 40 is credited.
        grantPickedUpItemAdvancements(player, pickedUp, pickedUp.getAmount() - e.getRemaining());
    }

    /**
     * Awards ENCHANT_ITEM advancements filtered by the type of the item on the enchanting table.
     * This handler and onEnchant both receive every EnchantItemEvent, so a single enchant can
     * advance both triggers.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEnchantItem(EnchantItemEvent e) {
        if (e.isCancelled()) return;

        Player player = e.getEnchanter();
        ItemStack item = e.getItem();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("ENCHANT_ITEM")) {
            if (adv.matchesItem(item.getType())) {
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEnchant(EnchantItemEvent e) {
        if (e.isCancelled()) return;

        Player player = e.getEnchanter();

        Map<Enchantment, Integer> enchants = e.getEnchantsToAdd();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("ENCHANT")) {
            boolean match = false;
            for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
                // Takes only the key's path, without a namespace, so configurations name
                // enchantments like sharpness rather than minecraft:sharpness.
                String enchKey = entry.getKey().getKey().getKey();
                int level = entry.getValue();

                boolean enchMatch = adv.enchantment == null || enchKey.equalsIgnoreCase(adv.enchantment);
                boolean levelMatch = adv.minLevel <= 0 || level >= adv.minLevel;

                if (enchMatch && levelMatch) {
                    match = true;
                    break;
                }
            }

            if (match) {
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * Reads the environment 10 ticks after the portal event so the player has had time to arrive.
     * It awards only when that environment differs from the one recorded for the player; the first
     * portal trip, with nothing recorded yet, always counts. Example: going from the overworld to
     * the nether awards ENTER_DIMENSION advancements whose environment is NETHER or unset, and
     * going back awards those for NORMAL.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEnterDimension(PlayerPortalEvent e) {
        if (e.isCancelled()) return;

        Player player = e.getPlayer();
        UUID uuid = player.getUniqueId();

        Bukkit.getScheduler().runTaskLater(AdvancementPlugin.getInstance(), () -> {
            String envName = player.getWorld().getEnvironment().name();
            String lastEnv = lastEnvironments.get(uuid);

            // If the player is still in the same environment after the delay, nothing is recorded
            // and nothing is awarded.
            if (lastEnv == null || !lastEnv.equals(envName)) {
                lastEnvironments.put(uuid, envName);

                AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
                for (CustomAdvancement adv : manager.getByTrigger("ENTER_DIMENSION")) {
                    if (adv.environment == null || adv.environment.equalsIgnoreCase(envName)) {
                        granter.award(player, adv, manager.tracker);
                    }
                }
            }
        }, 10L);
    }

    /**
     * Feeds distance into TRAVEL_DISTANCE, GLIDE, SWIM and CLIMB, and checks the nether roof. A
     * single counted move can add to several of these at once; for example, a gliding move also
     * adds to any TOTAL travel advancement.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent e) {
        Location from = e.getFrom();
        Location to = e.getTo();

        // Moves between worlds are ignored, since a distance between different worlds has no
        // meaning.
        if (to == null || from.getWorld() != to.getWorld()) return;

        Player player = e.getPlayer();
        UUID uuid = player.getUniqueId();

        Location lastLoc = lastLocations.get(uuid);
        // The first move seen for a player only sets the starting point; no distance is counted.
        if (lastLoc == null) {
            lastLocations.put(uuid, to);
            return;
        }

        // A starting point in another world, left over from before a world change, is replaced
        // instead of being measured from.
        if (lastLoc.getWorld() != to.getWorld()) {
            lastLocations.put(uuid, to);
            return;
        }

        // Measures straight-line distance in 3D from the stored starting point, so vertical
        // movement counts too.
        double distance = lastLoc.distance(to);
        // Returning without moving the starting point lets short steps add up. Example: three
        // 0.04-block steps in a straight line are skipped until the third, which is 0.12 from the
        // start and is counted in full.
        if (distance < 0.1) return;

        lastLocations.put(uuid, to);

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;

        for (CustomAdvancement adv : manager.getByTrigger("TRAVEL_DISTANCE")) {
            // If the user is not loaded, the advancement is treated as not yet granted.
            if (adv.apiAdvancement != null) {
                try {
                    if (adv.apiAdvancement.isGranted(player)) continue;
                } catch (UserNotLoadedException ignored) {
                }
            }

            // A null travelType means TOTAL. Any value the switch does not list also falls to the
            // default and matches every move. The comparison is case-sensitive.
            String type = adv.travelType != null ? adv.travelType : "TOTAL";
            boolean typeMatch = switch (type) {
                // WALKING reads the on-ground state at the moment of this event, so moves made
                // while airborne, such as the rising part of a jump, are not counted.
                case "WALKING" -> player.isOnGround() && !player.isInsideVehicle();
                // BOAT matches any vehicle whose entity type name contains BOAT, which covers
                // chest boat types as well.
                case "BOAT" -> player.isInsideVehicle() && player.getVehicle() != null
                        && player.getVehicle().getType().name().contains("BOAT");
                default -> true;
            };

            if (!typeMatch) continue;

            // The player's inner map is created on first use. Each advancement key has its own
            // total, so advancements with different travel types build up independently from the
            // same moves.
            distanceTravelled.putIfAbsent(uuid, new ConcurrentHashMap<>());
            Map<String, Double> playerDistances = distanceTravelled.get(uuid);

            double current = playerDistances.getOrDefault(adv.key, 0.0);
            current += distance;
            playerDistances.put(adv.key, current);

            int required = adv.required;
            // Reaching the requirement awards the advancement and resets only that key's total, so
            // progress toward a later award starts again from zero.
            if (current >= required) {
                granter.award(player, adv, manager.tracker);
                playerDistances.put(adv.key, 0.0);
            } else {
                ProgressTracker tracker = manager.tracker;
                // The tracker is kept in whole blocks by truncation. Example: a total of 12.7 with
                // tracker progress 10 leads to two increments, bringing the tracker to 12.
                int blocksWholeNumber = (int) current;
                int currentProgress = tracker.getProgress(player, adv.key);
                // Progress only ever goes up. If the tracker already reports more than this
                // in-memory total, nothing changes until the total passes it.
                if (blocksWholeNumber > currentProgress) {
                    int diff = blocksWholeNumber - currentProgress;
                    for (int i = 0; i < diff; i++) {
                        tracker.increment(player, adv.key);
                    }

                    if (adv.apiAdvancement != null) {
                        // An unloaded user keeps only the tracker progress.
                        try {
                            int progression = adv.apiAdvancement.getProgression(player);
                            // Raises the API progression to the same whole number, one step at a
                            // time, and never beyond required.
                            for (int i = progression; i < blocksWholeNumber && i < required; i++) {
                                adv.apiAdvancement.incrementProgression(player);
                            }
                        } catch (UserNotLoadedException ignored) {
                        }
                    }

                    // Shows the action bar at the first whole block and at each multiple of 10,
                    // but only on a move that changed the whole-block count. A move from 9.8 to
                    // 11.2 therefore shows nothing.
                    if (blocksWholeNumber % 10 == 0 || blocksWholeNumber == 1) {
                        boolean actionBarEnabled = AdvancementPlugin.getInstance().isActionBarEnabled();
                        boolean actionBarShown = adv.showActionBar;
                        if (actionBarEnabled && actionBarShown) {
                            player.sendActionBar(AdvancementPlugin.getInstance().messages.format(
                                    "progression.actionbar",
                                    "{title}", adv.title,
                                    "{current}", String.valueOf(blocksWholeNumber),
                                    "{required}", String.valueOf(required)
                            ));
                        }
                    }
                }
            }
        }

        // Counted only while the player is gliding. It uses the same accumulate, award-and-reset,
        // and whole-block mirroring steps as TRAVEL_DISTANCE, but has no travel type filter.
        if (player.isGliding()) {
            for (CustomAdvancement adv : manager.getByTrigger("GLIDE")) {
                if (adv.apiAdvancement != null) {
                    try {
                        if (adv.apiAdvancement.isGranted(player)) continue;
                    } catch (UserNotLoadedException ignored) {
                    }
                }
                glideDistances.putIfAbsent(uuid, new ConcurrentHashMap<>());
                Map<String, Double> dists = glideDistances.get(uuid);
                double current = dists.getOrDefault(adv.key, 0.0) + distance;
                dists.put(adv.key, current);
                int required = adv.required;
                if (current >= required) {
                    granter.award(player, adv, manager.tracker);
                    dists.put(adv.key, 0.0);
                } else {
                    ProgressTracker tracker = manager.tracker;
                    int whole = (int) current;
                    int cur = tracker.getProgress(player, adv.key);
                    if (whole > cur) {
                        // Starting at the tracker's current value and stopping at the whole count
                        // adds exactly whole minus cur increments.
                        for (int i = cur; i < whole; i++) tracker.increment(player, adv.key);
                        if (adv.apiAdvancement != null) {
                            try {
                                int progression = adv.apiAdvancement.getProgression(player);
                                for (int i = progression; i < whole && i < required; i++) {
                                    adv.apiAdvancement.incrementProgression(player);
                                }
                            } catch (UserNotLoadedException ignored) {
                            }
                        }
                        // Uses the same action bar rule as above: block 1 and every tenth block,
                        // shown only when the count has just increased.
                        if (whole % 10 == 0 || whole == 1) {
                            boolean abEnabled = AdvancementPlugin.getInstance().isActionBarEnabled();
                            boolean abShown = adv.showActionBar;
                            if (abEnabled && abShown) {
                                player.sendActionBar(AdvancementPlugin.getInstance().messages.format(
                                        "progression.actionbar",
                                        "{title}", adv.title,
                                        "{current}", String.valueOf(whole),
                                        "{required}", String.valueOf(required)));
                            }
                        }
                    }
                }
            }
        }

        // Counted only while the player is swimming, using the same scheme as gliding but with its
        // own swimDistances totals.
        if (player.isSwimming()) {
            for (CustomAdvancement adv : manager.getByTrigger("SWIM")) {
                if (adv.apiAdvancement != null) {
                    try {
                        if (adv.apiAdvancement.isGranted(player)) continue;
                    } catch (UserNotLoadedException ignored) {
                    }
                }
                swimDistances.putIfAbsent(uuid, new ConcurrentHashMap<>());
                Map<String, Double> dists = swimDistances.get(uuid);
                double current = dists.getOrDefault(adv.key, 0.0) + distance;
                dists.put(adv.key, current);
                int required = adv.required;
                if (current >= required) {
                    granter.award(player, adv, manager.tracker);
                    dists.put(adv.key, 0.0);
                } else {
                    ProgressTracker tracker = manager.tracker;
                    int whole = (int) current;
                    int cur = tracker.getProgress(player, adv.key);
                    if (whole > cur) {
                        // Brings the tracker up to the truncated swim distance without ever
                        // lowering it.
                        for (int i = cur; i < whole; i++) tracker.increment(player, adv.key);
                        if (adv.apiAdvancement != null) {
                            try {
                                int progression = adv.apiAdvancement.getProgression(player);
                                for (int i = progression; i < whole && i < required; i++) {
                                    adv.apiAdvancement.incrementProgression(player);
                                }
                            } catch (UserNotLoadedException ignored) {
                            }
                        }
                        if (whole % 10 == 0 || whole == 1) {
                            boolean abEnabled = AdvancementPlugin.getInstance().isActionBarEnabled();
                            boolean abShown = adv.showActionBar;
                            if (abEnabled && abShown) {
                                player.sendActionBar(AdvancementPlugin.getInstance().messages.format(
                                        "progression.actionbar",
                                        "{title}", adv.title,
                                        "{current}", String.valueOf(whole),
                                        "{required}", String.valueOf(required)));
                            }
                        }
                    }
                }
            }
        }

        // Counted only while the player is climbing, using the same scheme with climbDistances.
        if (player.isClimbing()) {
            for (CustomAdvancement adv : manager.getByTrigger("CLIMB")) {
                if (adv.apiAdvancement != null) {
                    try {
                        if (adv.apiAdvancement.isGranted(player)) continue;
                    } catch (UserNotLoadedException ignored) {
                    }
                }
                climbDistances.putIfAbsent(uuid, new ConcurrentHashMap<>());
                Map<String, Double> dists = climbDistances.get(uuid);
                double current = dists.getOrDefault(adv.key, 0.0) + distance;
                dists.put(adv.key, current);
                int required = adv.required;
                if (current >= required) {
                    granter.award(player, adv, manager.tracker);
                    dists.put(adv.key, 0.0);
                } else {
                    ProgressTracker tracker = manager.tracker;
                    int whole = (int) current;
                    int cur = tracker.getProgress(player, adv.key);
                    if (whole > cur) {
                        // Brings the tracker up to the truncated climbed distance without ever
                        // lowering it.
                        for (int i = cur; i < whole; i++) tracker.increment(player, adv.key);
                        if (adv.apiAdvancement != null) {
                            try {
                                int progression = adv.apiAdvancement.getProgression(player);
                                for (int i = progression; i < whole && i < required; i++) {
                                    adv.apiAdvancement.incrementProgression(player);
                                }
                            } catch (UserNotLoadedException ignored) {
                            }
                        }
                        if (whole % 10 == 0 || whole == 1) {
                            boolean abEnabled = AdvancementPlugin.getInstance().isActionBarEnabled();
                            boolean abShown = adv.showActionBar;
                            if (abEnabled && abShown) {
                                player.sendActionBar(AdvancementPlugin.getInstance().messages.format(
                                        "progression.actionbar",
                                        "{title}", adv.title,
                                        "{current}", String.valueOf(whole),
                                        "{required}", String.valueOf(required)));
                            }
                        }
                    }
                }
            }
        }

        // This check is reached only on moves that passed the 0.1-block threshold above. Example:
        // a counted move ending at Y 128.0 in a NETHER-environment world meets it.
        if (player.getWorld().getEnvironment().name().equals("NETHER")) {
            if (to.getY() >= 128 && !netherRoofReached.contains(uuid)) {
                // Recording the player before awarding means NETHER_ROOF is awarded once, however
                // many later moves stay above the limit.
                netherRoofReached.add(uuid);
                granter.awardByTrigger(player, "NETHER_ROOF");
            }
        }
    }

    /**
     * Runs on clicks in a grindstone window. This, onAnvilUse and onArmorEquipInventory all
     * receive the same InventoryClickEvent.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onGrindstoneUse(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        if (e.getInventory().getType() != InventoryType.GRINDSTONE) return;
        // Raw slot 2 is the result slot of the grindstone; slot 2 of the player's own inventory is
        // not. Every GRINDSTONE_USE advancement is awarded, with no item filter.
        if (e.getRawSlot() != 2) return;

        // An empty result slot means there is no valid output, so clicking it earns nothing.
        if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) return;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("GRINDSTONE_USE")) {
            granter.award(player, adv, manager.tracker);
        }
    }

    /**
     * Awards every ANVIL_USE advancement when the player clicks a non-empty result slot in an
     * anvil window, with no filter on the item.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onAnvilUse(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        if (e.getInventory().getType() != InventoryType.ANVIL) return;
        // Raw slot 2 is the anvil's result slot, as with the grindstone above.
        if (e.getRawSlot() != 2) return;

        if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) return;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("ANVIL_USE")) {
            granter.award(player, adv, manager.tracker);
        }
    }

    /**
     * Credits SMELT_ITEM progress by the number of items taken from a furnace output. Example:
     * taking 32 iron ingots adds 32 to each advancement whose materials include IRON_INGOT.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onSmeltItem(FurnaceExtractEvent e) {
        Player player = e.getPlayer();
        Material type = e.getItemType();
        int amount = e.getItemAmount();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("SMELT_ITEM")) {
            if (adv.matchesItem(type)) {
                granter.awardProgress(player, adv, manager.tracker, amount);
            }
        }
    }

    /**
     * Credits CRAFT_ITEM progress by the stack size in the result slot at the time of the click.
     * Example: a recipe that yields 4 sticks adds 4.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCraftItem(CraftItemEvent e) {
        if (e.isCancelled()) return;
        if (!(e.getWhoClicked() instanceof Player player)) return;

        ItemStack result = e.getCurrentItem();
        if (result == null || result.getType() == Material.AIR) return;

        int amount = result.getAmount();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("CRAFT_ITEM")) {
            if (adv.matchesItem(result.getType())) {
                granter.awardProgress(player, adv, manager.tracker, amount);
            }
        }
    }

    /**
     * Handles only successful catches. When the hooked entity is not a dropped item, the type is
     * passed on as null with an amount of 1, and matchesItem decides whether a null type matches.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerFish(PlayerFishEvent e) {
        if (e.isCancelled()) return;
        if (e.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;

        Player player = e.getPlayer();

        ItemStack caught = null;
        if (e.getCaught() instanceof Item item) {
            caught = item.getItemStack();
        }

        Material caughtType = caught != null ? caught.getType() : null;
        int amount = caught != null ? caught.getAmount() : 1;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("FISH")) {
            if (adv.matchesItem(caughtType)) {
                granter.awardProgress(player, adv, manager.tracker, amount);
            }
        }
    }

    /**
     * Awards BREED advancements when a player is the breeder. The type matched is the newly born
     * entity's type name, such as COW.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityBreed(EntityBreedEvent e) {
        if (e.isCancelled()) return;
        if (!(e.getBreeder() instanceof Player player)) return;

        String entityName = e.getEntity().getType().name();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("BREED")) {
            if (adv.matchesName(entityName)) {
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * Awards TAME advancements when the new owner is a player, matching the tamed entity's type
     * name, such as WOLF.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityTame(EntityTameEvent e) {
        if (e.isCancelled()) return;
        if (!(e.getOwner() instanceof Player player)) return;

        String entityName = e.getEntity().getType().name();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("TAME")) {
            if (adv.matchesName(entityName)) {
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * Listens to the same BlockBreakEvent as onBlockBreak, so breaking a listed crop can advance
     * both BREAK_BLOCK and HARVEST. Blocks that are not in CROP_MATERIALS leave this handler
     * straight away.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onHarvestBlock(BlockBreakEvent e) {
        if (e.isCancelled()) return;

        Player player = e.getPlayer();
        Material type = e.getBlock().getType();

        if (!CROP_MATERIALS.contains(type)) return;

        BlockData data = e.getBlock().getBlockData();
        // Examples: wheat at age 7 of 7 counts, but at age 5 it does not. Sugar cane counts at any
        // age because it is a growth-timer block. Pumpkins and melons carry no age data, so they
        // always count.
        if (data instanceof Ageable ageable) {
            // Ageable crops count only at maximum age. Listed blocks without age data, or whose age
            // only times their growth, count on any break.
            if (!GROWTH_TIMER_MATERIALS.contains(type) && ageable.getAge() < ageable.getMaximumAge()) return;
        }

        // The block location goes to checkCooldown, which decides whether this award at this
        // location goes ahead.
        Location loc = e.getBlock().getLocation();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("HARVEST")) {
            if (adv.matchesItem(type)) {
                if (granter.checkCooldown(player, adv.key, loc)) {
                    granter.award(player, adv, manager.tracker);
                }
            }
        }
    }

    /**
     * Handles only drinkable types. This handler and onEatItem both receive every
     * PlayerItemConsumeEvent, and the drinkable check keeps their triggers apart.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onConsumeItem(PlayerItemConsumeEvent e) {
        if (e.isCancelled()) return;

        Player player = e.getPlayer();
        ItemStack item = e.getItem();
        Material type = item.getType();

        if (!DRINKABLE_MATERIALS.contains(type)) return;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("CONSUME")) {
            if (adv.matchesItem(type)) {
                // When an advancement requires model data, the consumed item must carry custom
                // model data exactly equal to the configured value. An item with no model data
                // never matches such an advancement.
                if (adv.requiresModelData()) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta == null || !meta.hasCustomModelData() || meta.getCustomModelData() != adv.modelData) continue;
                }
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * Awards EAT advancements for edible items that are not in the drinkable set, so a type that
     * is both edible and listed there goes to CONSUME alone.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEatItem(PlayerItemConsumeEvent e) {
        if (e.isCancelled()) return;

        Player player = e.getPlayer();
        ItemStack item = e.getItem();
        Material type = item.getType();

        if (!type.isEdible()) return;
        if (DRINKABLE_MATERIALS.contains(type)) return;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("EAT")) {
            if (adv.matchesItem(type)) {
                if (adv.requiresModelData()) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta == null || !meta.hasCustomModelData() || meta.getCustomModelData() != adv.modelData) continue;
                }
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * Runs when an effect is added or changed on a player; removals and clears are skipped because
     * they have no new effect to match.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;
        if (e.getAction() == EntityPotionEffectEvent.Action.REMOVED
                || e.getAction() == EntityPotionEffectEvent.Action.CLEARED) return;

        PotionEffect newEffect = e.getNewEffect();
        if (newEffect == null) return;

        // Effect names are key paths such as speed, compared without case. The amplifier counts
        // from zero, so a configured amplifier of 1 accepts Speed II and stronger but rejects
        // Speed I. A configured amplifier of zero or less accepts any level.
        String effectName = newEffect.getType().getKey().getKey();
        int amplifier = newEffect.getAmplifier();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("POTION_EFFECT")) {
            if (adv.hasPotionName() && !effectName.equalsIgnoreCase(adv.potionName)) continue;
            if (adv.amplifier > 0 && amplifier < adv.amplifier) continue;
            granter.award(player, adv, manager.tracker);
        }
    }

    /**
     * Uses Paper's trade event. Only Villager instances are handled, so trades with other
     * AbstractVillager types, such as the wandering trader, are skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVillagerTrade(PlayerTradeEvent e) {
        Player player = e.getPlayer();
        AbstractVillager abstractVillager = e.getVillager();

        if (!(abstractVillager instanceof Villager villager)) return;

        String profession = villager.getProfession().name();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("TRADE")) {
            // Profession is compared case-sensitively with the enum name, for example FARMER. An
            // advancement with no profession accepts every villager trade.
            if (adv.hasProfession() && !adv.profession.equals(profession)) continue;
            granter.award(player, adv, manager.tracker);
        }
    }

    /**
     * Takes a snapshot of the player's own inventory, not the container's, when one of the listed
     * storage or furnace-type windows opens. Other window types leave no snapshot, so closing them
     * does nothing in onInventoryClose.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryOpen(InventoryOpenEvent e) {
        if (!(e.getPlayer() instanceof Player player)) return;

        InventoryType type = e.getInventory().getType();
        if (type != InventoryType.CHEST
                && type != InventoryType.FURNACE
                && type != InventoryType.BLAST_FURNACE
                && type != InventoryType.SMOKER
                && type != InventoryType.HOPPER
                && type != InventoryType.DROPPER
                && type != InventoryType.DISPENSER
                && type != InventoryType.SHULKER_BOX
                && type != InventoryType.BARREL
                && type != InventoryType.ENDER_CHEST
        ) return;

        UUID uuid = player.getUniqueId();

        // snapshot of the player's inventory, compared again when the container is closed
        Map<Material, Integer> itemCounts = new HashMap<>();
        Map<String, Integer> modelCounts = new HashMap<>();

        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null && stack.getType() != Material.AIR) {
                Material mat = stack.getType();
                int stackAmount = stack.getAmount();

                // Totals are summed across stacks. Example: stacks of 64 and 10 cobblestone record
                // COBBLESTONE as 74.
                itemCounts.merge(mat, stackAmount, Integer::sum);

                ItemMeta meta = stack.getItemMeta();
                if (meta != null && meta.hasCustomModelData()) {
                    String key = mat.name() + ":" + meta.getCustomModelData();
                    modelCounts.merge(key, stackAmount, Integer::sum);
                }
            }
        }

        // A new opening replaces any earlier snapshot for the player, so the comparison is always
        // against the most recent opening.
        inventoryItemCounts.put(uuid, itemCounts);
        inventoryModelCounts.put(uuid, modelCounts);
    }

    /**
     * Credits OBTAIN_ITEM progress by how much the player's inventory gained while a tracked
     * container was open. The recount waits one tick so that changes from the close itself have
     * settled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player player)) return;

        UUID uuid = player.getUniqueId();
        Map<Material, Integer> countsBefore = inventoryItemCounts.get(uuid);
        Map<String, Integer> modelCountsBefore = inventoryModelCounts.get(uuid);
        // Both snapshot maps are written and removed together, so a present item snapshot means
        // the model snapshot is present too.
        if (countsBefore == null) return;

        Bukkit.getScheduler().runTaskLater(AdvancementPlugin.getInstance(), () -> {

            Map<Material, Integer> countsAfter = new HashMap<>();
            Map<String, Integer> modelCountsAfter = new HashMap<>();

            for (ItemStack stack : player.getInventory().getContents()) {
                if (stack != null && stack.getType() != Material.AIR) {
                    Material mat = stack.getType();
                    int stackAmount = stack.getAmount();

                    countsAfter.merge(mat, stackAmount, Integer::sum);

                    ItemMeta meta = stack.getItemMeta();
                    if (meta != null && meta.hasCustomModelData()) {
                        String key = mat.name() + ":" + meta.getCustomModelData();
                        modelCountsAfter.merge(key, stackAmount, Integer::sum);
                    }
                }
            }

            AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
            for (CustomAdvancement adv : manager.getByTrigger("OBTAIN_ITEM")) {
                if (!adv.hasMaterials()) continue;

                for (Material mat : adv.materials) {
                    int increase;

                    // For model-data advancements, only stacks with that exact model value are
                    // compared. Example: DIAMOND:1001 rising from 0 to 3 gives an increase of 3,
                    // whatever plain diamonds did.
                    if (adv.requiresModelData()) {
                        String key = mat.name() + ":" + adv.modelData;
                        increase = modelCountsAfter.getOrDefault(key, 0) - modelCountsBefore.getOrDefault(key, 0);
                    } else {
                        // The increase is the net change only. Example: 10 diamonds before and 25
                        // after credits 15, while 25 before and 10 after credits nothing. Items
                        // moved in and back out within one visit cancel each other.
                        increase = countsAfter.getOrDefault(mat, 0) - countsBefore.getOrDefault(mat, 0);
                    }

                    // Only this advancement gets the increase; the others take theirs in their own
                    // turn.
                    if (increase > 0) {
                        granter.awardProgress(player, adv, manager.tracker, increase);
                    }
                }
            }

            // Removing the snapshot once it has been used makes a later close with no matching
            // open return at the null check.
            inventoryItemCounts.remove(uuid);
            inventoryModelCounts.remove(uuid);
        }, 1L);
    }

    /**
     * Credits OBTAIN_ITEM progress from what the player currently holds. Each run raises stored
     * progress to the amount held now, so items already counted are not counted again.
     */
    private void grantInventoryAdvancements(Player player) {
        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;

        Map<Material, Integer> itemCounts = new ConcurrentHashMap<>();
        Map<String, Integer> modelCounts = new ConcurrentHashMap<>();

        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null && stack.getType() != Material.AIR) {
                Material mat = stack.getType();
                int amount = stack.getAmount();
                itemCounts.merge(mat, amount, Integer::sum);

                ItemMeta meta = stack.getItemMeta();
                if (meta != null && meta.hasCustomModelData()) {
                    String key = mat.name() + ":" + meta.getCustomModelData();
                    modelCounts.merge(key, amount, Integer::sum);
                }
            }
        }

        for (CustomAdvancement adv : manager.getByTrigger("OBTAIN_ITEM")) {
            // Advancements without an API advancement are skipped because their display
            // progression cannot be updated.
            if (adv.apiAdvancement == null) continue;
            // Skips advancements the granter already reports as granted for this player's UUID.
            if (granter.isGranted(player.getUniqueId(), adv.key)) continue;
            if (!adv.hasMaterials()) continue;

            // Adds up all listed materials together. Example: an advancement over OAK_LOG and
            // BIRCH_LOG with 20 and 30 held counts 50.
            int totalAmount = 0;
            for (Material mat : adv.materials) {
                if (adv.requiresModelData()) {
                    String key = mat.name() + ":" + adv.modelData;
                    totalAmount += modelCounts.getOrDefault(key, 0);
                } else {
                    totalAmount += itemCounts.getOrDefault(mat, 0);
                }
            }


            if (totalAmount <= 0) continue;

            int required = adv.required;
            // Capping at required keeps the partial path below from raising progress past the
            // requirement.
            int cappedAmount = Math.min(totalAmount, required);

            ProgressTracker tracker = manager.tracker;
            int currentProgress = tracker.getProgress(player, adv.key);

            // Completion path. Example: progress 10, required 64 and 70 held gives 54 tracker
            // increments, with the API progression raised while it is below 64, followed by
            // completion and a reset to zero.
            if (currentProgress < required && cappedAmount >= required) {
                for (int i = currentProgress; i < required; i++) {
                    tracker.increment(player, adv.key);
                    int progression = adv.apiAdvancement.getProgression(player);
                    if (progression < required) {
                        adv.apiAdvancement.incrementProgression(player);
                    }
                }
                granter.completeAdvancement(player, adv);
                // The tracker is reset after completion, so the advancement's stored progress
                // starts again from zero.
                tracker.reset(player, adv.key);
            } else if (currentProgress < required) {
                // Partial path. For example, with progress 10, required 64 and 20 held, progress
                // ends at 20.
                for (int i = currentProgress; i < cappedAmount; i++) {
                    if (i < required) {
                        tracker.increment(player, adv.key);
                        int progression = adv.apiAdvancement.getProgression(player);
                        if (progression < required) {
                            adv.apiAdvancement.incrementProgression(player);
                        }
                    }
                }
            }
        }
    }

    /**
     * Credits each matching OBTAIN_ITEM advancement with the given amount, which onItemPickup
     * passes as the number of items that actually entered the inventory. Model-data advancements
     * need the picked-up stack's model data to equal the configured value.
     */
    private void grantPickedUpItemAdvancements(Player player, ItemStack stack, int amount) {
        if (stack == null || stack.getType() == Material.AIR) return;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("OBTAIN_ITEM")) {
            if (adv.matchesItem(stack.getType())) {
                if (adv.requiresModelData()) {
                    ItemMeta meta = stack.getItemMeta();
                    if (meta == null || !meta.hasCustomModelData() || meta.getCustomModelData() != adv.modelData) continue;
                }
                granter.awardProgress(player, adv, manager.tracker, amount);
            }
        }
    }

    /**
     * Credits DAMAGE_DEALT progress with the final damage rounded up, so 4.2 becomes 5 and 0.0
     * becomes 0. Only a damager that is itself a Player counts; projectile hits report the
     * projectile entity as the damager.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamageDealt(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player player)) return;

        int damage = (int) Math.ceil(e.getFinalDamage());

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("DAMAGE_DEALT")) {
            granter.awardProgress(player, adv, manager.tracker, damage);
        }
    }

    /**
     * Credits DAMAGE_TAKEN progress with the player's final damage rounded up to a whole number,
     * using the same rounding as damage dealt.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamageTaken(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;

        int damage = (int) Math.ceil(e.getFinalDamage());

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("DAMAGE_TAKEN")) {
            granter.awardProgress(player, adv, manager.tracker, damage);
        }
    }

    /**
     * A second move handler, separate from distance tracking, that counts a jump whenever the
     * player's previous recorded state was on the ground and the current one is not. It returns
     * early while the player is flying, gliding or swimming, and in those cases the stored ground
     * state is left unchanged.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJump(PlayerMoveEvent e) {
        Player player = e.getPlayer();
        if (player.isFlying() || player.isGliding() || player.isSwimming()) return;

        if (e.getTo() == null) return;
        if (e.getFrom().getWorld() != e.getTo().getWorld()) return;

        UUID uuid = player.getUniqueId();

        boolean isOnGround = player.isOnGround();
        Boolean previouslyOnGround = wasOnGround.get(uuid);

        // The stored state is updated before the checks, so every move handled here becomes the
        // baseline for the next one.
        wasOnGround.put(uuid, isOnGround);

        // The first move seen for a player only sets the baseline.
        if (previouslyOnGround == null) return;

        // leaving the ground counts as a jump, at most once per 200 ms
        if (previouslyOnGround && !isOnGround) {
            long now = System.currentTimeMillis();
            Long lastJumpTime = lastJumpTimes.get(uuid);
            // Example: transitions at 1000 ms and 1150 ms count only the first one, while one at
            // 1250 ms counts again. A jump that is ignored does not move the stored time.
            if (lastJumpTime != null && (now - lastJumpTime) < 200) return;
            lastJumpTimes.put(uuid, now);
            granter.awardByTrigger(player, "JUMP");
        }
    }

    /**
     * Credits DROP_ITEM progress by the size of the dropped stack. Example: dropping a single item
     * adds 1, and dropping a whole stack adds its full count.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent e) {
        Player player = e.getPlayer();
        ItemStack dropped = e.getItemDrop().getItemStack();
        Material type = dropped.getType();
        int amount = dropped.getAmount();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("DROP_ITEM")) {
            if (adv.matchesItem(type)) {
                if (adv.requiresModelData()) {
                    ItemMeta meta = dropped.getItemMeta();
                    if (meta == null || !meta.hasCustomModelData() || meta.getCustomModelData() != adv.modelData) continue;
                }
                granter.awardProgress(player, adv, manager.tracker, amount);
            }
        }
    }

    /**
     * Awards SHEAR advancements matched by entity type name. A configured sheep color is checked
     * only when the sheared entity is a sheep, using the DyeColor name without case, for example
     * WHITE; for other entity types the color setting is not checked.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShearEntity(PlayerShearEntityEvent e) {
        Player player = e.getPlayer();
        String entityType = e.getEntity().getType().name();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("SHEAR")) {
            if (adv.matchesName(entityType)) {
                if (adv.hasSheepColor() && e.getEntity() instanceof Sheep sheep) {
                    if (!sheep.getColor().name().equalsIgnoreCase(adv.sheepColor)) continue;
                }
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * Handles only right-clicks on a cow or mooshroom while the interacting hand holds an empty
     * bucket. The item is read from the hand the event reports, so an off-hand interaction is
     * checked against the off-hand item.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMilkCow(PlayerInteractEntityEvent e) {
        String entityType = e.getRightClicked().getType().name();
        if (!entityType.equals("COW") && !entityType.equals("MOOSHROOM")) return;

        Player player = e.getPlayer();
        ItemStack item = player.getInventory().getItem(e.getHand());
        if (item == null || item.getType() != Material.BUCKET) return;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("MILK")) {
            if (adv.matchesName(entityType)) {
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * Confirms a composter use by comparing the state before and one tick after the click. The use
     * counts if the composter's level rose, or if the item in the clicking hand shrank.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onComposterUse(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = e.getClickedBlock();
        if (block == null || block.getType() != Material.COMPOSTER) return;

        if (!(block.getBlockData() instanceof Levelled levelled)) return;
        int levelBefore = levelled.getLevel();

        Player player = e.getPlayer();
        ItemStack handItem = e.getItem();
        // Records 0 for an empty hand, which turns off the consumed-item check. Example: emptying
        // a full composter with a bare hand changes the level from 8 to 0, which is not a rise, so
        // it does not count.
        int handAmountBefore = handItem != null && handItem.getType() != Material.AIR ? handItem.getAmount() : 0;

        // The task keeps its own copy of the location and reads the block fresh when it runs.
        Location loc = block.getLocation().clone();
        EquipmentSlot hand = e.getHand();

        // compare composter level and hand item one tick later to see whether the use went through
        Bukkit.getScheduler().runTask(AdvancementPlugin.getInstance(), () -> {
            Block refreshed = loc.getBlock();
            // If the composter was broken or replaced before the task ran, nothing is awarded.
            if (refreshed.getType() != Material.COMPOSTER) return;

            boolean levelChanged = false;
            if (refreshed.getBlockData() instanceof Levelled afterLevelled) {
                levelChanged = afterLevelled.getLevel() > levelBefore;
            }

            boolean itemConsumed = false;
            if (handAmountBefore > 0) {
                ItemStack handAfter = player.getInventory().getItem(hand);
                int handAmountAfter = handAfter != null ? handAfter.getAmount() : 0;
                // Example: 10 seeds before and 9 after counts as consumed even if the level stayed
                // the same.
                itemConsumed = handAmountAfter < handAmountBefore;
            }

            if (!levelChanged && !itemConsumed) return;

            AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
            for (CustomAdvancement adv : manager.getByTrigger("COMPOSTER_USE")) {
                granter.award(player, adv, manager.tracker);
            }
        });
    }

    /**
     * Runs when a player right-clicks suspicious sand or gravel holding a brush in the main hand,
     * whichever hand the event reports. It fires on the click itself, not when brushing finishes.
     * checkCooldown, given the block location, decides whether repeated clicks on the same block
     * count.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSniff(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = e.getClickedBlock();
        if (block == null) return;

        Material type = block.getType();
        if (!SNIFFABLE_BLOCKS.contains(type)) return;

        Player player = e.getPlayer();
        if (player.getInventory().getItemInMainHand().getType() != Material.BRUSH) return;

        Location loc = block.getLocation();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("SNIFF")) {
            if (adv.matchesItem(type)) {
                if (granter.checkCooldown(player, adv.key, loc)) {
                    granter.award(player, adv, manager.tracker);
                }
            }
        }
    }

    /**
     * Awards every RIPTIDE advancement each time the player launches with riptide.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onRiptide(PlayerRiptideEvent e) {
        Player player = e.getPlayer();
        granter.awardByTrigger(player, "RIPTIDE");
    }

    /**
     * Any click by a player, in any window, schedules a next-tick armor comparison, which catches
     * armor moved into equipment slots by clicking, dragging or shift-clicking.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onArmorEquipInventory(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;

        checkArmorEquipAdvancements(player);
    }

    /**
     * Runs at LOWEST priority without skipping cancelled events, so the flag is set before other
     * plugins decide on the interaction. The flag is removed only by the MONITOR handler below.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPreArmorEquipInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = e.getItem();
        // The item comes from the event's hand, so armor held in either hand can set the flag.
        if (item == null || !ARMOR_MATERIALS.contains(item.getType())) return;

        armorEquipPending.put(e.getPlayer().getUniqueId(), Boolean.TRUE);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onArmorEquipInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = e.getPlayer();

        // If the remove returns null, no armor was in hand at the start of this interaction, so
        // there is nothing to compare.
        if (armorEquipPending.remove(player.getUniqueId()) == null) return;

        checkArmorEquipAdvancements(player);
    }

    /**
     * Snapshots the armor slots now and compares them one tick later. Every slot that is non-empty
     * afterwards and differs from its snapshot triggers the matching ARMOR_EQUIP advancements. A
     * slot that was empty before always counts once it is filled.
     */
    private void checkArmorEquipAdvancements(Player player) {
        UUID uuid = player.getUniqueId();

        // remember current armor and compare with the armor after this tick
        armorBeforeInteract.put(uuid, player.getInventory().getArmorContents().clone());

        Bukkit.getScheduler().runTask(AdvancementPlugin.getInstance(), () -> {
            // If two checks are scheduled in the same tick, the second snapshot overwrites the
            // first. The first task to run then takes it, and the later task finds null and stops,
            // so only one comparison happens.
            ItemStack[] before = armorBeforeInteract.remove(uuid);
            if (before == null) return;

            ItemStack[] after = player.getInventory().getArmorContents();

            AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;

            for (int i = 0; i < after.length; i++) {
                ItemStack slotItem = after[i];
                if (slotItem == null || slotItem.getType() == Material.AIR) continue;

                ItemStack previous = before[i];

                // A slot that still holds an equal item was not changed, so it awards nothing.
                if (previous != null && !previous.getType().isAir() && previous.equals(slotItem)) continue;

                for (CustomAdvancement adv : manager.getByTrigger("ARMOR_EQUIP")) {
                    if (adv.matchesItem(slotItem.getType())) {
                        if (adv.requiresModelData()) {
                            ItemMeta meta = slotItem.getItemMeta();
                            if (meta == null || !meta.hasCustomModelData() || meta.getCustomModelData() != adv.modelData) continue;
                        }
                        granter.award(player, adv, manager.tracker);
                    }
                }
            }
        });
    }

    /**
     * Matches FILL_BUCKET advancements against the type of the filled result, for example
     * LAVA_BUCKET after scooping lava. Model data is checked only when the event provides a result
     * stack.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent e) {
        Player player = e.getPlayer();
        ItemStack result = e.getItemStack();
        Material resultType = result != null ? result.getType() : null;

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("FILL_BUCKET")) {
            if (adv.matchesItem(resultType)) {
                if (adv.requiresModelData() && result != null) {
                    ItemMeta meta = result.getItemMeta();
                    if (meta == null || !meta.hasCustomModelData() || meta.getCustomModelData() != adv.modelData) continue;
                }
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * The type matched is the bucket that was emptied, for example WATER_BUCKET, while model data
     * is read from the event's item stack when there is one.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent e) {
        Player player = e.getPlayer();
        Material type = e.getBucket();
        ItemStack item = e.getItemStack();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("EMPTY_BUCKET")) {
            if (adv.matchesItem(type)) {
                if (adv.requiresModelData() && item != null) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta == null || !meta.hasCustomModelData() || meta.getCustomModelData() != adv.modelData) continue;
                }
                granter.award(player, adv, manager.tracker);
            }
        }
    }

    /**
     * On a world change, selects OBTAIN_ITEM advancements that are restricted to worlds including
     * the new world's name, have a main material, and are not yet granted. It then raises their
     * progress from the inventory, following the same capped rule as grantInventoryAdvancements,
     * but counting only the main material.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent e) {
        Player player = e.getPlayer();
        String currentWorld = player.getWorld().getName();

        Bukkit.getScheduler().runTaskAsynchronously(AdvancementPlugin.getInstance(), () -> {
            AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;

            List<CustomAdvancement> worldAdvancements = new ArrayList<>();
            for (CustomAdvancement adv : manager.getByTrigger("OBTAIN_ITEM")) {
                if (!adv.hasWorldRestriction()) continue;
                // World names are matched exactly as strings against the name of the world just
                // entered.
                if (!adv.worlds.contains(currentWorld)) continue;
                if (adv.getMaterial() == null) continue;
                if (granter.isGranted(player.getUniqueId(), adv.key)) continue;

                worldAdvancements.add(adv);
            }

            // If no advancement applies to this world, the task ends here.
            if (worldAdvancements.isEmpty()) return;

            // These maps are created by the outer task but only filled and read inside the
            // main-thread task below.
            Map<Material, Integer> itemCounts = new HashMap<>();
            Map<String, Integer> modelCounts = new HashMap<>();

            // inventory access and progress updates go back to the main thread
            Bukkit.getScheduler().runTask(AdvancementPlugin.getInstance(), () -> {
                for (ItemStack stack : player.getInventory().getContents()) {
                    if (stack != null && stack.getType() != Material.AIR) {
                        Material mat = stack.getType();
                        int stackAmount = stack.getAmount();

                        itemCounts.merge(mat, stackAmount, Integer::sum);

                        ItemMeta meta = stack.getItemMeta();
                        if (meta != null && meta.hasCustomModelData()) {
                            String modelKey = mat.name() + ":" + meta.getCustomModelData();
                            modelCounts.merge(modelKey, stackAmount, Integer::sum);
                        }
                    }
                }

                for (CustomAdvancement adv : worldAdvancements) {
                    // Advancements without an API advancement are skipped here, because the steps
                    // below update its progression.
                    if (adv.apiAdvancement == null) continue;

                    Material mainMaterial = adv.getMaterial();
                    int totalAmount;

                    if (adv.requiresModelData()) {
                        String key = mainMaterial.name() + ":" + adv.modelData;
                        totalAmount = modelCounts.getOrDefault(key, 0);
                    } else {
                        totalAmount = itemCounts.getOrDefault(mainMaterial, 0);
                    }

                    // Holding none of the material leaves progress unchanged; nothing is ever
                    // taken away.
                    if (totalAmount <= 0) continue;

                    int required = adv.required;
                    // Same capped raise-then-maybe-complete rule as in grantInventoryAdvancements.
                    // For example, with progress 10, required 64 and 70 held, it completes and
                    // resets.
                    int cappedAmount = Math.min(totalAmount, required);

                    ProgressTracker tracker = manager.tracker;
                    int currentProgress = tracker.getProgress(player, adv.key);

                    // Completion path: raise the tracker and the API progression up to required,
                    // complete the advancement, then reset the tracker.
                    if (currentProgress < required && cappedAmount >= required) {
                        for (int i = currentProgress; i < required; i++) {
                            tracker.increment(player, adv.key);
                            int progression = adv.apiAdvancement.getProgression(player);
                            if (progression < required) {
                                adv.apiAdvancement.incrementProgression(player);
                            }
                        }
                        granter.completeAdvancement(player, adv);
                        tracker.reset(player, adv.key);
                    } else if (currentProgress < required) {
                        for (int i = currentProgress; i < cappedAmount; i++) {
                            if (i < required) {
                                tracker.increment(player, adv.key);
                                int progression = adv.apiAdvancement.getProgression(player);
                                if (progression < required) {
                                    adv.apiAdvancement.incrementProgression(player);
                                }
                            }
                        }
                    }
                }
            });
        });
    }

    /**
     * Awards RAID_WIN to each raid hero who is online when a raid ends in victory. Heroes are
     * stored by UUID, so players who have gone offline resolve to null and are skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onRaidWin(RaidFinishEvent e) {
        if (e.getRaid().getStatus() != Raid.RaidStatus.VICTORY) return;

        Raid raid = e.getRaid();
        for (UUID uuid : raid.getHeroes()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                granter.awardByTrigger(player, "RAID_WIN");
            }
        }
    }

    /**
     * Awards TARGET_BLOCK whenever any projectile shot by a player hits a target block, whether it
     * is an arrow, a trident or a thrown item.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTargetBlockHit(ProjectileHitEvent e) {
        if (e.getHitBlock() == null) return;
        if (e.getHitBlock().getType() != Material.TARGET) return;
        if (!(e.getEntity().getShooter() instanceof Player player)) return;

        granter.awardByTrigger(player, "TARGET_BLOCK");
    }

    /**
     * The ringing entity can be absent or something other than a player; only players are
     * credited.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBellRing(BellRingEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;

        granter.awardByTrigger(player, "BELL_RING");
    }

    /**
     * Counts only shots from a crossbow; ordinary bow shots are ignored, as are events that report
     * no bow item.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCrossbowShot(EntityShootBowEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;
        if (e.getBow() == null) return;
        if (e.getBow().getType() != Material.CROSSBOW) return;

        granter.awardByTrigger(player, "CROSSBOW_SHOT");
    }

    /**
     * Awards FIREWORK when a firework entity is launched as a projectile with a player as its
     * shooter.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFireworkLaunch(ProjectileLaunchEvent e) {
        if (!(e.getEntity().getShooter() instanceof Player player)) return;
        if (!(e.getEntity() instanceof Firework)) return;

        granter.awardByTrigger(player, "FIREWORK");
    }

    /**
     * Handles only bed entries the server accepted, so attempts refused because it is daytime or
     * monsters are nearby earn nothing.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerSleep(PlayerBedEnterEvent e) {
        if (e.getBedEnterResult() != PlayerBedEnterEvent.BedEnterResult.OK) return;

        Player player = e.getPlayer();

        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;
        for (CustomAdvancement adv : manager.getByTrigger("SLEEP")) {
            if (adv.hasBedColor()) {
                // The color comes from the bed's material name with _BED removed, so RED_BED gives
                // RED and LIGHT_BLUE_BED gives LIGHT_BLUE, compared without case against the
                // configured bed color.
                String bedMaterialName = e.getBed().getType().name().replace("_BED", "");
                if (!bedMaterialName.equalsIgnoreCase(adv.bedColor)) continue;
            }
            granter.award(player, adv, manager.tracker);
        }
    }
}
