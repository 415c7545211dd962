/*
 * JUnit tests that load the ChatManager plug-in from target/classes into the Server class of the
 * stubs, under a fresh temporary plugins folder, and drive it with console lines: "join NAME
 * PERMISSIONS", "NAME: TEXT", "/COMMAND" and "quit NAME". Before each test, start() records the
 * server's log messages, loads and enables the plug-in, and joins Alex with chat.chat, chat.help
 * and chat.admin and Bob with no permissions. The join and after helpers clear the received lists,
 * so each assertion sees only the replies to one line. Nothing moves the scheduler's tick count
 * here except tickTo, so the cooldown tests set the time by hand.
 */
package me.SolbeVo.ChatManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Loads the plug-in from the build output the way the server does, and drives it with console lines.
class MainTest {

	/**
	 * Reply that a player with levitation gets for /chat HELP, and a dead player gets for
	 * commands, cmds and version, as the tests below expect.
	 */
	static final String ERROR = "§7[§a!§7] §cError: Please report to staff.";

	/**
	 * A new folder for each test, so config.yml is written afresh and the edit in
	 * reloadReadsEditedConfig does not carry over.
	 */
	@TempDir
	File plugins;
	Server server;
	List<String> log = new ArrayList<>();
	Player alex;
	Player bob;

	@BeforeEach
	void start() throws Exception {
		server = new Server(plugins);
		server.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		server.load(new File("target/classes"));
		alex = join("Alex chat.chat chat.help chat.admin");
		bob = join("Bob");
	}

	/**
	 * The line is a name followed by permissions, so join("Carl chat.bypass") gives Carl only
	 * chat.bypass; join messages and titles are cleared afterwards so they don't reach later
	 * assertions.
	 */
	Player join(String line) {
		server.handle("join " + line);
		Player player = server.getPlayer(line.split(" ")[0]);
		// Alex and Bob are still null while start() is joining them.
		for (Player each : new Player[] { alex, bob, player }) {
			if (each != null) {
				each.received.clear();
			}
		}
		server.console.received.clear();
		return player;
	}

	/**
	 * Returns the player's own list, so the next call on the same player empties it.
	 */
	List<String> after(Player player, String line) {
		player.received.clear();
		server.handle(player.getName() + ": " + line);
		return player.received;
	}

	@Test
	void enableWritesConfigAndDisableLogs() {
		assertTrue(new File(plugins, "ChatManager/config.yml").isFile());
		assertTrue(log.contains("[ChatManager] Plugin enabled! "));
		server.disable();
		assertTrue(log.contains("[ChatManager] Plugin disabled!"));
	}

