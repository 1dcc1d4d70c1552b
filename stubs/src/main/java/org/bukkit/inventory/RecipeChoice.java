// Stand-in for the Bukkit API: what a recipe's slot takes.
package org.bukkit.inventory;

public interface RecipeChoice {
	ItemStack getItemStack();

	class ExactChoice implements RecipeChoice {
		private final ItemStack item;

		public ExactChoice(ItemStack item) {
			this.item = item.clone();
		}

		public ItemStack getItemStack() {
			return item.clone();
		}
	}
}
