// Stand-in for a Minecraft server: it loads one plug-in as a server would and plays console lines on it.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import net.milkbowl.vault.permission.Permission;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	final Map<String, Player> players = new HashMap<>();
	private final Permission permission = new Permission();
	private final List<Listener> listeners = new ArrayList<>();
	private final JavaPlugin plugin;
	private final YamlConfiguration description;

	public static void main(String[] args) throws Exception {
		new Server(new File(args[0]), new File("plugins")).play(new Scanner(System.in));
	}

	// Loads the plug-in from a jar or classes folder and enables it, its data folder in pluginsFolder.
	public Server(File jar, File pluginsFolder) throws Exception {
		Bukkit.server = this;
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.findResource("plugin.yml").openStream()));
		plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, description.getString("name")));
		plugin.onEnable();
	}

	/**
	 * Returns the server itself, not a separate ServicesManager as Bukkit does.
	 */
	public Server getServicesManager() {
		return this;
	}

	public Server getPluginManager() {
		return this;
	}

	/**
	 * Only the one in-memory Permission is served; any other service gives null here.
	 */
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service.isInstance(permission) ? new RegisteredServiceProvider<>(service.cast(permission)) : null;
	}

	/**
	 * The plugin argument is ignored; listeners are not tied to their plug-in as in Bukkit.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	// Plays console lines until the input ends: join NAME, die NAME [KILLER], NAME|console /COMMAND [ARGS...].
	public void play(Scanner input) {
		while (input.hasNextLine()) {
			try {
				play(input.nextLine().trim().split(" +"));
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	private void play(String[] words) throws Exception {
		if (words[0].equals("join")) {
			Player player = new Player(words[1]);
			players.put(words[1].toLowerCase(), player);
			call(new PlayerJoinEvent(player));
		} else if (words[0].equals("die")) {
			Player player = Bukkit.getPlayer(words[1]);
			player.setKiller(words.length > 2 ? Bukkit.getPlayer(words[2]) : null);
			PlayerDeathEvent event = new PlayerDeathEvent(player, player.getName() + " died");
			call(event);
			System.out.println("[death] " + event.getDeathMessage());
		} else {
			CommandSender sender = words[0].equals("console") ? Bukkit.getConsoleSender() : Bukkit.getPlayer(words[0]);
			String label = words[1].substring(1);
			for (String name : description.getConfigurationSection("commands").getKeys(false)) {
				if (name.equalsIgnoreCase(label)) {
					plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 2, words.length));
					return;
				}
			}
			sender.sendMessage("Unknown command.");
		}
	}

	private void call(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Handlers run in the order getMethods gives, ignoring the priority Bukkit orders
				// them by.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}
}
