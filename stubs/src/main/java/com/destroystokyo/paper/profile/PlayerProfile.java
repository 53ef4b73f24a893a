// Stand-in for the Paper 1.21.1 API (com.destroystokyo.paper.profile): a player's name and id.
package com.destroystokyo.paper.profile;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** A player's name and id. */
public record PlayerProfile(@Nullable UUID getId, @Nullable String getName) {
}
