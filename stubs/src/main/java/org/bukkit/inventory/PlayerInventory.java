// Stand-in for the Bukkit API of a Minecraft server: a player's inventory, which the plug-in asks for and does not read.
package org.bukkit.inventory;

public class PlayerInventory {
}
