// Stand-in for the Bukkit API: a stonecutter's recipe: one input cut into the result.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class StonecuttingRecipe implements Recipe {
	private final ItemStack result;
	private final Material source;

	/**
	 * Ignores the key, which Bukkit keeps.
	 */
	public StonecuttingRecipe(NamespacedKey key, ItemStack result, Material source) {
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
