// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** The handlers registered for one event type, kept in priority order. */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();

    /** One registered handler method. */
    public record Registration(@NotNull Listener listener, @NotNull Plugin plugin, @NotNull EventPriority priority,
                               boolean ignoreCancelled, @NotNull Consumer<Event> call) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(@NotNull Registration registration) {
        registrations.add(registration);
        registrations.sort(Comparator.comparing(Registration::priority));
    }

    public synchronized @NotNull List<Registration> getRegistrations() { return new ArrayList<>(registrations); }

    public synchronized void unregister(@NotNull Plugin plugin) { registrations.removeIf(r -> r.plugin() == plugin); }

    /** Removes every handler of the plugin from every event type. */
    public static void unregisterAll(@NotNull Plugin plugin) {
        synchronized (ALL) {
            ALL.forEach(list -> list.unregister(plugin));
        }
    }
}