	@Test
	void reloadReadsEditedConfig() throws Exception {
		File config = new File(plugins, "ChatManager/config.yml");
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("&6ChatManager", "&aEdited"));
		List<String> got = after(alex, "/ChatReload");
		assertEquals(List.of("§6[ChatManager §cv1.1§6]§a Saving all changes..",
				"§6[ChatManager §cv1.1§6]§a All changes saved.", "§6[ChatManager §cv1.1§6]§7 Plugin successfully reloaded.",
				"[title] §6ChatManager reloaded! [subtitle] §7/ChatReload"), got);
		// The edited prefix shows after the reload, so /ChatReload read the file again.
		assertTrue(after(alex, "/chat").get(0).startsWith("§aEdited"));
		server.handle("/chatreload");
		// The console, matched in lower case, gets the three text lines but not the title line.
		assertEquals(3, server.console.received.size());
		// Bob, with no permissions, gets no reply at all.
		assertEquals(List.of(), after(bob, "/chatreload"));
	}

	@Test
	void rootCommand() {
		String chat = "§6ChatManager §7- type §b/chat help §7for help.";
		assertEquals(List.of(chat), after(alex, "/chat"));
		// Extra arguments after /chat give the same single line.
		assertEquals(List.of(chat), after(alex, "/chat two words"));
		assertEquals(List.of(), after(bob, "/chat"));
	}

	@Test
	void help() {
		List<String> got = after(alex, "/chat help");
		assertEquals("§6Help menu for ChatManager:", got.get(1));
		assertEquals(8, got.size());
		alex.effects.add(PotionEffectType.LEVITATION);
		assertEquals(List.of(ERROR), after(alex, "/chat HELP"));
		// chat.chat without chat.help gets nothing back.
		assertEquals(List.of(), after(join("Carl chat.chat"), "/chat help"));
	}

	@Test
	void commandListAndVersion() {
		// Copied because the next after(alex, ...) call clears the list that got refers to.
		List<String> commands = new ArrayList<>(after(alex, "/chat commands"));
		assertEquals("§6Commands for ChatManager:", commands.get(1));
		assertEquals(commands, after(alex, "/chat cmds"));
		assertEquals("§bYou're running§c v1.1 §bof ChatManager.", after(alex, "/chat version").get(3));
		alex.dead = true;
		for (String argument : List.of("commands", "cmds", "version")) {
			assertEquals(List.of(ERROR), after(alex, "/chat " + argument));
		}
		assertEquals(List.of(), after(join("Carl chat.chat"), "/chat version"));
	}

	@Test
	void clear() {
		List<String> got = after(alex, "/chat clear");
		// 150 empty lines, then one notice naming who cleared.
		assertEquals(Collections.nCopies(150, ""), got.subList(0, 150));
		String cleared = "§aThe chat was cleared by Alex.";
		assertEquals(List.of(cleared), got.subList(150, got.size()));
		// Bob gets exactly the same lines, and the console gets the notice.
		assertEquals(got, bob.received);
		assertTrue(server.console.received.contains(cleared));
	}

	@Test
	void permissions() {
		List<String> got = after(alex, "/chat perms");
		assertEquals("§6Permissions for ChatManager:", got.get(1));
		assertTrue(got.contains("§bAnti-spam bypass §e- chat.bypass"));
		assertEquals(List.of(), after(bob, "/chat perms"));
	}

	@Test
	void consoleRefused() {
		server.handle("/chat help");
		assertEquals(List.of("§c[ChatManager] You must be a player to use that command!"), server.console.received);
	}

	@Test
	void antiSpamCooldownEndsAfterConfiguredTicks() {
		// The first line at tick 0 passes and the second is refused.
		assertEquals(List.of("<Bob> hi"), after(bob, "hi"));
		assertEquals(List.of("§cPlease wait before chatting again, Bob."), after(bob, "hi"));
		server.getScheduler().tickTo(59);
		// At tick 59 the wait has not ended.
		assertFalse(after(bob, "hi").contains("<Bob> hi"));
		server.getScheduler().tickTo(60);
		// At tick 60 the cooldown from tick 0 is over, so the refused line at tick 59 did not
		// restart the wait.
		assertEquals(List.of("<Bob> hi"), after(bob, "hi"));
		Player carl = join("Carl chat.bypass");
		// With chat.bypass, two lines in a row both pass.
		after(carl, "hi");
		assertEquals(List.of("<Carl> hi"), after(carl, "hi"));
	}

	@Test
	void blacklist() {
		String reply = "§cPlease watch your language, Bob.";
		// Bob gets the warning twice for this one line, and it is not broadcast.
		assertEquals(List.of(reply, reply), after(bob, "darn it heck"));
		assertFalse(alex.received.contains("<Bob> darn it heck"));
		// Moves past any cooldown the refused line started, so the next check is on language only.
		server.getScheduler().tickTo(60);
		// "darn!" with punctuation passes unwarned.
		assertEquals(List.of("<Bob> darn!"), after(bob, "darn!"));
		assertEquals(List.of("<Carl> darn"), after(join("Carl chat.bypass"), "darn"));
	}

	@Test
	void blockedCommands() {
		assertEquals(List.of("§cThat command is blocked."), after(bob, "/pl"));
		// The command is blocked even when arguments follow.
		assertEquals(List.of("§cThat command is blocked."), after(alex, "/version now"));
		// In capitals the command is not blocked and falls through to the server.
		assertEquals(List.of("Unknown command."), after(bob, "/PL"));
		assertEquals(List.of("Unknown command."), after(join("Carl chat.bypass"), "/pl"));
	}

	@Test
	void welcomeOnFirstJoinOnly() {
		server.handle("join Dana");
		assertTrue(server.getPlayer("Dana").received.contains("§eWelcome to the server, Dana!"));
		assertFalse(bob.received.contains("§eWelcome to the server, Dana!"));
		server.handle("quit Dana");
		server.handle("join Dana");
		// On the second join Dana has played before, so no welcome.
		assertFalse(server.getPlayer("Dana").received.contains("§eWelcome to the server, Dana!"));
	}

	List<String> bobHears(String line) {
		bob.received.clear();
		server.handle(line);
		return bob.received;
	}

	@Test
	void joinMessagesAndTitlesByRank() {
		// With both staff.message and donor.message, the staff format wins.
		assertEquals(List.of("§c[Staff] Sam §ejoined the game."), bobHears("join Sam staff.message donor.message"));
		assertTrue(server.getPlayer("Sam").received.contains("[title] §cWelcome back [subtitle] §7Sam"));
		assertEquals(List.of("§6[Donor] Dan §ejoined the game."), bobHears("join Dan donor.message"));
		assertTrue(server.getPlayer("Dan").received.contains("[title] §6Welcome back [subtitle] §7Dan"));
		assertEquals(List.of("§7Dee §ejoined the game."), bobHears("join Dee default.message"));
		assertTrue(server.getPlayer("Dee").received.contains("[title] §eWelcome [subtitle] §7Dee"));
		// Without a rank permission the server's own join message stays.
		assertEquals(List.of("Nia joined the game"), bobHears("join Nia"));
	}

	@Test
	void leaveMessagesByRank() {
		join("Sam staff.message");
		join("Dan donor.message");
		join("Dee default.message");
		assertEquals(List.of("§c[Staff] Sam §eleft the game."), bobHears("quit Sam"));
		assertEquals(List.of("§6[Donor] Dan §eleft the game."), bobHears("quit Dan"));
		assertEquals(List.of("§7Dee §eleft the game."), bobHears("quit Dee"));
		// Alex has no rank permission, so the server's own quit message stays.
		assertEquals(List.of("Alex left the game"), bobHears("quit Alex"));
	}
}
