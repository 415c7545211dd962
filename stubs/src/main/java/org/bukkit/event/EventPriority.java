// Stand-in for the Bukkit API of a Minecraft server: handlers run in this order, so HIGHEST has the last word.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGHEST
}
