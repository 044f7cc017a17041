/*
 * Plays a staff player through the plug-in's chest menus by clicking numbered slots, typing in
 * chat and running the menu command. Each test then reads back the open view and the saved
 * advancements.yml. The helpers wrap console lines: open joins with the admin node and opens the
 * tab selection, click sends a slot with an optional right, chat adds one tick after the message,
 * and yml reloads the file from disk each time, so a check sees only what was saved. In the tab
 * selection, slot 10 holds the vanilla tab and slot 11 the custom one until the order changes.
 */
package bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * The chest menus driven through the stand-in console as a player would: clicks, chat and the menu command.
 */
class MenusTest extends ServerHarness {
    /** One BREAK_BLOCK advancement of the custom tab. */
    private static String adv(String key, String title) {
        // The entry is indented two spaces like every entry handed to start, and STONE is its only
        // material.
        return "  " + key + ": {trigger: BREAK_BLOCK, title: " + title + ", tab: custom, materials: [STONE]}\n";
    }

    /** Joins Alex as a staff member and opens the menu (the tab selection). */
    private void open() {
        run("join Alex", "perm Alex bratavo.admin", "tick 2", "cmd Alex advancements");
    }

    private String click(String slotAndType) {
        return run("click Alex " + slotAndType);
    }

    /** Types in chat and lets the input task run. */
    private String chat(String text) {
        return run("chat Alex " + text, "tick 1");
    }

    /** The open view's title line and items. */
    private String view() {
        return run("view Alex");
    }

    /**
     * Matching up to the parenthesis after the title keeps a title from passing for a longer one
     * that starts with it.
     */
    private void assertTitle(String title) {
        String v = view();
        assertTrue(v.startsWith("[view Alex] " + title + " ("), v);
    }

    private YamlConfiguration yml() {
        return YamlConfiguration.loadConfiguration(dataFolder().resolve("advancements.yml").toFile());
    }

