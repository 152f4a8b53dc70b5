// Stand-in host: the scheduler; main-thread tasks run on the host's ticks, async ones on a small pool.
package standin;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Queues main-thread tasks by due tick in a map that tick() scans, and hands async tasks straight
 * to a four-thread daemon pool; all tasks share one id counter.
 */
final class StandInScheduler implements BukkitScheduler {
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Task> pending = new ConcurrentHashMap<>();
    private final ExecutorService async = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    // Reports a task's exception: the host logs it and keeps it for tests.
    private final BiConsumer<Task, Throwable> failures;
    private volatile long currentTick;

    StandInScheduler(BiConsumer<Task, Throwable> failures) {
        this.failures = failures;
    }

    final class Task implements BukkitTask {
        private final int id = nextId.getAndIncrement();
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        Plugin plugin() {
            return plugin;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
            pending.remove(id);
        }

        private void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                failures.accept(this, e);
            }
        }
    }

    // One server tick: every main-thread task due by now runs, in order of due tick and then of scheduling.
    void tick() {
        long tick = ++currentTick;
        List<Task> due = pending.values().stream()
                .filter(task -> task.nextRun <= tick)
                .sorted(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id))
                .toList();
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            task.run();
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = tick + task.period;
            } else {
                pending.remove(task.id);
            }
        }
    }

    void shutdown() {
        pending.values().forEach(Task::cancel);
        async.shutdownNow();
        try {
            async.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        // A delay of 0 still waits for the next tick, as on a real server.
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        pending.put(task.id, task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        // Async tasks never enter pending, so cancelTasks and pendingTaskCount miss them, unlike
        // Bukkit, whose cancelTasks also cancels a plugin's async tasks.
        Task task = new Task(plugin, runnable, -1, -1);
        async.execute(() -> {
            if (!task.cancelled) {
                task.run();
            }
        });
        return task;
    }

    void cancelTasks(Plugin plugin) {
        pending.values().stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    long pendingTaskCount(Plugin plugin) {
        return pending.values().stream().filter(task -> task.plugin == plugin).count();
    }
}
