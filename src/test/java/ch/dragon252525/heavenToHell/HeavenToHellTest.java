package ch.dragon252525.heavenToHell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/**
 * Each test starts the stand-in server, which loads the plug-in from plugin.yml with a data folder
 * under a temporary folder, and types console lines as a user would.
 */
public class HeavenToHellTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Server server;
	private File config;

	@Before
	public void start() throws Exception {
		// The first world named becomes Steve's world, so Steve, entity 1, starts in world at 0,
		// 64, 0.
		server = new Server(new File(tmp.getRoot(), "plugins"), "world", "world_nether", "world_the_end");
		// The server puts the data folder under plugins with the name from plugin.yml, so this
		// path holds only while that name is HeavenToHell.
		config = new File(tmp.getRoot(), "plugins/HeavenToHell/config.yml");
	}

	// What the line printed, without the chat colours.
	private String run(String line) {
		// A section sign plus the one character after it is a colour code, so "§aHi" becomes "Hi".
		return server.run(line).replaceAll("\u00a7.", "");
	}

	private Object saved(String world, String key) throws Exception {
		// SnakeYAML gives small whole numbers back as Integer, which is why callers compare them
		// with int literals.
		Map<String, Map<String, Map<String, Object>>> yaml = new Yaml().load(Files.readString(config.toPath()));
		return yaml.get("worlds").get(world).get(key);
	}

	@Test
	public void enableWritesExampleLinksAndKeepsAConfigWithWorlds() throws Exception {
		Map<String, Object> yaml = new Yaml().load(Files.readString(config.toPath()));
		assertEquals("EN", yaml.get("lang"));
		// With no config, enabling writes example links: world's prev_world, reached by flying up,
		// is world_the_end, and its next_world, reached by falling, is world_nether.
		assertEquals("{world_the_end={next_world=world, next_x_offset=0, next_z_offset=0}, "
				+ "world={prev_world=world_the_end, prev_x_offset=0, prev_z_offset=0, next_world=world_nether, next_x_offset=0, next_z_offset=0}, "
				+ "world_nether={prev_world=world, prev_x_offset=0, prev_z_offset=0}}", yaml.get("worlds").toString());

		// A config that already lists worlds must come through a restart unchanged, so enabling
		// adds no example links to it.
		String own = "lang: EN\nworlds:\n  world:\n    next_world: world_the_end\n";
		Files.writeString(config.toPath(), own);
		start();
		assertEquals(own, Files.readString(config.toPath()));
	}

	@Test
	public void infoShowsTheLinksOfTheSendersOrTheNamedWorld() {
		// Without a world name, info uses the sender's world; Overworld shows the prev link and
		// Underworld the next.
		assertEquals("[Steve] HeavenToHell WorldInfo - world\n[Steve] Overworld: world_the_end  offset (x,z): 0,0\n"
				+ "[Steve] Underworld: world_nether  offset (x,z): 0,0\n", run("/hth info"));
		assertEquals("[Steve] HeavenToHell WorldInfo - world_the_end\n[Steve] Overworld: \n"
				+ "[Steve] Underworld: world  offset (x,z): 0,0\n", run("/hth info world_the_end"));
		assertEquals("[Steve] [HeavenToHell] This world does not exist.\n", run("/hth info nowhere"));
	}

	@Test
	public void prevAndNextLinkTheSendersWorldAtOnce() throws Exception {
		assertEquals("[Steve] [HeavenToHell] When you fly up from world you will come to world_nether with an offset of 5,-7.\n",
				run("/hth prev world_nether 5 -7"));
		assertEquals(5, saved("world", "prev_x_offset"));
		// Rising from y 64 to 257 passes the top of world, so Steve moves to world_nether at x 0+5
		// and z 0-7; the fall stays 0 since he rose.
		assertEquals("[Server] 1 Steve in world_nether at 5.0 0.0 -7.0, fall 0.0\n", run("move 1 0 257 0"));

		assertEquals("[Steve] [HeavenToHell] When you jump down from world_nether you will land in world_the_end.\n",
				run("/hth next world_the_end"));
		assertEquals("world_the_end", saved("world_nether", "next_world"));
		assertEquals(0, saved("world_nether", "next_z_offset"));
		// Dropping from y 0 to -2 adds a fall of 2 and passes the bottom of world_nether; the
		// stub's teleport clears the fall, so the 2.0 shown was put back after the crossing.
		assertEquals("[Server] 1 Steve in world_the_end at 5.0 256.0 -7.0, fall 2.0\n", run("move 1 5 -2 -7"));
	}

	@Test
	public void prevAndNextRefuseAnUnknownWorldOrOffset() {
		assertEquals("[Steve] [HeavenToHell] This world does not exist.\n", run("/hth next nowhere"));
		assertEquals("[Steve] [HeavenToHell] This world does not exist.\n", run("/hth prev nowhere"));
		assertEquals("[Steve] [HeavenToHell] This world does not exist.\n", run("/hth prev nowhere 1 2"));
		assertEquals("[Steve] [HeavenToHell] This world does not exist.\n", run("/hth next nowhere 1 2"));
		assertEquals("[Steve] [HeavenToHell] /hth prev <world> [<x> <z>]\n", run("/hth prev world_nether 1 z"));
		assertEquals("[Steve] /hth next <world> [<x> <z>]\n", run("/hth next world_the_end x 1"));
		// None of the refused calls changed world's example links.
		assertTrue(run("/hth info").contains("Overworld: world_the_end  offset (x,z): 0,0\n[Steve] Underworld: world_nether  offset"));
	}

	@Test
	public void langChangesTheMessagesAndIsKeptOnTheNextStart() throws Exception {
		assertEquals("[Steve] [HeavenToHell] Deutsch\n", run("/hth lang de"));
		assertEquals("[Steve] [HeavenToHell] Diese Welt existiert nicht.\n", run("/hth info nowhere"));
		// The restart shows the chosen language was saved to the file.
		start();
		assertEquals("[Steve] [HeavenToHell] Diese Welt existiert nicht.\n", run("/hth info nowhere"));
		assertEquals("[Steve] [HeavenToHell] /hth lang <DE|EN>\n", run("/hth lang FR"));
		assertEquals("[Steve] [HeavenToHell] English\n", run("/hth lang EN"));
		assertEquals("[Steve] [HeavenToHell] This world does not exist.\n", run("/hth info nowhere"));
	}

	@Test
	public void reloadTakesALinkWrittenByHand() throws Exception {
		Files.writeString(config.toPath(), "lang: EN\nworlds:\n  world_nether:\n    next_world: world_the_end\n");
		assertEquals("[Steve] [HeavenToHell] config.yml reloaded.\n", run("/hth reload"));
		assertTrue(run("/hth info world_nether").endsWith("[Steve] Underworld: world_the_end\n"));
		// The links of world are gone from the file, so they are gone here too.
		assertTrue(run("/hth info").endsWith("[Steve] Overworld: \n[Steve] Underworld: \n"));
	}

	@Test
	public void anUnknownSubcommandShowsVersionAndUsageAndTheConsoleIsRefused() {
		String usage = "[Steve] FrameProtect 1.0 by ExampleAuthor\n[Steve] /hth <info|lang|next|prev>\n";
		assertEquals(usage, run("/hth"));
		assertEquals(usage, run("/hth warp"));
		// Without the slash the line comes from the console, which gets only a usage line.
		assertEquals("[Console] /hth <info|prev|next|lang|reload>\n", run("hth info"));
	}

	@Test
	public void aPlayerCrossesToTheLinkedWorldsOnly() {
		run("/hth next world_nether 10 -20");
		// From y 64 to -1 is a fall of 65 below world, so Steve appears at the top of
		// world_nether, shifted by 10 and -20, with the fall kept.
		assertEquals("[Server] 1 Steve in world_nether at 10.5 256.0 -20.0, fall 65.0\n", run("move 1 0.5 -1 0"));
		assertEquals("[Server] Steve landed: fall damage cancelled\n", run("land 1"));
		// world_nether has no next world.
		assertEquals("[Server] 1 Steve in world_nether at 0.0 -5.0 0.0, fall 261.0\n", run("move 1 0 -5 0"));
		assertEquals("[Server] Steve landed and took 258.0 fall damage\n", run("land 1"));

		assertEquals("[Server] 1 Steve in world at 0.0 0.0 0.0, fall 0.0\n", run("move 1 0 257 0"));
		run("move 1 0 50 0");
		run("move 1 0 10 0");
		// Falls add up: 50 down to 10 is 40, minus 3 is 37, and the upward crossing does not
		// cancel this damage.
		assertEquals("[Server] Steve landed and took 37.0 fall damage\n", run("land 1"));
	}

	@Test
	public void theTrackerMovesMobsOfLinkedWorlds() throws Exception {
		run("spawn world 0 60 0");
		run("spawn world 0 300 0");
		run("spawn world_nether 0 -5 0");
		run("move 2 0 -2 0");
		// Twenty ticks let the plug-in's repeating task run: mob 2 drops into world_nether keeping
		// its fall of 62, mob 3 rises into world_the_end, and mob 4 stays.
		assertEquals("[Server] 20 ticks passed\n", run("tick 20"));
		assertTrue(run("list").endsWith("[Server] 2 mob in world_nether at 0.0 256.0 0.0, fall 62.0\n"
				+ "[Server] 3 mob in world_the_end at 0.0 0.0 0.0, fall 0.0\n"
				+ "[Server] 4 mob in world_nether at 0.0 -5.0 0.0, fall 0.0\n"));
		assertEquals("[Server] mob landed: fall damage cancelled\n", run("land 2"));
		run("move 2 0 240 0");
		assertEquals("[Server] mob landed and took 13.0 fall damage\n", run("land 2"));

		// world's previous world, world_the_end, is not loaded: the mob above world stays.
		server = new Server(tmp.newFolder(), "world", "world_nether");
		run("spawn world 0 300 0");
		run("tick 20");
		assertTrue(run("list").endsWith("[Server] 2 mob in world at 0.0 300.0 0.0, fall 0.0\n"));
	}
}
