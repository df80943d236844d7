/*
 * Two operations run shell scripts as root through runScriptAsRoot, which returns su's exit
 * status, or -1 when su can't be started or read, and collects everything it prints. hasRootAccess
 * sends a script that only exits. applySavedIptablesRules first resets the chain, then uses
 * appendRules to add rules built from the two saved uid strings, and sends it all as one script. A
 * failing command makes the whole script exit 1, so the result is all rules applied or a non-zero
 * code shown in a toast.
 */
package com.jaltara.taskman.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.jaltara.taskman.R;
import com.jaltara.taskman.tabActivity.NetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Root shell access and the per-app firewall: the Wi-Fi and 3G uids that NetManager saves become
 * iptables rules, run as one script through su.
 */
public class Api {

	private static final String CHAIN = "taskman";
	private static final String[] WIFI_INTERFACES = { "wlan+", "eth+", "tiwlan+" };
	private static final String[] MOBILE_INTERFACES = { "rmnet+", "pdp+", "ppp+" };

	/**
	 * True when su runs a script that exits 0.
	 */
	public static boolean hasRootAccess(Context ctx, boolean showErrors) {
		StringBuilder res = new StringBuilder();
		// The result is 0 only when su grants a shell and runs the script. A refused or missing su
		// gives a non-zero status, or -1 from the catch.
		int code = runScriptAsRoot("exit 0\n", res);
		if (code != 0 && showErrors) {
			Toast.makeText(ctx, ctx.getString(R.string.dialog_root_message) + "\n" + res, Toast.LENGTH_LONG).show();
		}
		return code == 0;
	}

	/**
	 * The app's chain, hooked into OUTPUT and flushed, then on each interface the allowed uids pass
	 * and all else is rejected. Uids are saved joined by '|', as in "10023|10045|".
	 */
	public static boolean applySavedIptablesRules(Context ctx, boolean showErrors) {
		SharedPreferences prefs = ctx.getSharedPreferences(NetManager.PREFS_NAME, Context.MODE_PRIVATE);
		StringBuilder script = new StringBuilder();
		// Creating the chain fails if it already exists, so the error is hidden and not checked,
		// which lets repeated runs go on.
		script.append("iptables -N " + CHAIN + " 2>/dev/null\n");
		// Removing the OUTPUT jump before adding it again leaves exactly one jump after each run.
		// Without this, every apply would add one more jump into the chain.
		script.append("iptables -D OUTPUT -j " + CHAIN + " 2>/dev/null\n");
		// Flushing drops the previous run's rules, so the chain holds only what this run appends.
		script.append("iptables -F " + CHAIN + " || exit 1\n");
		script.append("iptables -A OUTPUT -j " + CHAIN + " || exit 1\n");
		appendRules(script, WIFI_INTERFACES, prefs.getString("AllowedUidsWifi", ""));
		appendRules(script, MOBILE_INTERFACES, prefs.getString("AllowedUids3G", ""));
		StringBuilder res = new StringBuilder();
		int code = runScriptAsRoot(script.toString(), res);
		if (code != 0 && showErrors) {
			Toast.makeText(ctx, "iptables " + code + "\n" + res, Toast.LENGTH_LONG).show();
		}
		return code == 0;
	}

	private static void appendRules(StringBuilder script, String[] interfaces, String uids) {
		for (String itf : interfaces) {
			// The pipe is escaped because split takes a regex. Trailing empty parts are dropped,
			// so "10041|10043|" gives two uids, while "" gives a single empty string.
			for (String uid : uids.split("\\|")) {
				// This skips the empty string that "" or "||" produce, so an empty list writes no
				// ACCEPT rules.
				if (uid.length() > 0) {
					script.append("iptables -A " + CHAIN + " -o " + itf + " -m owner --uid-owner " + uid
							+ " -j ACCEPT || exit 1\n");
				}
			}
			// The REJECT comes after that interface's ACCEPTs because iptables uses the first rule
			// that matches. With no uids, the interface rejects everything.
			script.append("iptables -A " + CHAIN + " -o " + itf + " -j REJECT || exit 1\n");
		}
	}

	// The script goes to su's standard input; its output, errors included, is gathered in res.
	private static int runScriptAsRoot(String script, StringBuilder res) {
		try {
			// Merging stderr means su's refusals and iptables errors end up in res, and there is
			// only one stream to drain.
			Process su = new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStream in = su.getOutputStream();
			in.write(script.getBytes());
			// Closing stdin gives the shell end of input, so it exits after the script. Without
			// it, the read loop below would wait forever.
			in.close();
			BufferedReader out = new BufferedReader(new InputStreamReader(su.getInputStream()));
			String line;
			while ((line = out.readLine()) != null) {
				res.append(line).append('\n');
			}
			// The exit status is read only after all output has been drained.
			return su.waitFor();
		} catch (Exception e) {
			res.append(e);
			return -1;
		}
	}
}
