// Stand-in for Bukkit's static entry point: it hands on to the console Server that is running.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static Player getPlayer(String name) {
		// Exact name only, case ignored; Bukkit also matches a name prefix.
		return server.players.get(name.toLowerCase());
	}

	public static CommandSender getConsoleSender() {
		return new CommandSender("CONSOLE");
	}

	public static void broadcastMessage(String message) {
		System.out.println("[broadcast] " + message);
	}

	// The console runs no vanilla commands: it prints them.
	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		System.out.println("[" + sender.getName() + " runs] " + commandLine);
		return true;
	}
}
