/*
 * Moves entities between linked worlds when they pass a height limit, keeping their motion, fall
 * distance and fire. The constructor records the worlds that have a next or previous link and
 * starts a repeating task. Each run passes every entity in those worlds to checkPos, which picks a
 * direction and calls warpEntity. Entities sent to the next world wait in fallingEntities until
 * onFallDamage cancels their first fall damage.
 */
package ch.dragon252525.heavenToHell;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

public class HeavenToHellMobTracker implements Listener{
	
	/**
	 * Filled only in the constructor, so worlds loaded afterwards are not scanned.
	 */
	private List<World> worlds = new ArrayList<World>();
	public List<Entity> fallingEntities = new ArrayList <Entity>();
	public HeavenToHell hth;
	
	/**
	 * Konstruktor
	 * @param hth
	 */
	public HeavenToHellMobTracker(HeavenToHell hth) 
	{
		this.hth = hth;
		for(World world : hth.getServer().getWorlds()){
			if(hth.nextWorld.containsKey(world.getName()) || hth.prevWorld.containsKey(world.getName())){
				this.worlds.add(world);
			}
		}
		this.moveScheduler();
	}
	
	/**
	 * Nimmt keinen FallDamage, wenn der Entity gerade nach unten gewarpt wurde.
	 * @param event
	 */
	@EventHandler(priority=EventPriority.HIGH)
	public void onFallDamage(EntityDamageEvent event) {
		Entity ent = event.getEntity();
		if(event.getCause() == EntityDamageEvent.DamageCause.FALL && fallingEntities.contains(ent)) {
			event.setCancelled(true);
			// Removed after one cancelled fall, so later falls hurt normally.
			fallingEntities.remove(ent);
		}
	}
	
	/**
	 * Teleport-Scheduler für Entitys
	 */
	public void moveScheduler(){
		// First run after 20 ticks, then every 40 ticks.
		hth.getServer().getScheduler().scheduleSyncRepeatingTask(hth, new Runnable() {
			@Override
			public void run() {
				for(World world : hth.getServer().getWorlds()) {
					if(worlds.contains(world)) {
						List<Entity> ents = world.getEntities();
						for (Entity ent: ents) {
							checkPos(ent);
						}
					}
				}
			}
		}, 20l, 40l);
	}
	
	/**
	 * Sucht die hinuntergefallenen Entitys
	 * @param ent
	 */
	public void checkPos(Entity ent) {
		//Entity im Himmel
		String world = ent.getWorld().getName();
		// Example: with maxDown 0 and maxUp 255, an entity at Y -3 goes next, one at Y 260 goes
		// prev.
		if(ent.getLocation().getBlockY() < hth.maxDown) {
			//Wenn für diese Welt kein Next Warp in config (Only Prev / None)
			if(!hth.nextWorld.containsKey(world) || hth.getServer().getWorld(hth.nextWorld.get(world)) == null) return;
			// Only downward warps are recorded, so only they have their fall damage cancelled.
			fallingEntities.add(ent);
			//Warp Next
			warpEntity(ent, ent.getLocation(), "next");
		}
		//Entity in der Hölle
		else if(ent.getLocation().getBlockY() > hth.maxUp) {
			//Wenn für diese Welt kein Prev Warp in config (Only Next / None)
			if(!hth.prevWorld.containsKey(world) || hth.getServer().getWorld(hth.prevWorld.get(world)) == null) return;
			//Warp Prev
			warpEntity(ent, ent.getLocation(), "prev");
		}
	}
	
	/**
	 * Effektive Teleportierung
	 * @param ent
	 * @param loc
	 * @param direction
	 */
	public void warpEntity(Entity ent, Location loc, String direction) {
		int xoffset = 0;
		int zoffset = 0;
		String world = ent.getWorld().getName();
		World worldTo = null;
		// Compares references, which matches because checkPos passes the same string literals.
		if(direction == "prev"){
			if(hth.prev_x_offset.containsKey(world))xoffset = hth.prev_x_offset.get(world);
			if(hth.prev_z_offset.containsKey(world))zoffset = hth.prev_z_offset.get(world);
			if(hth.prevWorld.containsKey(world)) worldTo = hth.getServer().getWorld(hth.prevWorld.get(world));
		}
		if(direction == "next"){
			if(hth.next_x_offset.containsKey(world))xoffset = hth.next_x_offset.get(world);
			if(hth.next_z_offset.containsKey(world))zoffset = hth.next_z_offset.get(world);
			if(hth.nextWorld.containsKey(world)) worldTo = hth.getServer().getWorld(hth.nextWorld.get(world));
		}
		
		Vector velocity = ent.getVelocity();
		float fall = ent.getFallDistance();
		int fire = ent.getFireTicks();
		
		// The target height is the opposite limit: falling out the bottom lands at maxUp, rising
		// out the top lands at maxDown.
		double Y=0;
		//-> Next
		if(loc.getBlockY() < hth.maxDown)Y=hth.maxUp;
		//-> Prev
		if(loc.getBlockY() > hth.maxUp)Y=hth.maxDown;
		
		// Example: x 100.5 with an offset of 1000 lands at x 1100.5; offsets default to 0.
		double X=loc.getX() + xoffset;
		double Z=loc.getZ() + zoffset;
		
		float pitch = loc.getPitch();
		float yaw = loc.getYaw();
		
		Location locTo = new Location(worldTo, X, Y, Z, yaw, pitch);
		Chunk chunk = worldTo.getChunkAt(locTo);
		// Loads the target chunk before teleporting so the entity arrives in a loaded area.
		worldTo.loadChunk(chunk);
		ent.teleport(locTo);
		// Values captured before the teleport are reapplied so the entity keeps moving as before.
		ent.setFireTicks(fire);
		ent.setVelocity(velocity);
		ent.setFallDistance(fall);
	}
}
