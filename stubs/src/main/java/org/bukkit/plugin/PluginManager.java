// Stand-in for the Bukkit API of a Minecraft server: calls the listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private record Handler(Listener listener, Method method, EventPriority priority) {
	}

	private final List<Handler> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null) {
				handlers.add(new Handler(listener, method, handler.priority()));
			}
		}
	}

	/** Calls the handlers that take this event, lower priorities first, so HIGHEST has the last word. */
	public void callEvent(Object event) {
		List<Handler> called = handlers.stream().filter(h -> h.method().getParameterTypes()[0].isInstance(event))
				.sorted(Comparator.comparing(Handler::priority)).toList();
		for (Handler handler : called) {
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
