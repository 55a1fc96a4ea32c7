/*
 * Runs a Bukkit plugin whose commands play sounds and send messages to one named player, to the
 * sender alone, or to every online player, and let admins change the cooldowns and the message
 * language. onCommand routes each command name either to wizzTo and wizzToAll or to reload. reload
 * saves the current values into config.yml, rereads the settings, and rebuilds the Language object
 * and both cooldown tables. The tables map sender names to the epoch second of their last
 * successful send, so every reload empties them. onEnable must set instance before building
 * Language, because Language reaches the plugin through getInstance.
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

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	private Language language;

	/**
	 * Static handle used by Language and by the send methods; it is null after onDisable.
	 */
	public static Main instance;
	private String lang = "en";
	private int cooldown = 5;
	private int cooldownWA = 25;
	/**
	 * Last targeted-send second for each sender name; timestampsWA below holds the same for sends
	 * to everyone.
	 */
	private Hashtable<String, Long> timestamps;
	private Hashtable<String, Long> timestampsWA;
	/**
	 * Indices into Sound.values(). A value outside 0 to 158 plays nothing, so the default of -1
	 * leaves the second sound off.
	 */
	private int sound1 = 2;
	private int sound2 = -1;
	/**
	 * When false, the sender's own sound is skipped in targeted sends, and the no-argument wizz
	 * does nothing for a player.
	 */
	private boolean sender_receive_wizz = true;

	@Override
	public void onEnable() {
		instance = this;
		// Order matters: config.yml must exist before settings are read, and lang must be loaded
		// before Language picks its file.
		createConfig();
		loadConfigSettings();
		this.language = new Language(lang);
		timestamps = new Hashtable<String, Long>();
		timestampsWA = new Hashtable<String, Long>();
		getLogger().info("NewWizzer enabled!");
	}

	@Override
	public void onDisable() {
		this.save();
		instance = null;
		timestamps = null;
		timestampsWA = null;
		getLogger().info("NewWizzer disabled!");
	}

	//Reload all configuration, with reset cooldowns
	public void reload() {
		instance = this;
		// Saving first writes the in-memory cooldowns and language into the config, so values just
		// set by the change methods survive loadConfigSettings, which reads them back.
		this.save();
		createConfig();
		loadConfigSettings();

		this.language = new Language(lang);
		timestamps = new Hashtable<String, Long>();
		timestampsWA = new Hashtable<String, Long>();
	}

	//Change the wizz cooldown
	public void changeCooldown(String value) {
		// For text like "abc", Integer.valueOf throws NumberFormatException before any state
		// changes; onCommand catches it and sends the argument error.
		this.cooldown = Integer.valueOf(value);
		this.reload();
	}

	//Change the wizzall cooldown
	public void changeCooldownWA(String value) {
		this.cooldownWA = Integer.valueOf(value);
		this.reload();
	}

	//Change the language
	public void changeLanguage(String value) {
		this.lang = value;
		this.reload();
	}

	//Listen the command sender
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if (cmd.getName().equalsIgnoreCase("wizz")){

			if (sender.hasPermission("wizzer.use")) {
				if (args.length < 1){
					this.wizzTo(sender);
					return true;
				}

				if (args.length > 1){
					sender.sendMessage(this.wizzMultiFail());
					// Returning false makes Bukkit also show the command's usage text.
					return false;
				}

				if (args.length == 1) {
					String playerName = args[0];
					this.wizzTo(playerName, sender);
					return true;
				}
				return false;
			}
			else {
				sender.sendMessage(this.wizzPermissionFail());
			}
		}


		else if (cmd.getName().equalsIgnoreCase("wizzall")){
			// Without the permission nothing is sent back, unlike the other commands.
			if (sender.hasPermission("wizzer.wizzall"))
				this.wizzToAll(sender);
		}

		else if (cmd.getName().equalsIgnoreCase("wizzreload")){
			if (sender.hasPermission("wizzer.admin")) {
				if (args.length == 0){
					// Reads config.yml again first, so edits made on disk outlive the save in reload.
					this.reloadConfig();
					this.loadConfigSettings();
					this.reload();	
					sender.sendMessage(this.wizzReload());
				}
				else {
					sender.sendMessage(this.wizzArgsFail());
				}
			}
			else {
				sender.sendMessage(this.wizzPermissionFail());
			}
		}


		else if (cmd.getName().equalsIgnoreCase("wizzcooldown")){
			if (sender.hasPermission("wizzer.admin")) {
				if (args.length == 0)
					sender.sendMessage(this.wizzCooldownNoChange());

				else if (args.length == 1) {
					try {
						this.changeCooldown(args[0]);
						sender.sendMessage(this.wizzCooldownChange());
					} catch (NumberFormatException e) {
						sender.sendMessage(this.wizzArgsFail());
					}
				}
				else
					sender.sendMessage(this.wizzArgsFail());
			}
			else {
				sender.sendMessage(this.wizzPermissionFail());
			}
		}

		else if (cmd.getName().equalsIgnoreCase("wizzcooldownwa")){
			if (sender.hasPermission("wizzer.admin")) {
				if (args.length == 0)
					sender.sendMessage(this.wizzCooldownNoChangeWA());

				else if (args.length == 1) {
					try {
						this.changeCooldownWA(args[0]);
						sender.sendMessage(this.wizzCooldownChangeWA());
					} catch (NumberFormatException e) {
						sender.sendMessage(this.wizzArgsFail());
					}
				}
				else
					sender.sendMessage(this.wizzArgsFail());
			}
			else {
				sender.sendMessage(this.wizzPermissionFail());
			}
		}
		

		else if (cmd.getName().equalsIgnoreCase("wizzlang")){
			if (sender.hasPermission("wizzer.admin")) {
				if (args.length == 1) {
					this.changeLanguage(args[0]);
					sender.sendMessage(this.wizzLanguage());
				}
				else 
					sender.sendMessage(this.wizzArgsFail());	
			}
			else {
				sender.sendMessage(this.wizzPermissionFail());
			}
		}

		// Every other path returns true, including unmatched command names and permission
		// failures.
		return true;
	}

	//Sends a wizz to the selected player
	public void wizzTo(String receiver, CommandSender sender) {
		OfflinePlayer receiverOff = this.getServer().getOfflinePlayer(receiver);
		Date date = new Date();

		long time = date.getTime()/1000;

		// Times are in epoch seconds. A sender with no record gets 0, so elapsed equals the whole
		// epoch time and the first send passes.
		long elapsed = time - this.getInstance().getTimestamp(sender.getName());

		long cooldownrest = this.getInstance().getCooldown() - elapsed;

		// Example with cooldown 5 and a last send at second 100: at 104 elapsed is 4 and the
		// sender is told 1s; at 105 elapsed is 5, which still blocks, showing 0s; at 106 the send
		// passes. wizzer.nocooldown skips this check.
		if (elapsed <= this.getInstance().getCooldown() && !sender.hasPermission("wizzer.nocooldown")) {
			sender.sendMessage(this.wizzCooldownFail(cooldownrest));
		}

		else {
			// Only a player sender hears the wizz; the console and command blocks have no sound.
			if (sender_receive_wizz && sender instanceof Player) {
				Player playerSender = (Player) sender;
				Location playerSenderLoc = playerSender.getLocation();
				if (sound1 >= 0 && sound1 <= 158){
					playerSender.playSound(playerSenderLoc, Sound.values()[sound1], 1, 1);
				}
				if (sound2 >= 0 && sound2 <= 158){
					playerSender.playSound(playerSenderLoc, Sound.values()[sound2], 1, 1);
				}
			}
			// The cooldown only starts when the target is online, but the sender's own sound above
			// has already played either way.
			if (receiverOff.isOnline()) {
				this.getInstance().setTimestamp(sender.getName(), time);
				Player playerSelected = this.getServer().getPlayer(receiver);

				Location playerSelectedLoc = playerSelected.getLocation();
				if (sound1 >= 0 && sound1 <= 158){
					playerSelected.playSound(playerSelectedLoc, Sound.values()[sound1], 1, 1);
				}
				if (sound2 >= 0 && sound2 <= 158){
					playerSelected.playSound(playerSelectedLoc, Sound.values()[sound2], 1, 1);
				}
				sender.sendMessage(this.wizzSend(receiver));
				playerSelected.sendMessage(this.wizzReceive(sender.getName()));
			}
			else {
				sender.sendMessage("Pseudo "+ receiver + " introuvable. Reessayez avec un pseudo correct");
			}
		}
	}

	//Sends an auto-wizz to the sender
	public void wizzTo(CommandSender sender) {

		// Only a player can wizz itself; the console and command blocks get the argument error.
		if (sender instanceof Player) {
			if (sender_receive_wizz) {
				Player playerSender = (Player) sender;
				Location playerSenderLoc = playerSender.getLocation();
				if (sound1 >= 0 && sound1 <= 158){
					playerSender.playSound(playerSenderLoc, Sound.values()[sound1], 1, 1);
				}
				if (sound2 >= 0 && sound2 <= 158){
					playerSender.playSound(playerSenderLoc, Sound.values()[sound2], 1, 1);
				}
				sender.sendMessage(this.wizzAutoWizz());
			}
		}
		else {
			sender.sendMessage(this.wizzArgsFail());
		}
	}

	//Sends a wizz to every player
	public void wizzToAll(CommandSender sender) {
		// The online list includes the sender when it is a player, so that sender also hears the
		// sounds and gets the receive message.
		Player[] playerlist = this.getServer().getOnlinePlayers();
		Date date = new Date();

		long time = date.getTime()/1000;

		long elapsedWA = time - this.getInstance().getTimestampWA(sender.getName());

		long cooldownrestWA = this.getInstance().getCooldownWA() - elapsedWA;

		if (elapsedWA <= this.getInstance().getCooldownWA() && !sender.hasPermission("wizzer.nocooldown")) {
			sender.sendMessage(this.wizzCooldownFailWA(cooldownrestWA));
		}

		else {
			sender.sendMessage(this.wizzSendAll());
			// The time is recorded in the separate table before the loop, so /wizz and /wizzall
			// cool down independently.
			this.getInstance().setTimestampWA(sender.getName(), time);

			for (Player player : playerlist ){
				Location playerSelectedLoc = player.getLocation();
				if (sound1 >= 0 && sound1 <= 158){
					player.playSound(playerSelectedLoc, Sound.values()[sound1], 1, 1);
				}
				if (sound2 >= 0 && sound2 <= 158){
					player.playSound(playerSelectedLoc, Sound.values()[sound2], 1, 1);
				}
				player.sendMessage(this.wizzReceive(sender.getName()));
			}
		}
	}

	

	public void createConfig() {
		File configFile = new File(this.getDataFolder(), "config.yml");
		if (!configFile.exists()) {
			// Creates the data folder, which Language also writes its file into.
			configFile.getParentFile().mkdirs();
			// Copies the bundled default only when no file exists, so an edited config is left
			// untouched.
			copy(getResource("config.yml"), configFile);

			this.getLogger().info("Config file didn't exist. Created it.");
		}
	}

	private void loadConfigSettings() {
		// Defaults apply per key when the key is absent from config.yml: en, 5 s, 25 s, sounds 2
		// and -1, and sender sound on.
		this.lang = getConfig().getString("language", "en");
		this.cooldown = getConfig().getInt("cooldown-time", 5);
		this.cooldownWA = getConfig().getInt("cooldown-time-WA", 25);
		this.sound1 = getConfig().getInt("wizz-sound1",2);
		this.sound2 = getConfig().getInt("wizz-sound2",-1);
		this.sender_receive_wizz = getConfig().getBoolean("sender-receive-wizz",true);

		this.getLogger().info("language: " + this.lang);
		this.getLogger().info("cooldown time: " + this.cooldown + "s");
	}

	/**
	 * Streams in 1 KB chunks until read returns 0 or -1. Any exception is printed and the method
	 * returns without rethrowing, so callers carry on.
	 */
	public void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Save the configuration file
	public void save() {
		// Only the cooldowns and the language are written back; the sound and sender-receive-wizz
		// entries keep whatever the in-memory config holds.
		this.getConfig().set("cooldown-time", this.cooldown);
		this.getConfig().set("cooldown-time-WA", this.cooldownWA);
		this.getConfig().set("language", this.lang);
		File configFile = new File(this.getDataFolder(), "config.yml");
		try {
			this.getConfig().save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Main getInstance() {
		return instance;
	}


	//Get the current time
	public long getCurrentTimestamp() {
		// Returns milliseconds, whereas the cooldown tables hold seconds.
		Date date = new Date();
		Timestamp t = new Timestamp(date.getTime());
		return t.getTime();
	}

	//Registers the sender's time
	public void setTimestamp(final String player, Long timestamp) {
		this.timestamps.put(player, timestamp);
	}

	//Registers the sender's time
	public void setTimestampWA(final String player, Long timestamp) {
		this.timestampsWA.put(player, timestamp);
	}

	//Get the player's last wizz time
	public long getTimestamp(String player) {
		// 0 stands for no record since the last enable or reload.
		Long timestamp = this.timestamps.get(player);
		if (timestamp == null){
			return 0;
		}
		else {
			return timestamp;
		}
	}

	//Get the player's last wizzall time
	public long getTimestampWA(String player) {
		Long timestampWA = this.timestampsWA.get(player);
		if (timestampWA == null){
			return 0;
		}
		else {
			return timestampWA;
		}
	}

	//Get the wizz cooldown     
	public int getCooldown() {
		return this.cooldown;
	}

	//Get the wizzall cooldown  
	public int getCooldownWA() {
		return this.cooldownWA;
	}

	public String wizzMultiFail()
	{
		String phrase = this.language.wizzMultiFail();
		return phrase;
	}

	public String wizzCooldownFail(long cooldownrest)
	{
		String phrase = this.language.wizzCooldownFail();
		// Turns the remaining seconds into text; for example, 3 puts "3s" in place of $1.
		String returnfinal = phrase.replace("$1", String.valueOf(cooldownrest)+"s");
		return returnfinal;
	}

	public String wizzCooldownFailWA(long cooldownrestWA)
	{
		// The send to everyone shares the targeted cooldown message template; only the remaining
		// number differs.
		String phrase = this.language.wizzCooldownFail();
		String returnfinal = phrase.replace("$1", String.valueOf(cooldownrestWA)+"s");
		return returnfinal;
	}

	public String wizzPermissionFail()
	{
		String phrase = this.language.wizzPermissionFail();
		return phrase;
	}

	public String wizzArgsFail()
	{
		String phrase = this.language.wizzArgsFail();
		return phrase;
	}

	public String wizzSendAll()
	{
		String phrase = this.language.wizzSendAll();
		return phrase;
	}

	public String wizzSend(String receiver)
	{
		String phrase = this.language.wizzSend();
		// $1 becomes the name as typed by the sender.
		String phrasefinal = phrase.replace("$1",receiver);
		return phrasefinal;
	}

	public String wizzReceive(String senderName) {
		String phrase1 = this.language.wizzReceive();
		String phrasefinal1 = phrase1.replace("$1",senderName);
		return phrasefinal1;
	}

	public String wizzCooldownNoChange() {
		String phrase2 = this.language.wizzCooldownNoChange();
		String phrasefinal2 = phrase2.replace("$1",String.valueOf(this.cooldown)+"s");
		return phrasefinal2;	
	}

	public String wizzCooldownNoChangeWA() {
		// Uses the same template as the targeted form, filled with the cooldown for sends to
		// everyone.
		String phrase2 = this.language.wizzCooldownNoChange();
		String phrasefinal2 = phrase2.replace("$1",String.valueOf(this.cooldownWA)+"s");
		return phrasefinal2;	
	}
	
	public String wizzAutoWizz() {
		String phrase2 = this.language.wizzAutoWizz();
		return phrase2;	
	}

	public String wizzReload() {
		String phrase2 = this.language.wizzReload();
		return phrase2;	
	}
	
	public String wizzLanguage(){
		String phrase = this.language.wizzLanguage();
		return phrase;	
	}

	public String wizzCooldownChange(){
		String phrase = this.language.wizzCooldownChange();
		return phrase;
	}
	
	public String wizzCooldownChangeWA(){
		// Shares the targeted confirmation text, so both cooldown commands report the same
		// message.
		String phrase = this.language.wizzCooldownChange();
		return phrase;
	}
}
