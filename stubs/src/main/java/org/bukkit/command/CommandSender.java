// Stand-in for the Bukkit API: who sends a command. Ops have every permission; each message
// sent is printed to the console without its colours and kept to be read back.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
	private final String name;
	private final List<String> messages = new ArrayList<String>();
	private boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
