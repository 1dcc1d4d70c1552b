// Stand-in for the Bukkit API and server: players, recipes, commands, and the host's part that
// loads a plug-in through its plugin.yml, enables it, dispatches its commands and disables it on shutdown.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = new CommandSender("CONSOLE", true);
	private final Map<UUID, Player> players = new LinkedHashMap<UUID, Player>();
	private final List<Recipe> recipes = new ArrayList<Recipe>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	public Server(File folder) {
		this.folder = folder;
		new File(folder, "plugins").mkdirs();
		Bukkit.setServer(this);
	}

	public void loadPlugins() throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
			commands.put(entry.getKey(), new Command(entry.getKey(), (String) entry.getValue().get("usage"), plugin));
		}
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void shutdown() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	public Player join(String name) {
		Player player = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		players.put(player.getUniqueId(), player);
		return player;
	}

	/**
	 * Unlike Bukkit, an unknown command sends no message here, and the line is split on single
	 * spaces only, so two spaces give an empty argument.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		Command command = commands.get(args[0].toLowerCase());
		return command != null && command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
	}

	public Command getPluginCommand(String name) {
		return commands.get(name);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Unlike Bukkit's read-only view, this is the live map's values, so removing from it removes
	 * the player.
	 */
	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player player = players.get(id);
		return player != null ? player : () -> null;
	}

	public boolean addRecipe(Recipe recipe) {
		return recipes.add(recipe);
	}

	public Iterator<Recipe> recipeIterator() {
		return recipes.iterator();
	}

	public List<Recipe> getRecipesFor(ItemStack result) {
		List<Recipe> found = new ArrayList<Recipe>();
		for (Recipe recipe : recipes) {
			if (recipe.getResult().getType() == result.getType()) {
				found.add(recipe);
			}
		}
		return found;
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new Inventory(owner, size, title);
	}
}
