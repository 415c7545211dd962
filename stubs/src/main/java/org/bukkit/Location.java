// Stand-in for the Bukkit API of a Minecraft server: a player's location, which the plug-in asks for and does not read.
package org.bukkit;

public class Location {
}
