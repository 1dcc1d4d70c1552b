// Stand-in for the Bukkit API: a human with an inventory and one open window; with nothing
// open, its view is its own crafting grid, titled "Crafting".
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends CommandSender implements InventoryHolder {
	private final PlayerInventory inventory = new PlayerInventory(this);
	private InventoryView view;

	public HumanEntity(String name) {
		super(name, false);
		closeInventory();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public InventoryView getOpenInventory() {
		return view;
	}

	public InventoryView openInventory(Inventory top) {
		view = new InventoryView(top, inventory, this);
		return view;
	}

	public void closeInventory() {
		openInventory(new CraftingInventory(this, 5));
	}
}
