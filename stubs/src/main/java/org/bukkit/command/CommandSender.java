/*
 * Stand-in for the Bukkit API's CommandSender, not the real one: the console or a player.
 */
package org.bukkit.command;

public interface CommandSender {

	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
