// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event;

/** Order in which handlers run, NORMAL first. */
public enum EventPriority { NORMAL, MONITOR }
