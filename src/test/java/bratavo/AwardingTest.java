/*
 * Drives a harness server through console lines and checks which advancements each game event
 * grants, going by the toast and action-bar lines that run returns. Each test first calls start
 * with its advancement entries, then joins a player and waits twenty ticks before sending events.
 * Every later run in a test acts on that same server and player, so state carries from one step to
 * the next. The tests cover one row per trigger kind, step counts in the action bar, the
 * permission, world and prerequisite rules, events another listener has cancelled, how obtained
 * items are counted, and how death causes match.
 */
package bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.junit.jupiter.api.Test;

/**
 * Jobs 2 and 3: advancements earned from the game's events, and the rules a grant must pass.
 */
class AwardingTest extends ServerHarness {

    /** Each row: advancement key, its fields, then the console lines that must earn it. */
    private static final String[][] TRIGGERS = {
            {"break", "trigger: BREAK_BLOCK, materials: [STONE]", "blockbreak Alex STONE 1 64 1"},
            {"place", "trigger: PLACE_BLOCK, materials: [DIRT]", "blockplace Alex DIRT 2 64 2"},
            {"kill", "trigger: KILL, entity-names: [ZOMBIE]", "entitydeath Alex ZOMBIE"},
            {"craft", "trigger: CRAFT_ITEM, materials: [BREAD], required: 4", "craftitem Alex BREAD 4"},
            {"smelt", "trigger: SMELT_ITEM, materials: [IRON_INGOT]", "furnaceextract Alex IRON_INGOT"},
            {"fish", "trigger: FISH, materials: [COD]", "playerfish Alex COD"},
            {"breed", "trigger: BREED, entity-names: [COW]", "entitybreed Alex COW"},
            {"tame", "trigger: TAME, entity-names: [WOLF]", "entitytame Alex WOLF"},
            {"harvest", "trigger: HARVEST, materials: [WHEAT]", "blockbreak Alex WHEAT 5 64 5"},
            {"cane", "trigger: HARVEST, materials: [SUGAR_CANE]", "blockbreak Alex SUGAR_CANE 6 64 6 0"},
            {"drink", "trigger: CONSUME, materials: [MILK_BUCKET]", "playeritemconsume Alex MILK_BUCKET"},
            {"eat", "trigger: EAT, materials: [APPLE]", "playeritemconsume Alex APPLE"},
            {"potion", "trigger: POTION_EFFECT, potion-name: speed, amplifier: 1", "entitypotioneffect Alex SPEED 1"},
            {"trade", "trigger: TRADE, profession: FARMER", "playertrade Alex FARMER"},
            {"enchant", "trigger: ENCHANT, enchantment: sharpness, min-level: 2", "enchantitem Alex DIAMOND_SWORD SHARPNESS 3"},
            {"enchanted", "trigger: ENCHANT_ITEM, materials: [BOW]", "enchantitem Alex BOW POWER 1"},
            {"nether", "trigger: ENTER_DIMENSION, environment: NETHER", "playerportal Alex world_nether", "tick 10"},
            {"roof", "trigger: NETHER_ROOF", "playermove Alex 0.5 129 3 air", "playermove Alex 0.5 130 3 air"},
            {"jump", "trigger: JUMP", "playermove Alex 0.5 129 4 ground", "playermove Alex 0.5 130 4 air"},
            {"walk", "trigger: TRAVEL_DISTANCE, travel-type: WALKING, required: 2", "playerchangedworld Alex world 0.5 64 1",
                    "playermove Alex 0.5 64 1.5 ground", "playermove Alex 0.5 64 4 ground", "playermove Alex 0.5 64 7 ground"},
            {"glide", "trigger: GLIDE, required: 2", "playermove Alex 0.5 80 7 glide", "playermove Alex 0.5 80 10 glide"},
            {"swim", "trigger: SWIM, required: 2", "playermove Alex 0.5 60 10 swim", "playermove Alex 0.5 60 13 swim"},
            {"climb", "trigger: CLIMB, required: 2", "playermove Alex 0.5 63 13 climb", "playermove Alex 0.5 66 13 climb"},
            {"drop", "trigger: DROP_ITEM, materials: [DIRT]", "give Alex DIRT", "playerdropitem Alex DIRT"},
            {"shear", "trigger: SHEAR, entity-names: [SHEEP], sheep-color: RED", "playershearentity Alex SHEEP RED"},
            {"milk", "trigger: MILK", "join Bea", "tick 20", "give Bea BUCKET", "playerinteractentity Bea COW"},
            {"fill", "trigger: FILL_BUCKET, materials: [WATER_BUCKET]", "playerbucketfill Alex WATER_BUCKET"},
            {"empty", "trigger: EMPTY_BUCKET, materials: [LAVA_BUCKET]", "playerbucketempty Alex LAVA_BUCKET"},
            {"sleep", "trigger: SLEEP, bed-color: RED", "playerbedenter Alex RED_BED"},
            {"riptide", "trigger: RIPTIDE", "playerriptide Alex"},
            {"bell", "trigger: BELL_RING", "bellring Alex"},
            {"crossbow", "trigger: CROSSBOW_SHOT", "entityshootbow Alex CROSSBOW"},
            {"firework", "trigger: FIREWORK", "projectilelaunch Alex FIREWORK_ROCKET"},
            {"target", "trigger: TARGET_BLOCK", "projectilehit Alex TARGET"},
            {"raid", "trigger: RAID_WIN", "raidfinish Alex VICTORY"},
            {"hit", "trigger: DAMAGE_DEALT, required: 5", "entitydamagebyentity Alex ZOMBIE 6"},
            {"hurt", "trigger: DAMAGE_TAKEN, required: 3", "entitydamage Alex 4"},
            {"fall", "trigger: DEATH, death-cause: FALL", "playerdeath Alex FALL", "playerrespawn Alex", "tick 1"},
            {"pickup", "trigger: OBTAIN_ITEM, materials: [DIAMOND], required: 2", "entitypickupitem Alex DIAMOND 2"},
            {"loot", "trigger: OBTAIN_ITEM, materials: [EMERALD]",
                    "inventoryopen Alex CHEST", "give Alex EMERALD", "close Alex", "tick 1"},
            {"helmet", "trigger: ARMOR_EQUIP, materials: [IRON_HELMET]",
                    "join Cid", "tick 20", "give Cid IRON_HELMET", "playerinteract Cid RIGHT_CLICK_AIR", "tick 1"},
            {"brush", "trigger: SNIFF, materials: [SUSPICIOUS_SAND]",
                    "join Dan", "tick 20", "give Dan BRUSH", "playerinteract Dan RIGHT_CLICK_BLOCK SUSPICIOUS_SAND 7 64 7"},
            {"grind", "trigger: GRINDSTONE_USE", "inventoryopen Alex GRINDSTONE", "setslot Alex 2 IRON_SWORD", "click Alex 2", "close Alex"},
            {"anvil", "trigger: ANVIL_USE", "inventoryopen Alex ANVIL", "setslot Alex 2 IRON_SWORD", "click Alex 2", "close Alex"},
    };

