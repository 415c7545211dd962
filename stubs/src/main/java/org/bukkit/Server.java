// Stand-in for the Bukkit API of a Minecraft server, which also plays the server's part: its main
// loads each jar in plugins/ and takes joins, chat, commands and quits typed on the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final File pluginsFolder;
	private final Logger logger = Logger.getLogger("Server");
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Set<String> playedBefore = new HashSet<>();
	public final CommandSender console = new CommandSender("console", null);

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.server = this;
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Matches the exact name only, unlike Bukkit, where getPlayer also finds a player whose name
	 * starts with the given text, in any case.
	 */
	public Player getPlayer(String name) {
		return online.get(name);
	}

	/**
	 * Returns nothing, unlike Bukkit, which returns the number of recipients.
	 */
	public void broadcastMessage(String message) {
		online.values().forEach(player -> player.sendMessage(message));
		console.sendMessage(message);
	}

	/** Loads a plug-in jar (or class folder) through its plugin.yml and enables it. */
	public void load(File jar) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(this, jar, pluginsFolder);
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void disable() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	/** Takes one console line: join NAME [PERMISSION ...], quit NAME, NAME: TEXT, or /COMMAND ... */
	public void handle(String line) {
		String[] words = line.split(" ");
		if (words[0].equals("join")) {
			join(words[1], Arrays.asList(words).subList(2, words.length));
		} else if (words[0].equals("quit")) {
			quit(online.get(words[1]));
		} else if (line.startsWith("/")) {
			command(console, line);
		} else {
			int colon = line.indexOf(": ");
			Player player = online.get(line.substring(0, colon));
			String text = line.substring(colon + 2);
			if (text.startsWith("/")) {
				command(player, text);
			} else {
				chat(player, text);
			}
		}
	}

	private void join(String name, List<String> permissions) {
		Player player = new Player(name, permissions, playedBefore.contains(name));
		online.put(name, player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
		pluginManager.callEvent(event);
		playedBefore.add(name);
		if (event.getJoinMessage() != null) {
			broadcastMessage(event.getJoinMessage());
		}
	}

	private void quit(Player player) {
		PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
		pluginManager.callEvent(event);
		online.remove(player.getName());
		if (event.getQuitMessage() != null) {
			broadcastMessage(event.getQuitMessage());
		}
	}

	private void chat(Player player, String text) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			broadcastMessage("<" + player.getDisplayName() + "> " + text);
		}
	}

	/**
	 * Console commands fire no ServerCommandEvent here, unlike Bukkit, so listeners see only
	 * players' commands.
	 */
	private void command(CommandSender sender, String text) {
		if (sender instanceof Player player) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (event.isCancelled()) {
				return;
			}
		}
		String[] words = text.substring(1).split(" ");
		for (JavaPlugin plugin : plugins) {
			if (plugin.runCommand(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		Server server = new Server(new File("plugins"));
		File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		long start = System.nanoTime();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// 20 ticks a second since the server started:
			server.scheduler.tickTo((System.nanoTime() - start) / 50_000_000);
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				server.logger.log(Level.WARNING, "Could not handle: " + line, e);
			}
		}
		server.disable();
	}
}
