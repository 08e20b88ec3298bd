// Stand-in for Bukkit's ChatColor: the colours KillRank uses, each printing as § and its code.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), DARK_GREEN('2'), GREEN('a'), AQUA('b'), RED('c'), GOLD('6'), GRAY('7'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		// Unlike Bukkit, this keeps the code's case.
		return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E([0-9A-Fa-fK-Ok-oRr])", "\u00a7$1");
	}
}
