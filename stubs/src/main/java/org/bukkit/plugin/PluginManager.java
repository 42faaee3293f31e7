// Stand-in for Bukkit's PluginManager (not Bukkit): hands events to the executors that plugins registered, and
// disables plugins, which loses their listeners and tasks.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Registration(Class<? extends Event> event, Listener listener, EventExecutor executor, JavaPlugin plugin) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    /** The priority and ignoreCancelled change nothing here: there is one priority, and no event is cancelled. */
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, JavaPlugin plugin, boolean ignoreCancelled) {
        registrations.add(new Registration(event, listener, executor, plugin));
    }

    public void callEvent(Event event) {
        for (Registration registration : List.copyOf(registrations)) {
            if (registration.event().isInstance(event)) {
                registration.executor().execute(registration.listener(), event);
            }
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.setEnabled(false);
        registrations.removeIf(registration -> registration.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
    }
}
