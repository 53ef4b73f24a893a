// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event;

import org.jetbrains.annotations.NotNull;

/** Something that happened on the server, handed to listeners. */
public abstract class Event {
    protected Event() { }

    public @NotNull String getEventName() { return getClass().getSimpleName(); }

    public abstract @NotNull HandlerList getHandlers();
}
