// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event.block;

/** What kind of click a PlayerInteractEvent is. */
public enum Action { RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR }
