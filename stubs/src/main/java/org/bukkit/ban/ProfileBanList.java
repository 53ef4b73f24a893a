// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.ban;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.BanList;

/** Bans by player profile. */
public interface ProfileBanList extends BanList<PlayerProfile> {
}
