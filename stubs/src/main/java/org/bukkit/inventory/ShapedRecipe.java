// Stand-in for the Bukkit API: a recipe laid out in rows of keys, one ingredient a key.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
	private final ItemStack result;
	private final Map<Character, ItemStack> ingredients = new LinkedHashMap<Character, ItemStack>();

	public ShapedRecipe(NamespacedKey key, ItemStack result) {
		this.result = result.clone();
	}

	public ItemStack getResult() {
		return result.clone();
	}

	public ShapedRecipe shape(String... rows) {
		ingredients.clear();
		for (String row : rows) {
			for (char key : row.toCharArray()) {
				if (key != ' ') {
					ingredients.put(key, null);
				}
			}
		}
		return this;
	}

	/**
	 * Unlike Bukkit, a key missing from the shape is added here rather than refused.
	 */
	public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
		ingredients.put(key, ingredient.getItemStack());
		return this;
	}

	public Map<Character, ItemStack> getIngredientMap() {
		return new LinkedHashMap<Character, ItemStack>(ingredients);
	}
}
