// Bukkit server API stand-in, holding only what the plug-in calls.
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads the plug-in that plugin.yml names, then takes typed lines from standard input (see README). */
public class Server {
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		Server server = start();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String line = in.nextLine();
			try {
				if (!line.isBlank()) {
					server.type(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}

	/** Creates the class that plugin.yml names in "main" and enables it. */
	public static Server start() throws ReflectiveOperationException {
		Bukkit.server = new Server();
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		Bukkit.server.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		Bukkit.server.plugin.onEnable();
		return Bukkit.server;
	}

	public void stop() {
		plugin.onDisable();
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** "join NAME PERMISSION...", "NAME /command args..." or "NAME tab /command args...". */
	public void type(String line) throws ReflectiveOperationException {
		String[] words = line.split(" ", -1);
		if (words[0].equals("join")) {
			Player player = new Player(words[1], Arrays.asList(words).subList(2, words.length));
			players.put(player.getName(), player);
			System.out.println(player.getUniqueId());
			return;
		}
		Player player = players.get(words[0]);
		if (player == null) {
			System.out.println(words[0] + " is not online");
			return;
		}
		boolean tab = words[1].equals("tab");
		String message = line.substring(line.indexOf(' ', tab ? words[0].length() + 1 : 0) + 1);
		String[] parts = message.substring(1).split(" ", -1);
		String[] commandArgs = Arrays.copyOfRange(parts, 1, parts.length);
		Command command = plugin.getCommand(parts[0]);
		if (tab) {
			List<String> offers = command != null && command.getExecutor() instanceof TabCompleter completer
					? completer.onTabComplete(player, command, parts[0], commandArgs) : null;
			String last = parts[parts.length - 1];
			System.out.println(offers != null ? offers : players.keySet().stream().filter(name -> name.startsWith(last)).toList());
			return;
		}
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			return;
		} else if (command == null) {
			player.sendMessage("Unknown command");
		} else {
			// The boolean onCommand returns is ignored here, while Bukkit sends the plugin.yml
			// usage text when it is false.
			command.getExecutor().onCommand(player, command, parts[0], commandArgs);
		}
	}
}
