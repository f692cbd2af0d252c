// Stand-in for Bukkit's chunk: a 16 by 16 column of a world.
package org.bukkit;

public record Chunk(World world, int x, int z) {
}
