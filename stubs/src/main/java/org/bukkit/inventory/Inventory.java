// Stand-in for the Bukkit API: a window's slots, its holder and its title.
package org.bukkit.inventory;

public class Inventory {
	final String title;
	private final InventoryHolder holder;
	private final ItemStack[] items;

	public Inventory(InventoryHolder holder, int size, String title) {
		this.holder = holder;
		this.items = new ItemStack[size];
		this.title = title;
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void addItem(ItemStack... stacks) {
		// fills similar stacks up to their size, then empty slots; what does not fit is dropped
		for (ItemStack stack : stacks) {
			int left = stack.getAmount();
			for (int i = 0; i < items.length && left > 0; i++) {
				if (items[i] != null && items[i].isSimilar(stack)) {
					int moved = Math.max(0, Math.min(left, stack.getMaxStackSize() - items[i].getAmount()));
					items[i].setAmount(items[i].getAmount() + moved);
					left -= moved;
				}
			}
			for (int i = 0; i < items.length && left > 0; i++) {
				if (items[i] == null) {
					items[i] = stack.clone();
					items[i].setAmount(Math.min(left, stack.getMaxStackSize()));
					left -= items[i].getAmount();
				}
			}
		}
	}
}
