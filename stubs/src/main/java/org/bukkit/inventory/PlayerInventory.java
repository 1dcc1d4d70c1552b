// Stand-in for the Bukkit API: a player's 36 storage slots; the main hand is slot 0.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {

	public PlayerInventory(InventoryHolder owner) {
		super(owner, 36, "Inventory");
	}

	public ItemStack getItemInMainHand() {
		return getItem(0);
	}

	public void setItemInMainHand(ItemStack item) {
		setItem(0, item);
	}

	public ItemStack[] getStorageContents() {
		return getContents();
	}
}
