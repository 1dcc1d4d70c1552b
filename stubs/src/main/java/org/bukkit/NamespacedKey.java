// Stand-in for the Bukkit API: a plug-in's key for a recipe.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class NamespacedKey {
	private final String key;

	public NamespacedKey(JavaPlugin plugin, String key) {
		this.key = plugin.getDescription().getName().toLowerCase() + ":" + key;
	}

	@Override
	public String toString() {
		return key;
	}
}
