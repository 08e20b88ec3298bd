// Stand-in for Vault's Permission service: each player's groups in memory, the primary one first.
package net.milkbowl.vault.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Permission {
	private final Map<UUID, List<String>> groups = new HashMap<>();

	private List<String> groups(Player player) {
		return groups.computeIfAbsent(player.getUniqueId(), id -> new ArrayList<>());
	}

	public String getPrimaryGroup(Player player) {
		return groups(player).isEmpty() ? null : groups(player).get(0);
	}

	public boolean playerAddGroup(Player player, String group) {
		return changed(player, groups(player).add(group));
	}

	public boolean playerRemoveGroup(Player player, String group) {
		return changed(player, groups(player).remove(group));
	}

	private boolean changed(Player player, boolean changed) {
		if (changed) {
			// Prints each change with the player's groups; Vault's own service prints nothing.
			System.out.println("[groups of " + player.getName() + "] " + groups(player));
		}
		return changed;
	}
}
