/*
 * Runs the launcher in a JVM of its own through Launch and checks that bad options end it with
 * exit code 1 and a message. The first test leaves out -c. The second points -c at an absent
 * folder, then adds -f naming an absent file, and checks for each the exact printed message.
 */
package info.melrelor.redfish.doc.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The errors that the launcher checks before it documents anything.
 */
class LauncherOptionsTest {

	/**
	 * Nothing is created below this folder, so the paths built under it name folders and files
	 * that do not exist.
	 */
	@TempDir
	Path tempDir;

	@Test
	void missingRequiredOptionPrintsItsMessageAndTheUsage() throws Exception {
		Launch launch = Launch.run(List.of("-j", Launch.resource("schemas/json"), "-d", tempDir.resolve("doc").toString()));
		assertEquals(1, launch.exitCode, launch.output);
		// The message of the missing option comes first, before the usage text.
		assertTrue(launch.output.startsWith("Missing required option: c"), launch.output);
		assertTrue(launch.output.contains("usage: RedfishDocumentor.jar"), launch.output);
		assertTrue(launch.output.contains("-c,--csdl <csdl-dir>"), launch.output);
	}

	@Test
	void missingCsdlFolderOrFilterFileEndsTheRun() throws Exception {
		Path docDir = tempDir.resolve("doc");
		String csdlDir = tempDir.resolve("csdl").toString();
		List<String> args = Launch.documentationArgs(docDir);
		// Replaces only the value after -c and keeps every other argument of the README command.
		args.set(args.indexOf("-c") + 1, csdlDir);
		Launch launch = Launch.run(args);
		assertEquals(1, launch.exitCode, launch.output);
		// strip drops the trailing line break, so the whole output must be exactly this message.
		assertEquals(String.format("IO-Error occurred accessing the given directory '%1$s'!", csdlDir), launch.output.strip());

		String filterFile = tempDir.resolve("filter.json").toString();
		// Here -c keeps the test schema folder, so only the absent filter file can fail.
		launch = Launch.run(Launch.documentationArgs(docDir, "-f", filterFile));
		assertEquals(1, launch.exitCode, launch.output);
		assertEquals(String.format("The given file '%1$s' does not exist!", filterFile), launch.output.strip());
		// Checked after both runs, so neither run created the documentation folder.
		assertFalse(Files.exists(docDir));
	}
}
