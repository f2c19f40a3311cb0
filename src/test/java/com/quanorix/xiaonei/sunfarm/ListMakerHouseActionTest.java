/*
 * Copies the recipe data into tmp, then runs ListMakerHouseAction.main with System.out swapped for
 * a UTF-8 buffer. It checks that the printed recipes include classA.jam with price=120 and
 * classA.cheese, and nothing containing "sample".
 */
package com.quanorix.xiaonei.sunfarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import com.quanorix.sunfarm.StandIn;

/** C10: the maker-house recipes of tmp/MakerHouseInfo.json. */
public class ListMakerHouseActionTest {

	@Test
	public void printsThePricedRecipes() throws Throwable {
		new File("tmp").mkdirs();
		Files.copy(new File(StandIn.REPO, "stubs/tmp/MakerHouseInfo.json").toPath(), new File("tmp/MakerHouseInfo.json").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			ListMakerHouseAction.main(new String[0]);
		} finally {
			// Restoring System.out in finally means a throwing main still leaves the real stream
			// in place for later tests.
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		assertTrue(printed, printed.contains("制造屋: classA.jam") && printed.contains("price=120"));
		assertTrue(printed, printed.contains("制造屋: classA.cheese"));
		assertFalse(printed, printed.contains("sample"));
	}
}
