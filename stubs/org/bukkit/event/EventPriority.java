// Stand-in for Bukkit's handler priorities, in the order their handlers are called.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGH
}
