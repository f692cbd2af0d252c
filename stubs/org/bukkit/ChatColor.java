// Stand-in for Bukkit's chat colours: each prints as the section sign and its code.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), GRAY('7'), BLUE('9'), GREEN('a'), AQUA('b'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
