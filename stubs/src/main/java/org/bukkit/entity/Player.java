// Stand-in for the Bukkit API of a Minecraft server: a player on the server.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffectType;

public class Player extends CommandSender {

	private final boolean playedBefore;
	public final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);
	public boolean dead;

	public Player(String name, Collection<String> permissions, boolean playedBefore) {
		super(name, permissions);
		this.playedBefore = playedBefore;
	}

	public String getDisplayName() {
		return getName();
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public boolean isDead() {
		return dead;
	}

	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.contains(type);
	}

	/**
	 * Bukkit shows the title on screen; this stub records it as a received message.
	 */
	public void sendTitle(String title, String subtitle) {
		sendMessage("[title] " + title + " [subtitle] " + subtitle);
	}
}
