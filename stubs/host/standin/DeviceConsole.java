/*
 * Stand-in of the device console: the start of the project. Runs the app on the device stand-in
 * (Device, driving Robolectric) against the platform server stand-in, and reads commands from stdin,
 * one a line, printing the screen after each:
 *   tap ID | type ID TEXT | pick ID N | back | js NAME.METHOD ARG | quit
 * Run with: mvn -q test-compile exec:java
 */
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceConsole {

	@Test
	public void console() throws Exception {
		Device.launch();
		System.out.println(Device.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			if (line.equals("quit"))
				break;
			System.out.println("> " + line);
			try {
				run(line);
			} catch (Throwable e) {
				Throwable cause = e.getCause() != null && e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
				System.out.println("error: " + cause);
			}
			System.out.println(Device.screen());
		}
	}

	static void run(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		String cmd = w[0];
		if (cmd.equals("tap") && w.length >= 2)
			Device.tap(w[1]);
		else if (cmd.equals("type") && w.length >= 2)
			Device.type(w[1], w.length > 2 ? w[2] : "");
		else if (cmd.equals("pick") && w.length == 3)
			Device.pick(w[1], Integer.parseInt(w[2].trim()));
		else if (cmd.equals("back") && w.length == 1)
			Device.back();
		else if (cmd.equals("js") && w.length >= 2)
			Device.js(w[1], w.length > 2 ? w[2] : "");
		else
			throw new IllegalArgumentException("commands: tap ID | type ID TEXT | pick ID N | back | js NAME.METHOD ARG | quit");
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Result r = JUnitCore.runClasses(DeviceConsole.class);
		for (Failure f : r.getFailures())
			System.out.println("console failed: " + f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