    /**
     * All rows share one server and one player and run in table order, so a row may rely on the
     * state earlier rows left. The nether row sends the player through a portal to world_nether
     * just before the roof row, the walk row first changes them back to world, and the drop row
     * gives the dirt it then drops.
     */
    @Test
    void everyTriggerEarnsItsAdvancement() throws Exception {
        // Every entry uses its key as its title, so a grant shows as a toast line ending in that
        // key. The JOIN entry is earned by the join alone, which checks the setup before any row
        // runs.
        StringBuilder yaml = new StringBuilder("  welcome: {tab: custom, title: welcome, trigger: JOIN}\n");
        for (String[] row : TRIGGERS) {
            // Column 1 is pasted inside the braces as it stands, so it must be a run of
            // comma-separated YAML flow fields.
            yaml.append("  ").append(row[0]).append(": {tab: custom, title: ").append(row[0]).append(", ")
                    .append(row[1]).append("}\n");
        }
        start(yaml.toString());
        assertTrue(run("join Alex", "tick 20").contains("[toast -> Alex] welcome"));
        // Failures are collected instead of asserted row by row, so one run reports every row that
        // missed, each with the output it produced.
        List<String> missed = new ArrayList<>();
        for (String[] row : TRIGGERS) {
            // Dropping the key and fields leaves only the console lines; for the drop row these
            // are give and then playerdropitem.
            String out = run(List.of(row).subList(2, row.length).toArray(new String[0]));
            // The match needs the closing bracket before the key and the newline after it. That
            // way the enchanted toast cannot count for enchant, and an action-bar line cannot
            // count either, because it puts colour codes before the title.
            if (!out.contains("] " + row[0] + "\n")) missed.add(row[0] + ": " + out);
        }
        assertEquals(List.of(), missed);
    }

