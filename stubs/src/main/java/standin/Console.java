// Stand-in for the server console: one verb a line, among them one per event that the plug-in listens to.
package standin;

import io.papermc.paper.event.player.PlayerTradeEvent;
import java.util.*;
import java.util.regex.Pattern;
import org.bukkit.*;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.*;
import standin.StandInWorld.Pos;

/** Parses console lines; bad input prints an [error] line and never stops the loop. */
final class Console {
    private static final String HELP = """
            NAME: a player; TYPE: an entity type; XYZ: block x y z (default: the player's feet); enum names in any case
            join NAME [WORLD] | quit NAME | perm NAME NODE [true|false] | give NAME MATERIAL [AMOUNT] [MODEL] | chat NAME TEXT
            cmd NAME COMMAND [ARGS] | console COMMAND [ARGS] | view NAME | inv NAME | tick [N] | stop | help
            click NAME RAWSLOT [left|right|shift|shift_right|middle] | close NAME | setslot NAME RAWSLOT MATERIAL [AMOUNT] [MODEL]
            setblock WORLD X Y Z MATERIAL [AGE|LEVEL]
            Events (also playerjoin, playerquit, inventoryclick, inventoryclose):
            bellring NAME [XYZ] | blockbreak NAME MATERIAL [XYZ [AGE]] | blockplace NAME MATERIAL [XYZ]
            craftitem NAME MATERIAL [AMOUNT] | enchantitem NAME MATERIAL ENCHANTMENT LEVEL [ENCHANTMENT LEVEL...]
            entitybreed NAME TYPE | entitytame NAME TYPE | entitydeath NAME TYPE (killed by NAME) | entityshootbow NAME [BOW]
            entitydamage NAME AMOUNT [CAUSE] | entitydamagebyentity ATTACKER VICTIM AMOUNT [CAUSE] (each a player or TYPE)
            entitypickupitem NAME MATERIAL [AMOUNT] [MODEL] | entitypotioneffect NAME EFFECT [AMPLIFIER] [ACTION]
            furnaceextract NAME MATERIAL [AMOUNT] | inventoryopen NAME INVENTORYTYPE [TITLE]
            playeradvancementdone NAME KEY [TITLE | DESCRIPTION] | playerbedenter NAME [BED] [RESULT] [XYZ]
            playerbucketempty NAME [BUCKET] [XYZ] | playerbucketfill NAME [FILLED_BUCKET] [XYZ]
            playerchangedworld NAME WORLD [X Y Z] | playerportal NAME WORLD [X Y Z] | playerrespawn NAME [WORLD [X Y Z]]
            playerdeath NAME [CAUSE [TYPE|KILLER]] | playerdropitem NAME MATERIAL [AMOUNT] | playerriptide NAME
            playerfish NAME [MATERIAL|TYPE] [AMOUNT] [STATE] | playerinteractentity NAME TYPE [HAND]
            playerinteract NAME ACTION [MATERIAL [XYZ [AGE|LEVEL]]] | playeritemconsume NAME [MATERIAL [MODEL]]
            playermove NAME X Y Z [ground|air|glide|swim|climb|fly|VEHICLE_TYPE...] | playerloadingcompleted NAME
            playershearentity NAME TYPE [COLOR] | playertrade NAME PROFESSION|WANDERING_TRADER | raidfinish NAME[,NAME...] [STATUS]
            projectilehit NAME MATERIAL [XYZ [PROJECTILE]] | projectilelaunch NAME [PROJECTILE]
            """;
    private final StandInServer s;

    Console(StandInServer server) {
        this.s = server;
    }

    void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return;
        try {
            verb(words[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(words, 1, words.length));
        } catch (ArrayIndexOutOfBoundsException e) {
            s.out.println("[error] missing arguments for " + words[0] + " (see help)");
        } catch (RuntimeException e) {
            s.out.println("[error] " + (e.getMessage() == null ? e : e.getMessage()));
        }
    }

