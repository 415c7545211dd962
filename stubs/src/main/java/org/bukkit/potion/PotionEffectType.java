// Stand-in for the Bukkit API of a Minecraft server: the potion effects that the plug-in checks.
package org.bukkit.potion;

public enum PotionEffectType {
	LEVITATION
}
