/*
 * Tracks player kills in the plugin config and moves players up numbered ranks, keeping each rank
 * in step with a permission group through Vault. onEnable looks up the Vault Permission service,
 * registers this class for events, and writes a starter rank table when config.yml is absent. Join
 * events seed Rank and Kills entries under Players.<uuid>. Death events credit the killer and,
 * once the current rank's Kills threshold is met, advance the rank, reset kills, swap groups and
 * run console commands. Commands read or set the same Players entries, and changes are written to
 * disk with saveConfig.
 */
package me.teltebex.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	/**
	 * Filled by setupPermissions and stays null when no Vault provider is registered; both RankSet
	 * and promotion call methods on it.
	 */
	public static Permission permission = null;

	/**
	 * Returns whether a provider was found, though onEnable ignores the result.
	 */
	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager()
				.getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}
		return (permission != null);
	}

	/**
	 * Seeds ranks 0 to 3, each needing 1 kill and holding one console command, with MaxRankAmount
	 * 3. Each command list is set empty, read back with getStringList, appended to, then set
	 * again.
	 */
	private void setupConfig() {
		saveDefaultConfig();
		getConfig().set("Prefix", "&e[&aKillRank&e]");
		getConfig().set("MaxRankAmount", 3);
		getConfig().set("Ranks.0.Name", "Default");
		getConfig().set("Ranks.0.Kills", 1);
		getConfig().set("Ranks.1.Name", "Default2");
		getConfig().set("Ranks.1.Kills", 1);
		getConfig().set("Ranks.2.Name", "Default3");
		getConfig().set("Ranks.2.Kills", 1);
		getConfig().set("Ranks.3.Name", "Default3");
		getConfig().set("Ranks.3.Kills", 1);
		getConfig().set("Ranks.0.Commands", new ArrayList<String>());
		getConfig().set("Ranks.1.Commands", new ArrayList<String>());
		getConfig().set("Ranks.2.Commands", new ArrayList<String>());
		getConfig().set("Ranks.3.Commands", new ArrayList<String>());
		List<String> list = getConfig().getStringList("Ranks.0.Commands");
		list.add("say player ranked up!");
		getConfig().set("Ranks.0.Commands", list);
		List<String> list1 = getConfig().getStringList("Ranks.1.Commands");
		list1.add("say player ranked up!");
		getConfig().set("Ranks.1.Commands", list1);
		List<String> list2 = getConfig().getStringList("Ranks.2.Commands");
		list2.add("say player ranked up!");
		getConfig().set("Ranks.2.Commands", list2);
		List<String> list3 = getConfig().getStringList("Ranks.3.Commands");
		list3.add("say player ranked up!");
		getConfig().set("Ranks.3.Commands", list3);
		// Writes the seeded values to disk, since set alone only changes the in-memory config.
		saveConfig();
	}

	public void onEnable() {
		setupPermissions();
		getServer().getPluginManager().registerEvents(this, this);
		// Defaults are written only when config.yml is missing, so an existing file is never
		// overwritten.
		if (!(new File(getDataFolder(), "config.yml").exists())) {
			saveDefaultConfig();
			setupConfig();
		}
	}

	// Shows a title through the vanilla /title command run from the console.
	public void sendTitle(Player player, String title, String subtitle, int fadeinTime, int showTime, int fadeoutTime) {
		// Dispatches as the console, so the player needs no permission for /title. The times
		// command goes first so its fade-in, stay and fade-out apply to the title and subtitle
		// that follow.
		Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
				"title  " + player.getName() + " times " + fadeinTime + " " + showTime + " " + fadeoutTime);
		Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "title " + player.getName() + " title \"" + title + "\"");
		Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
				"title " + player.getName() + " subtitle \"" + subtitle + "\"");
	}

	/**
	 * Each command name is tested in its own if, and the method returns false on every path.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		String toTranslate = getConfig().getString("Prefix");
		String prefix = ChatColor.translateAlternateColorCodes('&', toTranslate);
		Player player = sender instanceof Player ? (Player) sender : null;
		// Only a player sender gets the Rank title; a console sender gets no reply.
		if (cmd.getName().equalsIgnoreCase("Rank") && player != null) {
			int playerRank = getConfig().getInt("Players." + player.getPlayer().getUniqueId() + ".Rank");
			int kills = getConfig().getInt("Players." + player.getPlayer().getUniqueId() + ".Kills");
			int killsNeeded = getConfig().getInt("Ranks." + playerRank + ".Kills");
			String rankName = getConfig().getString("Ranks." + playerRank + ".Name");
			String title = ChatColor.GREEN + "Rank: " + ChatColor.GOLD + rankName + "!";
			// Example: at rank 0, whose threshold is 1, with 0 kills the subtitle shows 1.
			String subtitle = ChatColor.GREEN + "Kills Needed: " + (killsNeeded - kills);
			sendTitle(player, title, subtitle, 1, 1, 1);
		}
		if (cmd.getName().equalsIgnoreCase("RankReload")) {
			sender.sendMessage(prefix + " " + ChatColor.RED + "Config Reloaded");
			reloadConfig();
		}
		if (cmd.getName().equalsIgnoreCase("RankSet")) {
			if (args.length == 2) {
				String playerName = args[0];
				Player targetPlayer = Bukkit.getPlayer(playerName);
				// A level that is not a whole number makes parseInt throw NumberFormatException
				// out of this handler.
				int rankIndex = Integer.parseInt(args[1]);
				// The bound is inclusive, so with MaxRankAmount 3 the indices 0 to 3 pass,
				// matching the four seeded ranks.
				if (rankIndex <= getConfig().getInt("MaxRankAmount")) {
					getConfig().set("Players." + targetPlayer.getUniqueId() + ".Rank", rankIndex);
					saveConfig();
					String rankGroup = getConfig().getString("Ranks." + rankIndex + ".Name");
					sender.sendMessage(prefix + " " + ChatColor.DARK_GREEN + targetPlayer.getName() + ChatColor.DARK_GREEN
							+ "'s" + ChatColor.GRAY + " Rank has been changed to " + ChatColor.RED + rankGroup);
					// Removes the current primary group and adds a group named after the rank's
					// Name, so permission group names must match rank names.
					permission.playerRemoveGroup(targetPlayer, permission.getPrimaryGroup(targetPlayer));
					permission.playerAddGroup(targetPlayer, rankGroup);
				} else {
					sender.sendMessage(ChatColor.BLUE + "Invalid Rank!");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "Do /RankSet (Player) (Level)");
			}
		}
		return false;
	}

	@EventHandler
	public void onKill(PlayerDeathEvent event) {
		String toTranslate = getConfig().getString("Prefix");
		String prefix = ChatColor.translateAlternateColorCodes('&', toTranslate);
		Player killerPlayer = event.getEntity().getKiller();
		// getKiller gives null for deaths without a player killer, and instanceof is false for
		// null, so those deaths return here.
		if (!(event.getEntity().getKiller() instanceof Player)) {
			return;
		}
		String killed = event.getEntity().getName();
		String killerName = event.getEntity().getKiller().getName();
		event.setDeathMessage(ChatColor.RED + killed + " has been slain by " + killerName);
		int kills = getConfig().getInt("Players." + killerPlayer.getPlayer().getUniqueId() + ".Kills");
		int newKills = kills + 1;
		getConfig().set("Players." + killerPlayer.getPlayer().getUniqueId() + ".Kills", newKills);
		saveConfig();
		// The rank is read as a string so it can form the Ranks.<rank>.Kills path for the killer's
		// current rank.
		String rankKey = getConfig().getString("Players." + killerPlayer.getPlayer().getUniqueId() + ".Rank");
		int nextRank = getConfig().getInt("Players." + killerPlayer.getPlayer().getUniqueId() + ".Rank") + 1;
		int maxRank = getConfig().getInt("MaxRankAmount");
		// Example: at rank 0 with threshold 1, the first kill makes Kills 1, which meets 1;
		// nextRank 1 is within MaxRankAmount 3, so the killer moves to rank 1 with kills reset to
		// 0.
		if (getConfig().getInt("Players." + killerPlayer.getPlayer().getUniqueId() + ".Kills") >= getConfig()
				.getInt("Ranks." + rankKey + ".Kills")) {
			// At rank 3 with MaxRankAmount 3, nextRank is 4, so only the max-rank message is sent
			// and kills keep counting.
			if (nextRank <= maxRank) {
				int rank = getConfig().getInt("Players." + killerPlayer.getPlayer().getUniqueId() + ".Rank");
				int newRank = rank + 1;
				killerPlayer
						.sendMessage(prefix + " " + ChatColor.AQUA + ChatColor.BOLD + "Level Up!");
				String newRankName = getConfig().getString("Ranks." + newRank + ".Name");
				Bukkit.broadcastMessage(prefix + " " + ChatColor.AQUA + killerPlayer.getName() + ChatColor.GREEN
						+ " has ranked to " + ChatColor.GREEN + newRankName + ChatColor.GREEN + "!");
				getConfig().set("Players." + killerPlayer.getPlayer().getUniqueId() + ".Kills", 0);
				getConfig().set("Players." + killerPlayer.getPlayer().getUniqueId() + ".Rank", newRank);
				saveConfig();
				permission.playerRemoveGroup(killerPlayer, permission.getPrimaryGroup(killerPlayer));
				permission.playerAddGroup(killerPlayer, newRankName);
				killerPlayer.playSound(killerPlayer.getLocation(), Sound.ENDERDRAGON_GROWL, 2.0F, 1.0F);
				String subtitle = ChatColor.GREEN + "You ranked to " + newRankName + "!";
				sendTitle(killerPlayer, prefix, subtitle, 1, 1, 1);
				// Runs the commands of the rank just completed (rank, not newRank). replaceAll
				// treats "player" as a regex and substitutes every match, even inside longer
				// words.
				for (String s : getConfig().getStringList("Ranks." + rank + ".Commands")) {
					s = s.replaceAll("player", killerName);
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s);
				}
			} else {
				killerPlayer.sendMessage(prefix + " " + ChatColor.GOLD + "You are already max rank!");
			}
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		String toTranslate = getConfig().getString("Prefix");
		String prefix = ChatColor.translateAlternateColorCodes('&', toTranslate);
		Player player = event.getPlayer();
		// Players whose Rank is already set return early, so the broadcast and seeding happen only
		// on a first join.
		if (getConfig().isSet("Players." + player.getPlayer().getUniqueId() + ".Rank")) {
			return;
		} else {
			getConfig().set("Players." + player.getPlayer().getUniqueId() + ".Rank", 0);
			getConfig().set("Players." + player.getPlayer().getUniqueId() + ".Kills", 0);
			// Reads back the 0 just set, so the broadcast uses Ranks.0.Name.
			int playerRank = getConfig().getInt("Players." + player.getUniqueId() + ".Rank");
			String rankName = getConfig().getString("Ranks." + playerRank + ".Name");
			Bukkit.broadcastMessage(prefix + " " + ChatColor.AQUA + player.getName() + ChatColor.GREEN
					+ " has rank " + ChatColor.GREEN + rankName + ChatColor.GREEN + "!");
			getConfig().set("Players." + player.getUniqueId() + ".Kills", 0);
			getConfig().set("Players." + player.getUniqueId() + ".Rank", 0);
			// Saves the new player entry so it survives a restart or reload.
			saveConfig();
		}
	}
}
