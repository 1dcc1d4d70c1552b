// Stand-in for the Bukkit API: a crafting grid; slot 0 is the result, the others the matrix.
package org.bukkit.inventory;

import java.util.Arrays;

public class CraftingInventory extends Inventory {

	public CraftingInventory(InventoryHolder holder, int size) {
		super(holder, size, "Crafting");
	}

	public ItemStack getResult() {
		return getItem(0);
	}

	public void setResult(ItemStack item) {
		setItem(0, item);
	}

	public ItemStack[] getMatrix() {
		return Arrays.copyOfRange(getContents(), 1, getSize());
	}
}
