// Stand-in for Bukkit's scheduler: repeating tasks run on the main thread as the server's ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, currentTick + delay, period));
		return tasks.size();
	}

	/**
	 * Ticks pass only when called here, not twenty a second as on a server.
	 */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (int t = 0; t < tasks.size(); t++) {
				Task task = tasks.get(t);
				if (task.due != currentTick) continue;
				task.due += task.period;
				task.runnable.run();
			}
		}
	}
}
