// Stand-in for the Bukkit API of a Minecraft server: a player joins; the message is broadcast after it
// unless a listener sets it to null.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

	public PlayerJoinEvent(Player player, String joinMessage) {
		super(player, joinMessage);
	}

	public String getJoinMessage() {
		return message;
	}

	public void setJoinMessage(String joinMessage) {
		message = joinMessage;
	}
}
