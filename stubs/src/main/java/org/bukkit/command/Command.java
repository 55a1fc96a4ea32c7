/*
 * Stand-in for the Bukkit API's Command, not the real one: a command of plugin.yml, by its own
 * name whatever label was typed.
 */
package org.bukkit.command;

public class Command {

	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
