// Stand-in for the Paper 1.21.1 API (org.bukkit.entity): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.entity;

/** An end crystal. */
public class EnderCrystal implements Entity {
}
