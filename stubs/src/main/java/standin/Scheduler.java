// Stand-in for the server's scheduler: tasks run by ticks that only the console's tick verb advances.
package standin;

import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks at their tick; asynchronous tasks run at once on the caller's thread. */
final class Scheduler implements BukkitScheduler {
    /** A task due at a tick. */
    final class Task implements BukkitTask {
        final int id = ++ids;
        final Plugin plugin;
        final Runnable runnable;
        final long due;
        boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long due) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
        }

        public int getTaskId() { return id; }
        public boolean isCancelled() { return cancelled; }

        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }

        void run() {
            if (!plugin.isEnabled()) return;
            try {
                runnable.run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", t);
            }
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final Logger logger;
    private int ids;
    private long now;

    Scheduler(Logger logger) {
        this.logger = logger;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task t = new Task(plugin, task, now + Math.max(1, delay));
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // The task has already run when this returns and is never queued, so cancelling it does
        // nothing; Bukkit starts it on a worker thread.
        Task t = new Task(plugin, task, now);
        t.run();
        return t;
    }

    /** Advances n ticks, running each tick's due tasks in order; tasks they schedule run on later ticks. */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            now++;
            for (Task t; (t = tasks.stream().filter(x -> x.due <= now).findFirst().orElse(null)) != null; ) {
                tasks.remove(t);
                t.run();
            }
        }
    }
}
