/*
 * Owns one JDBC connection to a SQLite file and runs all queries through it. The constructor
 * creates the completed and progress tables, both keyed on the pair of player UUID text and
 * advancement key. Public methods are synchronized so callers on different threads take turns on
 * the shared connection; each builds its statement with prepare and closes it with
 * try-with-resources. SQL errors after construction are logged through fail and become an empty
 * result, false or a skipped write, never an exception.
 */
package bratavo;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * One SQLite connection with a table of completed advancements and one of partial progress; errors are logged.
 */
public final class SQLiteStorage {
    private final Connection connection;
    private final Logger logger;

    public SQLiteStorage(File file, Logger logger) throws SQLException {
        this.logger = logger;
        // The absolute path follows the jdbc:sqlite: prefix; SQLite creates the file when it is
        // absent.
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        try (Statement st = connection.createStatement()) {
            // IF NOT EXISTS lets this run on every start; the composite primary keys allow one row
            // per player and advancement.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS completed (uuid TEXT NOT NULL, advancement TEXT NOT NULL,"
                    + " PRIMARY KEY (uuid, advancement))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS progress (uuid TEXT NOT NULL, advancement TEXT NOT NULL,"
                    + " value INTEGER NOT NULL, PRIMARY KEY (uuid, advancement))");
        }
    }

    public synchronized List<String> loadCompleted(UUID uuid) {
        List<String> list = new ArrayList<>();
        // Statement and result set are both closed by try-with-resources, the result set first.
        try (PreparedStatement ps = prepare("SELECT advancement FROM completed WHERE uuid = ?", uuid);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) list.add(rs.getString(1));
        } catch (SQLException e) {
            fail(e);
        }
        return list;
    }

    public synchronized Map<String, Integer> loadProgress(UUID uuid) {
        Map<String, Integer> map = new LinkedHashMap<>();
        try (PreparedStatement ps = prepare("SELECT advancement, value FROM progress WHERE uuid = ?", uuid);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) map.put(rs.getString(1), rs.getInt(2));
        } catch (SQLException e) {
            fail(e);
        }
        return map;
    }

    public synchronized boolean hasAdvancement(UUID uuid, String key) {
        try (PreparedStatement ps = prepare("SELECT 1 FROM completed WHERE uuid = ? AND advancement = ?", uuid, key);
             ResultSet rs = ps.executeQuery()) {
            // True when at least one row matches.
            return rs.next();
        } catch (SQLException e) {
            fail(e);
            return false;
        }
    }

    public synchronized void saveProgress(UUID uuid, String key, int value) {
        // INSERT OR REPLACE overwrites the row for the same player and advancement, so each pair
        // holds one value.
        update("INSERT OR REPLACE INTO progress (uuid, advancement, value) VALUES (?, ?, ?)", uuid, key, value);
    }

    /** Records a completion (once) and drops its partial progress. */
    public synchronized void grantAdvancement(UUID uuid, String key) {
        // INSERT OR IGNORE makes a repeated grant a no-op; each update catches its own errors, so
        // a failed insert does not stop the delete.
        update("INSERT OR IGNORE INTO completed (uuid, advancement) VALUES (?, ?)", uuid, key);
        update("DELETE FROM progress WHERE uuid = ? AND advancement = ?", uuid, key);
    }

    public synchronized void close() {
        try {
            // Later calls on the closed connection fail and are only logged.
            connection.close();
        } catch (SQLException e) {
            fail(e);
        }
    }

    private void update(String sql, Object... args) {
        try (PreparedStatement ps = prepare(sql, args)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            fail(e);
        }
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        // JDBC parameters are 1-based; UUIDs are bound as strings to match the TEXT columns, other
        // values as given.
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i] instanceof UUID ? args[i].toString() : args[i]);
        return ps;
    }

    private void fail(SQLException e) {
        logger.warning(AnsiFormat.warning("Database error: " + e.getMessage()));
    }
}
