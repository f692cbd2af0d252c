// Stand-in for a Minecraft server with the Bukkit API: it holds the worlds, one player (Steve) and
// the mobs, loads the plug-in from plugin.yml and is driven by console lines (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	final List<Entity> entities = new ArrayList<Entity>();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = message -> say("Console", message);
	private final StringBuilder output = new StringBuilder();
	private final Player steve;
	private final JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), args.length > 0 ? args : new String[] {"world", "world_nether", "world_the_end"});
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			if (!line.isBlank()) System.out.print(server.run(line));
		}
		server.plugin.onDisable();
	}

	public Server(File pluginsFolder, String... worldNames) throws ReflectiveOperationException {
		// Bukkit's setServer refuses a second server; here each new Server simply takes over the
		// static reference.
		Bukkit.server = this;
		for (String name : worldNames) worlds.put(name, new World(name, this));
		steve = new Player(1, "Steve", new Location(worlds.get(worldNames[0]), 0, 64, 0, 0, 0));
		entities.add(steve);
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		description.getCommands().forEach((name, command) -> commands.put(name, new Command(name, (String) command.get("usage"))));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugin.onEnable();
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void say(String receiver, String message) {
		output.append('[').append(receiver).append("] ").append(message).append('\n');
	}

	// Runs one console line and answers what it printed.
	public String run(String line) {
		output.setLength(0);
		String[] words = line.trim().split("\\s+");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		try {
			if (words[0].startsWith("/")) {
				command(steve, words[0].substring(1), args);
			} else if (commands.containsKey(words[0])) {
				command(console, words[0], args);
			} else if (words[0].equals("move")) {
				Entity entity = entity(args[0]);
				Location to = new Location(entity.getWorld(), Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]), 0, 0);
				// The whole drop of one move is added at once, where a real server adds fall
				// distance tick by tick while the entity falls.
				float fall = entity.getFallDistance() + (float) Math.max(0, entity.getLocation().getY() - to.getY());
				entity.teleport(to);
				entity.setFallDistance(fall);
				if (entity instanceof Player) pluginManager.callEvent(new PlayerMoveEvent((Player) entity));
				say("Server", describe(entity));
			} else if (words[0].equals("spawn")) {
				World world = worlds.get(args[0]);
				if (world == null) throw new IllegalArgumentException("no world " + args[0]);
				Entity mob = new Entity(entities.size() + 1, "mob", new Location(world, Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]), 0, 0));
				entities.add(mob);
				say("Server", "spawned " + describe(mob));
			} else if (words[0].equals("tick")) {
				scheduler.tick(Integer.parseInt(args[0]));
				say("Server", args[0] + " ticks passed");
			} else if (words[0].equals("land")) {
				Entity entity = entity(args[0]);
				float fall = entity.getFallDistance();
				entity.setFallDistance(0);
				// Damage here is the plain fall minus 3 with no rounding, while Minecraft rounds
				// fall damage up to a whole number.
				if (fall <= 3) {
					say("Server", entity.getName() + " landed unhurt");
				} else {
					EntityDamageEvent event = new EntityDamageEvent(entity, EntityDamageEvent.DamageCause.FALL);
					pluginManager.callEvent(event);
					say("Server", entity.getName() + (event.isCancelled() ? " landed: fall damage cancelled" : " landed and took " + (fall - 3) + " fall damage"));
				}
			} else if (words[0].equals("list")) {
				for (Entity entity : entities) say("Server", describe(entity));
			} else {
				say("Server", "Unknown line: " + line);
			}
		} catch (IndexOutOfBoundsException | IllegalArgumentException e) {
			say("Server", "Unknown line: " + line + " (" + e.getMessage() + ")");
		}
		return output.toString();
	}

	private void command(CommandSender sender, String label, String[] args) {
		Command command = commands.get(label);
		if (command == null) {
			sender.sendMessage("Unknown command.");
		} else if (!plugin.onCommand(sender, command, label, args)) {
			sender.sendMessage(command.getUsage().replace("<command>", label));
		}
	}

	private Entity entity(String id) {
		return entities.get(Integer.parseInt(id) - 1);
	}

	private static String describe(Entity entity) {
		Location loc = entity.getLocation();
		return entity.getEntityId() + " " + entity.getName() + " in " + loc.getWorld().getName() + " at " + loc.getX() + " " + loc.getY() + " " + loc.getZ() + ", fall " + entity.getFallDistance();
	}
}
