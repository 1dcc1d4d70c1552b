/*
 * Runs EMC_Chest end to end on the stub server, one behaviour per test. start writes config.yml
 * into a fresh temporary folder and loads the plug-in; tests then fire events or commands as Steve
 * or the console and check window titles, item counts, messages and the saved file. The chest
 * title carries the EMC and the page number, so many checks read it. A second start in one test
 * restarts in the same folder and replaces server and steve, which the instance helpers always
 * read.
 */
package stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice.ExactChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	/**
	 * Steve may open the chest; with no EMC key he starts at 0.
	 */
	static final String UNLOCKED = "{Users: {$UUID: {canTransmute: 1}}}";

	/**
	 * Each test method gets its own empty folder, so files carry over only between start calls in
	 * one test.
	 */
	@TempDir
	File dir;
	Server server;
	Player steve;

	// a fresh server in dir: Steve joins, config.yml is written ($UUID is Steve's; null keeps the file), the plug-in is loaded
	void start(String config, Recipe... recipes) throws Exception {
		server = new Server(dir);
		steve = server.join("Steve");
		File data = new File(dir, "plugins/EMC_Chest");
		// Files.writeString does not create parent folders.
		data.mkdirs();
		if (config != null) {
			// replace swaps every $UUID, so one config can name Steve under both EMC and Users.
			Files.writeString(new File(data, "config.yml").toPath(), config.replace("$UUID", steve.getUniqueId().toString()));
		}
		// Added so they are registered before the plug-in loads.
		for (Recipe recipe : recipes) {
			server.addRecipe(recipe);
		}
		server.loadPlugins();
	}

	String config() throws Exception {
		return Files.readString(new File(dir, "plugins/EMC_Chest/config.yml").toPath());
	}

	void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	/**
	 * Returned so a test can read isCancelled after the listeners ran.
	 */
	InventoryClickEvent click(Inventory inventory, int slot, ClickType type) {
		InventoryClickEvent event = new InventoryClickEvent(steve.getOpenInventory(), inventory, slot, type);
		call(event);
		return event;
	}

	// what the command sends back, one message a line
	String run(CommandSender sender, String line) {
		// The stub sender never clears its messages, so only those past the old size are this
		// reply; none gives an empty string.
		int before = sender.getMessages().size();
		server.dispatchCommand(sender, line);
		return String.join("\n", sender.getMessages().subList(before, sender.getMessages().size()));
	}

	/**
	 * With nothing open the stub view is the crafting grid titled "Crafting", meaning the chest
	 * did not open.
	 */
	String title() {
		return steve.getOpenInventory().getTitle();
	}

	Inventory chest() {
		return steve.getOpenInventory().getTopInventory();
	}

	static int count(Inventory inventory, Material m) {
		int amount = 0;
		for (ItemStack item : inventory.getContents()) {
			amount += item != null && item.getType() == m ? item.getAmount() : 0;
		}
		return amount;
	}

	/**
	 * The first recipe's result is the plug-in's own item, unlike a plain new stack; get(0) needs
	 * at least one recipe for m.
	 */
	static ItemStack custom(Material m) {
		return Bukkit.getRecipesFor(new ItemStack(m)).get(0).getResult();
	}

	/**
	 * Throws unless the first recipe for m is shaped and uses key.
	 */
	static Material ingredient(Material m, char key) {
		return ((ShapedRecipe) Bukkit.getRecipesFor(new ItemStack(m)).get(0)).getIngredientMap().get(key).getType();
	}

	@Test
	void enableLoadsEmcTablesSavedEmcAndWritesDefaults() throws Exception {
		// Without Options in the file, enable must write the three defaults; the unknown
		// NOT_A_THING key must not stop it.
		start("{CustomEMC: {DIAMOND: 10, NOT_A_THING: 5}, EMC: {$UUID: 30}, Users: {$UUID: {canTransmute: 1, Learned: {DIAMOND: 1, DIRT: 1}}}}");
		assertTrue(config().contains("RecipeDifficulty: normal") && config().contains("CalculateEMC: false") && config().contains("NoRecipes: false"));
		run(steve, "transmute");
		// The chest offers what the EMC buys: 30 / 10 = 3 diamonds, and 30 dirt, so dirt counts 1.
		assertEquals("EMC Chest (EMC: 30) 0", title());
		assertEquals(3, count(chest(), Material.DIAMOND));
		assertEquals(30, count(chest(), Material.DIRT));
	}

	@Test
	void recipesFollowDifficultyAndNoRecipes() throws Exception {
		start("");
		assertEquals(Material.DIAMOND, ingredient(Material.MAGMA_CREAM, 'D'));
		assertEquals(Material.MAGMA_CREAM, ingredient(Material.PAPER, 'P'));
		// Same folder, so this config replaces the last one.
		start("{Options: {RecipeDifficulty: hard}}");
		assertEquals(Material.NETHER_STAR, ingredient(Material.MAGMA_CREAM, 'D'));
		start("{Options: {NoRecipes: true}}");
		// NoRecipes registers no recipe at all.
		assertFalse(Bukkit.recipeIterator().hasNext());
	}

	@Test
	void calculateEmcValuesAnItemFromItsRecipe() throws Exception {
		ShapedRecipe fence = new ShapedRecipe(null, new ItemStack(Material.OAK_FENCE, 3)).shape("PSP", "PSP");
		fence.setIngredient('P', new ExactChoice(new ItemStack(Material.OAK_PLANKS))).setIngredient('S', new ExactChoice(new ItemStack(Material.STICK)));
		start("{Options: {CalculateEMC: true}, CustomEMC: {DIRT: 1}, EMC: {$UUID: 40}, Users: {$UUID: {canTransmute: 1, Learned: {OAK_FENCE: 1}}}}", fence);
		run(steve, "transmute");
		assertEquals(10, count(chest(), Material.OAK_FENCE)); // (8 + 4) / 3 = 4 EMC each
	}

	@Test
	void couponUnlocksTransmutationOnce() throws Exception {
		start("");
		ItemStack coupons = custom(Material.PAPER);
		coupons.setAmount(2);
		steve.getInventory().setItemInMainHand(coupons);
		PlayerInteractEvent use = new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
		// Unlocking cancels the interaction and takes one coupon of the two; a second use only
		// warns.
		call(use);
		assertTrue(use.isCancelled() && steve.getMessages().get(0).contains("Transmutation unlocked!"));
		assertEquals(1, steve.getInventory().getItemInMainHand().getAmount());
		call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND));
		assertTrue(steve.getMessages().get(1).contains("already unlocked"));
		assertEquals(1, steve.getInventory().getItemInMainHand().getAmount());
	}

	/**
	 * Returns what the block became after the listeners ran.
	 */
	Material turn(ItemStack hand, Material type) {
		Block block = new Block(type);
		steve.getInventory().setItemInMainHand(hand);
		call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND));
		return block.getType();
	}

	@Test
	void philosophersStoneTurnsBlocksIntoTheirNextKind() throws Exception {
		start("");
		ItemStack stone = custom(Material.MAGMA_CREAM);
		assertEquals(Material.SPRUCE_LOG, turn(stone, Material.OAK_LOG));
		assertEquals(Material.OAK_PLANKS, turn(stone, Material.DARK_OAK_PLANKS));
		assertEquals(Material.DANDELION, turn(stone, Material.POPPY));
		// Stone has no next kind and stays; plain magma cream, unlike the crafted stone, changes
		// nothing.
		assertEquals(Material.STONE, turn(stone, Material.STONE));
		assertEquals(Material.OAK_LOG, turn(new ItemStack(Material.MAGMA_CREAM), Material.OAK_LOG));
	}

	@Test
	void transmuteOpensTheChestOnlyWhenUnlocked() throws Exception {
		start("");
		// A locked player gets a refusal and no chest; the console is refused as not a player.
		assertTrue(run(steve, "transmute").contains("You do not have transmutation unlocked."));
		assertEquals("Crafting", title());
		assertEquals("Players Only!", run(server.getConsoleSender(), "transmute"));
		steve.getInventory().setItemInMainHand(custom(Material.PAPER));
		call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND));
		run(steve, "transmute");
		assertEquals("EMC Chest (EMC: 0) 0", title());
		// This config drops the Users entry, yet with NoRecipes, where no coupon can be made, the
		// chest must still open.
		start("{Options: {NoRecipes: true}}");
		run(steve, "transmute");
		assertEquals("EMC Chest (EMC: 0) 0", title());
	}

	@Test
	void chestSellsLearnsAndBuys() throws Exception {
		start(UNLOCKED);
		ItemStack pickaxe = new ItemStack(Material.IRON_PICKAXE);
		pickaxe.setDurability((short) 125);
		steve.getInventory().setItem(1, new ItemStack(Material.DIAMOND, 3));
		steve.getInventory().setItem(2, pickaxe);
		steve.getInventory().setItem(3, new ItemStack(Material.COMMAND_BLOCK));
		run(steve, "transmute");
		click(steve.getInventory(), 1, ClickType.SHIFT_LEFT);
		// Three diamonds sell for 3 x 8,192 = 24,576, and the chest offers back the 3 that buys.
		assertEquals("EMC Chest (EMC: 24,576) 0", title());
		assertEquals(3, count(chest(), Material.DIAMOND));
		click(steve.getInventory(), 2, ClickType.SHIFT_LEFT);
		assertEquals("EMC Chest (EMC: 24,964) 0", title()); // half the pickaxe's 776
		// The command block is refused: cancelled, kept, and the EMC unchanged.
		assertTrue(click(steve.getInventory(), 3, ClickType.SHIFT_LEFT).isCancelled());
		assertEquals(1, count(steve.getInventory(), Material.COMMAND_BLOCK));
		assertEquals("EMC Chest (EMC: 24,964) 0", title());

		click(chest(), 0, ClickType.RIGHT);
		// A right-click buys one diamond: 24,964 - 8,192 = 16,772.
		assertEquals("EMC Chest (EMC: 16,772) 0", title());
		assertEquals(1, count(steve.getInventory(), Material.DIAMOND));
		click(chest(), 0, ClickType.SHIFT_LEFT);
		// A shift-click buys all shown, 16,772 / 8,192 = 2 diamonds, leaving 16,772 - 16,384 =
		// 388.
		assertEquals("EMC Chest (EMC: 388) 0", title());
		assertEquals(3, count(steve.getInventory(), Material.DIAMOND));
		assertTrue(click(chest(), 1, ClickType.DOUBLE_CLICK).isCancelled());
		InventoryDragEvent drag = new InventoryDragEvent(steve.getOpenInventory());
		call(drag);
		assertTrue(drag.isCancelled());
	}

	@Test
	void chestPagesPastFiftyTwoItems() throws Exception {
		StringBuilder learned = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Material m : Material.values()) {
			learned.append(m).append(": 1, ");
			// matches needs the whole name to fit, so only names ending in SAPLING, FENCE or
			// LEAVES get EMC 1; every material is learned.
			values.append(m.name().matches(".*(SAPLING|FENCE|LEAVES)") ? m + ": 1, " : "");
		}
		start("{EMC: {$UUID: 1000000}, CustomEMC: {" + values + "}, Users: {$UUID: {canTransmute: 1, Learned: {" + learned + "}}}}");
		run(steve, "transmute");
		assertTrue(title().endsWith(") 0"));
		// A left-click on slot 53 turns to page 1.
		click(chest(), 53, ClickType.LEFT);
		assertTrue(title().endsWith(") 1"));
	}

	@Test
	void topListsEightPlayersByEmc() throws Exception {
		StringBuilder emc = new StringBuilder("$UUID: 100");
		for (int i = 1; i <= 9; i++) {
			emc.append(", ").append(UUID.randomUUID()).append(": ").append(i);
		}
		start("{EMC: {" + emc + "}}");
		String[] lines = run(server.getConsoleSender(), "transmute top").split("\n");
		// Ranked by EMC, 100, 9, 8, 7, 6, 5, 4, 3 fill places 1 to 8, so the players with 2 and 1
		// are left out and two of the ten lines are not ranks.
		assertEquals(10, lines.length);
		assertTrue(lines[1].contains("1. Steve") && lines[1].endsWith("100 EMC"));
		assertTrue(lines[8].contains("8. ") && lines[8].endsWith("3 EMC"));
	}

	@Test
	void recipesWindowIsShownAndLocked() throws Exception {
		start("");
		run(steve, "transmute recipes");
		assertEquals("EMC Recipes", title());
		// Slot 12 shows the stone, and clicks on the window are cancelled.
		assertEquals(custom(Material.MAGMA_CREAM), chest().getItem(12));
		assertTrue(click(chest(), 12, ClickType.LEFT).isCancelled());
		start("{Options: {NoRecipes: true}}");
		run(steve, "transmute recipes");
		assertEquals("Crafting", title());
	}

	@Test
	void setEmcSavesCustomEmcForOpsOnly() throws Exception {
		start("");
		assertTrue(run(steve, "transmute setEMC diamond 5").startsWith("/transmute [top"));
		steve.setOp(true);
		assertTrue(run(steve, "transmute setEMC diamond 5").contains("Set EMC for Diamond to 5.0"));
		// Saved as a double under the upper-case name; lower-case input is accepted.
		assertTrue(config().contains("CustomEMC:\n  DIAMOND: 5.0"));
		assertTrue(run(steve, "transmute setEMC foo 5").contains("setEMC: Unknown Material 'foo'"));
		assertTrue(run(steve, "transmute setEMC dirt x").contains("setEMC: Invalid Number 'x'"));
	}

	@Test
	void resetEmcRemovesTheEntry() throws Exception {
		start("{CustomEMC: {DIAMOND: 5}}");
		steve.setOp(true);
		assertTrue(run(steve, "transmute resetEMC diamond").contains("Reset EMC for Diamond"));
		// Removing the only entry drops the whole CustomEMC section.
		assertFalse(config().contains("CustomEMC"));
		assertTrue(run(steve, "transmute resetEMC diamond").contains("Can't find CustomEMC for Diamond"));
	}

	@Test
	void reloadRecalculatesEmc() throws Exception {
		start("{EMC: {$UUID: 100}, Users: {$UUID: {canTransmute: 1, Learned: {DIAMOND: 1}}}}");
		steve.setOp(true);
		run(steve, "transmute setEMC diamond 10");
		run(steve, "transmute");
		// Diamond's value at load is above 100, so none are offered; setEMC takes effect only
		// after reload, giving 100 / 10 = 10.
		assertEquals(0, count(chest(), Material.DIAMOND));
		assertTrue(run(steve, "transmute reload").contains("Reload Complete"));
		run(steve, "transmute");
		assertEquals(10, count(chest(), Material.DIAMOND));
	}

	@Test
	void tabCompletesByPermissionAndWhatIsTyped() throws Exception {
		start("{CustomEMC: {DIAMOND: 1, DIRT: 2, STONE: 3}}");
		// A non-op is offered only recipes and top, and nothing after resetEMC.
		assertEquals(List.of("recipes", "top"), server.getPluginCommand("transmute").tabComplete(steve, "transmute", new String[] {""}));
		assertEquals(List.of(), server.getPluginCommand("transmute").tabComplete(steve, "transmute", new String[] {"resetEMC", ""}));
		steve.setOp(true);
		assertEquals(List.of("recipes", "reload", "resetEMC"), server.getPluginCommand("transmute").tabComplete(steve, "transmute", new String[] {"re"}));
		// An op gets every subcommand starting with "re", and after resetEMC the CustomEMC keys in
		// lower case filtered by the typed "d".
		assertEquals(List.of("diamond", "dirt"), server.getPluginCommand("transmute").tabComplete(steve, "transmute", new String[] {"resetEMC", "d"}));
	}

	@Test
	void craftingKeepsCustomItemsOutAndGivesTheStoneBack() throws Exception {
		start("");
		ItemStack stone = custom(Material.MAGMA_CREAM);
		// Slot 0 is the result, 1 to 9 the matrix; the stone there makes the plug-in clear the
		// result to air.
		CraftingInventory grid = new CraftingInventory(steve, 10);
		grid.setItem(1, stone);
		grid.setResult(new ItemStack(Material.OBSIDIAN));
		call(new PrepareItemCraftEvent(grid, new ShapedRecipe(null, new ItemStack(Material.OBSIDIAN))));
		assertEquals(Material.AIR, grid.getResult().getType());

		stone.setAmount(3);
		grid.setItem(1, stone);
		grid.setItem(2, new ItemStack(Material.OBSIDIAN, 4));
		grid.setResult(custom(Material.PAPER));
		// Opened because the craft events take their inventory from the open view.
		steve.openInventory(grid);
		Recipe coupon = Bukkit.getRecipesFor(new ItemStack(Material.PAPER)).get(0);
		call(new CraftItemEvent(coupon, steve.getOpenInventory(), ClickType.LEFT));
		// One click gives one stone back; a shift-click gives three more, the stone count and
		// smallest stack in the grid.
		assertEquals(1, count(steve.getInventory(), Material.MAGMA_CREAM));
		call(new CraftItemEvent(coupon, steve.getOpenInventory(), ClickType.SHIFT_LEFT));
		assertEquals(4, count(steve.getInventory(), Material.MAGMA_CREAM));
	}

	@Test
	void disableClosesTheChestAndSavesEmc() throws Exception {
		start(UNLOCKED);
		steve.getInventory().setItem(1, new ItemStack(Material.DIAMOND));
		run(steve, "transmute");
		// One diamond sells for 8,192; shutdown must close the chest and save, which start(null)
		// reads back from the kept file.
		click(steve.getInventory(), 1, ClickType.SHIFT_LEFT);
		server.shutdown();
		assertEquals("Crafting", title());
		start(null);
		run(steve, "transmute");
		assertEquals("EMC Chest (EMC: 8,192) 0", title());
	}
}
