/*
 * Runs NewWizzer end to end. Each test builds a StandInServer over a temporary plugins folder and
 * feeds it console lines: "join NAME PERMS", "NAME: /command" for a player, or a bare "/command"
 * from the console. It then checks the captured text and the files in the NewWizzer data folder.
 * Construction enables the plug-in and the end of input disables it, so files read after a session
 * show what enable and disable wrote.
 */
package fr.valletro.wizzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Drives NewWizzer through the stand-in server's loading and console, as its start command does.
 */
public class MainTest {

	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	/**
	 * JUnit makes a fresh instance for each test, so this buffer is empty when a test starts but
	 * gathers every session within that test. That is why several checks use contains or endsWith.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private File dataFile(String name) {
		return new File(plugins.getRoot(), "NewWizzer/" + name);
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private StandInServer start() throws Exception {
		return new StandInServer(Main.class.getClassLoader(), plugins.getRoot(), new PrintStream(output, true, "UTF-8"));
	}

	private String run(StandInServer server, String... lines) throws Exception {
		// No stop line is sent, so the server runs every line and disables the plug-in at the end
		// of input; only then is the buffer read.
		server.run(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
		return output.toString("UTF-8");
	}

	private String session(String... lines) throws Exception {
		return run(start(), lines);
	}

	@Test
	public void enableCopiesFilesAndReadsSettingsAndDisableSavesThem() throws Exception {
		session();
		assertEquals(read(new File(Main.class.getResource("/en.yml").toURI())), read(dataFile("en.yml")));
		assertTrue(read(dataFile("config.yml")).contains("cooldown-time-WA: 25"));

		// A settings file with a single key checks that enable reads it and that disable writes
		// back the keys it was missing.
		Files.write(dataFile("config.yml").toPath(), "cooldown-time: 7\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(session("/wizzcooldown").contains("§aCurrent cooldown : 7s"));
		String config = read(dataFile("config.yml"));
		assertTrue(config.contains("cooldown-time: 7"));
		assertTrue(config.contains("cooldown-time-WA: 25"));
		assertTrue(config.contains("language: en"));
	}

	@Test
	public void autoWizzReachesThePlayerAndRefusesTheConsole() throws Exception {
		// /wizz without a name wizzes the sending player, while from the console it is an argument
		// error.
		String out = session("join alice wizzer.use", "alice: /wizz", "/wizz");
		assertEquals("[alice] sound SOUND_2\n[alice] §aYou send a wizz to yourself...\n§cYou did an argument error, retry !\n", out);
	}

	@Test
	public void wizzReachesAnOnlinePlayerThenWaitsForTheCooldown() throws Exception {
		String out = session("join alice wizzer.use", "join bob", "alice: /wizz bob", "alice: /wizz bob");
		assertTrue(out.startsWith("[alice] sound SOUND_2\n[bob] sound SOUND_2\n"
				+ "[alice] §aYou send a wizz to bob\n[bob] §aYou receive a wizz from alice\n"));
		// The second wizz comes at once under the 5s default, so 5s or 4s is left, depending on
		// elapsed time.
		assertTrue(out.matches("(?s).*\\[alice\\] §cYou have to wait the end of the cooldown \\([45]s\\) to wizz again !\n"));
	}

	@Test
	public void noCooldownHolderIsNeverRefused() throws Exception {
		String out = session("join alice wizzer.use wizzer.nocooldown", "join bob", "alice: /wizz bob", "alice: /wizz bob");
		// With limit -1, split keeps trailing empty pieces, so n matches give n+1 pieces; a count
		// of 2 means both wizzes went through.
		assertEquals(2, out.split("You send a wizz to bob", -1).length - 1);
	}

	@Test
	public void wizzRefusesUnknownTargetsSeveralTargetsAndMissingPermission() throws Exception {
		String out = session("join alice wizzer.use", "join carol", "alice: /wizz dave", "alice: /wizz carol dave", "carol: /wizz alice");
		assertEquals("[alice] sound SOUND_2\n[alice] Pseudo dave introuvable. Reessayez avec un pseudo correct\n"
				+ "[alice] §cYou can't wizz multiple target. Retry with only one target.\n[alice] /wizz [player]\n"
				+ "[carol] §cYou don't have permission !\n", out);
	}

	@Test
	public void wizzAllReachesEveryoneUnderItsOwnCooldown() throws Exception {
		String out = session("join alice wizzer.use wizzer.wizzall", "join bob", "alice: /wizz bob", "alice: /wizzall", "alice: /wizzall");
		assertTrue(out.contains("[alice] §aYou send a wizz to everyone !\n[alice] sound SOUND_2\n[alice] §aYou receive a wizz from alice\n"
				+ "[bob] sound SOUND_2\n[bob] §aYou receive a wizz from alice\n"));
		// /wizzall succeeded right after /wizz bob, so its 25s cooldown (cooldown-time-WA) is kept
		// apart from the /wizz one. The repeat call has 25s or 24s left.
		assertTrue(out.matches("(?s).*\\[alice\\] §cYou have to wait the end of the cooldown \\(2[45]s\\) to wizz again !\n"));
	}

	@Test
	public void reloadReadsTheSettingsAndLanguageFilesAgainAndEndsCooldowns() throws Exception {
		StandInServer server = start();
		// These files are written after enable, so they reach the plug-in only through
		// /wizzreload. The second /wizz bob succeeding shows that the reload ended alice's
		// cooldown.
		Files.write(dataFile("en.yml").toPath(), "wizzReload: '&aDone'\n".getBytes(StandardCharsets.UTF_8));
		Files.write(dataFile("config.yml").toPath(), "cooldown-time: 8\n".getBytes(StandardCharsets.UTF_8));
		String out = run(server, "join alice wizzer.use", "join bob", "alice: /wizz bob", "/wizzreload", "/wizzcooldown", "alice: /wizz bob", "/wizzreload now");
		assertTrue(out.contains("§aDone\n§aCurrent cooldown : 8s\n"));
		assertEquals(2, out.split("You send a wizz to bob", -1).length - 1);
		assertTrue(out.endsWith("§cYou did an argument error, retry !\n"));
	}

	@Test
	public void cooldownsAreShownSetAndSaved() throws Exception {
		// /wizzcooldown abc is refused and the 9s set before it stays, as the last line shows.
		String out = session("/wizzcooldown", "/wizzcooldown 9", "/wizzcooldownwa", "/wizzcooldownwa 30", "/wizzcooldown abc", "/wizzcooldown");
		assertTrue(out.startsWith("§aCurrent cooldown : 5s\n§aCooldown updated - Configuration reloaded !\n"
				+ "§aCurrent cooldown : 25s\n§aCooldown updated - Configuration reloaded !\n"
				+ "§cYou did an argument error, retry !\n"));
		assertTrue(out.endsWith("§aCurrent cooldown : 9s\n"));
		String config = read(dataFile("config.yml"));
		assertTrue(config.contains("cooldown-time: 9"));
		assertTrue(config.contains("cooldown-time-WA: 30"));
	}

	@Test
	public void adminCommandsNeedThePermissionAndTheirArguments() throws Exception {
		// alice holds only wizzer.use, so both admin commands are refused. The console passes that
		// check but gives a wrong argument count.
		String out = session("join alice wizzer.use", "alice: /wizzcooldown 1", "alice: /wizzlang de", "/wizzcooldownwa 1 2", "/wizzlang");
		assertEquals("[alice] §cYou don't have permission !\n[alice] §cYou don't have permission !\n"
				+ "§cYou did an argument error, retry !\n§cYou did an argument error, retry !\n", out);
		assertFalse(dataFile("de.yml").exists());
	}

	@Test
	public void languageSwitchCreatesTheFileAndKeepsTheChoice() throws Exception {
		session();
		// fr.yml is written between sessions, so the switch uses it as found. The missing de.yml
		// ends up a copy of the data folder's en.yml.
		Files.write(dataFile("fr.yml").toPath(), "wizzLanguage: '&aLangue changée'\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(session("/wizzlang fr", "/wizzlang de").startsWith("§aLangue changée\n"));
		assertEquals(read(dataFile("en.yml")), read(dataFile("de.yml")));
		assertTrue(read(dataFile("config.yml")).contains("language: de"));
	}
}
