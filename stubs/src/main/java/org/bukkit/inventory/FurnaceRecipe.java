// Stand-in for the Bukkit API: a furnace's recipe: one input smelted into the result.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class FurnaceRecipe implements Recipe {
	private final ItemStack result;
	private final Material source;

	/**
	 * Ignores the key, which Bukkit keeps.
	 */
	public FurnaceRecipe(NamespacedKey key, ItemStack result, Material source) {
		this.result = result.clone();
		this.source = source;
	}

	public ItemStack getResult() {
		return result.clone();
	}

	public ItemStack getInput() {
		return new ItemStack(source);
	}
}
