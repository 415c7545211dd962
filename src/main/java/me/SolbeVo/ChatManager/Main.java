/*
 * Runs server chat control as a Bukkit plugin. On enable it writes the default config.yml and
 * registers itself and a DeathUtils listener; after that the server drives it through commands and
 * events. Command handling answers /chatreload and the /chat subcommands, each gated by a
 * permission, with fixed menus or config-driven messages. Chat passes through an anti-spam
 * cooldown, a global mute check and a word blacklist, and a command-preprocess handler drops
 * configured commands; holders of chat.bypass skip all four checks. Join and quit handlers swap
 * the default messages for tiered broadcasts chosen by permission, with %player% replaced by the
 * display name and & colour codes translated.
 */
package me.SolbeVo.ChatManager;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Set in onEnable and replaced from disk on /chatreload, but the handlers below read their
	 * templates through getConfig() rather than this field.
	 */
	FileConfiguration config;
	/**
	 * Points at config.yml in the plugin's data folder; /chatreload loads the config field from
	 * this file.
	 */
	File cfile;
	// Names of players currently in the anti-spam cooldown:
	Set<String> spam = ConcurrentHashMap.newKeySet();
	/**
	 * Anti-spam delay in server ticks, recomputed on every chat message; it is written only inside
	 * the synchronized AntiSpam, so concurrent chat threads cannot interleave the read and the
	 * scaling step.
	 */
	private long Time;

	/**
	 * replaceAll takes "&" as a regex matching the literal character, so every & in the input
	 * becomes "?"; within this class it is applied only to the welcome message.
	 */
	public static String colorsign(String sign) {
		return sign.replaceAll("&", "?");
	}

	@Override
	public void onEnable() {
		// Gets configuration files:
		config = getConfig();
		// The file may not exist yet at this point; it is only read later, when /chatreload loads
		// the config field from it.
		cfile = new File(getDataFolder(), "config.yml");
		// Copies default configuration files:
		getConfig().options().copyDefaults(true);
		// Writes the bundled config.yml into the data folder only when no file is there yet, so an
		// edited file survives restarts.
		this.saveDefaultConfig();
		Bukkit.getServer().getLogger().info("[ChatManager] Enabling plugin.. ");
		Bukkit.getServer().getLogger().info("[ChatManager] Plugin enabled! ");
		Bukkit.getServer().getLogger().info("[ChatManager] Plugin created by Alex Example. ");
		// Register listeners:
		getServer().getPluginManager().registerEvents(new DeathUtils(this), this);
		// Without this registration none of the @EventHandler methods below would receive events;
		// only the commands would work.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
	}

	@Override
	public void onDisable() {
		Bukkit.getServer().getLogger().info("[ChatManager] Disabling plugin..");
		Bukkit.getServer().getLogger().info("[ChatManager] Plugin disabled!");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// /ChatReload command:
		if (cmd.getName().equalsIgnoreCase("chatreload") && sender.hasPermission("chat.admin")) {
			// Reload config:
			this.reloadConfig();
			// reloadConfig refreshes what getConfig() returns; this line additionally reloads the
			// separate config field from the same file.
			config = YamlConfiguration.loadConfiguration(cfile);
			// Message to command sender:
			sender.sendMessage(
					ChatColor.GOLD + "[ChatManager " + ChatColor.RED + "v1.1" + ChatColor.GOLD + "]" + ChatColor.GREEN
							+ " Saving all changes..");
			sender.sendMessage(
					ChatColor.GOLD + "[ChatManager " + ChatColor.RED + "v1.1" + ChatColor.GOLD + "]" + ChatColor.GREEN
							+ " All changes saved.");
			sender.sendMessage(ChatColor.GOLD + "[ChatManager " + ChatColor.RED + "v1.1" + ChatColor.GOLD + "]"
					+ ChatColor.GRAY + " Plugin successfully reloaded.");
			// Title message to the command sender:
			if (sender instanceof Player) {
				((Player) sender).sendTitle(ChatColor.GOLD + "ChatManager reloaded!", ChatColor.GRAY + "/ChatReload");
			}
			// Success:
			return true;
		}
		// Checks if player:
		if (!(sender instanceof Player)) {
			// Message to console:
			sender.sendMessage(ChatColor.RED + "[ChatManager] You must be a player to use that command!");
			// Fail:
			return true;
		}
		// Player object:
		Player player = (Player) sender;
		// /chat command:
		if (cmd.getName().equalsIgnoreCase("chat") && sender.hasPermission("chat.chat")) {
			// /chat command
			if ((args.length == 0) || (args.length > 1)) {
				// Any argument count other than one shows the Chat template, so "/chat a b" gets
				// this message rather than a subcommand; the Chat key must exist, since getString
				// gives null for a missing key and the replace call then throws.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						getConfig().getString("Chat").replace("%player%", player.getDisplayName())));
				// Success:
				return true;
			}
			// A player under a levitation effect gets the error line instead of the help menu.
			if (args[0].equalsIgnoreCase("help") && (player.hasPermission("chat.help"))) {
				if (player.hasPotionEffect(PotionEffectType.LEVITATION)) {
					player.sendMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "!" + ChatColor.GRAY + "] "
							+ ChatColor.RED + "Error: Please report to staff.");
					return true;
				}
				sender.sendMessage(
						ChatColor.GREEN + "------------------------------------------------------------------------------------------");
				sender.sendMessage(ChatColor.GOLD + "Help menu for ChatManager:");
				sender.sendMessage(ChatColor.GOLD + "");
				sender.sendMessage(ChatColor.AQUA + "/chat " + ChatColor.YELLOW + "- Root command for the plugin.");
				sender.sendMessage(ChatColor.AQUA + "/chat help " + ChatColor.YELLOW + "- Displays this information.");
				sender.sendMessage(
						ChatColor.AQUA + "/chat perms " + ChatColor.YELLOW + "- Displays the permissions for the plugin.");
				sender.sendMessage(ChatColor.AQUA + "/chat cmds/commands " + ChatColor.YELLOW
						+ "- Displays the commands for the plugin.");
				sender.sendMessage(
						ChatColor.GREEN + "------------------------------------------------------------------------------------------");
				return true;
			}
			// "commands" and "cmds" print the same menu; a dead player gets the error line
			// instead.
			if (args[0].equalsIgnoreCase("commands") && (player.hasPermission("chat.admin"))) {
				if (player.isDead()) {
					player.sendMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "!" + ChatColor.GRAY + "] "
							+ ChatColor.RED + "Error: Please report to staff.");
					return true;
				}
				sender.sendMessage(
						ChatColor.GREEN + "------------------------------------------------------------------------------------------");
				sender.sendMessage(ChatColor.GOLD + "Commands for ChatManager:");
				sender.sendMessage(ChatColor.GOLD + "");
				sender.sendMessage(ChatColor.AQUA + "/chat " + ChatColor.YELLOW + "- Root command for the plugin.");
				sender.sendMessage(
						ChatColor.AQUA + "/chat help " + ChatColor.YELLOW + "- Displays the help menu for the plugin.");
				sender.sendMessage(
						ChatColor.AQUA + "/chat perms " + ChatColor.YELLOW + "- Displays the permissions for the plugin.");
				sender.sendMessage(ChatColor.AQUA + "/chat cmds/commands " + ChatColor.YELLOW + "- Displays this menu.");
				sender.sendMessage(ChatColor.AQUA + "");
				sender.sendMessage(
						ChatColor.AQUA + "/ChatReload " + ChatColor.YELLOW + "- Reloads the plugin configuration.");
				sender.sendMessage(ChatColor.AQUA + "/chat clear " + ChatColor.YELLOW + "- Clears the server chat.");
				sender.sendMessage(ChatColor.AQUA + "/chat version " + ChatColor.YELLOW + "- Views the plugin version.");
				sender.sendMessage(
						ChatColor.GREEN + "------------------------------------------------------------------------------------------");
				return true;
			}
			// Same menu and dead-player check as the "commands" branch above.
			if (args[0].equalsIgnoreCase("cmds") && (player.hasPermission("chat.admin"))) {
				if (player.isDead()) {
					player.sendMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "!" + ChatColor.GRAY + "] "
							+ ChatColor.RED + "Error: Please report to staff.");
					return true;
				}
				sender.sendMessage(
						ChatColor.GREEN + "------------------------------------------------------------------------------------------");
				sender.sendMessage(ChatColor.GOLD + "Commands for ChatManager:");
				sender.sendMessage(ChatColor.GOLD + "");
				sender.sendMessage(ChatColor.AQUA + "/chat " + ChatColor.YELLOW + "- Root command for the plugin.");
				sender.sendMessage(
						ChatColor.AQUA + "/chat help " + ChatColor.YELLOW + "- Displays the help menu for the plugin.");
				sender.sendMessage(
						ChatColor.AQUA + "/chat perms " + ChatColor.YELLOW + "- Displays the permissions for the plugin.");
				sender.sendMessage(ChatColor.AQUA + "/chat cmds/commands " + ChatColor.YELLOW + "- Displays this menu.");
				sender.sendMessage(ChatColor.AQUA + "");
				sender.sendMessage(
						ChatColor.AQUA + "/ChatReload " + ChatColor.YELLOW + "- Reloads the plugin configuration.");
				sender.sendMessage(ChatColor.AQUA + "/chat clear " + ChatColor.YELLOW + "- Clears the server chat.");
				sender.sendMessage(ChatColor.AQUA + "/chat version " + ChatColor.YELLOW + "- Views the plugin version.");
				sender.sendMessage(
						ChatColor.GREEN + "------------------------------------------------------------------------------------------");
				return true;
			}
			// As with the menus, a dead player gets the error line instead of the version text.
			if (args[0].equalsIgnoreCase("version") && (player.hasPermission("chat.admin"))) {
				if (player.isDead()) {
					player.sendMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "!" + ChatColor.GRAY + "] "
							+ ChatColor.RED + "Error: Please report to staff.");
					return true;
				}
				sender.sendMessage(
						ChatColor.GREEN + "------------------------------------------------------------------------------------------");
				sender.sendMessage(ChatColor.GOLD + "ChatManager version:");
				sender.sendMessage(ChatColor.GOLD + "");
				sender.sendMessage(
						ChatColor.AQUA + "You're running" + ChatColor.RED + " v1.1 " + ChatColor.AQUA + "of ChatManager.");
				sender.sendMessage(
						ChatColor.GREEN + "------------------------------------------------------------------------------------------");
				return true;
			}
		}
		// A /chat without arguments from a player lacking chat.chat reaches here, and without this
		// guard args[0] below would index an empty array.
		if (args.length == 0) {
			return true;
		}
		// These tests do not look at cmd.getName(), so any command handled by this executor whose
		// first argument is "clear" lands here once the earlier branches have not returned.
		if (args[0].equalsIgnoreCase("clear") && (player.hasPermission("chat.admin"))) {
			if (!player.hasPermission("chat.admin")) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig()
						.getString("NoPermission").replace("%player%", player.getDisplayName())));
			}
			// The 150 blank lines and the ChatCleared broadcast go to every player.
			for (int i = 0; i < 150; i++) {
				Bukkit.getServer().broadcastMessage("");
			}
			// The cleared notice is broadcast after the blank lines so it stays visible, and
			// %player% names the admin who cleared the chat.
			Bukkit.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig()
					.getString("ChatCleared").replaceAll("&", "&").replace("%player%", player.getDisplayName())));
			return true;
		}
		// The menu is fixed text; it lists the permission nodes that the other methods test but
		// checks none of them itself.
		if (args[0].equalsIgnoreCase("perms") && player.hasPermission("chat.admin")) {
			if (!player.hasPermission("chat.admin")) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig()
						.getString("NoPermission").replace("%player%", player.getDisplayName())));
			}
			sender.sendMessage(
					ChatColor.GREEN + "------------------------------------------------------------------------------------------");
			sender.sendMessage(ChatColor.GOLD + "Permissions for ChatManager:");
			sender.sendMessage(ChatColor.AQUA + "");
			sender.sendMessage(ChatColor.RED + "\u27a4 Commands");
			sender.sendMessage(ChatColor.GOLD + "");
			sender.sendMessage(ChatColor.AQUA + "/chat " + ChatColor.YELLOW + "- chat.chat");
			sender.sendMessage(ChatColor.AQUA + "/chat help " + ChatColor.YELLOW + "- chat.help");
			sender.sendMessage(ChatColor.AQUA + "/chat perms " + ChatColor.YELLOW + "- chat.admin");
			sender.sendMessage(ChatColor.AQUA + "/ChatReload " + ChatColor.YELLOW + "- chat.admin");
			sender.sendMessage(ChatColor.AQUA + "/chat clear " + ChatColor.YELLOW + "- chat.admin");
			sender.sendMessage(ChatColor.AQUA + "/chat version " + ChatColor.YELLOW + "- chat.admin");
			sender.sendMessage(ChatColor.AQUA + "/chat cmds/commands " + ChatColor.YELLOW + "- chat.admin");
			sender.sendMessage(ChatColor.AQUA + "");
			sender.sendMessage(ChatColor.RED + "\u27a4 Chat modifiers");
			sender.sendMessage(ChatColor.GOLD + "");
			sender.sendMessage(ChatColor.AQUA + "Anti-spam bypass " + ChatColor.YELLOW + "- chat.bypass");
			sender.sendMessage(ChatColor.AQUA + "Anti-swear bypass " + ChatColor.YELLOW + "- chat.bypass");
			sender.sendMessage(ChatColor.AQUA + "Anti-command bypass " + ChatColor.YELLOW + "- chat.bypass");
			sender.sendMessage(ChatColor.GOLD + "");
			sender.sendMessage(ChatColor.RED + "\u27a4 Join messages/titles");
			sender.sendMessage(ChatColor.GOLD + "");
			sender.sendMessage(ChatColor.AQUA + "Staff " + ChatColor.YELLOW + "- staff.message");
			sender.sendMessage(ChatColor.AQUA + "Donor " + ChatColor.YELLOW + "- donor.message");
			sender.sendMessage(ChatColor.AQUA + "Regular " + ChatColor.YELLOW + "- default.message");
			sender.sendMessage(
					ChatColor.GREEN + "------------------------------------------------------------------------------------------");
		}
		// Unmatched subcommands and players lacking the needed permission also end here, silently,
		// with no reply.
		return true;
	}

	// Anti-Spam:
	@EventHandler
	public synchronized void AntiSpam(AsyncPlayerChatEvent e) {
		// The first message from a non-bypass player is allowed and starts a cooldown; any further
		// message before the scheduled task removes the name is cancelled. The method is
		// synchronized because chat events arrive on async threads, and this keeps the contains
		// and add pair from racing for one player.
		Player player = e.getPlayer();
		Time = getConfig().getLong("AntiSpamSeconds");
		// Seconds become ticks at 20 per second: AntiSpamSeconds 3 gives 60 ticks, and a missing
		// key reads as 0, so the name is removed at the next tick.
		Time = (Time * 20);
		// Keyed by player name; the lookup happens before the bypass test but is only acted on for
		// non-bypass players.
		boolean inCooldown = this.spam.contains(player.getName());
		if ((!player.hasPermission("chat.bypass"))) {
			if (!inCooldown) {
				this.spam.add(player.getName());
				// The removal runs on the main server thread after Time ticks, while adds happen
				// on chat threads, which is why spam is a concurrent set.
				getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						Main.this.spam.remove(player.getName());
					}
				}, Time);
			} else {
				// A blocked message does not extend the cooldown. With 60 ticks, messages at 0 s
				// and 2 s: the second is cancelled; a message at 3.1 s is allowed and starts a new
				// cooldown.
				e.setCancelled(true);
				player.sendMessage(ChatColor.translateAlternateColorCodes('&',
						getConfig().getString("AntiSpam").replace("%player%", player.getDisplayName())));
			}
		}
	}

	/**
	 * While true, GlobalMute lets every message through; only false makes it cancel non-bypass
	 * chat.
	 */
	private boolean globalChat = true;

	@EventHandler
	// GlobalMute Checks:
	public void GlobalMute(AsyncPlayerChatEvent event) {
		// When chat is muted, a non-bypass message is cancelled and the ChatMuted template, with
		// the sender's name, is broadcast to every player.
		Player player = event.getPlayer();
		if (globalChat) {
			// Chat not muted:
			return;
		}
		if (event.getPlayer().hasPermission("chat.bypass")) {
			return;
		}
		event.setCancelled(true);
		Bukkit.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("ChatMuted").replaceAll("&", "&").replace("%player%", player.getDisplayName())));
	}

	@EventHandler
	// Welcome message for new players:
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// The template is built on every join but sent only to players the server has not seen
		// before; colorsign then turns any & left after translation into "?".
		String newplayer = ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("Welcome").replaceAll("&", "&").replace("%player%", player.getDisplayName()));
		if (player.hasPlayedBefore()) {
		} else {
			player.sendMessage(colorsign(newplayer));
		}
	}

	/**
	 * HIGHEST priority runs this handler after lower-priority listeners, so its cancel decision is
	 * made late in the event chain.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	// Preprocess filter:
	public void onPreprocess(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		String command = event.getMessage();
		if (player.hasPermission("chat.bypass")) {
			return;
		}
		// The leading slash is stripped and only the first word kept: "/tp Steve 0" becomes "tp".
		// The lookup is an exact, case-sensitive list match, so "TP" is not matched by an entry
		// "tp".
		command = command.substring(1).split(" ")[0];
		if (this.getConfig().getStringList("BlockedCommands").contains(command)) {
			event.setCancelled(true);
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',
					getConfig().getString("BlockedCommand").replace("%player%", player.getDisplayName())));
			return;
		}
	}

	@EventHandler
	public void playerchat(AsyncPlayerChatEvent e) {
		Player player = e.getPlayer();
		if ((!player.hasPermission("chat.bypass"))) {
			// The message is split on single spaces and each word compared exactly, so "word!"
			// does not match "word". The notice is sent once per matching word, so two blacklisted
			// words give two BlacklistMessage lines.
			for (String word : e.getMessage().split(" ")) // Blacklist:
				if (this.getConfig().getStringList("BlacklistedWords").contains(word)) {
					e.setCancelled(true);
					player.sendMessage(ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("BlacklistMessage").replace("%player%", player.getDisplayName())));
				}
		}
	}

	@SuppressWarnings({ "deprecation", "unused" })
	@EventHandler
	public void onStaffJoin(PlayerJoinEvent e) {
		// Tiers are tested in the order staff, donor, default, and a player holding several gets
		// only the first. A matched tier clears the server's join message, broadcasts the tier's
		// join text and sends the joining player a title; a player with none of these permissions
		// keeps the default join message.
		Player p = e.getPlayer();
		if (p.hasPermission("staff.message")) {
			e.setJoinMessage(null);
			Bukkit.getServer()
					.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffJoin")
							.replaceAll("&", "&").replace("%player%", p.getDisplayName())));
			// Colour codes are translated before %player% is substituted, the reverse of the
			// broadcast above, so & sequences inside the display name stay untranslated in the
			// title.
			String stafftitle1 = ChatColor
					.translateAlternateColorCodes('&', getConfig().getString("StaffMainTitle"))
					.replace("%player%", p.getDisplayName());
			String stafftitle2 = ChatColor
					.translateAlternateColorCodes('&', getConfig().getString("StaffSubTitle"))
					.replace("%player%", p.getDisplayName());
			p.sendTitle(stafftitle1, stafftitle2);
			if (getConfig().getBoolean("Placeholder") == false) {
				return;
			}
		} else if (p.hasPermission("donor.message")) {
			e.setJoinMessage(null);
			Bukkit.getServer()
					.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("DonorJoin")
							.replaceAll("&", "&").replace("%player%", p.getDisplayName())));
			String donortitle1 = ChatColor
					.translateAlternateColorCodes('&', getConfig().getString("DonorMainTitle"))
					.replace("%player%", p.getDisplayName());
			String donortitle2 = ChatColor
					.translateAlternateColorCodes('&', getConfig().getString("DonorSubTitle"))
					.replace("%player%", p.getDisplayName());

			p.sendTitle(donortitle1, donortitle2);
			if (getConfig().getBoolean("Placeholder") == false) {
				return;
			}
		} else if (p.hasPermission("default.message")) {
			e.setJoinMessage(null);
			Bukkit.getServer()
					.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("DefaultJoin")
							.replaceAll("&", "&").replace("%player%", p.getDisplayName())));
			String defaulttitle1 = ChatColor
					.translateAlternateColorCodes('&', getConfig().getString("DefaultMainTitle"))
					.replace("%player%", p.getDisplayName());
			String defaulttitle2 = ChatColor
					.translateAlternateColorCodes('&', getConfig().getString("DefaultSubTitle"))
					.replace("%player%", p.getDisplayName());

			p.sendTitle(defaulttitle1, defaulttitle2);
			if (getConfig().getBoolean("Placeholder") == false) {
				return;
			}
		}
	}

	@SuppressWarnings({ "deprecation", "unused" })
	@EventHandler
	public void onStaffQuit(PlayerQuitEvent e) {
		// Uses the same tier order as onStaffJoin to replace the quit message with StaffLeave,
		// DonorLeave or DefaultLeave; no title is sent because the player is leaving.
		Player p = e.getPlayer();
		// Leave messages:
		if (p.hasPermission("staff.message")) {
			e.setQuitMessage(null);
			Bukkit.getServer()
					.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffLeave")
							.replaceAll("&", "&").replace("%player%", p.getDisplayName())));
			if (getConfig().getBoolean("Placeholder") == false) {
				return;
			}
		} else if (p.hasPermission("donor.message")) {
			e.setQuitMessage(null);
			Bukkit.getServer()
					.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("DonorLeave")
							.replaceAll("&", "&").replace("%player%", p.getDisplayName())));
			if (getConfig().getBoolean("Placeholder") == false) {
				return;
			}
		} else if (p.hasPermission("default.message")) {
			e.setQuitMessage(null);
			Bukkit.getServer()
					.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("DefaultLeave")
							.replaceAll("&", "&").replace("%player%", p.getDisplayName())));
			if (getConfig().getBoolean("Placeholder") == false) {
				return;
			}
		}
	}
}
