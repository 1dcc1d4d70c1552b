// Stand-in for the Bukkit API: chat colours, written as '§' and their code.
package org.bukkit;

/**
 * Only eight of Bukkit's colours.
 */
public enum ChatColor {
	DARK_GREEN('2'), GOLD('6'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
