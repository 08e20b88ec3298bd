// Stand-in for Bukkit's Player: an online player of the console Server, known by name.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private Player killer;

	public Player(String name) {
		super(name);
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(getName().getBytes());
	}

	public Player getPlayer() {
		return this;
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}

	// The console has no world: every player stands at spawn.
	public String getLocation() {
		return "spawn";
	}

	public void playSound(String location, Sound sound, float volume, float pitch) {
		System.out.println("[sound to " + getName() + "] " + sound + " at " + location + " " + volume + " " + pitch);
	}
}
