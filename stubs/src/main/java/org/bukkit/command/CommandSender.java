// Stand-in for the Bukkit API of a Minecraft server: the console or a player; each message it receives is
// kept and printed on one line that names it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSender {

	private final String name;
	// null for the console, which has every permission:
	private final Set<String> permissions;
	public final List<String> received = new ArrayList<>();

	public CommandSender(String name, Collection<String> permissions) {
		this.name = name;
		this.permissions = permissions == null ? null : new HashSet<>(permissions);
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions == null || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		received.add(message);
		System.out.println("[" + name + "] " + message);
	}
}
