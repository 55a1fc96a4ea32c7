/*
 * Stand-in for the Bukkit API's Server, not the real one: the players that a plug-in can reach.
 */
package org.bukkit;

import org.bukkit.entity.Player;

public interface Server {

	/**
	 * Never null: a name that is not online gives an offline player.
	 */
	OfflinePlayer getOfflinePlayer(String name);

	/**
	 * The online player of that name, or null.
	 */
	Player getPlayer(String name);

	Player[] getOnlinePlayers();
}
