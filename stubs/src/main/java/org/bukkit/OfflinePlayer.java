/*
 * Stand-in for the Bukkit API's OfflinePlayer, not the real one: a player known by name, who may
 * or may not be online.
 */
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

	boolean isOnline();

	/**
	 * The online player, or null when offline.
	 */
	Player getPlayer();
}
