// Stand-in for the Bukkit API of a Minecraft server: a plug-in, loaded through the plugin.yml of its jar,
// with its data folder and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

	private Server server;
	private URLClassLoader loader;
	private File dataFolder;
	private Set<String> commands;
	private FileConfiguration config;

	/** Loads a plug-in jar (or class folder) through its plugin.yml, with the data folder pluginsFolder/name. */
	@SuppressWarnings("unchecked")
	public static JavaPlugin load(Server server, File jar, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, JavaPlugin.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor()
				.newInstance();
		plugin.server = server;
		plugin.loader = loader;
		plugin.dataFolder = new File(pluginsFolder, (String) description.get("name"));
		plugin.commands = ((Map<String, Object>) description.get("commands")).keySet();
		return plugin;
	}

	/** Runs a command that plugin.yml declares, matched in any case; false when it declares none such. */
	public boolean runCommand(CommandSender sender, String label, String[] args) {
		for (String name : commands) {
			if (name.equalsIgnoreCase(label)) {
				onCommand(sender, new Command(name), label, args);
				return true;
			}
		}
		return false;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads config.yml from the data folder again, with the jar's own config.yml as defaults. */
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		try (InputStream in = resource("config.yml")) {
			config.setDefaults(YamlConfiguration.load(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the jar's config.yml into the data folder when none is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) {
			return;
		}
		dataFolder.mkdirs();
		try (InputStream in = resource("config.yml")) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Reads from this plug-in's own jar, not from the class loaders above it:
	private InputStream resource(String name) throws IOException {
		return loader.findResource(name).openStream();
	}
}
