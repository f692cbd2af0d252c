// Stand-in for Bukkit's world: its entities are those of the server standing in it.
package org.bukkit;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Entity;

public class World {
	private final String name;
	private final Server server;

	World(String name, Server server) {
		this.name = name;
		this.server = server;
	}

	public String getName() {
		return name;
	}

	public List<Entity> getEntities() {
		return server.entities.stream().filter(e -> e.getWorld() == this).collect(Collectors.toList());
	}

	public Chunk getChunkAt(Location loc) {
		return new Chunk(this, (int) Math.floor(loc.getX()) >> 4, (int) Math.floor(loc.getZ()) >> 4);
	}

	// A stand-in world has no terrain: each of its chunks counts as loaded.
	public void loadChunk(Chunk chunk) {
	}
}
