// Stand-in for Bukkit's listener: a class whose event handlers can be registered.
package org.bukkit.event;

public interface Listener {
}