    private void verb(String v, String[] a) {
        switch (v) {
            case "help" -> s.out.print(HELP);
            case "join", "playerjoin" -> s.join(a[0], a.length > 1 ? world(a[1]) : null);
            case "quit", "playerquit" -> s.quit(p(a[0]));
            case "perm" -> p(a[0]).permissions.put(a[1], Boolean.parseBoolean(o(a, 2, "true")));
            case "give" -> give(p(a[0]), stack(mat(a[1]), num(a, 2, 1), num(a, 3, 0)));
            case "cmd" -> {
                if (!s.execute(p(a[0]), rest(a, 1))) s.out.println("[error] unknown command " + a[1]);
            }
            case "console" -> {
                if (!s.execute(s.console, rest(a, 0))) s.out.println("[error] unknown command " + a[0]);
            }
            case "chat" -> {
                StandInPlayer p = p(a[0]);
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, rest(a, 1), new LinkedHashSet<>(s.online));
                // The event fires on the console thread even though it is marked async, and each
                // line is built as <name> message from the player name, ignoring the event's
                // format, where the server formats with getFormat and the display name.
                if (call(e)) for (Player r : e.getRecipients()) r.sendMessage("<" + p.getName() + "> " + e.getMessage());
            }
            case "click", "inventoryclick" -> click(p(a[0]), a[1], o(a, 2, "left"));
            case "setslot" -> {
                InventoryView view = p(a[0]).getOpenInventory();
                int raw = raw(view, a[1]);
                (raw < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory())
                        .setItem(view.convertSlot(raw), stack(mat(a[2]), num(a, 3, 1), num(a, 4, 0)));
            }
            case "close", "inventoryclose" -> p(a[0]).closeInventory();
            case "view" -> {
                InventoryView view = p(a[0]).getOpenInventory();
                Inventory top = view.getTopInventory();
                s.out.println("[view " + a[0] + "] " + view.getTitle() + " (" + top.getType() + ", " + top.getSize() + " slots)");
                list("[view " + a[0] + "] ", top);
            }
            case "inv" -> {
                StandInPlayer p = p(a[0]);
                Location l = p.getLocation();
                s.out.printf(Locale.ROOT, "[inv %s] %s %.1f %.1f %.1f, %s, %d points%n", p.getName(), p.getWorld().getName(),
                        l.getX(), l.getY(), l.getZ(), s.hooks.format(s.hooks.getBalance(p)), s.points.getAPI().look(p.getUniqueId()));
                list("[inv " + p.getName() + "] ", p.inventory);
            }
            case "tick" -> s.scheduler.tick(num(a, 0, 1));
            case "setblock" -> world(a[0]).set(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), mat(a[4]),
                    a.length > 5 ? Integer.valueOf(a[5]) : null);
            case "stop" -> s.stop();
            case "raidfinish" -> {
                Set<UUID> heroes = new LinkedHashSet<>();
                List<Player> winners = new ArrayList<>();
                for (String name : a[0].split(",")) {
                    Player hero = s.getPlayerExact(name);
                    heroes.add(hero != null ? hero.getUniqueId() : StandInPlayer.offlineId(name));
                    if (hero != null) winners.add(hero);
                }
                Raid.RaidStatus status = en(Raid.RaidStatus.class, o(a, 1, "VICTORY"));
                call(new RaidFinishEvent(Entities.raid(status, heroes), winners.isEmpty() ? world("world") : winners.get(0).getWorld(),
                        status == Raid.RaidStatus.VICTORY ? winners : List.of()));
            }
            case "entitydamagebyentity" -> {
                Player near = s.getPlayerExact(a[0]) != null ? s.getPlayerExact(a[0]) : s.getPlayerExact(a[1]);
                Location at = near != null ? near.getLocation() : StandInServer.spawn(world("world"));
                damage(new EntityDamageByEntityEvent(entity(a[0], at), entity(a[1], at), en(DamageCause.class, o(a, 3, "ENTITY_ATTACK")),
                        Double.parseDouble(a[2])));
            }
            default -> {
                // Every event verb is listed in HELP with NAME as its first argument.
                if (!Pattern.compile("(^|\\| )" + Pattern.quote(v) + " NAME", Pattern.MULTILINE).matcher(HELP).find()) {
                    throw new IllegalArgumentException("unknown verb " + v + " (see help)");
                }
                event(v, a, p(a[0]));
            }
        }
    }

    /** The verbs of the events that one player causes. */
    private void event(String v, String[] a, StandInPlayer p) {
        Location at = p.getLocation();
        switch (v) {
            case "bellring" -> call(new BellRingEvent(put(pos(p, a, 1), Material.BELL, null), BlockFace.NORTH, p));
            case "blockbreak" -> {
                Pos b = put(pos(p, a, 2), mat(a[1]), a.length > 5 ? Integer.valueOf(a[5]) : null);
                // Breaking here only turns the block to air; nothing drops, unlike a survival
                // break on the server.
                if (call(new BlockBreakEvent(b, p))) put(b, Material.AIR, null);
            }
            case "blockplace" -> {
                Pos b = pos(p, a, 2);
                Material old = b.getType();
                put(b, mat(a[1]), null);
                // The block is set before the event and put back if it is cancelled; the placed
                // item is a new stack, so nothing leaves the player's inventory, unlike the
                // server.
                if (!call(new BlockPlaceEvent(b, b.world().getBlockAt(b.x(), b.y() - 1, b.z()), new ItemStack(mat(a[1])), p, true,
                        EquipmentSlot.HAND))) put(b, old, null);
            }
            case "craftitem" -> {
                ItemStack result = new ItemStack(mat(a[1]), num(a, 2, 1));
                Inv table = new Inv(InventoryType.WORKBENCH, 10, "Crafting", null);
                table.setItem(0, result);
                // Nothing is taken from the grid; a successful craft only hands over the result.
                if (call(new CraftItemEvent(new Inv.View(table, p.inventory, p, "Crafting"), InventoryType.SlotType.RESULT, 0,
                        ClickType.LEFT, InventoryAction.PICKUP_ALL))) give(p, result);
            }
            case "enchantitem" -> {
                Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
                for (int i = 2; i + 1 < a.length; i += 2) {
                    Enchantment e = Enchantment.getByKey(NamespacedKey.minecraft(a[i].toLowerCase(Locale.ROOT)));
                    if (e == null) throw new IllegalArgumentException("unknown Enchantment " + a[i]);
                    enchants.put(e, Integer.parseInt(a[i + 1]));
                }
                // The level cost 30 and button 2 are fixed, and the item is left unenchanted
                // afterwards, whereas the server uses the clicked offer and applies the
                // enchantments.
                call(new EnchantItemEvent(p, p.getOpenInventory(), pos(p, a, a.length), new ItemStack(mat(a[1])), 30, enchants, 2));
            }
            case "entitybreed" -> {
                LivingEntity child = kind(LivingEntity.class, a[1], at);
                call(new EntityBreedEvent(child, kind(LivingEntity.class, a[1], at), kind(LivingEntity.class, a[1], at), p, null, 1));
            }
            case "entitytame" -> call(new EntityTameEvent(kind(LivingEntity.class, a[1], at, "getOwner", p), p));
            case "entitydeath" -> call(new EntityDeathEvent(kind(LivingEntity.class, a[1], at, "getKiller", p), new ArrayList<>()));
            case "entitydamage" -> damage(new EntityDamageEvent(p, en(DamageCause.class, o(a, 2, "CUSTOM")), Double.parseDouble(a[1])));
            case "entitypickupitem" -> {
                ItemStack item = stack(mat(a[1]), num(a, 2, 1), num(a, 3, 0));
                // What does not fit stays on the ground.
                int remaining = Math.max(0, item.getAmount() - p.inventory.room(item));
                if (call(new EntityPickupItemEvent(p, item(item.clone(), at), remaining))) {
                    item.setAmount(item.getAmount() - remaining);
                    give(p, item);
                }
            }
            case "entitypotioneffect" -> {
                PotionEffectType type = PotionEffectType.getByName(a[1]);
                if (type == null) throw new IllegalArgumentException("unknown PotionEffectType " + a[1]);
                PotionEffect effect = new PotionEffect(type, 600, num(a, 2, 0));
                EntityPotionEffectEvent.Action action = en(EntityPotionEffectEvent.Action.class, o(a, 3, "ADDED"));
                boolean gone = action == EntityPotionEffectEvent.Action.REMOVED || action == EntityPotionEffectEvent.Action.CLEARED;
                call(new EntityPotionEffectEvent(p, gone ? effect : null, gone ? null : effect, EntityPotionEffectEvent.Cause.PLUGIN,
                        action, false));
            }
            case "entityshootbow" -> call(new EntityShootBowEvent(p, new ItemStack(mat(o(a, 1, "BOW"))), new ItemStack(Material.ARROW),
                    kind(Projectile.class, "ARROW", at, "getShooter", p), EquipmentSlot.HAND, 1, true));
            case "furnaceextract" -> {
                ItemStack item = new ItemStack(mat(a[1]), num(a, 2, 1));
                if (call(new FurnaceExtractEvent(p, pos(p, a, a.length), item.getType(), item.getAmount(), 0))) give(p, item);
            }
            case "inventoryopen" -> {
                InventoryType type = en(InventoryType.class, a[1]);
                // The default title capitalises only the first letter, so BREWING_STAND gives
                // Brewing stand, not the server's own container name.
                String name = type.name().charAt(0) + type.name().substring(1).toLowerCase(Locale.ROOT).replace('_', ' ');
                p.openInventory(new Inv(type, type.getDefaultSize(), a.length > 2 ? rest(a, 2) : name, null));
            }
            case "playeradvancementdone" -> {
                String[] text = rest(a, 2).split("\\|", 2);
                call(new PlayerAdvancementDoneEvent(p, Entities.advancement(a[1], text[0].isBlank() ? null : text[0].trim(),
                        text.length > 1 ? text[1].trim() : "")));
            }
            case "playerbedenter" -> call(new PlayerBedEnterEvent(p, put(pos(p, a, 3), mat(o(a, 1, "RED_BED")), null),
                    en(PlayerBedEnterEvent.BedEnterResult.class, o(a, 2, "OK"))));
            case "playerbucketempty" -> call(new PlayerBucketEmptyEvent(p, pos(p, a, 2), pos(p, a, 2), BlockFace.UP,
                    mat(o(a, 1, "WATER_BUCKET")), new ItemStack(Material.BUCKET), EquipmentSlot.HAND));
            case "playerbucketfill" -> call(new PlayerBucketFillEvent(p, pos(p, a, 2), pos(p, a, 2), BlockFace.UP, Material.BUCKET,
                    new ItemStack(mat(o(a, 1, "WATER_BUCKET"))), EquipmentSlot.HAND));
            case "playerchangedworld" -> {
                p.location = loc(world(a[1]), a, 2);
                call(new PlayerChangedWorldEvent(p, at.getWorld()));
            }
            case "playerdeath" -> {
                if (a.length > 1) {
                    DamageCause cause = en(DamageCause.class, a[1]);
                    p.lastDamageCause = a.length > 2 ? new EntityDamageByEntityEvent(entity(a[2], at), p, cause, 20)
                            : new EntityDamageEvent(p, cause, 20);
                }
                p.killer = p.lastDamageCause instanceof EntityDamageByEntityEvent d && d.getDamager() instanceof Player k ? k : null;
                // The death message is always NAME died, with no drops and no experience, and the
                // inventory stays as it was, unlike a vanilla death.
                call(new PlayerDeathEvent(p, new ArrayList<>(), 0, p.getName() + " died"));
            }
            case "playerdropitem" -> {
                Material type = mat(a[1]);
                int slot = 0;
                while (slot < 36 && (Inv.empty(p.inventory.items[slot]) || p.inventory.items[slot].getType() != type)) slot++;
                if (slot == 36) throw new IllegalArgumentException(p.getName() + " has no " + type);
                ItemStack held = p.inventory.items[slot];
                ItemStack dropped = held.clone();
                dropped.setAmount(Math.min(num(a, 2, held.getAmount()), held.getAmount()));
                held.setAmount(held.getAmount() - dropped.getAmount());
                p.inventory.setItem(slot, held);
                if (!call(new PlayerDropItemEvent(p, item(dropped, at)))) give(p, dropped);
            }
            case "playerfish" -> {
                Material type = Material.matchMaterial(o(a, 1, "COD"));
                ItemStack fish = type == null ? null : new ItemStack(type, num(a, 2, 1));
                PlayerFishEvent.State state = en(PlayerFishEvent.State.class, o(a, 3, fish != null ? "CAUGHT_FISH" : "CAUGHT_ENTITY"));
                // A caught fish goes straight into the inventory instead of flying toward the
                // player as an item entity.
                if (call(new PlayerFishEvent(p, fish != null ? item(fish, at) : entity(a[1], at),
                        (FishHook) Entities.create(EntityType.FISHING_BOBBER, at, "getShooter", p), state))
                        && fish != null && state == PlayerFishEvent.State.CAUGHT_FISH) give(p, fish);
            }
            case "playerinteractentity" -> call(new PlayerInteractEntityEvent(p, entity(a[1], at), en(EquipmentSlot.class, o(a, 2, "HAND"))));
            case "playerinteract" -> {
                Action action = en(Action.class, a[1]);
                Pos b = a.length > 2 ? pos(p, a, 3) : null;
                if (b != null && (b.getType() != mat(a[2]) || a.length > 6)) put(b, mat(a[2]), a.length > 6 ? Integer.valueOf(a[6]) : null);
                ItemStack hand = p.inventory.getItemInMainHand();
                boolean done = call(new PlayerInteractEvent(p, action, Inv.empty(hand) ? null : hand, b, b == null ? null : BlockFace.UP,
                        EquipmentSlot.HAND));
                int armor = Inv.PlayerInv.armorSlot(hand.getType());
                // Right-clicking armour wears it, swapping it with what was worn.
                if (done && armor >= 0 && (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
                    p.inventory.setItem(0, p.inventory.items[armor]);
                    p.inventory.setItem(armor, hand);
                }
            }
            case "playeritemconsume" -> {
                ItemStack item = a.length > 1 ? stack(mat(a[1]), 1, num(a, 2, 0)) : p.inventory.getItemInMainHand();
                if (Inv.empty(item)) throw new IllegalArgumentException(p.getName() + " holds nothing to consume");
                call(new PlayerItemConsumeEvent(p, item, EquipmentSlot.HAND));
            }
            case "playerloadingcompleted" -> s.advancements.loadPlayer(p);
            case "playermove" -> {
                Location to = new Location(p.getWorld(), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                if (a.length > 4) {
                    p.onGround = p.gliding = p.swimming = p.climbing = p.flying = false;
                    p.vehicle = null;
                }
                for (int i = 4; i < a.length; i++) {
                    switch (a[i].toLowerCase(Locale.ROOT)) {
                        case "ground" -> p.onGround = true;
                        case "air" -> p.onGround = false;
                        case "glide" -> p.gliding = true;
                        case "swim" -> p.swimming = true;
                        case "climb" -> p.climbing = true;
                        case "fly" -> p.flying = true;
                        default -> p.vehicle = Entities.create(en(EntityType.class, a[i]), to);
                    }
                }
                PlayerMoveEvent e = new PlayerMoveEvent(p, at, to);
                if (call(e)) p.location = e.getTo();
            }
            case "playerportal" -> {
                PlayerPortalEvent e = new PlayerPortalEvent(p, at, loc(world(a[1]), a, 2));
                if (call(e)) {
                    p.location = e.getTo();
                    if (at.getWorld() != p.getWorld()) call(new PlayerChangedWorldEvent(p, at.getWorld()));
                }
            }
            case "playerrespawn" -> {
                PlayerRespawnEvent e = new PlayerRespawnEvent(p, loc(world(o(a, 1, "world")), a, 2), false);
                call(e);
                // Handlers cannot move this spot, as they can on the server with
                // setRespawnLocation.
                p.location = e.getRespawnLocation();
            }
            case "playerriptide" -> call(new PlayerRiptideEvent(p, new ItemStack(Material.TRIDENT)));
            case "playershearentity" -> call(new PlayerShearEntityEvent(p, Entities.create(en(EntityType.class, a[1]), at, "getColor",
                    en(DyeColor.class, o(a, 2, "WHITE"))), new ItemStack(Material.SHEARS), EquipmentSlot.HAND));
            case "playertrade" -> call(new PlayerTradeEvent(p, (AbstractVillager) (a[1].equalsIgnoreCase("WANDERING_TRADER")
                    ? Entities.create(EntityType.WANDERING_TRADER, at)
                    : Entities.create(EntityType.VILLAGER, at, "getProfession", Villager.Profession.valueOf(a[1].toUpperCase(Locale.ROOT))))));
            case "projectilehit" -> call(new ProjectileHitEvent(kind(Projectile.class, o(a, 5, "ARROW"), at, "getShooter", p), null,
                    put(pos(p, a, 2), mat(a[1]), null), BlockFace.UP));
            case "projectilelaunch" -> call(new ProjectileLaunchEvent(kind(Projectile.class, o(a, 1, "ARROW"), at, "getShooter", p)));
            default -> throw new IllegalArgumentException("unknown verb " + v + " (see help)");
        }
    }

    /** A click on a raw slot of the open view; unless cancelled, the item moves as with a shift-click. */
    private void click(StandInPlayer p, String slotArg, String how) {
        ClickType type = switch (how.toLowerCase(Locale.ROOT)) {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "shift_right" -> ClickType.SHIFT_RIGHT;
            case "middle" -> ClickType.MIDDLE;
            default -> en(ClickType.class, how);
        };
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        int raw = raw(view, slotArg);
        int slot = view.convertSlot(raw);
        boolean shift = type == ClickType.SHIFT_LEFT || type == ClickType.SHIFT_RIGHT;
        InventoryClickEvent e = new InventoryClickEvent(view, raw < top.getSize() ? InventoryType.SlotType.CONTAINER
                : slot < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER, raw, type,
                shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL);
        ItemStack item = e.getCurrentItem();
        if (!call(e) || Inv.empty(item)) return;
        int armor = Inv.PlayerInv.armorSlot(item.getType());
        // Every accepted click moves the whole stack as a shift-click would, whatever its type,
        // while the server moves items by click type.
        if (raw < top.getSize()) {
            top.setItem(slot, p.inventory.addItem(item).get(0));
        } else if (top.getType() != InventoryType.CRAFTING) {
            p.inventory.setItem(slot, top.addItem(item).get(0));
        } else if (armor >= 0 && p.inventory.items[armor] == null) {
            p.inventory.setItem(armor, item);
            p.inventory.setItem(slot, null);
        }
    }

    /** A raw slot of the view: the top inventory's slots, then the player's 36. */
    private static int raw(InventoryView view, String arg) {
        int raw = Integer.parseInt(arg);
        int last = view.getTopInventory().getSize() + 35;
        if (raw < 0 || raw > last) throw new IllegalArgumentException("slot " + raw + " is outside the view (0-" + last + ")");
        return raw;
    }

    private boolean call(Event e) {
        return s.plugins.call(e);
    }

    private void list(String prefix, Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (Inv.empty(item)) continue;
            s.out.println(prefix + i + " " + item.getType() + " x" + item.getAmount() + (item.hasItemMeta() ? item.getItemMeta() : ""));
        }
    }

    private void give(StandInPlayer p, ItemStack item) {
        for (ItemStack left : p.inventory.addItem(item).values()) p.getWorld().dropItemNaturally(p.getLocation(), left);
    }

    /** Sets the victim's last damage unless a handler cancels the damage. */
    private void damage(EntityDamageEvent e) {
        // Health never drops here; only the last damage cause is recorded, while the server
        // applies the final damage.
        if (call(e) && e.getEntity() instanceof StandInPlayer victim) victim.lastDamageCause = e;
    }

    private StandInPlayer p(String name) {
        Player p = s.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return (StandInPlayer) p;
    }

    private StandInWorld world(String name) {
        StandInWorld w = s.getWorld(name);
        if (w == null) throw new IllegalArgumentException("unknown world " + name + " (" + String.join(", ", s.worlds.keySet()) + ")");
        return w;
    }

    private static <E extends Enum<E>> E en(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown " + type.getSimpleName() + " " + name);
        }
    }

    private static Material mat(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("unknown Material " + name);
        return m;
    }

    /** The argument at i, or the default when it is absent. */
    private static String o(String[] a, int i, String def) { return a.length > i ? a[i] : def; }
    private static int num(String[] a, int i, int def) { return Integer.parseInt(o(a, i, String.valueOf(def))); }
    private static String rest(String[] a, int from) { return String.join(" ", Arrays.copyOfRange(a, Math.min(from, a.length), a.length)); }
    private static Item item(ItemStack stack, Location at) { return (Item) Entities.create(EntityType.ITEM, at, "getItemStack", stack); }

    private static ItemStack stack(Material type, int amount, int model) {
        ItemStack item = new ItemStack(type, amount);
        if (model > 0) {
            ItemMeta meta = item.getItemMeta();
            meta.setCustomModelData(model);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** The block at x y z from a[i] on, or at the player's feet. */
    private static Pos pos(StandInPlayer p, String[] a, int i) {
        return (Pos) (a.length > i + 2 ? new Location(p.getWorld(), Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]))
                : p.getLocation()).getBlock();
    }

    private static Pos put(Pos b, Material type, Integer value) { return b.world().set(b.x(), b.y(), b.z(), type, value); }

    /** x y z from a[i] on in the world, or its spawn. */
    private static Location loc(StandInWorld w, String[] a, int i) {
        return a.length > i + 2 ? new Location(w, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]))
                : StandInServer.spawn(w);
    }

    /** An online player of that name, else a new entity of that type. */
    private Entity entity(String name, Location at) {
        Player p = s.getPlayerExact(name);
        return p != null ? p : Entities.create(en(EntityType.class, name), at);
    }

    /** A new entity of the type, which must be of the kind (e.g. LivingEntity). */
    private static <T> T kind(Class<T> kind, String type, Location at, Object... pairs) {
        Entity e = Entities.create(en(EntityType.class, type), at, pairs);
        if (kind.isInstance(e)) return kind.cast(e);
        throw new IllegalArgumentException(type + " is not a " + kind.getSimpleName());
    }
}
