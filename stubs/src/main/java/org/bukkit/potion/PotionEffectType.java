// Stand-in for the Paper 1.21.1 API: only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.potion;

/** A potion effect type. */
public enum PotionEffectType { }
