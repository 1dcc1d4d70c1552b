// Stand-in for the Bukkit API: an enchantment; EMC_Chest marks its own items with Lure.
package org.bukkit.enchantments;

public class Enchantment {
	public static final Enchantment LURE = new Enchantment();
}
