/*
 * Checks the Java test sources that the launcher writes with -t, reusing
 * JavaCodeGenerationTest.runCodeGeneration so that the same base package, filters, URI filter and
 * OEM prefix apply. The static generate runs the launcher twice below one shared temporary folder,
 * once plain and once with the class mapping, and parses each run's code and test folders into a
 * GeneratedCode. The tests then check the parsed trees for files, packages, extends clauses and
 * method names, and match exact generated lines in the file text. Most file text comes from the
 * plain run; the mapped run is read by explicit path.
 */
package info.melrelor.redfish.format.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.melrelor.redfish.doc.launch.Launch;

import com.sun.source.tree.CompilationUnitTree;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Java source of the tests of the service that the launcher generates for the test schema
 * set (-t).
 */
class TestCodeGenerationTest {

	/**
	 * Shared with the code generation test, whose runCodeGeneration passes it with -b, so the
	 * expected package names below agree with what the launcher writes.
	 */
	static final String BASE = JavaCodeGenerationTest.BASE;

	/** The packages of the generated code and tests, and the classes of them that are not generated. */
	static final List<String> GENERATED_PACKAGES = List.of(BASE + ".model", BASE + ".adapter", BASE + ".adapter.impl",
		BASE + ".util", BASE + ".service.res_tester", BASE + ".service.util");
	/**
	 * Classes in those packages that the generated tests may use although no generated file
	 * declares them, so undeclaredUses does not report them.
	 */
	static final List<String> OUTSIDE_CLASSES = List.of(BASE + ".util.OwnedList", BASE + ".util.ResourceNotFoundException",
		BASE + ".adapter.impl.ResourceAdapter", BASE + ".service.util.AbstractResourceTester",
		BASE + ".service.util.AbstractResourceCollectionTester");

	/**
	 * Static because the static generate writes into it before any test runs, so JUnit gives the
	 * whole class one folder.
	 */
	@TempDir
	static Path tempDir;

	/**
	 * Parsed trees of the runs whose folders are named "plain" and "mapped" below.
	 */
	static GeneratedCode tests;
	static GeneratedCode mappedTests;

	/**
	 * Generates the code and the tests of the test schema set, once as the README's code
	 * generation command plus -t, once with the class mapping too.
	 */
	@BeforeAll
	static void generate() throws Exception {
		// The name becomes the subfolder of tempDir, and source and fileNames hard-code "plain",
		// so the two must match.
		tests = generate("plain");
		mappedTests = generate("mapped", "-m", Launch.resource("mapping.json"));
	}

	static GeneratedCode generate(String name, String... moreArgs) throws Exception {
		Path dir = tempDir.resolve(name);
		// Sends the tests to dir/test, next to dir/code, which runCodeGeneration passes with -g.
		List<String> args = new ArrayList<>(List.of("-t", dir.resolve("test").toString()));
		args.addAll(List.of(moreArgs));
		// Asserts exit code 0 and the success message, so a failing launcher fails the setup
		// before any test.
		JavaCodeGenerationTest.runCodeGeneration(dir, args);
		// Both folders are parsed so that uses in the test files can be resolved against
		// declarations in the generated code.
		return new GeneratedCode(dir.resolve("code"), dir.resolve("test"));
	}

	static String source(String path) throws IOException {
		return Files.readString(tempDir.resolve("plain").resolve("test").resolve(path));
	}

	static Set<String> fileNames(String folder) throws IOException {
		try (Stream<Path> files = Files.list(tempDir.resolve("plain").resolve("test").resolve(folder))) {
			// Unlike the code generation test's fileNames, keeps folders too, so a subfolder would
			// make the exact set comparisons fail.
			return files.map(file -> file.getFileName().toString()).collect(Collectors.toSet());
		}
	}

	@Test
	void everyTestIsWellFormedInItsFoldersPackageAndCallsWhatTheModelDefines() {
		for (GeneratedCode generated : List.of(tests, mappedTests)) {
			assertEquals(List.of(), generated.syntaxErrors);
			// Picks the test folder of whichever run this is by identity; the package check below
			// is relative to it.
			Path testDir = generated == tests ? tempDir.resolve("plain").resolve("test") : tempDir.resolve("mapped").resolve("test");
			// An empty list means every name the test files use resolves to a listed package or
			// outside class.
			assertEquals(List.of(), generated.undeclaredUses(testDir, GENERATED_PACKAGES, OUTSIDE_CLASSES));
			assertEquals(List.of(), generated.redeclaredLocals());
			for (Map.Entry<Path, CompilationUnitTree> file : generated.files.entrySet()) {
				// The files hold both code and tests; only test files are checked here, since the
				// code packages follow the code folder instead.
				if (file.getKey().startsWith(testDir)) {
					Path folder = testDir.relativize(file.getKey().getParent());
					// A file in service/res_tester, for example, must declare package BASE +
					// ".service.res_tester".
					assertEquals(BASE + "." + folder.toString().replace('/', '.'), file.getValue().getPackageName().toString());
				}
			}
		}
	}

