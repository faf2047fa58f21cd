// Bukkit server API stand-in, holding only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.Yaml;

/** Knows its name, commands and data folder (plugins/NAME) from plugin.yml before a subclass's fields are set. */
public abstract class JavaPlugin {
	private final Map<String, Command> commands = new HashMap<>();
	private final File dataFolder;
	private FileConfiguration config;

	protected JavaPlugin() {
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		dataFolder = new File("plugins", (String) description.get("name"));
		for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put(name.toString().toLowerCase(), new Command(name.toString()));
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** The command that plugin.yml declares under this name, in any case; null when none does. */
	public Command getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Loads config.yml from the data folder, or the jar's config.yml while the data folder has none. */
	public void reloadConfig() {
		File file = new File(dataFolder, "config.yml");
		// Unlike Bukkit, the jar's config.yml is not set as defaults, so keys missing from the
		// folder's file read as null or false.
		config = file.exists() ? YamlConfiguration.loadConfiguration(file)
				: YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
	}

	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			dataFolder.mkdirs();
			try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
