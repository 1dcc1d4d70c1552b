/*
 * Plays one scripted session on the stub server: Steve gets the first PAPER recipe's result and
 * three diamonds, right-clicks air with the paper, opens the chest with /transmute, shift-clicks
 * the diamonds in and right-clicks chest slot 0, with show printing the open window after each
 * step, and the console ends with /transmute top.
 */
package stuff;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

// The host's part, as a server does it: start, load EMC_Chest through plugin.yml, play one session, shut down.
public class Example {

	public static void main(String[] args) throws Exception {
		new File("target/example-server/plugins/EMC_Chest/config.yml").delete(); // a new session each run
		Server server = new Server(new File("target/example-server"));
		server.loadPlugins();
		Player steve = server.join("Steve");
		steve.getInventory().setItemInMainHand(Bukkit.getRecipesFor(new ItemStack(Material.PAPER)).get(0).getResult());
		steve.getInventory().setItem(1, new ItemStack(Material.DIAMOND, 3));

		// Using the paper unlocks transmutation, without which the command below would leave the
		// chest shut.
		server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND));
		server.dispatchCommand(steve, "transmute");
		show(steve);
		server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), steve.getInventory(), 1, ClickType.SHIFT_LEFT));
		show(steve);
		Inventory chest = steve.getOpenInventory().getTopInventory();
		server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), chest, 0, ClickType.RIGHT));
		show(steve);
		server.dispatchCommand(server.getConsoleSender(), "transmute top");
		server.shutdown();
	}

	static void show(Player p) {
		System.out.println("[Steve sees] " + p.getOpenInventory().getTitle());
		for (ItemStack item : p.getOpenInventory().getTopInventory().getContents()) {
			if (item != null) {
				// Drops '§' and the character after it, the colour codes, so lines print plain.
				System.out.println("[Steve sees]   " + item.toString().replaceAll("\u00a7.", ""));
			}
		}
	}
}
