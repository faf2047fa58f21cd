// Bukkit server API stand-in, holding only what the plug-in calls.
package org.bukkit.event;

public interface Listener {
}
