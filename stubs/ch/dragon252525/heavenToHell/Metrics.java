// Stand-in for the statistics client that the plug-in starts: no statistics server exists here,
// so it sends nothing.
package ch.dragon252525.heavenToHell;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public boolean start() {
		return false;
	}
}
