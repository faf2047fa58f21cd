// Bukkit server API stand-in, holding only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
