// Stand-in for the Bukkit API: a click on one slot of an open window. No item is on the cursor
// and no number key is pressed in this stand-in.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
	private final InventoryView view;
	private final Inventory clickedInventory;
	private final int slot;
	private final ClickType click;

	public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot, ClickType click) {
		this.view = view;
		this.clickedInventory = clickedInventory;
		this.slot = slot;
		this.click = click;
	}

	public InventoryView getView() {
		return view;
	}

	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public Inventory getClickedInventory() {
		return clickedInventory;
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public ClickType getClick() {
		return click;
	}

	public boolean isShiftClick() {
		return click.isShiftClick();
	}

	public boolean isRightClick() {
		return click.isRightClick();
	}

	public ItemStack getCurrentItem() {
		return clickedInventory.getItem(slot);
	}

	public void setCurrentItem(ItemStack item) {
		clickedInventory.setItem(slot, item);
	}

	public int getHotbarButton() {
		return -1;
	}

	public ItemStack getCursor() {
		return null;
	}
}
