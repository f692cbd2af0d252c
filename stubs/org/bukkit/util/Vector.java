// Stand-in for Bukkit's vector: an entity's velocity, which the stand-in server keeps but never applies.
package org.bukkit.util;

public class Vector {
}
