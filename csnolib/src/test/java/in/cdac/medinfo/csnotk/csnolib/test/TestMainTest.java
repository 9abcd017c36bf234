/*
 * Captures what Test.main prints and compares it with three expected lines.
 */
package in.cdac.medinfo.csnotk.csnolib.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class TestMainTest {

	@org.junit.Test
	public void splitsTheFsnAtTheBracket() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer, and the finally restores System.out even
		// when main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(String.format("2%nMyocardial Infarction %ndisorder) %n"), buffer.toString());
	}
}
