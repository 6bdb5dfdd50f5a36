package info.melrelor.redfish.doc.launch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the launcher in a JVM of its own, as a user runs it, and keeps its exit code and output.
 */
public final class Launch {

	/** The test schema set and the JSON files beside it. */
	public static final Path RESOURCES = Paths.get("src", "test", "resources");

	public final int exitCode;
	public final String output;

	private Launch(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	/**
	 * Runs the launcher with the given arguments.
	 */
	public static Launch run(List<String> args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), RedfishDocumentorLaucher.class.getName()));
		command.addAll(args);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Launch(process.waitFor(), output);
	}

	/**
	 * @return the arguments of the README's documentation command on the test schema set, with the
	 *         given documentation folder and further arguments
	 */
	public static List<String> documentationArgs(Path docDir, String... moreArgs) {
		List<String> args = new ArrayList<>(Arrays.asList("-j", RESOURCES.resolve("schemas/json").toString(),
			"-c", RESOURCES.resolve("schemas/csdl").toString(), "-d", docDir.toString(),
			"-l", resource("literals.json"), "-p", resource("operations.json")));
		args.addAll(Arrays.asList(moreArgs));
		return args;
	}

	/**
	 * @return the path of the given file of the test resources
	 */
	public static String resource(String fileName) {
		return RESOURCES.resolve(fileName).toString();
	}
}
