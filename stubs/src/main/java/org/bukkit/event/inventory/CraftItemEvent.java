// Stand-in for the Bukkit API: a click on the result slot of an open crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
	private final Recipe recipe;

	public CraftItemEvent(Recipe recipe, InventoryView view, ClickType click) {
		super(view, view.getTopInventory(), 0, click);
		this.recipe = recipe;
	}

	public Recipe getRecipe() {
		return recipe;
	}

	@Override
	public CraftingInventory getInventory() {
		return (CraftingInventory) super.getInventory();
	}
}