    /**
     * With required 3, each place is reported as count/required in the action bar, and only the
     * third place turns into a toast; the second is checked for its count and for the absence of a
     * toast.
     */
    @Test
    void multiStepAdvancementCountsUpInTheActionBar() throws Exception {
        start("  builder: {tab: custom, title: Builder, trigger: PLACE_BLOCK, required: 3}\n");
        run("join Alex", "tick 20");
        assertTrue(run("blockplace Alex DIRT 1 64 1").contains("[actionbar -> Alex] §6Builder§7: §f1§7/§f3"));
        String second = run("blockplace Alex DIRT 2 64 1");
        assertTrue(second.contains("§f2§7/§f3") && !second.contains("[toast"));
        assertTrue(run("blockplace Alex DIRT 3 64 1").contains("[toast -> Alex] Builder"));
    }

    /**
     * One server holds four entries, and each is checked against one rule: a permission node, a
     * worlds list, and a prerequisite whose child is hidden.
     */
    @Test
    void grantRulesRefuseUntilPermissionWorldAndPrerequisitesAreMet() throws Exception {
        start("  vip: {tab: custom, title: Vip, trigger: BREAK_BLOCK, permission: test.vip}\n"
                + "  far: {tab: custom, title: Far, trigger: PLACE_BLOCK, worlds: [world_nether]}\n"
                + "  root: {tab: custom, title: First, trigger: BELL_RING}\n"
                + "  second: {tab: custom, title: Second, trigger: RIPTIDE, prerequisites: [root], hidden: true}\n");
        run("join Alex", "tick 20");
        assertFalse(run("blockbreak Alex STONE 1 64 1").contains("[toast"));
        // The node is given only after a break without it has earned nothing; once the grant
        // happens, a further matching break gives no second toast.
        run("perm Alex test.vip");
        assertTrue(run("blockbreak Alex STONE 2 64 1").contains("[toast -> Alex] Vip"));
        assertFalse(run("blockbreak Alex STONE 3 64 1").contains("[toast"), "granted twice");

        // The player is still in world, which the worlds list of far leaves out; the same place
        // succeeds after the change to world_nether.
        assertFalse(run("blockplace Alex DIRT 1 64 1").contains("[toast"));
        run("playerchangedworld Alex world_nether");
        assertTrue(run("blockplace Alex DIRT 1 64 1").contains("[toast -> Alex] Far"));

        // RIPTIDE earns nothing while root is missing. The bell grants root together with the
        // notice that a hidden advancement was unlocked, and after that the same RIPTIDE event
        // grants the second entry.
        assertFalse(run("playerriptide Alex").contains("[toast"));
        String parent = run("bellring Alex", "tick 1");
        assertTrue(parent.contains("[toast -> Alex] First") && parent.contains("hidden advancement has been unlocked"));
        assertTrue(run("playerriptide Alex").contains("[toast -> Alex] Second"));
    }

    /** Another plug-in's protection: every break, place and pickup is cancelled. */
    public static final class Protection implements Listener {
        /**
         * Bukkit calls LOWEST handlers before every higher priority, so each event is already
         * cancelled by the time later handlers see it.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onBreak(BlockBreakEvent e) { cancel(e); }
        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlace(BlockPlaceEvent e) { cancel(e); }
        @EventHandler(priority = EventPriority.LOWEST)
        public void onPickup(EntityPickupItemEvent e) { cancel(e); }

        /**
         * One helper serves all three handlers because each of these event types implements
         * Cancellable.
         */
        private static void cancel(Cancellable e) { e.setCancelled(true); }
    }

    /**
     * Cancelled break, place and pickup events must earn nothing. So must a grindstone or anvil
     * click on any slot other than the result slot 2 that the trigger table clicks.
     */
    @Test
    void cancelledActionsAndClicksOutsideTheResultSlotEarnNothing() throws Exception {
        start("  break: {tab: custom, title: Break, trigger: BREAK_BLOCK}\n"
                + "  place: {tab: custom, title: Place, trigger: PLACE_BLOCK}\n"
                + "  pickup: {tab: custom, title: Pickup, trigger: OBTAIN_ITEM, materials: [DIAMOND]}\n"
                + "  grind: {tab: custom, title: Grind, trigger: GRINDSTONE_USE}\n"
                + "  anvil: {tab: custom, title: Anvil, trigger: ANVIL_USE}\n");
        // Bukkit registers a listener on behalf of an enabled plug-in, so the protection is owned
        // by the plug-in under test.
        Bukkit.getPluginManager().registerEvents(new Protection(), Bukkit.getPluginManager().getPlugin("AdvancementPlugin"));
        run("join Alex", "tick 20");
        // The trailing tick lets anything scheduled for the next tick also appear in out.
        String out = run("blockbreak Alex STONE 1 64 1", "blockplace Alex DIRT 2 64 2", "entitypickupitem Alex DIAMOND", "tick 1");
        // Slot 2 of the player's own hotbar is raw slot 32 behind a three-slot grindstone or anvil.
        out += run("inventoryopen Alex GRINDSTONE", "setslot Alex 32 IRON_SWORD", "click Alex 32", "close Alex",
                "inventoryopen Alex ANVIL", "setslot Alex 32 IRON_SWORD", "click Alex 32", "close Alex", "tick 1");
        // The output is the failure message, so a stray toast is printed with it.
        assertFalse(out.contains("[toast"), out);
    }

