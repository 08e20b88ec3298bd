/*
 * Runs the plug-in end to end on the console Server: each test gets a freshly enabled plug-in in
 * an empty temporary folder, feeds it script lines through play and checks the captured output,
 * where colour codes read as &.
 */
package me.teltebex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	private Path config;

	@Before
	public void enable() throws Exception {
		server = new Server(new File("target/classes"), folder.getRoot());
		// The data folder takes the name field of plugin.yml, so this path holds only while that
		// name is KillRank.
		config = folder.getRoot().toPath().resolve("KillRank/config.yml");
	}

	private String play(String lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Server.play prints a failing line's stack trace to System.out as well, so errors end up
		// in the returned text instead of failing here.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		server.play(new Scanner(lines));
		System.setOut(out);
		// ChatColor prints as § plus its code, so GREEN becomes &a.
		return printed.toString("UTF-8").replace("\u00a7", "&");
	}

	@Test
	public void enableWritesDefaultRanks() throws Exception {
		String text = new String(Files.readAllBytes(config), "UTF-8");
		assertTrue(text.contains("MaxRankAmount: 3") && text.contains("Name: Default2"));
	}

	@Test
	public void joinAnnouncesOnlyNewPlayers() throws Exception {
		assertTrue(play("join Alice").contains("Alice&a has rank &aDefault&a!"));
		// Player UUIDs come from the name, so the second join is the same player and gets no
		// announcement.
		assertEquals("", play("join Alice"));
	}

	@Test
	public void killRanksUpToTheTop() throws Exception {
		// die Bob Alice kills Bob with Alice as killer, moving Alice from Default up one rank.
		String printed = play("join Alice\njoin Bob\ndie Bob Alice");
		assertTrue(printed.contains("ranked to &aDefault2") && printed.contains("[groups of Alice] [Default2]"));
		assertTrue(printed.contains("say Alice ranked up!"));
		assertEquals("[death] Alice died", play("die Alice").trim());
		assertTrue(play("die Bob Alice\ndie Bob Alice\ndie Bob Alice").contains("You are already max rank!"));
	}

	@Test
	public void rankShowsNameAndKillsNeeded() throws Exception {
		String printed = play("join Alice\nAlice /rank");
		assertTrue(printed.contains("Rank: &6Default!") && printed.contains("Kills Needed: 1"));
		// Nothing at all is printed when the console asks for its rank.
		assertEquals("", play("console /rank"));
	}

	@Test
	public void rankReloadReadsTheFile() throws Exception {
		play("join Alice");
		String text = new String(Files.readAllBytes(config), "UTF-8").replace("'0':", "0:");
		// The trailing newline keeps Default2 and Default3 from matching the replacement.
		Files.write(config, text.replace("Name: Default\n", "Name: Renamed\n").getBytes("UTF-8"));
		assertTrue(play("Alice /rankreload\nAlice /rank").contains("Rank: &6Renamed!"));
		assertTrue(play("console /rankreload").contains("[to CONSOLE] &e[&aKillRank&e] &cConfig Reloaded"));
	}

	@Test
	public void rankSetChangesRankAndGroup() throws Exception {
		// Labels match plugin.yml case-insensitively; level 2 gives Default3 and level 1 gives
		// Default2, so levels count from Default at 0.
		String printed = play("join Alice\njoin Bob\nBob /RankSet Alice 2\nAlice /rank");
		assertTrue(printed.contains("[groups of Alice] [Default3]") && printed.contains("Rank: &6Default3!"));
		assertTrue(play("Bob /rankset Alice").contains("Do /RankSet (Player) (Level)"));
		assertTrue(play("Bob /rankset Alice 9").contains("Invalid Rank!"));
		assertTrue(play("console /RankSet Alice 1").contains("[groups of Alice] [Default2]"));
	}
}
