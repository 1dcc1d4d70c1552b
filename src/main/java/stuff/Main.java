/*
 * Runs a Bukkit plugin that gives every material an EMC value and every player an EMC balance.
 * Players sell items into a 54-slot "EMC Chest" screen for EMC and buy back materials they have
 * sold before. Material values come from a bundled default_emc.txt, then from config overrides
 * under CustomEMC, and can be derived from server recipes in recalcEMC. Balances live in
 * playerEmc, which is read from config on enable and written back on disable, while per-player
 * flags such as canTransmute and Learned entries go straight to config. Custom items are
 * recognized by isCustom, and the chest title ends with the page number, which the click handlers
 * parse back.
 */
package stuff;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.StonecuttingRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Balances keyed by the player's UUID string, loaded from EMC.<uuid> in onEnable and saved in
	 * onDisable; runtime changes stay in memory only until onDisable writes them.
	 */
	public HashMap<String, Double> playerEmc = new HashMap<String, Double>();
	/**
	 * Value of one unit of each material, rebuilt by calculateEMC; a material absent here has no
	 * value, so hasEMC is false and getEMC returns 0.
	 */
	public HashMap<Material, Double> itemEmc = new HashMap<Material, Double>();
	/**
	 * Filled only in onEnable when recipes are enabled, so with Options.NoRecipes it stays empty
	 * and getCustom returns null.
	 */
	public ArrayList<ItemStack> customItems = new ArrayList<ItemStack>();

	public static Main plugin;

	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		plugin = this;
		File dir = this.getDataFolder();
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				System.out.println("Could not create directory for plugin: " + this.getDescription().getName());
			}
		}

		// Keys under EMC are UUID strings as written by onDisable.
		if (getConfig().contains("EMC")) {
			for (String b : getConfig().getConfigurationSection("EMC").getKeys(false)) {
				playerEmc.put(b, getConfig().getDouble("EMC." + b));
			}
		}
		
		// Missing options get defaults and are saved right away, so the config file always lists
		// all three.
		if (!getConfig().contains("Options.RecipeDifficulty")) {
			getConfig().set("Options.RecipeDifficulty", "normal");
		}
		if (!getConfig().contains("Options.CalculateEMC")) {
			getConfig().set("Options.CalculateEMC", false);
		}
		if (!getConfig().contains("Options.NoRecipes")) {
			getConfig().set("Options.NoRecipes", false);
		}
		
		// Read after the defaults are filled, so a missing option yields "normal".
		String diff = this.getConfig().getString("Options.RecipeDifficulty");
		this.saveConfig();

		// Values are computed before the NoRecipes check, so selling and buying still work when
		// custom items are not registered.
		calculateEMC();

		if (getConfig().getBoolean("Options.NoRecipes")) {
			return;
		}
		
		// Lure 7 marks the item as custom, and the hidden-enchant flag keeps that marker out of
		// the tooltip; this exact stack is reused below as the coupon's ingredient.
		ItemStack philStone = createItem(Material.MAGMA_CREAM, "Philosopher's Stone", true);
		philStone.addUnsafeEnchantment(Enchantment.LURE, 7);
		customItems.add(philStone);
		NamespacedKey key = new NamespacedKey(this, "philosopher_stone");
		ShapedRecipe recipe = new ShapedRecipe(key, philStone);
		// Redstone in the corners, glowstone on the edges and the centre ingredient chosen by
		// difficulty.
		recipe.shape("RGR", "GDG", "RGR");
		if (diff.equalsIgnoreCase("normal")) {
			recipe.setIngredient('R', new RecipeChoice.ExactChoice(new ItemStack(Material.REDSTONE)));
			recipe.setIngredient('G', new RecipeChoice.ExactChoice(new ItemStack(Material.GLOWSTONE_DUST)));
			recipe.setIngredient('D', new RecipeChoice.ExactChoice(new ItemStack(Material.DIAMOND)));
		} else if (diff.equalsIgnoreCase("hard")) {
			recipe.setIngredient('R', new RecipeChoice.ExactChoice(new ItemStack(Material.REDSTONE)));
			recipe.setIngredient('G', new RecipeChoice.ExactChoice(new ItemStack(Material.GLOWSTONE_DUST)));
			recipe.setIngredient('D', new RecipeChoice.ExactChoice(new ItemStack(Material.NETHER_STAR)));
		} else {
			// For an unknown difficulty the stone recipe is not registered, but the stone is still
			// kept in customItems and used by the coupon recipe.
			System.out.println("[EMC_Chest] Invalid Recipe Difficulty (NORMAL, HARD)");
		}
		if (diff.equalsIgnoreCase("normal") || diff.equalsIgnoreCase("hard")) {
			getServer().addRecipe(recipe);
		}

		ItemStack transmuteCoupon = createItem(Material.PAPER, "Transmutation Coupon", true);
		transmuteCoupon.addUnsafeEnchantment(Enchantment.LURE, 7);
		customItems.add(transmuteCoupon);
		key = new NamespacedKey(this, "transmutation_coupon");
		recipe = new ShapedRecipe(key, transmuteCoupon);
		recipe.shape("OSO", "SPS", "OSO");
		// ExactChoice needs a matching stack including the Lure 7 enchant, so plain magma cream
		// does not fit this slot.
		recipe.setIngredient('P', new RecipeChoice.ExactChoice(philStone));
		recipe.setIngredient('S', new RecipeChoice.ExactChoice(new ItemStack(Material.STONE)));
		recipe.setIngredient('O', new RecipeChoice.ExactChoice(new ItemStack(Material.OBSIDIAN)));
		getServer().addRecipe(recipe);

		// Counts customItems, which is 2 here even when the stone recipe was not registered.
		System.out.println("[EMC_Chest] Recipes Added: " + customItems.size());
	} // onEnable

	public void onDisable() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Closes any open view whose title contains "EMC", which covers both the chest and the
			// recipe screen.
			if (p.getOpenInventory().getTitle().contains("EMC")) {
				p.closeInventory();
			}
		}
		for (Map.Entry<String, Double> entry : playerEmc.entrySet()) {
			// Balances that became NaN are not written to config.
			if (entry.getValue().isNaN()) {
				continue;
			}
			getConfig().set("EMC." + entry.getKey(), entry.getValue());
			this.saveConfig();
		}
	}

	@EventHandler
	public void onRightClick(PlayerInteractEvent e) {
		// Off-hand events and anything other than a right click are dropped, so each click is
		// handled once, for the main hand.
		if (e.getPlayer().getInventory().getItemInMainHand() == null)
			return;
		if (e.getHand() == EquipmentSlot.OFF_HAND)
			return;
		if (e.getAction() != Action.RIGHT_CLICK_BLOCK && e.getAction() != Action.RIGHT_CLICK_AIR)
			return;
		if (e.getPlayer().getInventory().getItemInMainHand().getType() == Material.PAPER) {
			if (isCustom(e.getPlayer().getInventory().getItemInMainHand())) {
				e.setCancelled(true);
				// canTransmute is stored as an int under Users.<uuid>; a nonzero value means it is
				// already unlocked and the coupon is not consumed.
				int transmutation = getValue(e.getPlayer(), "canTransmute", 0);
				if (transmutation != 0) {
					e.getPlayer().sendMessage(ChatColor.RED + "Transmutation already unlocked...");
					return;
				}
				setValue(e.getPlayer(), "canTransmute", 1);
				ItemStack item = e.getPlayer().getInventory().getItemInMainHand();
				// Uses up one coupon: a stack of 3 becomes 2, and the last one clears the hand.
				if (item.getAmount() > 1) {
					item.setAmount(item.getAmount() - 1);
					e.getPlayer().getInventory().setItemInMainHand(item);
				} else {
					e.getPlayer().getInventory().setItemInMainHand(null);
				}
				e.getPlayer().sendMessage(ChatColor.GOLD + "Transmutation unlocked! /transmute");
			} // is custom
		} else if (e.getPlayer().getInventory().getItemInMainHand().getType() == Material.MAGMA_CREAM) {
			if (!isCustom(e.getPlayer().getInventory().getItemInMainHand())) {
				return;
			}
			// The stone only acts on a clicked block, so clicks into the air do nothing.
			if (e.getClickedBlock() == null) {
				return;
			}
			Block b = e.getClickedBlock();
			String s = b.getType().name();
			// Cycles the wood type by its name prefix, OAK to SPRUCE to BIRCH to JUNGLE to ACACIA
			// to DARK_OAK and back to OAK; DARK_OAK_LOG fails startsWith("OAK"), so it reaches its
			// own branch and becomes OAK_LOG.
			if (s.endsWith("LOG") || s.endsWith("PLANKS") || s.endsWith("SAPLING") || s.endsWith("FENCE") || s.endsWith("LEAVES")) {
				if (s.startsWith("OAK")) {
					s = s.replace("OAK", "SPRUCE");
				} else if (s.startsWith("SPRUCE")) {
					s = s.replace("SPRUCE", "BIRCH");
				} else if (s.startsWith("BIRCH")) {
					s = s.replace("BIRCH", "JUNGLE");
				} else if (s.startsWith("JUNGLE")) {
					s = s.replace("JUNGLE", "ACACIA");
				} else if (s.startsWith("ACACIA")) {
					s = s.replace("ACACIA", "DARK_OAK");
				} else if (s.startsWith("DARK_OAK")) {
					s = s.replace("DARK_OAK", "OAK");
				}
			} else if (s.equalsIgnoreCase("POPPY")) {
				s = "DANDELION";
			} else if (s.equalsIgnoreCase("DANDELION")) {
				s = "POPPY";
			} else if (s.equalsIgnoreCase("BROWN_MUSHROOM")) {
				s = "RED_MUSHROOM";
			} else if (s.equalsIgnoreCase("RED_MUSHROOM")) {
				s = "BROWN_MUSHROOM";
			} else {
				return;
			}
			// The new name is resolved back to a material; a matching name with no known prefix
			// resolves to the same material it started as.
			b.setType(Material.matchMaterial(s));
		}
	} // onRightClick

	@SuppressWarnings("deprecation")
	private void calculateEMC() {
		// Cleared so that a reload starts from scratch and removed overrides no longer apply.
		itemEmc.clear();
		String line;
		// Reads the bundled resource from the plugin jar; each line is MATERIAL:value, and lines
		// without exactly one colon or with an unknown material are skipped.
		try (InputStream in = this.getClass().getResourceAsStream("/default_emc.txt");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(":");
				if (parts.length != 2) {
					continue;
				}
				Material m = Material.matchMaterial(parts[0]);
				if (m == null) {
					continue;
				}
				itemEmc.put(m, Double.parseDouble(parts[1]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Overrides are applied after the file values, so they replace them; values of zero or
		// less are ignored and the file value stays.
		if (getConfig().contains("CustomEMC")) {
			for (String b : getConfig().getConfigurationSection("CustomEMC").getKeys(false)) {
				Material m = Material.matchMaterial(b);
				if (m == null) {
					System.out.println("[EMC_Chest](CustomEMC) Unknown Material '" + b + "'");
					continue;
				}
				double am = getConfig().getDouble("CustomEMC." + b);
				if (am > 0) {
					itemEmc.put(m, am);
				}
			}
			// Recipe derivation runs only inside this branch, so Options.CalculateEMC has no
			// effect unless a CustomEMC section exists.
			if (getConfig().getBoolean("Options.CalculateEMC")) {
				recalcEMC();
				System.out.println("[EMC_Chest] EMC generated for " + itemEmc.size() + " items.");
				return;
			}
			System.out.println("[EMC_Chest] EMC loaded for " + itemEmc.size() + " items.");
		}else {
			System.out.println("[EMC_Chest] EMC loaded for " + itemEmc.size() + " items.");
		}
	}

	/**
	 * Repeats full passes over every server recipe, giving each result the sum of its ingredients'
	 * values divided by its output count. It stops after a pass that adds no new material, so a
	 * pass that only lowers existing values does not start another one.
	 */
	@SuppressWarnings("deprecation")
	public void recalcEMC() {
		Recipe recipe;
		int len = itemEmc.size();
		while (true) {
			Iterator<Recipe> iter = Bukkit.recipeIterator();
			while (iter.hasNext()) {
				recipe = iter.next();
				// Because && binds tighter than ||, custom results are always skipped, and so are
				// results that already have a value and at most one recipe to compare.
				if (hasEMC(recipe.getResult()) && Bukkit.getRecipesFor(recipe.getResult()).size() <= 1 || isCustom(recipe.getResult())) {
					continue;
				}
				double value = 0;
				ArrayList<ItemStack> items = recipeItems(recipe);
				// One valueless ingredient zeroes the total, so only recipes whose ingredients are
				// all known count; for example, ingredients worth 8 and 8 with a result amount of
				// 4 give 4 per item.
				for (ItemStack item : items) {
					if (!hasEMC(item)) {
						value = 0;
						break;
					}
					value += getEMC(item.getType());
				}
				// An existing value is replaced only by a lower one, which keeps the cheapest
				// recipe; the 0.1 threshold drops zeroed totals.
				if (hasEMC(recipe.getResult()) && value >= 0.1) {
					if (value / recipe.getResult().getAmount() < getEMC(recipe.getResult().getType())) {
						itemEmc.put(recipe.getResult().getType(), value / recipe.getResult().getAmount());
					}
				} else if (value >= 0.1) {
					itemEmc.put(recipe.getResult().getType(), value / recipe.getResult().getAmount());
				}
			}
			if (len == itemEmc.size()) {
				break;
			}
			len = itemEmc.size();
		}
	}

	/**
	 * Example: 12.345 with 1 place gives round(123.45) = 123, and 123 / 10 = 12.3; with 0 places
	 * Math.round's long result is returned as a double.
	 */
	public static double roundAvoid(double value, int places) {
		if (places == 0) {
			return Math.round(value);
		}
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}

	/**
	 * Flattens a recipe's inputs: shaped recipes give one stack per symbol in their ingredient map
	 * with empty symbols dropped, shapeless recipes give their ingredient list, furnace and
	 * stonecutter recipes give their single input, and any other type gives an empty list, which
	 * leaves recalcEMC's total at 0.
	 */
	public ArrayList<ItemStack> recipeItems(Recipe recipe) {
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		if (recipe instanceof ShapedRecipe) {
			ShapedRecipe shaped = (ShapedRecipe) recipe;
			for (ItemStack item : shaped.getIngredientMap().values()) {
				if (item == null) {
					continue;
				}
				items.add(item);
			}
			return items;
		}
		if (recipe instanceof ShapelessRecipe) {
			ShapelessRecipe shapeless = (ShapelessRecipe) recipe;
			for (ItemStack item : shapeless.getIngredientList()) {
				if (item == null) {
					continue;
				}
				items.add(item);
			}
			return items;
		}
		if (recipe instanceof FurnaceRecipe) {
			FurnaceRecipe furnace = (FurnaceRecipe) recipe;
			items.add(furnace.getInput());
		}else if(recipe instanceof StonecuttingRecipe) {
			StonecuttingRecipe cutter = (StonecuttingRecipe) recipe;
			items.add(cutter.getInput());
		}
		return items;
	}

	/**
	 * Custom items count as valueless even when their material has a value, so the stone and the
	 * coupon can't be sold and never feed recipe derivation.
	 */
	private boolean hasEMC(ItemStack i) {
		if (i == null) {
			return false;
		}
		if (!itemEmc.containsKey(i.getType()) || isCustom(i)) {
			return false;
		}
		return true;
	}

	/**
	 * Has no custom check and accepts null, which covers checkNull passing matchMaterial results
	 * for names that do not resolve.
	 */
	private boolean hasEMC(Material m) {
		if (m == null) {
			return false;
		}
		if (!itemEmc.containsKey(m)) {
			return false;
		}
		return true;
	}

	/**
	 * Scales by the durability left: for a tool with 250 max durability and 50 damage the value is
	 * multiplied by 200/250 = 0.8, and materials with max durability 0 are not scaled.
	 */
	public double emcWorth(ItemStack i) {
		double value = getEMC(i.getType());
		if (i.getType().getMaxDurability() != 0) {
			value *= (double) (i.getType().getMaxDurability() - i.getDurability()) / (double) i.getType().getMaxDurability();
			if (Double.isInfinite(value) || Double.isNaN(value)) {
				value = 0;
			}
		}
		return value;
	}

	public double getEMC(Material m) {
		if (itemEmc.containsKey(m)) {
			return itemEmc.get(m);
		}
		return 0;
	}

	@EventHandler
	public void blockCraft(PrepareItemCraftEvent e) {
		if (e.getRecipe() == null) {
			return;
		}
		if (isCustom(e.getRecipe().getResult())) {
			return;
		}
		for (ItemStack item : e.getInventory().getMatrix()) {
			if (isCustom(item)) {
				e.getInventory().setResult(new ItemStack(Material.AIR));
				break;
			}
		}
	}

	@EventHandler
	public void onCraft(CraftItemEvent e) {
		if (!isCustom(e.getRecipe().getResult())) {
			return;
		}
		ItemStack test = e.getRecipe().getResult().clone();
		ClickType click = e.getClick();

		int recipeAmount = test.getAmount();
		switch (click) {
			case SHIFT_LEFT :
			case SHIFT_RIGHT : {
				// Shift-click crafts as many as the grid allows, limited by room in the player's
				// inventory and rounded up to whole crafts; for example, a result amount of 4 and
				// room for 6 gives ((6 + 3) / 4) * 4 = 8.
				if (recipeAmount == 0) {
					break;
				}
				int maxCraftable = getMaxCraftAmount(e.getInventory());
				
				int capacity = fits(test, e.getView().getBottomInventory());
				
				if (capacity < maxCraftable) {
					maxCraftable = ((capacity + recipeAmount - 1) / recipeAmount) * recipeAmount;
				}
				recipeAmount = maxCraftable;
			}
				break;
			case NUMBER_KEY :
				// A number-key craft into an occupied hotbar slot counts as crafting nothing, so
				// no stone is returned.
				if (e.getWhoClicked().getInventory().getItem(e.getHotbarButton()) != null) {
					recipeAmount = 0;
				}
				break;
			case DROP :
			// A drop while the cursor holds an item also counts as crafting nothing.
			case CONTROL_DROP :
				ItemStack cursor = e.getCursor();
				if (cursor != null && cursor.getType() != Material.AIR) {
					recipeAmount = 0;
				}
				break;
			default :
				break;
		}
		if (recipeAmount == 0) {
			return;
		}
		test.setAmount(recipeAmount);
		Player p = (Player) e.getWhoClicked();
		// ItemStack equality against the stored stone, amount 1, detects the stone among the
		// ingredients.
		if (recipeItems(e.getRecipe()).contains(getCustom(Material.MAGMA_CREAM))) {
			ItemStack cream = getCustom(Material.MAGMA_CREAM).clone();
			cream.setAmount(test.getAmount());
			p.getInventory().addItem(cream);
		}
	} // on CraftItemEvent

	/**
	 * Result amount times the smallest stack in the grid; for example, a result of 1 with grid
	 * stacks 3, 5 and 2 gives 2.
	 */
	public int getMaxCraftAmount(CraftingInventory inv) {
		if (inv.getResult() == null) {
			return 0;
		}
		int resultCount = inv.getResult().getAmount();
		int materialCount = Integer.MAX_VALUE;
		for (ItemStack is : inv.getMatrix()) {
			if (is != null && is.getAmount() < materialCount) {
				materialCount = is.getAmount();
			}
		}
		return resultCount * materialCount;
	}

	/**
	 * Sums the free room: an empty slot adds a full max stack, a similar partial stack adds what
	 * it lacks, and other stacks add nothing; one empty slot plus a similar stack of 60 gives 64 +
	 * 4 = 68.
	 */
	public int fits(ItemStack stack, Inventory inv) {
		ItemStack[] contents = inv.getContents();
		int result = 0;
		for (ItemStack is : contents) {
			if (is == null) {
				result += stack.getMaxStackSize();
			} else if (is.isSimilar(stack)) {
				result += Math.max(stack.getMaxStackSize() - is.getAmount(), 0);
			}
		}
		return result;
	}

	/**
	 * Returns the first registered custom item of that material, or null when none was registered.
	 */
	public ItemStack getCustom(Material m) {
		for (ItemStack item : customItems) {
			if (item.getType() == m)
				return item;
		}
		return null;
	}

	public boolean isCustom(ItemStack item) {
		// custom items are marked with Lure level 7
		if (item == null)
			return false;
		if (item.containsEnchantment(Enchantment.LURE) && item.getEnchantmentLevel(Enchantment.LURE) == 7) {
			return true;
		} else
			return false;
	}

	public short durLeft(ItemStack i) {
		// returns how much durability is left on item
		return (short) (i.getType().getMaxDurability() - i.getDurability());
	}

	/**
	 * Per-player ints live under Users.<uuid>.<s>; def is returned when the key is unset.
	 */
	public int getValue(Player p, String s, int def) {
		String path = "Users." + p.getUniqueId().toString();
		int value = def;
		if (getConfig().isSet(path + "." + s)) {
			value = getConfig().getInt(path + "." + s);
		}
		return value;
	}

	public String getString(Player p, String s) {
		String path = "Users." + p.getUniqueId().toString();
		String value = null;
		// null when the key is unset.
		if (getConfig().isSet(path + "." + s)) {
			value = getConfig().getString(path + "." + s);
		}
		return value;
	}

	public void setString(Player p, String s, String value) {
		String path = "Users." + p.getUniqueId().toString();
		// Each setter saves the config file at once.
		getConfig().set(path + "." + s, value);
		this.saveConfig();
	}

	public void setValue(Player p, String s, int value) {
		String path = "Users." + p.getUniqueId().toString();
		getConfig().set(path + "." + s, value);
		this.saveConfig();
	}

	public double getEMC(Player p, double def) {
		// Reads the in-memory balance, not the config.
		if (playerEmc.containsKey(p.getUniqueId().toString())) {
			return playerEmc.get(p.getUniqueId().toString());
		}
		return def;
	}

	public void setEMC(Player p, double value) {
		playerEmc.put(p.getUniqueId().toString(), value);
	}

	/**
	 * Adds to the current balance, with a player who has no entry starting from 0; purchases pass
	 * a negative value.
	 */
	public void giveEMC(Player p, double value) {
		double emc = getEMC(p, 0);
		playerEmc.put(p.getUniqueId().toString(), (emc + value));
	}

	public boolean hasLearned(Player p, Material m) {
		// Learned keys use the enum name, which checkNull and buyableItems turn back into a
		// material with matchMaterial.
		if (getValue(p, "Learned." + m.toString(), 0) == 1) {
			return true;
		}
		return false;
	}

	public void learnMaterial(Player p, Material m) {
		setValue(p, "Learned." + m.toString(), 1);
	}

	public String dFormat(double d) {
		// Rounds by size: 1000 or more to a whole number, 10 or more to one decimal, smaller
		// values to two places through #.##; for example, 12.345 becomes "12.3" and 0.456 becomes
		// "0.46".
		if (Double.isInfinite(d))
			return "Infinite";

		if (d >= 1000) {
			d = Math.round(d);
		} else if (d >= 10) {
			d = roundAvoid(d, 1);
		}

		DecimalFormat f = new DecimalFormat("#.##");
		f.setGroupingUsed(true);
		f.setGroupingSize(3);
		return f.format(d);
	}

	// =========================================================================
	// =====[COMMANDS]==========================================================
	// =========================================================================

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Dispatches on argument count: none opens the chest; one handles top, recipes, setEMC,
		// resetEMC and reload; two handles resetEMC <material>; three handles setEMC <material>
		// <value>. Admin subcommands return false without transmute.admin, which makes Bukkit
		// print the command usage, while every other path returns true.
		if (command.getName().equalsIgnoreCase("transmute")) {
			if (args.length == 0) {
				if (!(sender instanceof Player)) {
					sender.sendMessage("Players Only!");
					return true;
				}
				Player p = (Player) sender;
				int table = getValue(p, "canTransmute", 0);
				// With NoRecipes the coupon can't be made, so every player may open the chest.
				if (getConfig().getBoolean("Options.NoRecipes")) {
					table = 1;
				}
				if (table == 1) {
					createTable(p);
				} else {
					p.sendMessage(ChatColor.RED + "You do not have transmutation unlocked.");
				}
			} else if (args.length == 1) {
				if (args[0].equalsIgnoreCase("top")) {
					List<Map.Entry<String, Double>> list = new LinkedList<Map.Entry<String, Double>>(playerEmc.entrySet());
					// Sorting the list based on values
					if (list.isEmpty()) {
						return true;
					}
					// Sorts a copy of the balances in descending order, so the highest balance is
					// listed first.
					Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
						@Override
						public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {
							return Double.compare(o2.getValue(), o1.getValue());
						}
					});
					String message = ChatColor.DARK_GREEN + "==============================\n";
					Iterator<Map.Entry<String, Double>> iter = list.iterator();
					int players = 0;
					// The counter rises only while entries remain, so 10 balances list ranks 1 to
					// 8 and 3 balances list 1 to 3.
					while (iter.hasNext() && ++players <= 8) {
						Map.Entry<String, Double> entry = iter.next();
						OfflinePlayer player = getServer().getOfflinePlayer(UUID.fromString(entry.getKey()));
						message += ChatColor.GREEN.toString() + players + ". " + player.getName() + ChatColor.DARK_GRAY + " : " + ChatColor.AQUA + dFormat(entry.getValue()) + " EMC\n";
					}
					message += ChatColor.DARK_GREEN + "==============================";
					sender.sendMessage(message);
					return true;
				} // top
				else if (args[0].equalsIgnoreCase("recipes")) {
					if (!(sender instanceof Player)) {
						sender.sendMessage("Players Only!");
						return true;
					}
					Player p = (Player) sender;
					// With NoRecipes this subcommand does nothing.
					if (!getConfig().getBoolean("Options.NoRecipes")) {
						showRecipes(p);
					}
				} // Recipes
				else if (args[0].equalsIgnoreCase("setEMC")) {
					if (!sender.hasPermission("transmute.admin")) {
						return false;
					}
					// With only one argument, setEMC and resetEMC just print their usage.
					sender.sendMessage(ChatColor.RED + "/transmute setEMC <material_id | hand> <value>");
				} else if (args[0].equalsIgnoreCase("resetEMC")) {
					if (!sender.hasPermission("transmute.admin")) {
						return false;
					}
					sender.sendMessage(ChatColor.RED + "/transmute resetEMC <material_id>");
				} else if (args[0].equalsIgnoreCase("reload")) {
					if (!sender.hasPermission("transmute.admin")) {
						return false;
					}
					// Rebuilds material values from the reloaded config; balances in memory are
					// kept as they are.
					this.reloadConfig();
					calculateEMC();
					sender.sendMessage(ChatColor.DARK_GREEN + "[EMC] Reload Complete");
				} // reload
			} else if (args.length == 2) {
				if (args[0].equalsIgnoreCase("setEMC")) {
					if (!sender.hasPermission("transmute.admin")) {
						return false;
					}
					sender.sendMessage(ChatColor.RED + "/transmute setEMC <material_id | hand> <value>");
				} else if (args[0].equalsIgnoreCase("resetEMC")) {
					if (!sender.hasPermission("transmute.admin")) {
						return false;
					}
					Material m = Material.matchMaterial(args[1]);
					if (m != null) {
						// The override is keyed by enum name, and an emptied CustomEMC section is
						// removed entirely; values change only after a reload.
						if (getConfig().contains("CustomEMC." + m.name())) {
							getConfig().set("CustomEMC." + m.name(), null);
							this.saveConfig();
							sender.sendMessage(ChatColor.GREEN + "Reset EMC for " + formatM(m));
							if (getConfig().getConfigurationSection("CustomEMC").getKeys(false).size() <= 0) {
								getConfig().set("CustomEMC", null);
								this.saveConfig();
							}
							sender.sendMessage(ChatColor.YELLOW + "/transmute reload to recalculate EMC");
						} else {
							sender.sendMessage(ChatColor.RED + "Can't find CustomEMC for " + formatM(m));
						}
					} else {
						sender.sendMessage(ChatColor.RED + "resetEMC: Unknown Material '" + args[1].toLowerCase() + "'");
					}
				}
			} else if (args.length == 3) {
				if (args[0].equalsIgnoreCase("setEMC")) {
					if (!sender.hasPermission("transmute.admin")) {
						return false;
					}
					Material m = Material.matchMaterial(args[1]);
					if (m != null) {
						// Accepts anything Double.parseDouble accepts, such as "1e3"; a value of
						// zero or less is stored but ignored by calculateEMC.
						if (isNumber(args[2])) {
							double value = Double.parseDouble(args[2]);
							getConfig().set("CustomEMC." + m.name(), value);
							this.saveConfig();
							sender.sendMessage(ChatColor.GREEN + "Set EMC for " + formatM(m) + " to " + value);
							sender.sendMessage(ChatColor.YELLOW + "/transmute reload to recalculate EMC");
						} else {
							sender.sendMessage(ChatColor.RED + "setEMC: Invalid Number '" + args[2] + "'");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "setEMC: Unknown Material '" + args[1].toLowerCase() + "'");
					}
				}
			}
		}

		return true;
	} // command

	/**
	 * Offers subcommands for the first argument, with the admin ones only for transmute.admin, and
	 * the existing CustomEMC keys in lower case after resetEMC; the list is sorted and then kept
	 * only where it starts with the last typed word, ignoring case, with an empty word keeping
	 * all.
	 */
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		List<String> choices = new ArrayList<String>();
		if (command.getName().equalsIgnoreCase("transmute")) {
			if (args.length == 1) {
				choices.add("top");
				choices.add("recipes");
				if (sender.hasPermission("transmute.admin")) {
					choices.add("setEMC");
					choices.add("resetEMC");
					choices.add("reload");
				}
			} else if (args.length == 2) {
				if (sender.hasPermission("transmute.admin")) {
					if (args[0].equalsIgnoreCase("resetEMC")) {
						if (getConfig().contains("CustomEMC")) {
							for (String b : getConfig().getConfigurationSection("CustomEMC").getKeys(false)) {
								choices.add(b.toLowerCase());
							}
						}
					}
				}
			}
		}
		Collections.sort(choices);

		if (args[args.length - 1].length() > 0) {
			choices.removeIf(first -> !first.toLowerCase().startsWith(args[args.length - 1].toLowerCase()));
		}
		return choices;
	} // tab

	public String formatM(Material m) {
		// basically un-enums the material name
		String s = m.toString();
		// Example: DARK_OAK_LOG becomes "Dark Oak Log".
		s = s.replaceAll("_", " ");
		s = WordUtils.capitalizeFully(s);
		return s;
	}

	public void createTable(Player p) {
		// This inventory is only passed on; updateTable builds and opens its own, with the title
		// ending in page 0.
		Inventory inv = Bukkit.createInventory(p, 54, "EMC Chest (EMC: " + dFormat(getEMC(p, 0)) + ") 0");

		// Must run before updateTable so that learned materials without a value are not listed.
		checkNull(p); // gets rid of null entries
		updateTable(p, inv, 0);
	} // createTable

	@SuppressWarnings("deprecation")
	public void showRecipes(Player p) {
		Inventory inv = Bukkit.createInventory(p, 54, "EMC Recipes");
		String diff = getConfig().getString("Options.RecipeDifficulty");

		for (int i = 0; i < 54; i++) {
			inv.setItem(i, createItem(Material.BLACK_STAINED_GLASS_PANE, "", true));
		}

		inv.setItem(0, new ItemStack(Material.REDSTONE));
		inv.setItem(2, new ItemStack(Material.REDSTONE));
		inv.setItem(18, new ItemStack(Material.REDSTONE));
		inv.setItem(20, new ItemStack(Material.REDSTONE));

		inv.setItem(1, new ItemStack(Material.GLOWSTONE_DUST));
		inv.setItem(9, new ItemStack(Material.GLOWSTONE_DUST));
		inv.setItem(11, new ItemStack(Material.GLOWSTONE_DUST));
		inv.setItem(19, new ItemStack(Material.GLOWSTONE_DUST));

		if (diff.equalsIgnoreCase("normal")) {
			inv.setItem(10, new ItemStack(Material.DIAMOND));
		}else {
			inv.setItem(10, new ItemStack(Material.NETHER_STAR));
		}
		inv.setItem(12, getCustom(Material.MAGMA_CREAM));

		inv.setItem(6, new ItemStack(Material.OBSIDIAN));
		inv.setItem(8, new ItemStack(Material.OBSIDIAN));
		inv.setItem(24, new ItemStack(Material.OBSIDIAN));
		inv.setItem(26, new ItemStack(Material.OBSIDIAN));

		inv.setItem(7, new ItemStack(Material.STONE));
		inv.setItem(15, new ItemStack(Material.STONE));
		inv.setItem(17, new ItemStack(Material.STONE));
		inv.setItem(25, new ItemStack(Material.STONE));

		inv.setItem(16, getCustom(Material.MAGMA_CREAM));
		inv.setItem(14, getCustom(Material.PAPER));

		p.openInventory(inv);
	} // showRecipes

	public void checkNull(Player p) { // removes learned items that no longer have an EMC value
		if (getConfig().contains("Users." + p.getUniqueId().toString() + ".Learned")) {
			for (String b : getConfig().getConfigurationSection("Users." + p.getUniqueId().toString() + ".Learned").getKeys(false)) {
				// A name that matchMaterial can't resolve gives null, which hasEMC treats as
				// valueless, so it is removed too.
				if (!hasEMC(Material.matchMaterial(b))) {
					getConfig().set("Users." + p.getUniqueId().toString() + ".Learned." + b, null);
					this.saveConfig();
				}
			}
		}
	}

	public void updateTable(Player p, Inventory i, String s) {
		// updates table with the page number at the end of the title
		String[] args = s.split(" ");
		// Takes the page from the title's last word, so "EMC Chest (EMC: 1,235) 2" gives 2.
		updateTable(p, i, Integer.parseInt(args[args.length - 1]));
	} // updateTable

	public void updateTable(Player p, Inventory inv, int page) {
		// Each page holds 52 items, since slots 45 and 53 are filled with the page buttons before
		// addItem runs. A page past the end steps back once: 60 items asked for page 2 gives 60 -
		// 104 <= 0, so page 1. A new inventory is built and opened in place of the one passed in.
		List<Material> learnedItems = buyableItems(p);
		if ((learnedItems.size() - (52 * page)) <= 0) {
			page -= 1;
		}
		if (page < 0) {
			page = 0;
		}
		inv = Bukkit.createInventory(p, 54, "EMC Chest (EMC: " + dFormat(getEMC(p, 0)) + ") " + page);
		if (learnedItems.isEmpty()) {
			p.openInventory(inv);
			return;
		}

		// Sorted by unit value, highest first.
		Collections.sort(learnedItems, new Comparator<Material>() {
			public int compare(Material o1, Material o2) {
				return Double.compare(getEMC(o2), getEMC(o1));
			}
		});

		// Drops the items of earlier pages.
		if (learnedItems.size() > (page * 52)) {
			learnedItems = learnedItems.subList(page * 52, learnedItems.size());
		}

		inv.setItem(45, createItem(Material.COMMAND_BLOCK, "Previous Page"));
		inv.setItem(53, createItem(Material.CHAIN_COMMAND_BLOCK, "Next Page"));

		double pEMC = getEMC(p, 0);
		int added = 0;
		for (Material m : learnedItems) {
			if (++added > 52) {
				break;
			}
			// Shows how many the player can afford, capped at 64; a balance of 100 with a value of
			// 30 gives floor(3.33) = 3.
			inv.addItem(emcItem(m, (int) Math.min(64, Math.floor(pEMC / getEMC(m)))));
		}
		p.openInventory(inv);

	} // updateTable

	public int getPage(String s) {
		String[] args = s.split(" ");
		return Integer.parseInt(args[args.length - 1]);
	} // getPage

	/**
	 * The lore shows the unit value and, for more than one item, the total; value 30 with amount 3
	 * gives "Stack EMC: 90".
	 */
	public ItemStack emcItem(Material m, int amount) {
		ItemStack item = new ItemStack(m, amount);
		ItemMeta im = item.getItemMeta();
		List<String> lore = new ArrayList<String>();
		lore.add(ChatColor.YELLOW + "EMC: " + ChatColor.WHITE.toString() + dFormat(getEMC(m)));
		if (amount > 1) {
			lore.add(ChatColor.YELLOW + "Stack EMC: " + ChatColor.WHITE.toString() + dFormat(getEMC(m) * amount));
		}
		im.setLore(lore);
		item.setItemMeta(im);
		return item;
	} // emcItem

	public List<Material> buyableItems(Player p) {
		// Lists only learned materials whose unit value the balance covers, so the chest shows
		// just what the player can afford at least one of.
		double pEMC = getEMC(p, 0);
		List<Material> learnedItems = new ArrayList<Material>();
		if (getConfig().contains("Users." + p.getUniqueId().toString() + ".Learned")) {
			for (String b : getConfig().getConfigurationSection("Users." + p.getUniqueId().toString() + ".Learned").getKeys(false)) {
				Material m = Material.matchMaterial(b);
				if (pEMC >= getEMC(m)) {
					learnedItems.add(m);
				}
			}
		}
		return learnedItems;
	} // buyableItems

	@EventHandler
	public void invDrag(InventoryDragEvent e) {
		// Both plugin screens are created with the player as holder, so this cancels drags in
		// either of them.
		if (e.getView().getTitle().contains("EMC") && (e.getInventory().getHolder() instanceof Player)) {
			e.setCancelled(true);
		}
	}

	/**
	 * Handles the chest and recipe screens: clicks in the chest buy items or turn pages,
	 * shift-clicks in the player's own inventory sell items, and every change redraws the chest
	 * with the new balance and the page taken from the title.
	 */
	@EventHandler
	public void invClick(InventoryClickEvent e) {
		// ==[EMC TABLE]====================================================
		if (!(e.getWhoClicked() instanceof Player)) {
			return;
		}
		if (e.getClickedInventory() == null) {
			return;
		}
		Player p = (Player) e.getWhoClicked();

		if (e.getView().getTitle().contains("EMC Chest")) {
			if (e.getInventory().getHolder() instanceof Player) {
				// Double-click is cancelled so that collecting to the cursor can't pull stacks out
				// of the chest.
				if (e.getClick() == ClickType.DOUBLE_CLICK) {
					e.setCancelled(true);
				} else if (e.getClickedInventory().getSize() == 54) {
					// Page buttons have no value; the new page is the title's page plus or minus
					// 1, which updateTable then clamps.
					if (!hasEMC(e.getCurrentItem()) && e.getCurrentItem() != null) {
						if (e.getCurrentItem().getType() == Material.CHAIN_COMMAND_BLOCK) {
							// up page
							updateTable(p, e.getInventory(), getPage(e.getView().getTitle()) + 1);
						} else if (e.getCurrentItem().getType() == Material.COMMAND_BLOCK) {
							// down page
							updateTable(p, e.getInventory(), getPage(e.getView().getTitle()) - 1);
						}
					}

					// Shift-click buys the displayed amount, up to a max stack, at emcWorth each;
					// value 30 with 3 shown costs 90. It needs an empty storage slot.
					if (e.isShiftClick()) {
						if (!hasEMC(e.getCurrentItem()) || !hasSpace(p.getInventory().getStorageContents())) {
							e.setCancelled(true);
						} else {
							giveEMC(p, -(emcWorth(e.getCurrentItem()) * Math.min(e.getCurrentItem().getAmount(), e.getCurrentItem().getType().getMaxStackSize())));
							p.getInventory().addItem(new ItemStack(e.getCurrentItem().getType(), Math.min(e.getCurrentItem().getAmount(), e.getCurrentItem().getType().getMaxStackSize())));
							e.setCancelled(true);
							updateTable(p, e.getInventory(), e.getView().getTitle());
						}
					} else if (e.isRightClick()) {
						if (!hasEMC(e.getCurrentItem()) || !hasSpace(p.getInventory().getStorageContents())) {
							e.setCancelled(true);
						} else {
							giveEMC(p, -emcWorth(e.getCurrentItem()));
							p.getInventory().addItem(new ItemStack(e.getCurrentItem().getType(), 1));
							e.setCancelled(true);
							updateTable(p, e.getInventory(), e.getView().getTitle());
						}
					} else {
						// Every other click in the chest is cancelled, so items can't be taken
						// from it directly.
						e.setCancelled(true);
					}
				} else {
					// In the player's own inventory only shift-clicks are handled: a valued stack
					// is sold whole and its material learned on first sale, so a stack of 10 worth
					// 30 each adds 300, while unvalued items are blocked. Other clicks there are
					// not cancelled.
					if (e.isShiftClick()) {
						if (hasEMC(e.getCurrentItem())) {
							if (!hasLearned(p, e.getCurrentItem().getType())) {
								learnMaterial(p, e.getCurrentItem().getType());
							}
							giveEMC(p, emcWorth(e.getCurrentItem()) * e.getCurrentItem().getAmount());
							e.setCurrentItem(null);
							e.setCancelled(true);
							updateTable(p, e.getInventory(), e.getView().getTitle());
						} else {
							e.setCancelled(true);
						}
					}
				}
			}
		} else if (e.getView().getTitle().contains("EMC Recipes")) {
			// The recipe screen is display only, so every click in it is cancelled.
			if (e.getInventory().getHolder() instanceof Player) {
				e.setCancelled(true);
			}
		}
	} // invClick

	/**
	 * Only an empty slot counts as space; a partial stack of the same item does not.
	 */
	public static boolean hasSpace(ItemStack[] items) {
		for (ItemStack item : items) {
			if (item == null)
				return true;
		}

		return false;
	} // hasSpace

	/**
	 * Anything Double.parseDouble accepts counts as a number, and null does not.
	 */
	public static boolean isNumber(String strNum) {
		try {
			Double.parseDouble(strNum);
		} catch (NumberFormatException | NullPointerException nfe) {
			return false;
		}
		return true;
	} // isNumber

	/**
	 * Builds one item with a white display name, which updateTable uses for the page buttons.
	 */
	public ItemStack createItem(Material m, String name) {
		ItemStack item = new ItemStack(m, 1);
		ItemMeta itemmeta = item.getItemMeta();
		itemmeta.setDisplayName(ChatColor.WHITE + name);
		item.setItemMeta(itemmeta);
		return item;
	} // createItem

	public ItemStack createItem(Material m, String name, boolean hide) {
		ItemStack item = new ItemStack(m, 1);
		ItemMeta itemmeta = item.getItemMeta();
		itemmeta.setDisplayName(ChatColor.WHITE + name);

		if (hide) {
			// Hides enchantment lines so the Lure 7 marker on custom items does not show in the
			// tooltip.
			itemmeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
		}
		item.setItemMeta(itemmeta);
		return item;
	} // createItem

} // main class
