// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

/** Equipment slots; HAND is the main hand. */
public enum EquipmentSlot { HAND }
