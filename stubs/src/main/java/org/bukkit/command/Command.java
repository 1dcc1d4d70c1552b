// Stand-in for the Bukkit API: a plug-in's command, as plugin.yml declares it.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	private final String name;
	private final String usage;
	private final JavaPlugin owner;

	public Command(String name, String usage, JavaPlugin owner) {
		this.name = name;
		this.usage = usage;
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	/**
	 * Unlike Bukkit, this checks no permission and returns true even when onCommand fails.
	 */
	public boolean execute(CommandSender sender, String label, String[] args) {
		if (!owner.onCommand(sender, this, label, args) && usage != null) {
			for (String line : usage.replace("<command>", label).split("\n")) {
				sender.sendMessage(line);
			}
		}
		return true;
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return owner.onTabComplete(sender, this, alias, args);
	}
}
