// Stand-in for Bukkit's Sound: the one sound KillRank plays.
package org.bukkit;

public enum Sound {
	ENDERDRAGON_GROWL
}
