/*
 * Starts the plug-in on the harness server and checks what enabling writes and registers, what the
 * reload sub-command picks up from edited files, and what the update check reports for each answer
 * from a local HTTPS server. The update test swaps the default HTTPS socket factory for a context
 * built by selfSignedFor and puts the old one back afterwards. Each start in that test consumes
 * one queued answer.
 */
package bratavo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1, 11 and 12: enabling, the reload sub-command, and the update check.
 */
class PluginStartTest extends ServerHarness {

    @Test
    void enableWritesTheFilesAndRegistersEverything() throws Exception {
        // With null, no entries are added, so the files, the custom tab and the menu must all come
        // from enabling alone.
        String out = start(null);
        assertTrue(out.contains("Database connected") && out.contains("AdvancementPlugin 1.0.0 enabled"), out);
        for (String file : List.of("config.yml", "messages.yml", "webhook.yml", "advancements.yml", "data.db")) {
            assertTrue(Files.exists(dataFolder().resolve(file)), file);
        }
        assertNotNull(UltimateAdvancementAPI.getInstance(AdvancementPlugin.getInstance()).getAdvancementTab("custom"));
        assertTrue(run("join Alex", "perm Alex bratavo.admin", "cmd Alex advancements", "view Alex")
                .contains("[view Alex] §8Select Tab"));
    }

    @Test
    void reloadRereadsConfigMessagesAndAdvancements() throws Exception {
        start("  builder: {tab: custom, title: Builder, trigger: PLACE_BLOCK, required: 3}\n");
        run("join Alex", "tick 20");
        // The action bar shows before the reload, so its absence afterwards comes from the edited
        // config and not from the entry.
        assertTrue(run("blockplace Alex DIRT 1 64 1").contains("[actionbar"));
        Files.writeString(dataFolder().resolve("config.yml"), "actionbar: {enabled: false}\n");
        // The file is rewritten whole, so TABS from the harness is put ahead of the entries.
        Files.writeString(dataFolder().resolve("advancements.yml"), TABS
                + "  builder: {tab: custom, title: Builder, trigger: PLACE_BLOCK, required: 3}\n"
                + "  bell: {tab: custom, title: Bell, trigger: BELL_RING, command-rewards-enabled: true, commands: [list]}\n");
        Path messages = dataFolder().resolve("messages.yml");
        Files.writeString(messages, Files.readString(messages).replace("You received the rewards for", "Reloaded reward:"));
        // Only the reply line is checked here; the events after it check what the reload changed.
        assertTrue(run("console advancements reload").contains("[console]"));

        assertFalse(run("blockplace Alex DIRT 2 64 1").contains("[actionbar"));
        // The bell entry exists only in the rewritten file, and its command reward uses the edited
        // message text.
        assertTrue(run("bellring Alex").contains("[chat -> Alex] §aReloaded reward: §fBell"));
    }

    @Test
    void updateCheckComparesWithTheLatestRelease() throws Exception {
        // The answers come in order, one per start: a tag with a leading v that is newer than the
        // running 1.0.0, a tag equal to it, and an empty body that the handler turns into a 404
        // with no content.
        Deque<String> answers = new ArrayDeque<>(List.of("{\"tag_name\":\"v1.2.0\",\"html_url\":\"x\"}",
                "{\"tag_name\":\"1.0.0\",\"html_url\":\"x\"}", ""));
        SSLContext tls = selfSignedFor("api.github.com");
        HttpsServer github = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        github.setHttpsConfigurator(new HttpsConfigurator(tls));
        github.createContext("/repos/bratavo/AdvancementPlugin/releases/latest", exchange -> {
            // remove throws once the queue is empty, so a fourth request would fail inside the
            // handler.
            byte[] body = answers.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        github.start();
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        // HttpsURLConnection now trusts the self-signed certificate for every connection; the
        // previous factory is restored in finally, so later tests keep the default.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            start(null);
            // The first result is read after one tick, while the later starts print theirs within
            // start's own output.
            assertTrue(run("tick 1").contains("UPDATE AVAILABLE"));
            server.stop();
            assertTrue(start(null).contains("You are running the latest version!"));
            server.stop();
            assertTrue(start(null).contains("No releases found on AdvancementPlugin"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            github.stop(0);
        }
    }

    /** A TLS context whose one certificate, made by keytool, names the host and is trusted. */
    private SSLContext selfSignedFor(String host) throws Exception {
        Path store = root.resolve("tls.p12");
        char[] password = "secret".toCharArray();
        // Runs the JDK's keytool for an RSA key pair whose subject and alternative name are the
        // host, valid for two days, and waits for it to exit before the store is read.
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "tls", "-keyalg", "RSA", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "2",
                "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "secret")
                .inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, password);
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as key store and trust store, so the context trusts exactly its
        // own certificate.
        tm.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return tls;
    }
}
