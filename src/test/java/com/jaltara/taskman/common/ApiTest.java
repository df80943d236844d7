/*
 * Runs Api against the shell set up through two environment variables. The tests expect each
 * iptables command to write its arguments as one line in the IPTABLES_LOG file, and su to be
 * refused while the SU_DENIED file exists. Uids are saved to the same preference keys Api reads,
 * then the logged lines are compared in order.
 */
package com.jaltara.taskman.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaltara.taskman.Device;
import com.jaltara.taskman.tabActivity.NetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/**
	 * These repeat Api's interface lists in the same order, because the rule order is checked line
	 * by line.
	 */
	private static final String[] WIFI = { "wlan+", "eth+", "tiwlan+" };
	private static final String[] MOBILE = { "rmnet+", "pdp+", "ppp+" };

	private final Context context = Device.context();
	private final File log = new File(System.getenv("IPTABLES_LOG"));
	private final File noRoot = new File(System.getenv("SU_DENIED"));

	@Before
	public void clearLog() {
		// Deleting the log before each test means rules() reads only that test's commands, and the
		// root test can check that the log is absent.
		log.delete();
	}

	private void save(String wifiUids, String uids3g) {
		context.getSharedPreferences(NetManager.PREFS_NAME, 0).edit().putString("AllowedUidsWifi", wifiUids)
				.putString("AllowedUids3G", uids3g).commit();
	}

	// The rules on each interface, after the chain's four set-up lines.
	private List<String> rules() throws IOException {
		List<String> lines = Files.readAllLines(log.toPath());
		// The log holds only the iptables arguments. Shell redirections and "|| exit 1" never
		// appear there.
		assertEquals(Arrays.asList("-N taskman", "-D OUTPUT -j taskman", "-F taskman", "-A OUTPUT -j taskman"),
				lines.subList(0, 4));
		return lines.subList(4, lines.size());
	}

	/**
	 * This builds the rules in the same order as appendRules: each interface's ACCEPTs, then its
	 * REJECT.
	 */
	private static List<String> expected(String[] interfaces, String... uids) {
		List<String> rules = new ArrayList<String>();
		for (String itf : interfaces) {
			for (String uid : uids) {
				rules.add("-A taskman -o " + itf + " -m owner --uid-owner " + uid + " -j ACCEPT");
			}
			rules.add("-A taskman -o " + itf + " -j REJECT");
		}
		return rules;
	}

	@Test
	public void eachInterfacePassesItsUidsAndRejectsTheRest() throws IOException {
		// The trailing pipes produce no empty uid, so Wi-Fi gets two ACCEPTs per interface and
		// mobile gets one.
		save("10041|10043|", "10043|");
		assertTrue(Api.applySavedIptablesRules(context, false));
		List<String> rules = expected(WIFI, "10041", "10043");
		rules.addAll(expected(MOBILE, "10043"));
		assertEquals(rules, rules());
	}

	@Test
	public void emptyListsRejectAllOnEveryInterface() throws IOException {
		// Empty lists give only the six REJECT lines, one per interface.
		save("", "");
		assertTrue(Api.applySavedIptablesRules(context, false));
		List<String> rules = expected(WIFI);
		rules.addAll(expected(MOBILE));
		assertEquals(rules, rules());
	}

	@Test
	public void withoutARootShellNothingRuns() throws IOException {
		assertTrue(Api.hasRootAccess(context, false));
		noRoot.createNewFile();
		try {
			assertFalse(Api.hasRootAccess(context, false));
			save("10041|", "");
			assertFalse(Api.applySavedIptablesRules(context, false));
			// A missing log proves no iptables command ran once su was refused.
			assertFalse(log.exists());
		} finally {
			// Deleting the file in finally restores root for the other tests, even when an
			// assertion fails.
			noRoot.delete();
		}
	}
}
