/*
 * Bukkit plugin entry point that handles three commands, each with a short alias: sending a "wizz"
 * (a message plus optional sounds) to an online player, reloading settings and texts, and reading
 * or setting the cooldown between wizzes. onEnable writes a default config.yml if missing, reads
 * its settings, then builds a WizzerLanguage that supplies every reply text. Each sender's last
 * successful wizz time is kept in memory by name. A changed cooldown is written back to
 * config.yml.
 */
package fr.valletro.wizzer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;

import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WizzerMain extends JavaPlugin {
	/**
	 * Assigned at the start of onEnable; WizzerLanguage reaches the plugin through it.
	 */
	public static WizzerMain instance;

	private WizzerLanguage language;
	private String lang = "en";
	private int cooldown = 5;
	/**
	 * Maps sender name to the epoch second of that sender's last successful wizz; it lives only in
	 * memory.
	 */
	private Hashtable<String, Long> timestamps;
	/**
	 * Indexes into Sound.values(); a value outside 0 to 158 plays nothing, so the default -1
	 * disables the second sound.
	 */
	private int sound1 = 2, sound2 = -1;
	private boolean sender_receive_wizz = true;
	public static WizzerMain getInstance() {
		return instance;
	}

	public WizzerLanguage getLanguage() {
		return language;
	}

	public long getCurrentTimestamp() {
		Date date = new Date();
		Timestamp t = new Timestamp(date.getTime());
		return t.getTime();
	}

	private void loadConfigSettings() {
		lang = getConfig().getString("language", "en");
		cooldown = getConfig().getInt("cooldown-time", 5);
		sound1 = getConfig().getInt("wizz-sound1", 2);
		sound2 = getConfig().getInt("wizz-sound2", -1);
		sender_receive_wizz = getConfig().getBoolean("sender-receive-wizz", true);
		getLogger().info("language: " + lang);
		getLogger().info("cooldown time: " + cooldown + "s");
	}

	public void onDisable() {
		getLogger().info("Wizzer desabled !");
	}

	/**
	 * Order matters: instance must be set before WizzerLanguage uses getInstance(), and
	 * loadConfigSettings must run before it so lang holds the configured code.
	 */
	public void onEnable() {
		instance = this;
		createConfig();
		loadConfigSettings();
		language = new WizzerLanguage(lang);
		timestamps = new Hashtable<String, Long>();
		getLogger().info("Wizzer enabled!");
	}

	public void createConfig() {
		File configFile = new File(getDataFolder(), "config.yml");

		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), configFile);
			getLogger().info("Config file didn't exist. Created it.");
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or -1. Any exception is printed and
	 * swallowed, so callers go on as if the copy worked.
	 */
	public void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only cooldown-time is updated in the in-memory config; the whole config is then written to
	 * config.yml.
	 */
	public void save() {
		getConfig().set("cooldown-time", cooldown);
		File configFile = new File(getDataFolder(), "config.yml");
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setTimestamp(String player, Long timestamp) {
		timestamps.put(player, timestamp);
	}

	public long getTimestamp(String player) {
		Long timestamp = timestamps.get(player);
		// An unknown sender counts as time 0, so their first elapsed value is the current epoch
		// seconds, far above any cooldown.
		if (timestamp == null) {
			return 0;
		} else {
			return timestamp;
		}
	}

	public int getCooldown() {
		return cooldown;
	}

	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        
        if(cmd.getName().equalsIgnoreCase("wizz") || cmd.getName().equalsIgnoreCase("wz")) {
        	// Returning false makes Bukkit also show the command's usage.
        	if(args.length == 0) {
            	sender.sendMessage(language.getfailtarget());
            	return false;
        	}
        	if(args.length > 1) {
        		sender.sendMessage(language.gettoomanyargs());
        		return false;
        	}
        	if(args.length == 1) {
        		// The offline lookup only tests whether the name is online; the Player itself is
        		// fetched next.
        		OfflinePlayer wizztargetoff = getServer().getOfflinePlayer(args[0]); 
                if(sender.hasPermission("wizzer.use") == false) {
               		sender.sendMessage(language.getwizz_no_permission());
                	return true;
                }
        		if(sender.hasPermission("wizzer.use")) {
        			if(wizztargetoff.isOnline() == false) {
        				sender.sendMessage(language.getfailtarget());
        				return false;
        			}
        			if(wizztargetoff.isOnline()) {
        				Player wizztarget = getServer().getPlayer(args[0]);
        				// The check here is on "wizz.admin", the permission string that lets a
        				// sender reach a target holding wizzer.noreceive.
        				if(wizztarget.hasPermission("wizzer.noreceive") && sender.hasPermission("wizz.admin") == false) {
        					sender.sendMessage(language.getnoreceive_message());
        					return true;
        				}
        				if(wizztarget.hasPermission("wizzer.noreceive") == false || wizztarget.hasPermission("wizzer.noreceive") && sender.hasPermission("wizz.admin")) {
        					// Null for a non-player sender such as the console, which then gets
        					// messages but no sounds.
        					Player p = sender instanceof Player ? (Player) sender : null;
        					Date date = new Date();
        					long time = date.getTime()/1000;
        					// Elapsed seconds since this sender's last wizz.
        					long elapsed=time - getInstance().getTimestamp(sender.getName());
        				
        					// Example with cooldown 5 and a last wizz at second 1000: at 1003
        					// elapsed is 3, so the sender is told 2 seconds remain; at 1005 it is
        					// still blocked, and at 1006 it passes.
        					if(elapsed <= getInstance().getCooldown() && sender.hasPermission("wizzer.nocooldown")==false) {
        						sender.sendMessage(language.getCooldownM(String.valueOf(getInstance().getCooldown() - elapsed)));
        						return true;
        					}
        					 else { sender.sendMessage(language.getsendWizz(wizztarget.getName()));
        					    	wizztarget.getPlayer().sendMessage(language.getreceiveWizz(sender.getName()));
        							// Recorded only on success, also for senders holding
        							// wizzer.nocooldown.
        							getInstance().setTimestamp(sender.getName(), time);
        					    	if(sound1 >= 0 && sound1 <= 158) {
        					    		wizztarget.playSound(wizztarget.getLocation(), Sound.values()[sound1], 1, 1);
        					    		if(sender_receive_wizz && p != null) {
            					    		p.playSound(p.getLocation(), Sound.values()[sound1], 1, 1);
        					    			}
        					    	}
        					    	if(sound2 >= 0 && sound2 <= 158) {
        					    		wizztarget.playSound(wizztarget.getLocation(), Sound.values()[sound2], 1, 1);
        					    		if(sender_receive_wizz && p != null) {
            					    		p.playSound(p.getLocation(), Sound.values()[sound2], 1, 1);
        					    			}
        					    	}
        					    return true;  
        					}
        				}
        			}
        		}
        	}
        }
        if(cmd.getName().equalsIgnoreCase("wizzreload") || cmd.getName().equalsIgnoreCase("wizzrl")) {
        	if(sender.hasPermission("wizzer.admin")) {
        		if(args.length == 0) {
        			// Reload runs in this order so a changed "language" key is read before the
        			// texts are loaded from the matching file.
        			reloadConfig();
        			loadConfigSettings();
        			language.load(lang);
                	sender.sendMessage(language.getreloadM());
                	return true;
        		}
        	    // With arguments, after this message no later command-name check matches, so the
        	    // method ends by returning false.
        	    sender.sendMessage(language.gettoomanyargs());
        	} else { sender.sendMessage(language.getwizz_no_permission());
        	return true; }
        }
        
        if(cmd.getName().equalsIgnoreCase("wizzcooldown") || cmd.getName().equalsIgnoreCase("wizzcd")) {
        	if(args.length == 0) {
        		if(sender.hasPermission("wizzer.use") == false) {
        			sender.sendMessage(language.getwizz_no_permission());
        			return true;
        		}
        		if(sender.hasPermission("wizzer.use") == true) {
        			sender.sendMessage(language.getcooldownis(Integer.toString(cooldown)));
        			return true;
        		}
        	}


        	// Any argument switches to the admin path, even when the first argument is not "set".
        	if(args.length >= 1) {
        		if(sender.hasPermission("wizzer.admin") == false) {
        			sender.sendMessage(language.getwizz_no_permission());
        			return true;
        		}
        		if(sender.hasPermission("wizzer.admin") == true) {
        		   if(args[0].equalsIgnoreCase("set")) {
        			   if(args.length == 1) {
        			   sender.sendMessage(language.getcooldownsete());
        			   sender.sendMessage("§c/" + cmd.getName() + " set [0 - 3600]");
        			   return true; }
        		   if(args.length >= 2) {
        			   // Digits only, so "-5" or "1.5" is rejected before parsing. Example: "30"
        			   // sets 30 seconds, while "4000" fails the 0 to 3600 range and gets the
        			   // error text.
        			   if(args[1].matches("[0-9]+")) {
        					int cooldownseter = Integer.parseInt(args[1]);
        						if(cooldownseter <= 3600 && cooldownseter >= 0) {
        			   				cooldown = cooldownseter;
		   	        			    // Persists the new value so it survives a restart or reload.
		   	        			    save();
        			   				sender.sendMessage(language.getcooldownset(Integer.toString(cooldown)));
        			   				return true;
        						} else { sender.sendMessage(language.getcooldownsete());
        						return false; }	
        			   } else { sender.sendMessage(language.getcooldownsete());
        			   	return false; }
        		   } else { sender.sendMessage(language.getcooldownis(Integer.toString(cooldown)));
        		   return true; }
       		      }
        		}
        	}
        }
       // Reached for a command name none of the checks above match, and after the reload command's
       // argument error.
       return false;
	}
}
