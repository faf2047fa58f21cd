/*
 * Drives the plug-in end to end: each test empties plugins/StaffChat, starts a fresh Server, types
 * lines into it and compares everything printed to standard output. System.out is swapped for a
 * buffer before Server.start, so both the UUID printed on join and every "NAME: message" line land
 * in it. Config and data files are edited on disk between calls and are picked up through
 * /screload or a stop and start.
 */
package me.Zenrazo.StaffChat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the plug-in as the stand-in server does: players type lines, and what they are sent is read from its output. */
class MainTest {
	/**
	 * Kept so restoreOutput can put the real stream back; otherwise later tests would keep
	 * printing into this test's buffer.
	 */
	private static final PrintStream STDOUT = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Must match the data folder JavaPlugin builds as plugins/ plus the name in plugin.yml.
	 */
	private final File config = new File("plugins/StaffChat/config.yml");
	private Server server;

	@BeforeEach
	void start() throws Exception {
		// Clears the folder so saveDefaultConfig copies a fresh config.yml and no data.yml
		// survives from an earlier test; listFiles gives null when the folder does not exist yet.
		File[] files = config.getParentFile().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		// UTF-8 here and in toString, so the § signs read back unchanged.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		server = Server.start();
	}

	@AfterEach
	void restoreOutput() {
		System.setOut(STDOUT);
	}

	/**
	 * Resetting first means only these lines' output is returned; for example, type("join bob")
	 * returns bob's UUID and a line break.
	 */
	private String type(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.type(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private void editConfig(String from, String to) throws Exception {
		// Plain text replacement, so the from text must appear exactly in the default config.yml
		// or the file is left unchanged.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
	}

	@Test
	void staffAndAdminChatReachOnlyHoldersAndOthersAreRefused() throws Exception {
		type("join mod staffchat.staff", "join admin staffchat.staff staffchat.admin", "join guest");
		assertEquals("mod: §8[§cStaff§8] §7mod: §fhi §aall\nadmin: §8[§cStaff§8] §7mod: §fhi §aall\n", type("mod /sc hi &aall"));
		assertEquals("admin: §8[§4Admin§8] §7admin: §fsecret\n", type("admin /ac secret"));
		assertEquals("mod: §cYou do not have permission.\n", type("mod /ac hi"));
	}

	@Test
	void reportReachesReceiversAndNeedsAMessage() throws Exception {
		type("join bob staffchat.report", "join mod staffchat.report.receive");
		assertEquals("mod: §8[§6Report§8] §7bob: §fgrief at spawn\n", type("bob /report grief at spawn"));
		assertEquals("bob: §cUsage: /report <message>\n", type("bob /report"));
	}

	@Test
	void reloadTakesTheEditedConfigAndData() throws Exception {
		type("join admin staffchat.reload staffchat.commandspy");
		editConfig("Config reloaded.", "Reloaded from disk.");
		Files.writeString(new File(config.getParentFile(), "data.yml").toPath(), "toggledplayers: [admin]\n");
		// data.yml lists admin as toggled, so after reload admin's spy reads off, though a fresh
		// join reads on.
		assertEquals("admin: §aReloaded from disk.\nadmin: §cCommand spy is off.\n", type("admin /screload", "admin /cspy check"));
	}

	@Test
	void commandSpySwitchIsToggledCheckedAndKeptAcrossARestart() throws Exception {
		type("join spy staffchat.commandspy");
		assertEquals("spy: §cUsage: /cspy <toggle|check>\nspy: §cUse /cspy toggle or /cspy check.\nspy: §aCommand spy is on.\n"
				+ "spy: §cCommand spy is now off.\n", type("spy /cspy", "spy /cspy wrong", "spy /cspy check", "spy /cspy toggle"));
		// No folder clearing here, so the off state must come from what the plug-in saved to disk.
		server.stop();
		server = Server.start();
		type("join spy staffchat.commandspy", "join bob");
		assertEquals("bob: Unknown command\nspy: §cCommand spy is off.\nspy: §aCommand spy is now on.\nspy: §8[§eSpy§8] §7bob: §f/tp x\n"
				+ "bob: Unknown command\n", type("bob /tp x", "spy /cspy check", "spy /cspy toggle", "bob /tp x"));
	}

	@Test
	void clearChatSendsTheLinesThenTheEndMessageUnlessSilent() throws Exception {
		type("join mod staffchat.clearchat");
		// 300 messages of a single space come before the end message.
		assertEquals("mod:  \n".repeat(300) + "mod: §aThe chat was cleared by mod.\n", type("mod /clearchat"));
		assertEquals("mod:  \n".repeat(300), type("mod /clearchat silent"));
	}

	@Test
	void spiesSeeOtherPlayersCommandsButNotTheirOwnOrIgnoredOnes() throws Exception {
		type("join spy staffchat.commandspy", "join bob");
		// bob's /login and spy's own /tp get no spy line, and //wand shows in §d instead of §f.
		assertEquals("spy: §8[§eSpy§8] §7bob: §f/tp x\nbob: Unknown command\nbob: Unknown command\nspy: §8[§eSpy§8] §7bob: §d//wand\n"
				+ "bob: Unknown command\nspy: Unknown command\n", type("bob /tp x", "bob /login secret", "bob //wand", "spy /tp y"));
	}

	@Test
	void playersListedInIgnoredPlayersAreNotSpiedOn() throws Exception {
		type("join spy staffchat.commandspy staffchat.reload", "join carl");
		// The inner type call joins bob and returns his UUID, so the ignored list holds a UUID
		// rather than a name.
		editConfig("ignoredplayers: []", "ignoredplayers: [" + type("join bob").trim() + "]");
		type("spy /screload");
		assertEquals("bob: Unknown command\nbob: Unknown command\nspy: §8[§eSpy§8] §7carl: §f/tp x\ncarl: Unknown command\n",
				type("bob /tp x", "bob //wand", "carl /tp x"));
	}

	@Test
	void colonAndBlockedCommandsAreStoppedUnlessBypassed() throws Exception {
		type("join bob", "join staff staffchat.bypass.colon staffchat.bypass.blocker");
		assertEquals("bob: §cCommands with a colon are blocked.\nbob: §c/PL is blocked.\n", type("bob /minecraft:tp x", "bob /PL"));
		assertEquals("staff: Unknown command\nstaff: Unknown command\n", type("staff /minecraft:tp x", "staff /pl"));
	}

	@Test
	void tabCompletionOffersCspyOptionsAndOtherwisePlayerNames() throws Exception {
		type("join spy", "join bob");
		// /cspy t gets the plug-in's offers; /sc b falls back to online names starting with b.
		assertEquals("[toggle, check]\n[bob]\n", type("spy tab /cspy t", "spy tab /sc b"));
	}

	@Test
	void colorizeTurnsEveryAmpersandIntoASectionSign() {
		// &x also becomes §x although x is no colour code, so colorize replaces every ampersand.
		assertEquals("§x§ahi", new Main().colorize("&x&ahi"));
	}
}
