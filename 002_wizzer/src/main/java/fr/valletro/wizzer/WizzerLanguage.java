/*
 * Holds the plugin's player-facing message texts, loaded from a per-language YAML file in the
 * plugin data folder, and fills a name or number into their "$1" placeholders. If the file is
 * missing, it is first created by copying the bundled resource for that language, or the bundled
 * "en.yml" if there is none. Each key absent from the file keeps a built-in default given in load.
 * WizzerMain builds one instance at enable and calls load again on reload.
 */
package fr.valletro.wizzer;

import java.io.File;
import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class WizzerLanguage {
	/**
	 * These initial texts never reach a player, since the constructor calls load, which overwrites
	 * every field; the fallbacks that take effect are the second arguments of getString in load.
	 */
	private String
		sendWizz = "§aYou Wizzed §6$1 §a!", receiveWizz = "&eYou've been Wizzed by §6$1 §e!", cooldownM = "§cYou must wait for wizz again!",
		failtarget = "§cYou must use an Online name of Player!", toomanyargs = "§cYou put one or two arguments too!", 
		reloadM = "§a§lWizz reloaded!", cooldownis = "§eThe cooldown between each Wizz is currently $1s", cooldownset = "§eYou set the cooldown to $1s",
		cooldownsete = "§cYou must enter a number between 0 and 3600!", noreceive_message = "§cYou can't send a Wizz to this target !", 
		wizz_no_permission = "§cYou don't have permission to send a Wizz !";
	
	private FileConfiguration config = null;

	public WizzerLanguage(String lang) {
		load(lang);
	}

	/**
	 * Relies on WizzerMain.getInstance() being set already, so it may run only after onEnable has
	 * assigned the instance.
	 */
	public void load(String lang) {
		// The file name is the language code plus ".yml", e.g. "fr" gives fr.yml in the data
		// folder.
		File languageFile = new File(WizzerMain.getInstance().getDataFolder(), lang + ".yml");

		if (!languageFile.exists()) {
			InputStream stream = WizzerMain.getInstance().getResource(lang + ".yml");
			// The copied file keeps the requested name, so a code with no bundled resource, e.g.
			// "de", yields a de.yml holding the English texts.
			if (stream == null) {
				stream = WizzerMain.getInstance().getResource("en.yml");
			}
			WizzerMain.getInstance().copy(stream, languageFile);
			WizzerMain.getInstance().getLogger().info("Language file didn't exist. Created it.");
		}

		config = YamlConfiguration.loadConfiguration(languageFile);

		sendWizz = config.getString("wizz-send-message", "§aYou Wizzed §6$1 §a!");
		receiveWizz = config.getString("wizz-receive-message", "§eYou've been Wizzed by §6$1 §e!");
		cooldownM = config.getString("cooldown-message", "§cYou must wait for wizz again!");
		failtarget = config.getString("target-fail-message", "§cYou must use an Online name of Player !");
		toomanyargs = config.getString("too-many-arguments-message", "§cYou put one or two arguments too!");
		reloadM = config.getString("reload-message", "§a§lWizz reloaded!");
		cooldownis = config.getString("cooldown-is-actually-message", "§eThe cooldown between each Wizz is currently $1s");
		cooldownset = config.getString("cooldown-set-message", "§eYou set the cooldown to $1s");
		cooldownsete = config.getString("cooldown-set-error", "§cYou must enter a number between 0 and 3600!");
		noreceive_message = config.getString("target-noreceive-message", "§cYou can't send a Wizz to this target !");
		wizz_no_permission = config.getString("wizz-no-permission", "§cYou don't have permission !");
	}
	
	public String getwizz_no_permission() {
		return wizz_no_permission;
	}

	/**
	 * String.replace swaps every "$1", e.g. "You Wizzed $1 !" with "PlayerOne" becomes "You Wizzed
	 * PlayerOne !".
	 */
	public String getsendWizz(String targetName) {
		return sendWizz.replace("$1", targetName);
	}

	public String getreceiveWizz(String senderName) {
		return receiveWizz.replace("$1", senderName);
	}

	/**
	 * The default cooldown text has no "$1", so the remaining seconds show only if the language
	 * file's text contains the placeholder.
	 */
	public String getCooldownM(String cooldown) {
		return cooldownM.replace("$1", cooldown);
	}

	public String getfailtarget() {
		return failtarget;
	}

	public String gettoomanyargs() {
		return toomanyargs;
	}

	public String getreloadM() {
		return reloadM;
	}

	public String getcooldownis(String cooldown) {
		return cooldownis.replace("$1", cooldown);
	}

	public String getcooldownset(String setted_cooldown) {
		return cooldownset.replace("$1", setted_cooldown);
	}

	public String getcooldownsete() {
		return cooldownsete;
	}
	
	public String getnoreceive_message() {
		return noreceive_message;
	}
}
