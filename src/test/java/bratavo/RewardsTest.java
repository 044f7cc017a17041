/*
 * Checks what a completed advancement pays and what is posted to a webhook. The first test grants
 * one entry carrying every kind of reward and reads the sound, broadcasts, dispatched commands,
 * chat, inventory and permission it produces, then advances ticks for the delayed commands. The
 * second records the JSON bodies that a local HTTP server receives.
 */
package bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4 and 5: what a completion pays out, and the Discord webhook posts.
 */
class RewardsTest extends ServerHarness {

    @Test
    void completionPaysEveryKindOfReward() throws Exception {
        start("  prize: {tab: custom, title: Prize, description: Rang it, trigger: BELL_RING,"
                + " play-sound: true, sound: entity.player.levelup, broadcast-enabled: true,"
                + " broadcast-message: '%player% earned %advancement%',"
                + " item-rewards: [{material: DIAMOND, amount: 2, name: '&bGem'}],"
                + " permission-rewards-enabled: true, permission-rewards: [reward.node], points-reward: 5,"
                + " reward-groups: {bonus: [{command: 'say bonus for %player%', chance: 1.0, delay: 2}]},"
                + " command-rewards-enabled: true, money-reward-enabled: true, money-reward: 50,"
                + " commands: ['give %player% apple', '{chance:1, delay:3} say later %player%', 'say &anow']}\n"
                + "  odd: {tab: custom, title: Odd, trigger: RIPTIDE, command-rewards-enabled: true,"
                + " commands: ['{chance:abc} give %player% stick']}\n");
        run("join Alex", "tick 20");
        // Placeholders are filled and & colour codes become § before each line is sent, so say
        // &anow broadcasts §anow.
        String out = run("bellring Alex");
        for (String line : List.of("[sound -> Alex] entity.player.levelup 1.0 1.0", "[broadcast] Alex earned Prize",
                "[dispatch] give Alex apple", "[broadcast] §anow", "[chat -> Alex] §aYou received §f$50.00§a for §fPrize")) {
            assertTrue(out.contains(line), line + " in " + out);
        }
        String inv = run("inv Alex");
        assertTrue(inv.contains("$50.00, 5 points") && inv.contains("DIAMOND x2 \"§bGem\""), inv);
        assertTrue(Bukkit.getPlayerExact("Alex").hasPermission("reward.node"));
        // Delays count in ticks from the grant: the bonus group waits 2 and the later command 3,
        // so the second shows one tick after the first.
        assertTrue(run("tick 2").contains("[broadcast] bonus for Alex"));
        assertTrue(run("tick 1").contains("[broadcast] later Alex"));

        // Options that do not parse: the whole line goes to the console as it stands.
        String odd = run("playerriptide Alex");
        // The reward message still follows, so one bad option line does not stop the payout.
        assertTrue(odd.contains("[dispatch] {chance:abc} give Alex stick")
                && odd.contains("You received the rewards for §fOdd"), odd);
    }

    @Test
    void webhookPostsCustomAndVanillaCompletions() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 takes a free port, which is read back to build the webhook URL.
        HttpServer discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/hook", exchange -> {
            // The handler runs on the server's own thread, so bodies is a CopyOnWriteArrayList
            // that the test thread can read safely.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        discord.start();
        try {
            // The config is written before start, so the plug-in reads the webhook settings while
            // enabling.
            write("config.yml", "webhook: {enabled: true, url: 'http://127.0.0.1:" + discord.getAddress().getPort()
                    + "/hook', vanilla: {enabled: true}}\n");
            start("  bell: {tab: custom, title: '&aBell', description: Rang it, trigger: BELL_RING, points-reward: 3}\n");
            // The vanilla event carries the advancement key, then the title and description
            // separated by a bar.
            run("join Alex", "tick 20", "bellring Alex", "playeradvancementdone Alex story/mine_stone Stone Age | Mine stone");
            assertEquals(2, bodies.size());
            // The custom post comes first, with colour codes stripped from the title and the
            // points reward listed as a field value.
            assertTrue(bodies.get(0).startsWith("{\"embeds\":[{\"title\":\"🏆 Alex completed Bell!\",\"description\":\"> Rang it\"")
                    && bodies.get(0).contains("\"value\":\"• **3 points**\""), bodies.get(0));
            assertTrue(bodies.get(1).contains("\"title\":\"🏆 Alex completed Stone Age!\",\"description\":\"> Mine stone\""),
                    bodies.get(1));
        } finally {
            discord.stop(0);
        }
    }
}
