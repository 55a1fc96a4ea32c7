/*
 * Stand-in for the Bukkit API's Player, not the real one: an online player, who sends commands
 * and hears sounds.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {

	Location getLocation();

	void playSound(Location location, Sound sound, float volume, float pitch);
}
