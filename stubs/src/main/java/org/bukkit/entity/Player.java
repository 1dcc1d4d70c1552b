// Stand-in for the Bukkit API: a player on the server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Player extends HumanEntity implements OfflinePlayer {
	private final UUID uniqueId;

	public Player(String name, UUID uniqueId) {
		super(name);
		this.uniqueId = uniqueId;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}
}
