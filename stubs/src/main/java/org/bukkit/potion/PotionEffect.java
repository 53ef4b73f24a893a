// Stand-in for the Paper 1.21.1 API: only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.potion;

import org.jetbrains.annotations.NotNull;

/** A potion effect: type, duration in ticks and amplifier. */
public record PotionEffect(@NotNull PotionEffectType getType, int getDuration, int getAmplifier, boolean isAmbient,
                           boolean hasParticles, boolean hasIcon) {
}