    /**
     * Four OBTAIN_ITEM entries check how items are counted. An item taken through a chest counts
     * for every matching entry, items already held are not counted again on each world change, and
     * a pickup counts only what fits in the inventory.
     */
    @Test
    void obtainedItemsCountOnceAndOnlyWhatFits() throws Exception {
        start("  gema: {tab: custom, title: GemA, trigger: OBTAIN_ITEM, materials: [EMERALD], required: 2}\n"
                + "  gemb: {tab: custom, title: GemB, trigger: OBTAIN_ITEM, materials: [EMERALD], required: 2}\n"
                + "  held: {tab: custom, title: Held, trigger: OBTAIN_ITEM, materials: [DIAMOND], required: 3,"
                + " worlds: [world, world_nether]}\n"
                + "  fits: {tab: custom, title: Fits, trigger: OBTAIN_ITEM, materials: [STONE], required: 2}\n");
        run("join Alex", "join Bea", "tick 20");
        // Closing the chest after the emerald arrives counts it once for each of gema and gemb, so
        // both read 1/2 and neither completes.
        String chest = run("inventoryopen Alex CHEST", "give Alex EMERALD", "close Alex", "tick 1");
        assertTrue(chest.contains("§6GemA§7: §f1§7/§f2") && chest.contains("§6GemB§7: §f1§7/§f2") && !chest.contains("[toast"), chest);

        // Two diamonds are held through a change to world_nether and back. No toast means the
        // total stayed at two; had the return added the same two again, it would have reached the
        // required three.
        String worlds = run("give Alex DIAMOND 2", "playerchangedworld Alex world_nether", "tick 1",
                "playerchangedworld Alex world", "tick 1");
        assertFalse(worlds.contains("[toast"), worlds);
        // A third diamond brings the held count to three, and the next world change completes
        // held.
        assertTrue(run("give Alex DIAMOND", "playerchangedworld Alex world_nether", "tick 1").contains("[toast -> Alex] Held"));

        // 35 full stacks and one of 63 leave room for one more stone.
        String pickup = run("give Bea STONE 2303", "entitypickupitem Bea STONE 3");
        // Of the three stones picked up only the one that fits is counted, so fits reads 1/2
        // instead of completing.
        assertTrue(pickup.contains("§6Fits§7: §f1§7/§f2") && !pickup.contains("[toast"), pickup);
    }

    /**
     * A death-cause entry may name a damage cause in any letter case or the type of the killing
     * entity; the entry with an unknown name is checked not to fire on the fall death.
     */
    @Test
    void deathCausesMatchByNameOrKillerAndNeverOnAnUnknownName() throws Exception {
        start("  fall: {tab: custom, title: Fall, trigger: DEATH, death-cause: fall}\n"
                + "  zombie: {tab: custom, title: Zombie, trigger: DEATH, death-cause: ZOMBIE}\n"
                + "  nonsense: {tab: custom, title: Nonsense, trigger: DEATH, death-cause: NOT_A_CAUSE}\n");
        run("join Alex", "tick 20");
        // This death is an entity attack by a zombie, so the zombie entry matches through the
        // killer and the fall entry must stay silent; each death is followed by a respawn and a
        // tick.
        String zombie = run("playerdeath Alex ENTITY_ATTACK ZOMBIE", "playerrespawn Alex", "tick 1");
        assertTrue(zombie.contains("[toast -> Alex] Zombie") && !zombie.contains("Fall"));
        // The lower-case fall in the entry still matches the FALL cause.
        String fall = run("playerdeath Alex FALL", "playerrespawn Alex", "tick 1");
        assertTrue(fall.contains("[toast -> Alex] Fall") && !fall.contains("Nonsense"));
    }
}
