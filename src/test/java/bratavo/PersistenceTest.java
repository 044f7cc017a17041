/*
 * Checks that grants and partial step counts survive a quit and a server stop, and that grants
 * still happen when the database cannot be opened. Both tests start with a five-step builder and a
 * one-step miner; the restart passes null and relies on the files the first start left behind.
 */
package bratavo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Job 6: grants and partial progress kept in the database across quits and restarts.
 */
class PersistenceTest extends ServerHarness {
    private static final String ADVANCEMENTS =
            "  builder: {tab: custom, title: Builder, trigger: PLACE_BLOCK, required: 5}\n"
            + "  miner: {tab: custom, title: Miner, trigger: BREAK_BLOCK}\n";

    @Test
    void progressAndGrantsSurviveQuitAndRestart() throws Exception {
        start(ADVANCEMENTS);
        run("join Alex", "tick 20", "blockplace Alex DIRT 1 64 1", "blockplace Alex DIRT 2 64 1",
                "blockbreak Alex STONE 1 64 2", "quit Alex");
        server.stop();

        start(null);
        String back = run("join Alex", "tick 20");
        // After the restart, the two places come back as 2/5 and the miner grant is toasted again
        // on join.
        assertTrue(back.contains("Restored progress for Alex on 'Builder': 2/5") && back.contains("[toast -> Alex] Miner"), back);
        assertTrue(run("blockplace Alex DIRT 3 64 1").contains("[actionbar -> Alex] §6Builder§7: §f3§7/§f5"));
        assertFalse(run("blockbreak Alex STONE 2 64 2").contains("Miner"), "granted again");
    }

    @Test
    void unavailableDatabaseIsReportedAndGrantsStillHappen() throws Exception {
        // A directory where data.db should be keeps the database from opening.
        Files.createDirectories(dataFolder().resolve("data.db"));
        start(ADVANCEMENTS);
        String out = run("join Alex", "tick 20", "blockbreak Alex STONE 1 64 2");
        assertTrue(out.contains("[toast -> Alex] Miner")
                && out.contains("[log WARNING] \u001b[33m⚠ Cannot grant advancement - database unavailable"), out);
    }
}
