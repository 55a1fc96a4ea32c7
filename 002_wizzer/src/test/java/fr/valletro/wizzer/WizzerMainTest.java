/*
 * Runs the Wizzer plug-in end to end: a StandInServer over a temporary plugins folder reads
 * console lines. Each test compares the text sent to the console and players, or the settings file
 * in the Wizzer data folder. Enable copies the bundled en.yml and config.yml unchanged. A write
 * between sessions, or after start, shows what a later enable or /wizzrl reads.
 */
package fr.valletro.wizzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Drives Wizzer through the stand-in server's loading and console, as its start command does.
 */
public class WizzerMainTest {

	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private File dataFile(String name) {
		return new File(plugins.getRoot(), "Wizzer/" + name);
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private void write(String name, String text) throws Exception {
		Files.write(dataFile(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private StandInServer start() throws Exception {
		return new StandInServer(WizzerMain.class.getClassLoader(), plugins.getRoot(), new PrintStream(output, true, "UTF-8"));
	}

	private String run(StandInServer server, String... lines) throws Exception {
		server.run(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
		return output.toString("UTF-8");
	}

	private String session(String... lines) throws Exception {
		return run(start(), lines);
	}

	@Test
	public void enableCopiesFilesAndReadsSettings() throws Exception {
		session();
		assertEquals(read(new File(WizzerMain.class.getResource("/en.yml").toURI())), read(dataFile("en.yml")));
		assertEquals(read(new File(WizzerMain.class.getResource("/config.yml").toURI())), read(dataFile("config.yml")));

		write("config.yml", "cooldown-time: 7\n");
		// The file written between sessions is read on the next enable.
		assertTrue(session("/wizzcd").contains("§eThe cooldown between each Wizz is currently 7s\n"));
	}

	@Test
	public void wizzReachesAnOnlinePlayerThenWaitsForTheCooldown() throws Exception {
		// /wz is an alias of /wizz, and sounds come after both messages. The console can wizz
		// alice right after her own wizz, and she sees it as CONSOLE.
		String out = session("join alice wizzer.use", "join bob", "alice: /wizz bob", "alice: /wz bob", "/wz alice");
		assertEquals("[alice] §aYou Wizzed §6bob §a!\n[bob] §eYou've been Wizzed by §6alice §e!\n"
				+ "[bob] sound SOUND_2\n[alice] sound SOUND_2\n[alice] §cYou must wait for wizz again!\n"
				+ "§aYou Wizzed §6alice §a!\n[alice] §eYou've been Wizzed by §6CONSOLE §e!\n[alice] sound SOUND_2\n", out);
	}

	@Test
	public void noCooldownHolderIsNeverRefused() throws Exception {
		String out = session("join alice wizzer.use wizzer.nocooldown", "join bob", "alice: /wizz bob", "alice: /wizz bob");
		assertEquals(2, out.split("You Wizzed", -1).length - 1);
	}

	@Test
	public void noReceiveTargetIsRefusedUnlessTheSenderIsAdmin() throws Exception {
		// bob's wizzer.noreceive blocks alice but not carol, who holds wizz.admin.
		String out = session("join alice wizzer.use", "join carol wizzer.use wizz.admin", "join bob wizzer.noreceive",
				"alice: /wizz bob", "carol: /wizz bob");
		assertTrue(out.startsWith("[alice] §cYou can't send a Wizz to this target !\n[carol] §aYou Wizzed §6bob §a!\n"));
	}

	@Test
	public void wizzRefusesMissingSeveralOrOfflineTargetsAndMissingPermission() throws Exception {
		// A missing or offline name gives the plug-in's message, followed by the plugin.yml usage,
		// which the server sends when onCommand returns false.
		String out = session("join alice wizzer.use", "join bob", "alice: /wizz", "alice: /wizz bob carol", "alice: /wz carol",
				"bob: /wizz alice");
		assertEquals("[alice] §cYou must use an Online name of Player !\n[alice] /wizz <player>\n"
				+ "[alice] §cYou put one or two arguments too!\n[alice] /wizz <player>\n"
				+ "[alice] §cYou must use an Online name of Player !\n[alice] /wizz <player>\n"
				+ "[bob] §cYou don't have permission !\n", out);
	}

	@Test
	public void reloadReadsSettingsAndMessagesAgain() throws Exception {
		StandInServer server = start();
		write("config.yml", "cooldown-time: 9\n");
		write("en.yml", "reload-message: 'Read again'\n");
		// /wizzrl reaches the reload command by alias; with an extra argument the command is
		// refused with its usage.
		String out = run(server, "/wizzrl", "/wizzcd", "/wizzreload now");
		assertEquals("Read again\n§eThe cooldown between each Wizz is currently 9s\n"
				+ "§cYou put one or two arguments too!\n/wizzreload\n", out);
	}

	@Test
	public void cooldownIsShownAndSetWithinItsRange() throws Exception {
		// alice may view the cooldown with wizzer.use but not set it. The console sets 60, within
		// 0 to 3600. A missing number gets the plug-in's own usage line, while 3601 and -1 make
		// onCommand return false, so the server adds the plugin.yml usage.
		String out = session("join alice wizzer.use", "alice: /wizzcooldown", "alice: /wizzcd set 5", "/wizzcd set 60",
				"/wizzcd set", "/wizzcd set 3601", "/wizzcd set -1");
		assertEquals("[alice] §eThe cooldown between each Wizz is currently 5s\n[alice] §cYou don't have permission !\n"
				+ "§eYou set the cooldown to 60s\n"
				+ "§cYou must enter a number between 0 and 3600!\n§c/wizzcooldown set [0 - 3600]\n"
				+ "§cYou must enter a number between 0 and 3600!\n/wizzcooldown [set <0-3600>]\n"
				+ "§cYou must enter a number between 0 and 3600!\n/wizzcooldown [set <0-3600>]\n", out);
		// The value set during the session is in config.yml once the session has ended.
		assertTrue(read(dataFile("config.yml")).contains("cooldown-time: 60"));
	}
}
