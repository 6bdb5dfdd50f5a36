package info.melrelor.redfish.format.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import info.melrelor.redfish.doc.launch.Launch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The copy of the schema files that the documented resources use (-s), run through the launcher.
 */
class SchemaCopyTest {

	static final List<String> JSON_FILES = List.of("Chassis.v1_1_0.json", "ChassisCollection.json",
		"ComputerSystem.v1_0_0.json", "ComputerSystemCollection.json", "Error.v1_0_0.json", "ServiceRoot.v1_0_0.json");

	static final List<String> CSDL_FILES = List.of("ChassisCollection_v1.xml", "Chassis_v1.xml",
		"ComputerSystemCollection_v1.xml", "ComputerSystem_v1.xml", "Error_v1.xml", "Resource_v1.xml", "ServiceRoot_v1.xml");

	/**
	 * JSON files by the full name of each reached namespace, CSDL files by "_v1" name plus their
	 * references (Resource_v1.xml only through them), OEM files by name prefix; a second run
	 * without -o into the same folder leaves no OEM copy behind.
	 */
	@Test
	void copiesTheUsedSchemaFilesAndReplacesThemOnASecondRun(@TempDir Path dir) throws Exception {
		Path schemaDir = dir.resolve("schema");

		Launch launch = Launch.run(Launch.documentationArgs(dir.resolve("doc"), "-o", "Contoso", "-s", schemaDir.toString()));
		assertEquals(0, launch.exitCode, launch.output);
		assertEquals(with(JSON_FILES, "Contoso_Chassis.v1_0_0.json"), fileNames(schemaDir.resolve("json")));
		assertEquals(with(CSDL_FILES, "Contoso_Chassis_v1.xml"), fileNames(schemaDir.resolve("csdl")));

		launch = Launch.run(Launch.documentationArgs(dir.resolve("doc"), "-s", schemaDir.toString()));
		assertEquals(0, launch.exitCode, launch.output);
		assertEquals(JSON_FILES, fileNames(schemaDir.resolve("json")));
		assertEquals(CSDL_FILES, fileNames(schemaDir.resolve("csdl")));
	}

	/**
	 * Only the files that the picked CSDL files reference are added, not the files that those
	 * reference in turn: RedfishExtensions_v1.xml, named only by Resource_v1.xml, stays behind.
	 */
	@Test
	void addsOnlyOneLevelOfCsdlReferences(@TempDir Path dir) throws Exception {
		Path csdlDir = dir.resolve("csdl");
		Files.createDirectories(csdlDir);
		try (Stream<Path> files = Files.list(Launch.RESOURCES.resolve("schemas/csdl"))) {
			for (Path file : files.collect(Collectors.toList())) {
				Files.copy(file, csdlDir.resolve(file.getFileName()));
			}
		}
		Files.writeString(csdlDir.resolve("RedfishExtensions_v1.xml"), "<edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\""
			+ " Version=\"4.0\"><edmx:DataServices><Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\""
			+ " Namespace=\"RedfishExtensions.v1_0_0\"/></edmx:DataServices></edmx:Edmx>");
		Path schemaDir = dir.resolve("schema");

		Launch launch = Launch.run(List.of("-j", Launch.resource("schemas/json"), "-c", csdlDir.toString(),
			"-d", dir.resolve("doc").toString(), "-l", Launch.resource("literals.json"),
			"-p", Launch.resource("operations.json"), "-s", schemaDir.toString()));
		assertEquals(0, launch.exitCode, launch.output);
		assertEquals(CSDL_FILES, fileNames(schemaDir.resolve("csdl")));
	}

	static List<String> with(List<String> names, String name) {
		return Stream.concat(names.stream(), Stream.of(name)).sorted().collect(Collectors.toList());
	}

	static List<String> fileNames(Path dir) throws IOException {
		try (Stream<Path> files = Files.list(dir)) {
			return files.map(file -> file.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}
}