    /**
     * Twenty-two entries overflow one page. The first page holds T1 at slot 10 through T21 at slot
     * 34 and has nothing at slot 45; slot 53 moves forward, and the arrow that appears at 45 moves
     * back.
     */
    @Test
    void browsesTabsAndPages() throws IOException {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= 22; i++) b.append(adv("a" + i, "T" + i));
        start(b.toString());
        open();
        assertTitle("§8Select Tab");
        click("11");
        String v = view();
        assertTrue(v.startsWith("[view Alex] §8Tab: Custom (") && v.contains("] 34 PAPER x1 \"§fT21\""), v);
        assertFalse(v.contains("T22") || v.contains("] 45 "), v);
        click("53");
        v = view();
        assertTrue(v.contains("] 10 PAPER x1 \"§fT22\"") && v.contains("] 45 ARROW"), v);
        click("45");
        assertTrue(view().contains("] 10 PAPER x1 \"§fT1\""));
        // After leaving by slot 48 and reopening, the tab starts again on its first page, so one
        // forward click lands on T22.
        click("53");
        click("48");
        assertTitle("§8Select Tab");
        click("11");
        click("53");
        assertTrue(view().contains("] 10 PAPER x1 \"§fT22\""), "the tab opens on its first page");
    }

    /**
     * Builds an entry through the create view. Slot 10 asks for the title and 16 for the target
     * materials, one click on 30 leaves the required count showing 2, and 48 saves and returns to
     * the tab.
     */
    @Test
    void createdAdvancementIsSavedAndAwarded() throws IOException {
        start("");
        open();
        click("11");
        click("49");
        assertTitle("§8Create Advancement");
        assertTrue(click("10").contains("[chat -> Alex] §eType the title in chat."));
        chat("Miner");
        click("16");
        chat("stone");
        click("30");
        assertTrue(view().contains("] 30 EXPERIENCE_BOTTLE x1 \"§eRequired: §f2\""));
        assertTrue(click("48").contains("[chat -> Alex] §aAdvancement §fMiner§a created."));
        assertTitle("§8Tab: Custom");
        // The entry is saved under its title in lower case with the BREAK_BLOCK trigger, and the
        // typed stone is stored as STONE.
        YamlConfiguration y = yml();
        assertEquals("Miner", y.getString("advancements.miner.title"));
        assertEquals("custom", y.getString("advancements.miner.tab"));
        assertEquals("BREAK_BLOCK", y.getString("advancements.miner.trigger"));
        assertEquals(List.of("STONE"), y.getStringList("advancements.miner.materials"));
        assertEquals(2, y.getInt("advancements.miner.required"));
        // With required 2, the first break earns nothing and the second completes.
        assertFalse(run("blockbreak Alex STONE 1 64 0").contains("[toast"));
        assertTrue(run("blockbreak Alex STONE 2 64 0").contains("[toast -> Alex] Miner"));
    }

    /**
     * Slot 32 of the edit view starts chat input for worlds; each message adds one world until
     * done ends it, and 48 writes the entry. A right-click on an advancement in the tab view asks
     * for confirmation, where 15 backs out and 11 confirms.
     */
    @Test
    void editsWorldsByChatAndDeletesAfterConfirming() throws IOException {
        start(adv("a", "Alpha") + adv("b", "Beta"));
        open();
        click("11");
        click("10");
        assertTitle("§8Edit: Alpha");
        click("32");
        assertTrue(chat("world_nether").contains("[chat -> Alex] §aAdded world §fworld_nether§a."));
        chat("done");
        assertTrue(view().contains("] 32 GRASS_BLOCK x1 \"§eWorlds: §fworld_nether\""));
        assertTrue(click("48").contains("§aAdvancement §fAlpha§a saved."));
        assertEquals(List.of("world_nether"), yml().getStringList("advancements.a.worlds"));

        // Beta sits at slot 11, next to Alpha at 10.
        click("11 right");
        assertTitle("§cConfirm Delete");
        click("15");
        assertTitle("§8Tab: Custom");
        // Backing out keeps Beta; later only the confirmed entry goes, and Alpha's section stays
        // in the file.
        assertEquals("Beta", yml().getString("advancements.b.title"));
        click("11 right");
        assertTrue(click("11").contains("§cAdvancement §fBeta§c deleted."));
        assertNull(yml().getConfigurationSection("advancements.b"));
        assertEquals("Alpha", yml().getString("advancements.a.title"));
    }

    /**
     * In the tab settings, 29 moves the tab one place earlier and 33 renames it by chat. The
     * rename changes tabs.custom.name but keeps the custom key, and after going back with 49 the
     * renamed tab is first, at slot 10.
     */
    @Test
    void tabSettingsReorderAndRename() throws IOException {
        start("");
        open();
        click("11 right");
        assertTitle("§8Tab Settings: Custom");
        click("29");
        assertEquals(0, yml().getInt("tabs.custom.order"));
        assertEquals(1, yml().getInt("tabs.story.order"));
        assertTrue(click("33").contains("§eType the new name of §fCustom§e in chat."));
        assertTrue(chat("Quests").contains("§aTab renamed to §fQuests§a."));
        assertTitle("§8Tab Settings: Quests");
        assertEquals("Quests", yml().getString("tabs.custom.name"));
        click("49");
        assertTrue(view().contains("] 10 BOOK x1 \"§fQuests\""));
    }

    /**
     * The stats view counts what the player has completed. One break grants Alpha, so the head
     * reads 1/2, Alpha shows a lime dye and Beta a gray one.
     */
    @Test
    void statsMarkCompletedAdvancements() throws IOException {
        start(adv("a", "Alpha") + "  b: {trigger: PLACE_BLOCK, title: Beta, tab: custom}\n");
        run("join Alex", "perm Alex bratavo.admin", "tick 2", "blockbreak Alex STONE", "tick 2", "cmd Alex advancements stats");
        String v = view();
        assertTrue(v.startsWith("[view Alex] §8Stats: Alex ("), v);
        assertTrue(v.contains("] 4 PLAYER_HEAD x1 \"§eAlex\" [§7Completed: §f1/2]"), v);
        assertTrue(v.contains("] 10 LIME_DYE x1 \"§fAlpha\" [§aCompleted]"), v);
        assertTrue(v.contains("] 11 GRAY_DYE x1 \"§fBeta\" [§7Not completed]"), v);
    }

    /**
     * Each refusal leaves things as they were. The vanilla tab cannot be opened for editing or
     * renamed, an empty title blocks saving and keeps the create view open, and one unknown name
     * rejects the whole material list, so the target stays any.
     */
    @Test
    void refusals() throws IOException {
        start("");
        open();
        assertTrue(click("10").contains("[chat -> Alex] §cVanilla tabs are read-only."));
        assertTitle("§8Select Tab");
        click("10 right");
        assertTrue(click("33").contains("[chat -> Alex] §cVanilla tabs cannot be renamed."));
        assertEquals("Minecraft", yml().getString("tabs.story.name"));
        click("49");
        click("11");
        click("49");
        assertTrue(click("48").contains("[chat -> Alex] §cThe title must not be empty."));
        assertTitle("§8Create Advancement");
        click("16");
        assertTrue(chat("dirt, nosuchblock").contains("[chat -> Alex] §cUnknown material: §fnosuchblock"));
        assertTrue(view().contains("] 16 CHEST x1 \"§eTarget: §f§7any\""));
        assertTrue(yml().getKeys(true).stream().noneMatch(k -> k.startsWith("advancements.")));
    }
}
