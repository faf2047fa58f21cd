/*
 * A Bukkit plugin that provides permission-gated staff and admin chat channels, player reports,
 * chat clearing, a config reload, and a command spy that relays players' commands to permitted
 * staff and can cancel colon-prefixed or listed commands. One class acts as plugin, command
 * executor, tab completer and event listener: onEnable loads data.yml, registers the listener and
 * routes six commands to onCommand. Every message text, permission node and switch is read from
 * the config when it is used, so /screload takes effect at once. The only key used in data.yml is
 * "toggledplayers", which /cspy edits and commandSpy reads.
 */
package me.Zenrazo.StaffChat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements CommandExecutor, Listener, TabCompleter {
	
	/**
	 * Reassigned in /screload after reloadConfig, because reloadConfig builds a new configuration
	 * object and this field would otherwise keep the old one.
	 */
	private FileConfiguration config = this.getConfig();
	/**
	 * Stays null until getData loads it lazily through reloadData.
	 */
	private FileConfiguration data = null;
	/**
	 * Set only by reloadData; saveData writes nothing while it is still null.
	 */
	private File datafile = null;
	
	public void onEnable(){
		System.out.println("StaffChat enabled");
		// Loads the toggle list before any command or event can read it.
		this.data = getData();
		getServer().getPluginManager().registerEvents(this, this);
		getCommand("sc").setExecutor(this);
		getCommand("ac").setExecutor(this);
		getCommand("report").setExecutor(this);
		getCommand("screload").setExecutor(this);
		getCommand("cspy").setExecutor(this);
		getCommand("clearchat").setExecutor(this);
		// Writes the bundled config.yml into the data folder only when no file exists there yet.
		saveDefaultConfig();
	}
	public void onDisable(){
		System.out.println("StaffChat disabled.");
		saveData();
	}
	/**
	 * Each branch needs both the command name and the sender holding the permission named in
	 * config; otherwise control falls to the final else and the no-permission message is sent.
	 * Returning true in every case keeps Bukkit from printing usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("sc") && sender.hasPermission(config.getString("staffchatperm"))){
			if (args.length > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < args.length; i++) {
					// The words are joined with trailing spaces and then trimmed, so ["hi","all"]
					// gives "hi all".
					builder.append(args[i] + " ");
				}
				String message = builder.toString().trim();
				for(Player player : Bukkit.getServer().getOnlinePlayers()){
					if(player.hasPermission(config.getString("staffchatperm"))){
						// %message% is substituted before '&' translation, so colour codes the
						// sender types are applied; %sender% is filled in afterwards and stays
						// uncoloured.
						String msg = ChatColor.translateAlternateColorCodes('&', config.getString("staffchatformat").replace("%message%", message));
						msg = msg.replaceAll("%sender%", sender.getName());
						player.sendMessage(msg);
								}
				}
			}
		}
		else if(cmd.getName().equalsIgnoreCase("ac") && sender.hasPermission(config.getString("adminchatperm"))){
			if (args.length > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < args.length; i++) {
					builder.append(args[i] + " ");
				}
				String message = builder.toString().trim();
				for(Player player : Bukkit.getServer().getOnlinePlayers()){
					if(player.hasPermission(config.getString("adminchatperm"))){
						String msg = ChatColor.translateAlternateColorCodes('&', config.getString("adminchatformat").replace("%message%", message));
						msg = msg.replaceAll("%sender%", sender.getName());
						player.sendMessage(msg);
								}
				}
			}
		}
		else if(cmd.getName().equalsIgnoreCase("report") && sender.hasPermission(config.getString("reportpermissionuse"))){
			// A report with no text is refused and sent to nobody.
			if(args.length == 0){
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("reportnomessagemessage")));
				return true;
			}
			StringBuilder builder = new StringBuilder();
			for(int i=0;i < args.length;i++){
				builder.append(args[i] + " ");
			}
			String msg = builder.toString().trim();
			for(Player player : Bukkit.getServer().getOnlinePlayers()){
				// Receiving reports needs a different permission from sending them.
				if(player.hasPermission(config.getString("reportpermissionrecieve"))){
					String message = ChatColor.translateAlternateColorCodes('&', config.getString("reportformat").replace("%message%", msg));
					message = message.replaceAll("%sender%", sender.getName());
					player.sendMessage(message);
				}
			}
		}
		else if(cmd.getName().equalsIgnoreCase("screload") && sender.hasPermission(config.getString("reloadconfigpermission"))){
			// Config and data are both reloaded before the reply, so the reply uses the new
			// message text.
			this.reloadConfig();
			this.config = this.getConfig();
			this.reloadData();
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("reloadconfigmessage")));
		}
		else if(cmd.getName().equalsIgnoreCase("cspy") && sender.hasPermission(config.getString("commandspyperm"))){
			if(args.length == 0){
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspymessages.togglenoargs")));
			}
			else if(args.length == 1){
				// A name on the list means spy output is suppressed for that player, so removing
				// it sends "toggleon" and adding it sends "toggleoff". Matching is case-sensitive
				// on the player name.
				if(args[0].equals("toggle")){
					List<String> currenttoggled = data.getStringList("toggledplayers");
					if(currenttoggled.contains(sender.getName())){
						currenttoggled.remove(currenttoggled.indexOf(sender.getName()));
						data.set("toggledplayers", currenttoggled);
						this.saveData();
						// data is already non-null here, so getData returns the same object and
						// does not re-read the file.
						data = this.getData();
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspymessages.toggleon")));
					}
					else{
						currenttoggled.add(sender.getName());
						data.set("toggledplayers", currenttoggled);
						this.saveData();
						data = this.getData();
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspymessages.toggleoff")));
					}
				}
				else if(args[0].equals("check")){
					// Being listed counts as spy off.
					List<String> currenttoggled = data.getStringList("toggledplayers");
					if(currenttoggled.contains(sender.getName())){
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspymessages.checkmessageoff")));
					}
					else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspymessages.checkmessageon")));
					}
				}
				else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspymessages.syntaxerror")));
				}
			}
		}
		else if(cmd.getName().equalsIgnoreCase("clearchat") && sender.hasPermission(config.getString("clearchatperm"))){	
			if(args.length == 0){
				// Broadcasting 300 lines pushes earlier chat out of view; the closing line names
				// who cleared it.
				for(int i=0;i<300;i++){
					 Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("clearchatlines")));
				}
				 Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("clearchatendmessage").replaceAll("%sender%", sender.getName())));
			}
			else if(args.length >= 1){
				// "silent" is matched case-insensitively and skips the closing announcement; any
				// other argument does nothing.
				if(args[0].toLowerCase().equals("silent")){
					for(int i=0;i<300;i++){
						 Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("clearchatlines")));
					}
				}
			}
		}
		else {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("nopermsmessage")));
		}
		return true;
	}
	/**
	 * Swaps every '&' for '§' one character at a time, so "&aHi" becomes "§aHi"; unlike
	 * translateAlternateColorCodes it also converts an '&' that no colour code follows.
	 */
	public String colorize(String msg){
		String coloredMsg = "";
		for(int i=0;i<msg.length();i++){
			if(msg.charAt(i) == '&'){
				coloredMsg += '§';
			}
			else {
				coloredMsg += msg.charAt(i);
			}
		}
		return coloredMsg;
	}
	@EventHandler
	public void commandSpy(PlayerCommandPreprocessEvent e){
		// This switch gates the command blocker as well as the spy, because both checks come after
		// this return.
		if(!this.config.getBoolean("commandspy")){
			return;
		}
		Player player = e.getPlayer();
		// Takes the first word and strips every '/', so "/minecraft:tp a" gives "minecraft:tp" and
		// "//wand" gives "wand".
		String commandroot = e.getMessage().split(" ")[0].replace("/", "");
		if(commandroot.contains(":") && this.config.getBoolean("blockcoloncommands") && !player.hasPermission(this.config.getString("coloncommandbypass"))){
			// Cancelling does not end the method, so staff still see blocked commands in the spy
			// output below.
			e.setCancelled(true);
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("coloncommanddenymsg")));
		}
		// The root is lowercased before lookup, so only lowercase entries in blocked-cmds can
		// match.
		if(this.config.getBoolean("commandblocker") && !player.hasPermission(config.getString("commandblockerbypass")) && this.config.getStringList("blocked-cmds").contains(commandroot.toLowerCase())){
			e.setCancelled(true);
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.config.getString("blockedcmdmsg").replaceAll("%command%", "/" + commandroot)));
		}
		// The raw first word is checked here because commandroot has already lost the second
		// slash; these commands use the WorldEdit format and skip the ignoredcmds and "ra" checks.
		if(e.getMessage().split(" ")[0].startsWith("//")){
			if(this.config.getList("ignoredplayers").contains(player.getUniqueId().toString())){
				return;
			}
			// When true, the issuer also sees their own command if they hold the spy permission;
			// otherwise they are excluded.
			if(this.config.getBoolean("sendplayersowncommands")){
				for(Player p : Bukkit.getOnlinePlayers()){
					if(p.hasPermission(this.config.getString("commandspyperm")) && !data.getStringList("toggledplayers").contains(p.getName())){
						String message = ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspyworldeditformat").replaceAll("%name%", player.getName()));
						// %command% is inserted after colour translation, so any '&' in the
						// command is shown as typed.
						message = message.replace("%command%", e.getMessage());
						p.sendMessage(message);
					}
				}
			}
			else {
				for(Player p : Bukkit.getOnlinePlayers()){
					if(!p.equals(player) && p.hasPermission(this.config.getString("commandspyperm")) && !data.getStringList("toggledplayers").contains(p.getName())){
					String message = ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspyworldeditformat").replaceAll("%name%", player.getName()));
					message = message.replace("%command%", e.getMessage());
					p.sendMessage(message);
					}
				}
			}
		}
		else {
			// Unlike blocked-cmds, ignoredcmds is compared with the root as typed, without
			// lowercasing.
			if(this.config.getList("ignoredcmds").contains(commandroot) || commandroot.equals("ra") || this.config.getList("ignoredplayers").contains(player.getUniqueId().toString())){
				return;
			}
			if(this.config.getBoolean("sendplayersowncommands")){
				for(Player p : Bukkit.getOnlinePlayers()){
					if(p.hasPermission(this.config.getString("commandspyperm")) && !data.getStringList("toggledplayers").contains(p.getName())){
						String message = ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspyformat").replaceAll("%name%", player.getName()));
						message = message.replace("%command%", e.getMessage());
						p.sendMessage(message);
					}
				}
			}
			else {
				for(Player p : Bukkit.getOnlinePlayers()){
					if(!p.equals(player) && p.hasPermission(this.config.getString("commandspyperm")) && !data.getStringList("toggledplayers").contains(p.getName())){
					String message = ChatColor.translateAlternateColorCodes('&', this.config.getString("commandspyformat").replaceAll("%name%", player.getName()));
					message = message.replace("%command%", e.getMessage());
					p.sendMessage(message);
					}
				}
			}
		}
	}
	public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
	    // Both options are offered at any argument position and are not filtered by what has been
	    // typed; returning null lets Bukkit fall back to its default completion.
	    if(cmd.getName().equalsIgnoreCase("cspy") && args.length > 0){
	        List<String> options = new ArrayList<String>();
	        options.add("toggle");
	        options.add("check");
	        return options;
	    }return null;
	}
	public void reloadData() {
        if (this.datafile == null) {
        this.datafile = new File(this.getDataFolder(), "data.yml");
        }
        // A missing file loads as an empty configuration, so the toggle list starts out empty.
        this.data = YamlConfiguration.loadConfiguration(this.datafile);
    }
	public  FileConfiguration getData(){
		 if (this.data == null) {
	            this.reloadData();
	        }
	        return this.data;
	}
	public void saveData() {
		// Does nothing until reloadData has set the file.
		if (this.data == null || this.datafile == null) {
	            return;
	        }
	        try {
	            this.getData().save(this.datafile);
	        }
	        catch (IOException ex) {
	            // The error is printed and swallowed, so the toggle still holds in memory but is
	            // not written to disk.
	            System.out.println("COULD NOT LOAD DATA.YML");
	        }
	}
	
}
