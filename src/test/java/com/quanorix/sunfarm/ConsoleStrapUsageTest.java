/*
 * Runs ConsoleStrap.main in-process with output captured and expects the usage text naming
 * config_file_path in three cases: no arguments, an unknown site key, and a missing config file.
 * For the missing file it also expects the m1 message with the file name.
 */
package com.quanorix.sunfarm;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** C1: the console start prints its usage for bad arguments. */
public class ConsoleStrapUsageTest {

	/**
	 * The streams are restored in finally, so a main that throws does not leave output captured.
	 */
	private String run(String... args) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(buf, true, "UTF-8");
		System.setOut(ps);
		System.setErr(ps);
		try {
			ConsoleStrap.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void badArgumentsPrintUsage() throws Exception {
		assertTrue(run().contains("config_file_path"));
		assertTrue(run("nosuchsite", "x.ini").contains("config_file_path"));
		String missing = run("xn", "no-such-file.ini");
		assertTrue(missing, missing.contains(MessageFactory.getMessage("sunfarm.login.ConsoleStrap.m1", "no-such-file.ini")));
		assertTrue(missing.contains("config_file_path"));
	}
}
