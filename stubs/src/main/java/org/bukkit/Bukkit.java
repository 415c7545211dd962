// Stand-in for the Bukkit API of a Minecraft server: reaches the running server.
package org.bukkit;

public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}
}
