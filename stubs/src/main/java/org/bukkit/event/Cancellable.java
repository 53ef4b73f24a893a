// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event;

/** An event that listeners can cancel. */
public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
