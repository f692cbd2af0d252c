/*
 * Links worlds vertically. A player who falls below maxDown is teleported to the configured next
 * world at height maxUp, and one who rises above maxUp goes to the prev world at height maxDown,
 * with X and Z shifted by per-world offsets. loadWorlds copies the config's worlds section into
 * the six maps keyed by source world. The /hth command writes links into the config and then calls
 * loadWorlds so the maps match. The move listener reads those maps and calls warpPlayer, while
 * downward warps add the player to fallingPlayers so the damage listener cancels their landing
 * damage.
 */
package ch.dragon252525.heavenToHell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class HeavenToHell extends JavaPlugin implements Listener {

	/**
	 * These are keyed by source world name and rebuilt only by loadWorlds. A world may have a
	 * target with no offsets.
	 */
	public Map<String, Integer> prev_x_offset = new HashMap<String, Integer>();
	public Map<String, Integer> prev_z_offset = new HashMap<String, Integer>();
	public Map<String, Integer> next_x_offset = new HashMap<String, Integer>();
	public Map<String, Integer> next_z_offset = new HashMap<String, Integer>();
	public Map<String, String> prevWorld = new HashMap<String, String>();
	public Map<String, String> nextWorld = new HashMap<String, String>();
	
	/**
	 * Block-Y bounds that trigger a warp, and also the height where the player lands: falling to
	 * block Y -1 with a next link lands at Y 256 in the target, and rising to 257 lands at Y 0.
	 */
	public int maxDown = 0;
	public int maxUp = 256;
	
	// Players warped downwards; their next fall damage is cancelled
	public List<Player> fallingPlayers = new ArrayList<Player>();
	
	private String prefix = ChatColor.AQUA + "[HeavenToHell] " + ChatColor.GRAY;
	
	private HeavenToHellLang lang;
	
	@Override
	public void onDisable() {
		System.out.println("[HeavenToHell] disabled.");
	}

	@Override
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);
		// lang must exist before loadWorlds runs, because loadWorlds ends by calling lang_DE or
		// lang_EN on it.
		lang = new HeavenToHellLang();
		loadWorlds();
		Bukkit.getPluginManager().registerEvents(new HeavenToHellMobTracker(this), this);
		// An IOException from creating or starting Metrics is swallowed, so enabling still
		// finishes.
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		}
		System.out.println("[HeavenToHell] enabled.");
	}
	
	/**
	 * Only players are handled, and console senders get false. For a player every input returns
	 * true, and anything unmatched falls through to the help lines at the end.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			final Player p = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("hth")) {
				if (args.length >= 1) {
					// Links set by prev and next are stored under the sender's current world,
					// which becomes the source world of the link.
					String world = p.getWorld().getName();
					
					// The choice is saved to the config and applied to lang at once, so the
					// confirmation is already in the new language.
					if (args[0].equalsIgnoreCase("lang")) {
						if (args.length > 1) {
							if (args[1].equalsIgnoreCase("DE")) {
								getConfig().set("lang", "DE");
								saveConfig();
								lang.lang_DE();
								p.sendMessage(prefix + lang.changedLang);
								return true;
							}
							if (args[1].equalsIgnoreCase("EN")) {
								getConfig().set("lang", "EN");
								saveConfig();
								lang.lang_EN();
								p.sendMessage(prefix + lang.changedLang);
								return true;
							}
						}
						p.sendMessage(prefix + "/hth lang <DE|EN>");
						return true;
					}
					
					if (args[0].equalsIgnoreCase("info")) {
						if (args.length == 1) {
							showWorldInfo(p, world);
							return true;
						} else if (args.length > 1) {
							// The world must exist on the server, though it need not have any
							// links; showWorldInfo then shows empty entries.
							if (getServer().getWorld(args[1]) == null) {p.sendMessage(prefix + lang.worldDoesNotExist);return true;}
							showWorldInfo(p, args[1]);
							return true;
						} else {
							p.sendMessage(prefix + "/hth info <world>");
							return true;
						}
					}
					
					if (args[0].equalsIgnoreCase("prev")) {
						// The two-argument form stores offsets of 0, so the target keeps the same
						// X and Z as the source.
						if (args.length == 2) {
							if (getServer().getWorld(args[1]) == null) {p.sendMessage(prefix + lang.worldDoesNotExist);return true;}
							getConfig().set("worlds." + world + ".prev_world", args[1]);
							getConfig().set("worlds." + world + ".prev_x_offset", 0);
							getConfig().set("worlds." + world + ".prev_z_offset", 0);
							saveConfig();
							// Rebuilding the maps makes the new link take effect on the very next
							// move event without a reload.
							loadWorlds();
							p.sendMessage(prefix + replaceNoOffset(lang.prevNoOffset, world, args[1]));
							return true;
						}
						if (args.length >= 4) {
							if (getServer().getWorld(args[1]) == null) {p.sendMessage(prefix + lang.worldDoesNotExist);return true;}
							// A non-numeric offset throws here, before the config is changed, and
							// ends in the usage message below.
							try {
								int x = Integer.parseInt(args[2]);
								int z = Integer.parseInt(args[3]);
								getConfig().set("worlds." + world + ".prev_world", args[1]);
								getConfig().set("worlds." + world + ".prev_x_offset", x);
								getConfig().set("worlds." + world + ".prev_z_offset", z);
								saveConfig();
								loadWorlds();
								p.sendMessage(prefix + replaceWithOffset(lang.prevWithOffset, world, args[1], args[2], args[3]));
								return true;
							} catch (Exception e) { }
						}
						p.sendMessage(prefix + "/hth prev <world> [<x> <z>]");
						return true;
					}
					
					if (args[0].equalsIgnoreCase("next")) {
						if (args.length == 2) {
							if (getServer().getWorld(args[1]) == null) {p.sendMessage(prefix + lang.worldDoesNotExist);return true;}
							getConfig().set("worlds." + world + ".next_world", args[1]);
							getConfig().set("worlds." + world + ".next_x_offset", 0);
							getConfig().set("worlds." + world + ".next_z_offset", 0);
							saveConfig();
							loadWorlds();
							p.sendMessage(prefix + replaceNoOffset(lang.nextNoOffset, world, args[1]));
							return true;
						}
						if (args.length == 4) {
							if (getServer().getWorld(args[1]) == null) {p.sendMessage(prefix + lang.worldDoesNotExist);return true;}
							try {
								int x = Integer.parseInt(args[2]);
								int z = Integer.parseInt(args[3]);
								getConfig().set("worlds." + world + ".next_world", args[1]);
								getConfig().set("worlds." + world + ".next_x_offset", x);
								getConfig().set("worlds." + world + ".next_z_offset", z);
								saveConfig();
								loadWorlds();
								p.sendMessage(prefix + replaceWithOffset(lang.nextWithOffset, world, args[1], args[2], args[3]));
								return true;
							} catch (Exception e) { }
						}
						p.sendMessage("/hth next <world> [<x> <z>]");
						return true;
					}
					
					if (args[0].equalsIgnoreCase("reload")) {
						// Rereads config.yml from disk and then rebuilds the maps and the language
						// strings from it.
						reloadConfig();
						loadWorlds();
						p.sendMessage(prefix + "config.yml " + lang.reloaded);
						return true;
					}
				}
			}
			PluginDescriptionFile info = this.getDescription();
			p.sendMessage(ChatColor.AQUA + "FrameProtect " + ChatColor.YELLOW + info.getVersion() + ChatColor.AQUA + " by " + ChatColor.YELLOW + "ExampleAuthor");
			p.sendMessage(ChatColor.GRAY + "/hth <info|lang|next|prev>");
			return true;
		}
		return false;
	}

	/**
	 * {W1} becomes the source world, {W2} the target, and {x} and {z} the offsets exactly as
	 * typed. For example "from {W1} ... in {W2}" with world and world_nether reads "from world ...
	 * in world_nether".
	 */
	private String replaceWithOffset(String text, String w1, String w2, String x, String z) {
		return text.replace("{W1}", w1).replace("{W2}", w2).replace("{x}", x).replace("{z}", z);
	}
	
	private String replaceNoOffset(String text, String w1, String w2) {
		return text.replace("{W1}", w1).replace("{W2}", w2);
	}
	
	public void showWorldInfo(Player p, String world) {
		p.sendMessage(ChatColor.DARK_GREEN + "HeavenToHell " + lang.worldInfo1 + " - " + ChatColor.GREEN + world);
		p.sendMessage(ChatColor.BLUE + lang.worldInfo2 + ChatColor.AQUA + getInfosPrev(world));
		p.sendMessage(ChatColor.BLUE + lang.worldInfo3 + ChatColor.AQUA + getInfosNext(world));
	}
	
	/**
	 * Returns an empty string when the world has no prev link, and adds the offset text only when
	 * both offsets are present. A link to world_the_end with offsets 0,0 gives "world_the_end
	 * offset (x,z): 0,0" with colour codes.
	 */
	public String getInfosPrev(String world) {
		String w = "";
		String o = "";
		if (prevWorld.containsKey(world)) {
			w = prevWorld.get(world);
			if (prev_x_offset.containsKey(world) && prev_z_offset.containsKey(world)) {
				o = ChatColor.BLUE + "  offset (x,z): " + ChatColor.AQUA + prev_x_offset.get(world) + "," + prev_z_offset.get(world);
			}
		}
		
		return w + o;
	}
	
	public String getInfosNext(String world) {
		String w = "";
		String o = "";
		if (nextWorld.containsKey(world)) {
			w = nextWorld.get(world);
			if (next_x_offset.containsKey(world) && next_z_offset.containsKey(world)) {
				o = ChatColor.BLUE + "  offset (x,z): " + ChatColor.AQUA + next_x_offset.get(world) + "," + next_z_offset.get(world);
			}
		}
		
		return w + o;
	}
	
	/**
	 * Runs on every move and acts only outside the maxDown..maxUp range. It does nothing if no
	 * link exists or the target world is not loaded.
	 */
	@EventHandler
	public void onFallDown(PlayerMoveEvent event) {
		Player p = event.getPlayer();
		String world = event.getPlayer().getWorld().getName();
		
		if (p.getLocation().getBlockY() < maxDown) {
			if (!nextWorld.containsKey(world) || getServer().getWorld(nextWorld.get(world)) == null) return;
			// Added before the warp so the fall damage taken on landing in the target can be
			// cancelled. Upward warps are not added.
			fallingPlayers.add(p);
			warpPlayer(p, p.getLocation(), nextWorld.get(world), "next");
			return;
		}
		
		if (p.getLocation().getBlockY() > maxUp) {
			if (!prevWorld.containsKey(world) || getServer().getWorld(prevWorld.get(world)) == null) return;
			warpPlayer(p, p.getLocation(), prevWorld.get(world), "prev");
			return;
		}
		
	}
	
	/**
	 * Each downward warp adds one list entry, and each cancelled fall removes one. Other damage
	 * causes pass through untouched.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onFallDamage(EntityDamageEvent event) {
	    if (event.getEntity() instanceof Player) {
	        Player p = (Player) event.getEntity();
	        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
	            if (fallingPlayers.contains(p)) {
	                event.setCancelled(true);
	                fallingPlayers.remove(p);
	            }
	        }
	    }
	}
	
	
	/**
	 * Offsets stay 0 when the map has no entry for the source world. The player's state is read
	 * before the teleport and written back after it, so momentum, fall distance, flight, speeds
	 * and burning carry across worlds.
	 */
	public void warpPlayer(Player p, Location loc, String world, String direction) {
		int xoffset = 0;
		int zoffset = 0;
		
		String worldFrom = p.getWorld().getName();
		
		if (direction == "prev") {
			if (prev_x_offset.containsKey(worldFrom)) {
				xoffset = prev_x_offset.get(worldFrom);
			}
			if (prev_z_offset.containsKey(worldFrom)) {
				zoffset = prev_z_offset.get(worldFrom);
			}
		}
		if (direction == "next") {
			if (next_x_offset.containsKey(worldFrom)) {
				xoffset = next_x_offset.get(worldFrom);
			}
			if (next_z_offset.containsKey(worldFrom)) {
				zoffset = next_z_offset.get(worldFrom);
			}
		}
		
		Vector velocity = p.getVelocity();
		float fall = p.getFallDistance();
		GameMode gamemode = p.getGameMode();
		boolean fly = p.isFlying();
		int fire = p.getFireTicks();
		float flyspeed = p.getFlySpeed();
		float walkspeed = p.getWalkSpeed();
		
		// Y stays 0 if loc is inside the bounds. Falling at x 100.5, z -20 with next offsets
		// 1000,0 lands at 1100.5, 256, -20 in the target.
		double Y = 0;
		if (loc.getBlockY() < maxDown) Y = maxUp;
		if (loc.getBlockY() > maxUp) Y = maxDown;
		
		double X = loc.getX() + xoffset;
		double Z = loc.getZ() + zoffset;
		
		float pitch = loc.getPitch();
		float yaw = loc.getYaw();
		
		Location locTo = new Location(getServer().getWorld(world), X, Y, Z, yaw, pitch);
		
		@SuppressWarnings("deprecation")
		Chunk chunk = getServer().getWorld(world).getChunkAt(locTo);
		getServer().getWorld(world).loadChunk(chunk);
		
		p.teleport(locTo);
		p.setVelocity(velocity);
		
		// Bukkit's setFlying(true) requires flight to be allowed, so this must come before the
		// setFlying call below.
		if (gamemode == GameMode.CREATIVE || fly) {
			p.setAllowFlight(true);
		}
		
		p.setGameMode(gamemode);
		p.setFlying(fly);
		p.setWalkSpeed(walkspeed);
		p.setFlySpeed(flyspeed);
		
		// Restoring the fall distance carries the accumulated fall into the target world. For
		// downward warps the resulting damage is cancelled by onFallDamage.
		p.setFallDistance(fall);
		p.setFireTicks(fire);
	}
	
	/**
	 * Example links are written only when the config has no worlds section: the end leads down to
	 * world, which leads down to the nether. copyDefaults makes saveConfig write them to the file.
	 * The maps are emptied first, and only keys that are present go into them.
	 */
	public void loadWorlds() {
		
		// The default "EN" ensures getString("lang") below is never null.
		getConfig().addDefault("lang", "EN");
		saveConfig();
		
		if (getConfig().get("worlds") == null) {
			getConfig().addDefault("worlds.world_the_end.next_world", "world");
			getConfig().addDefault("worlds.world_the_end.next_x_offset", 0);
			getConfig().addDefault("worlds.world_the_end.next_z_offset", 0);

			getConfig().addDefault("worlds.world.prev_world", "world_the_end");
			getConfig().addDefault("worlds.world.prev_x_offset", 0);
			getConfig().addDefault("worlds.world.prev_z_offset", 0);
			getConfig().addDefault("worlds.world.next_world", "world_nether");
			getConfig().addDefault("worlds.world.next_x_offset", 0);
			getConfig().addDefault("worlds.world.next_z_offset", 0);

			getConfig().addDefault("worlds.world_nether.prev_world", "world");
			getConfig().addDefault("worlds.world_nether.prev_x_offset", 0);
			getConfig().addDefault("worlds.world_nether.prev_z_offset", 0);
			
			getConfig().options().copyDefaults(true);
			saveConfig();
		}
		
		// The maps are emptied even when a world is unchanged, so links removed from the config
		// stop working.
		prev_x_offset.clear();
		prev_z_offset.clear();
		next_x_offset.clear();
		next_z_offset.clear();
		prevWorld.clear();
		nextWorld.clear();
		
		// getKeys(false) yields only the top-level world names under worlds.
		for (String world : getConfig().getConfigurationSection("worlds").getKeys(false)) {
			
			// Offsets are stored only when present, which lets getInfosPrev and getInfosNext omit
			// the offset text.
			if (getConfig().get("worlds."+world+".prev_x_offset") != null) {
				prev_x_offset.put(world, getConfig().getInt("worlds."+world+".prev_x_offset"));
			}
			if (getConfig().get("worlds."+world+".prev_z_offset") != null) {
				prev_z_offset.put(world, getConfig().getInt("worlds."+world+".prev_z_offset"));
			}
			if (getConfig().get("worlds."+world+".next_x_offset") != null) {
				next_x_offset.put(world, getConfig().getInt("worlds."+world+".next_x_offset"));
			}
			if (getConfig().get("worlds."+world+".next_z_offset") != null) {
				next_z_offset.put(world, getConfig().getInt("worlds."+world+".next_z_offset"));
			}
			
			if (getConfig().getString("worlds."+world+".prev_world") != null) {
				prevWorld.put(world, getConfig().getString("worlds."+world+".prev_world"));
			}
			if (getConfig().getString("worlds."+world+".next_world") != null) {
				nextWorld.put(world, getConfig().getString("worlds."+world+".next_world"));
			}

		}
		
		// Any value other than DE, in any case, is rewritten to EN and saved.
		if (getConfig().getString("lang").equalsIgnoreCase("DE")) {
			lang.lang_DE();
		} else {
			getConfig().set("lang", "EN");
			saveConfig();
			lang.lang_EN();
		}
		
	} 
	
}
