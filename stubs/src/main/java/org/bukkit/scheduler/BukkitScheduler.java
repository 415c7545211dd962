// Stand-in for the Bukkit API of a Minecraft server: runs tasks once their delay in ticks has passed on the
// server's tick count.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private record Task(Runnable task, long due) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(task, tick + delay));
	}

	/** Moves the tick count on to now and runs each task that is due by then. */
	public void tickTo(long now) {
		tick = now;
		List<Task> due = tasks.stream().filter(task -> task.due() <= now).toList();
		tasks.removeAll(due);
		due.forEach(task -> task.task().run());
	}
}
