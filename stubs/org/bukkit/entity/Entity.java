// Stand-in for Bukkit's entity: a mob or a player standing in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
	private final int id;
	private final String name;
	private Location location;
	private Vector velocity = new Vector();
	private float fallDistance;
	private int fireTicks;

	public Entity(int id, String name, Location location) {
		this.id = id;
		this.name = name;
		this.location = location;
	}

	public int getEntityId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	// As on a server, a teleport ends the fall: the fall distance goes back to 0.
	public boolean teleport(Location location) {
		this.location = location;
		fallDistance = 0;
		return true;
	}

	public Vector getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	public float getFallDistance() {
		return fallDistance;
	}

	public void setFallDistance(float fallDistance) {
		this.fallDistance = fallDistance;
	}

	public int getFireTicks() {
		return fireTicks;
	}

	public void setFireTicks(int fireTicks) {
		this.fireTicks = fireTicks;
	}
}
