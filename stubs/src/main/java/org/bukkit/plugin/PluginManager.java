// Stand-in for the Paper 1.21.1 API: only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;

/** Keeps the loaded plugins and dispatches events to their listeners. */
public class PluginManager {
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    /** Adds a loaded plugin under its name. */
    public void addPlugin(@NotNull Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public boolean isPluginEnabled(@NotNull String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Registers each @EventHandler method of the listener with its event type's HandlerList. */
    public void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            method.setAccessible(true);
            handlerListOf(type).register(new HandlerList.Registration(listener, plugin, handler.priority(),
                    handler.ignoreCancelled(), event -> {
                        if (!type.isInstance(event)) return;
                        try {
                            method.invoke(listener, event);
                        } catch (InvocationTargetException e) {
                            plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + plugin.getName(), e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }));
        }
    }

    private static HandlerList handlerListOf(Class<?> type) {
        for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method getter = c.getDeclaredMethod("getHandlerList");
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList method for " + type.getName());
    }

    /** Runs the handlers in priority order; ignoreCancelled handlers skip an event already cancelled. */
    public void callEvent(@NotNull Event event) {
        for (HandlerList.Registration registration : event.getHandlers().getRegistrations()) {
            if (!registration.plugin().isEnabled()) continue;
            if (registration.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            registration.call().accept(event);
        }
    }

    /** Disables the plugin: onDisable runs, its handlers and tasks are dropped. */
    public void disablePlugin(@NotNull Plugin plugin) {
        if (plugin instanceof org.bukkit.plugin.java.JavaPlugin javaPlugin && plugin.isEnabled()) {
            javaPlugin.setEnabled(false);
        }
    }
}
