// Stand-in for the Bukkit API: a plug-in's key for a recipe; the stand-in's recipes do not look it up.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class NamespacedKey {

	public NamespacedKey(JavaPlugin plugin, String key) {
	}
}
