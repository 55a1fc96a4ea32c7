/*
 * Loads the plugin's chat message templates from a per-language YAML file in the plugin data
 * folder. When that file is missing, it is first copied from the bundled resource of the same
 * name, or from en.yml if there is no such resource. Each getter converts colour-code markers and
 * leaves $1 placeholders for Main to fill in.
 */
package fr.valletro.wizzer;

import java.io.File;
import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Language {

	/**
	 * Each message field starts with a marker text that load overwrites: every field is assigned
	 * either from the YAML file or from the built-in English default when the key is absent.
	 */
	private String wizzMultiFail = "Error: Language - wizzMultiFail";
	private String wizzCooldownFail = "Error: Language - wizzCooldownFail";
	private String wizzPermissionFail = "Error: Language - wizzPermissionFail";
	private String wizzArgsFail = "Error: Language - wizzArgsFail";
	private String wizzSend = "Error: Language - wizzSend";
	private String wizzReceive = "Error: Language - wizzReceive";
	private String wizzAutoWizz = "Error: Language - wizzAutoWizz";
	private String wizzCooldownNoChange = "Error: Language - wizzCooldownNoChange";
	private String wizzReload = "Error: Language - wizzReload";
	private String wizzLanguage = "Error: Language - wizzLanguage";
	private String wizzCooldownChange = "Error: Language - wizzCooldownChange";
	private String wizzSendAll = "Error: Language - wizzSendAll";
	private FileConfiguration config = null;
	
	public Language(String lang){
		// Needs Main.getInstance() to be set beforehand, because load reaches the data folder and
		// the resources through it.
		load(lang);
	}
	
	public void load(String lang) {
		File languageFile = new File(Main.getInstance().getDataFolder(), lang+".yml");

		// An existing file is never overwritten. An unknown code such as "xx" produces xx.yml
		// holding the English text from en.yml.
		if (!languageFile.exists()) {
			InputStream stream = Main.getInstance().getResource(lang+".yml");
			if (stream == null) {
				stream = Main.getInstance().getResource("en.yml");
			}
			Main.getInstance().copy(stream, languageFile);

			Main.getInstance().getLogger().info("Language file didn't exist. Created it.");
		}
		
		config = YamlConfiguration.loadConfiguration(languageFile);
		wizzMultiFail = config.getString("wizzMultiFail","&cYou can't wizz multiple target. Retry with only one target.");
		wizzCooldownFail = config.getString("wizzCooldownFail","&cYou have to wait the end of the cooldown ($1) to wizz again !");
		wizzPermissionFail = config.getString("wizzPermissionFail","&cYou don't have permission !");
		wizzArgsFail = config.getString("wizzArgsFail","&cYou did an argument error, retry !");
		wizzSendAll = config.getString("wizzSendAll","&aYou send a wizz to everyone !");
		wizzSend = config.getString("wizzSend","&aYou send a wizz to $1");
		wizzReceive = config.getString("wizzReceive","&aYou receive a wizz from $1");
		wizzAutoWizz = config.getString("wizzAutoWizz","&aYou send a wizz to yourself...");
		wizzCooldownNoChange = config.getString("wizzCooldownNoChange","&aCurrent cooldown : $1");
		wizzReload = config.getString("wizzReload","&aConfiguration reloaded !");
		wizzLanguage = config.getString("wizzLanguage","&aLanguage updated - Configuration reloaded !");
		wizzCooldownChange = config.getString("wizzCooldownChange","&aCooldown updated - Configuration reloaded !");
	}
	
	public String wizzMultiFail() {
		// Every getter replaces & with the § formatting marker, so "&aHi" becomes "§aHi"; $1
		// placeholders are left untouched here.
		return wizzMultiFail.replace("&", "§");
	}

	public String wizzCooldownFail() {
		return wizzCooldownFail.replace("&", "§");
	}

	public String wizzPermissionFail() {
		return wizzPermissionFail.replace("&", "§");
	}

	public String wizzArgsFail() {
		return wizzArgsFail.replace("&", "§");
	}

	public String wizzSendAll() {
		return wizzSendAll.replace("&", "§");
	}
	
	public String wizzSend() {
		return wizzSend.replace("&", "§");
	}

	public String wizzReceive() {
		return wizzReceive.replace("&", "§");
	}
	
	public String wizzCooldownNoChange() {
		return wizzCooldownNoChange.replace("&", "§");
	}
	
	public String wizzAutoWizz() {
		return wizzAutoWizz.replace("&", "§");
	}

	public String wizzReload() {
		return wizzReload.replace("&", "§");
	}
	
	public String wizzLanguage() {
		return wizzLanguage.replace("&", "§");
	}
	
	public String wizzCooldownChange() {
		return wizzCooldownChange.replace("&", "§");
	}
}