	@Test
	void resourceTesterPerResource() throws Exception {
		assertEquals(Set.of("ServiceRootResourceTester.java", "ChassisResourceCollectionTester.java", "ChassisResourceTester.java",
			"ComputerSystemResourceCollectionTester.java", "ComputerSystemResourceTester.java"), fileNames("service/res_tester"));
		// Without the mapping, the mapped type argument is Object, as in the adapter interfaces.
		assertEquals("AbstractResourceTester<ChassisResource, Object, ChassisResourceAdapter>",
			tests.declaredClass("ChassisResourceTester").getExtendsClause().toString());
		assertEquals("AbstractResourceCollectionTester<ChassisResource, ChassisResourceCollection, Object, ChassisResourceAdapter, ChassisResourceCollectionAdapter>",
			tests.declaredClass("ChassisResourceCollectionTester").getExtendsClause().toString());
		String chassis = source("service/res_tester/ChassisResourceTester.java");
		assertTrue(chassis.contains("this.checkAssetTag(entity, entity.getAssetTag(), this.item);"));
		assertTrue(chassis.contains("Assert.assertEquals(entity.tagsSize(), entity.getTagsOdataCount());"));
		// With the mapping, references are checked through the adapter of the referenced resource
		String mappedChassis = Files.readString(tempDir.resolve("mapped/test/service/res_tester/ChassisResourceTester.java"));
		// Only the mapped run goes through chassisResourceAdapter.getOdataReference, and it needs
		// the IIdentifiable import checked next.
		assertTrue(mappedChassis.contains("Assert.assertTrue(links.containsContain(chassisResourceAdapter.getOdataReference(chassis)));"));
		assertTrue(mappedChassis.contains("import com.example.model.IIdentifiable;"));
	}

	@Test
	void modelTestPerModelClass() throws Exception {
		assertEquals(Set.of("ServiceRootResourceTest.java", "ChassisResourceCollectionTest.java", "ChassisResourceTest.java",
			"ComputerSystemResourceCollectionTest.java", "ComputerSystemResourceTest.java", "ErrorResourceTest.java"), fileNames("model"));
		// Nested and OEM properties get one test each, named by their path, e.g. Location.Rack
		// gives testLocationRack.
		assertTrue(tests.methods("ChassisResourceTest").containsAll(Set.of("testAssetTag/0", "testTags/0", "testChassisType/0",
			"testLocationRack/0", "testOemEID_47597BoardRevision/0", "testOdataId/0")));
		assertTrue(tests.methods("ChassisResourceCollectionTest").containsAll(Set.of("testMembers/0", "testMembersOdataId/0")));
	}

	@Test
	void rulesSeenInTheGeneratedTests() throws Exception {
		String chassis = source("model/ChassisResourceTest.java");
		// Singular forms and the count that follows the size of a collection
		assertTrue(chassis.contains("item.addTag(createdItem);"));
		assertTrue(chassis.contains("Assert.assertEquals(item.tagsSize(), item.getTagsOdataCount());"));
		// The enum constants and allowable values that the filter leaves
		assertTrue(chassis.contains("Assert.assertEquals(item.getChassisTypeAllowableValues().size(), 1);"));
		// BLADE, because the filter leaves it as the only ChassisType constant.
		assertTrue(chassis.contains("final ChassisResource.ChassisType createdValue = ChassisResource.ChassisType.BLADE;"));
		// The values of the OData types fit the field types
		assertTrue(chassis.contains("final Long createdValue = 0L;"));
		assertTrue(chassis.contains("final Double createdValue = 0.0;"));
		// The namespace and version of the resource
		assertTrue(chassis.contains("Assert.assertEquals(item.getRedfishSchemaVersion(), \"v1_1_0\");"));
		// A removed property gets no test
		assertFalse(chassis.contains("SKU") || chassis.contains("Sku"));
		// The resource tester leaves SKU out too, not only the model test.
		assertFalse(source("service/res_tester/ChassisResourceTester.java").contains("SKU"));
	}
}
