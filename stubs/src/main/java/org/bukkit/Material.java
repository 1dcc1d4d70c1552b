// Stand-in for the Bukkit API: the materials EMC_Chest names, with their stack sizes and durabilities.
package org.bukkit;

public enum Material {
	AIR, STONE, COBBLESTONE, DIRT, SAND, GRAVEL, OBSIDIAN, COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, REDSTONE, GLOWSTONE_DUST,
	NETHER_STAR, ENDER_PEARL(16, 0), STRING, FEATHER, STICK, PAPER, MAGMA_CREAM, POPPY, DANDELION, BROWN_MUSHROOM, RED_MUSHROOM,
	OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG,
	OAK_PLANKS, SPRUCE_PLANKS, BIRCH_PLANKS, JUNGLE_PLANKS, ACACIA_PLANKS, DARK_OAK_PLANKS,
	OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING,
	OAK_FENCE, SPRUCE_FENCE, BIRCH_FENCE, JUNGLE_FENCE, ACACIA_FENCE, DARK_OAK_FENCE,
	OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES,
	IRON_PICKAXE(1, 250), DIAMOND_SWORD(1, 1561), BLACK_STAINED_GLASS_PANE, COMMAND_BLOCK, CHAIN_COMMAND_BLOCK;

	private final int maxStackSize;
	private final short maxDurability;

	Material() {
		this(64, 0);
	}

	Material(int maxStackSize, int maxDurability) {
		this.maxStackSize = maxStackSize;
		this.maxDurability = (short) maxDurability;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}

	public short getMaxDurability() {
		return maxDurability;
	}

	/**
	 * Unlike Bukkit, this does not turn spaces into underscores or strip a minecraft: prefix; an
	 * unknown name still gives null.
	 */
	public static Material matchMaterial(String name) {
		try {
			return valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
