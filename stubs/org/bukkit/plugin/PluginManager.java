// Stand-in for Bukkit's plug-in manager: it registers event handlers and calls them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Handler(Listener listener, Method method) {
		int priority() {
			return method.getAnnotation(EventHandler.class).priority().ordinal();
		}
	}

	private final List<Handler> handlers = new ArrayList<Handler>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(listener, method));
		}
		handlers.sort(Comparator.comparingInt(Handler::priority));
	}

	public void callEvent(Object event) {
		for (Handler handler : handlers) {
			if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (IllegalAccessException | InvocationTargetException e) {
				// Bukkit logs a handler's exception and goes on with the next; this stub stops and
				// throws.
				throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method(), e);
			}
		}
	}
}
