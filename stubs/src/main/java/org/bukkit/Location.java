/*
 * Stand-in for the Bukkit API's Location, not the real one. The plug-ins only hand it from a
 * player back to playSound, so it holds nothing.
 */
package org.bukkit;

public class Location {
}
