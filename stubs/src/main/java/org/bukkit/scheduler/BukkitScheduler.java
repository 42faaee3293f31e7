// Stand-in for Bukkit's scheduler (not Bukkit): runs plugins' tasks on the ticks that CraftServer advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private static final class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long nextTick;

        Task(JavaPlugin plugin, Runnable runnable, long period, long nextTick) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextTick = nextTick;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0L);
    }

    /** A delay below 1 runs the task on the next tick; a period below 1 runs it once. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, period, currentTick + Math.max(1L, delay)));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            // A task that an earlier one cancelled in this tick no longer runs.
            if (task.nextTick != currentTick || !tasks.contains(task)) {
                continue;
            }
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                tasks.remove(task);
            }
            task.runnable.run();
        }
    }
}
