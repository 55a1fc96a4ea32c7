/*
 * Stand-in for a Bukkit server, not the real one: it loads one plug-in, keeps the players that
 * join, and runs the commands typed on its console, printing what the plug-in sends to each.
 * Started as: java -jar stubs/target/server.jar PLUGIN.jar
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in named in plugin.yml, keeps joined players, and passes console lines on as
 * commands, printing each message and sound.
 */
public class StandInServer implements Server {

	private final PrintStream out;
	private final JavaPlugin plugin;
	/** Each command's own name, under that name and its aliases in lower case. */
	private final Map<String, String> commands = new HashMap<String, String>();
	private final Map<String, String> usages = new HashMap<String, String>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/**
	 * Reads plugin.yml through the loader, creates the main class with the data folder
	 * pluginsFolder/NAME/ and enables it.
	 */
	@SuppressWarnings("unchecked")
	public StandInServer(ClassLoader loader, File pluginsFolder, PrintStream out) throws IOException, ReflectiveOperationException {
		this.out = out;
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			String name = command.getKey();
			commands.put(name.toLowerCase(), name);
			List<String> aliases = (List<String>) command.getValue().get("aliases");
			if (aliases != null) {
				for (String alias : aliases) {
					commands.put(alias.toLowerCase(), name);
				}
			}
			usages.put(name, (String) command.getValue().get("usage"));
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(name, this, new File(pluginsFolder, name));
		plugin.onEnable();
	}

	/**
	 * Runs each line of the input until "stop" or its end, then disables the plug-in.
	 */
	public void run(InputStream input) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			execute(line.trim());
		}
		plugin.onDisable();
	}

	private void execute(String line) {
		if (line.isEmpty()) {
			return;
		}
		String[] words = line.split("\\s+");
		if (words[0].equals("join") && words.length > 1) {
			Set<String> permissions = new HashSet<String>(Arrays.asList(words).subList(2, words.length));
			players.put(words[1], new StandInPlayer(words[1], permissions));
		}
		else if (words[0].equals("quit") && words.length == 2) {
			players.remove(words[1]);
		}
		else if (words[0].startsWith("/")) {
			dispatch(console, words);
		}
		else if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/")) {
			String name = words[0].substring(0, words[0].length() - 1);
			Player player = players.get(name);
			if (player == null) {
				out.println(name + " is not online");
			}
			else {
				dispatch(player, Arrays.copyOfRange(words, 1, words.length));
			}
		}
		else {
			out.println("Unknown input: " + line);
		}
	}

	/**
	 * words[0] is "/LABEL"; the rest are the command's arguments.
	 */
	private void dispatch(CommandSender sender, String[] words) {
		String label = words[0].substring(1);
		String name = commands.get(label.toLowerCase());
		if (name == null) {
			out.println("Unknown command: /" + label);
			return;
		}
		try {
			if (!plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 1, words.length))) {
				// Bukkit replaces <command> in the usage with the typed label and sends nothing
				// when there is no usage; this stub sends the text unchanged, null included.
				sender.sendMessage(usages.get(name));
			}
		} catch (RuntimeException e) {
			// Bukkit wraps an exception thrown by a command in a CommandException; this stub
			// prints it and goes on with the next line.
			out.println("Error in /" + label + ": " + e);
		}
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = players.get(name);
		if (player != null) {
			return player;
		}
		return new OfflinePlayer() {
			public boolean isOnline() {
				return false;
			}

			public Player getPlayer() {
				return null;
			}
		};
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	private class StandInPlayer implements Player {

		private final String name;
		private final Set<String> permissions;
		private final Location location = new Location();

		StandInPlayer(String name, Set<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		public boolean hasPermission(String permission) {
			// Only permissions given on join count here, unlike Bukkit, which also applies the
			// defaults declared for each permission.
			return permissions.contains(permission);
		}

		public boolean isOnline() {
			return players.get(name) == this;
		}

		public Player getPlayer() {
			return isOnline() ? this : null;
		}

		public Location getLocation() {
			return location;
		}

		public void playSound(Location location, Sound sound, float volume, float pitch) {
			// The sound is printed, not played; location, volume and pitch are ignored.
			out.println("[" + name + "] sound " + sound);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, StandInServer.class.getClassLoader());
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		new StandInServer(loader, new File("plugins"), out).run(System.in);
	}
}
