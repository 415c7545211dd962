package me.SolbeVo.ChatManager;

import org.bukkit.event.Listener;

// Listener that Main.onEnable registers. Nothing in the plug-in names a death feature, so it
// holds no handlers.
public class DeathUtils implements Listener {

	public DeathUtils(Main plugin) {
	}
}
