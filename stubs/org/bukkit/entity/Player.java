// Stand-in for Bukkit's player: an entity that sends commands and receives messages.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean flying, allowFlight;
	private float walkSpeed = 0.2f, flySpeed = 0.1f;

	public Player(int id, String name, Location location) {
		super(id, name, location);
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().say(getName(), message);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public boolean isFlying() {
		return flying;
	}

	public void setFlying(boolean flying) {
		if (flying && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
		this.flying = flying;
	}

	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
	}

	public float getWalkSpeed() {
		return walkSpeed;
	}

	/**
	 * Bukkit throws unless the speed lies between -1 and 1; this stub takes any value.
	 */
	public void setWalkSpeed(float walkSpeed) {
		this.walkSpeed = walkSpeed;
	}

	public float getFlySpeed() {
		return flySpeed;
	}

	public void setFlySpeed(float flySpeed) {
		this.flySpeed = flySpeed;
	}
}
