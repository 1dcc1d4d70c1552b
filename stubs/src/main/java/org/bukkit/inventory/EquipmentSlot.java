// Stand-in for the Bukkit API: the hand that holds an item.
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND
}
