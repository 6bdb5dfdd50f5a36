package info.melrelor.redfish.format.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
 * The Java source of the service that the launcher generates for the test schema set (-g).
 */
class JavaCodeGenerationTest {

	static final String BASE = "com.example.redfish";

	/** The packages whose classes the launcher generates, and the classes of them that it does not. */
	static final List<String> GENERATED_PACKAGES = List.of(BASE + ".model", BASE + ".adapter", BASE + ".adapter.impl", BASE + ".util",
		BASE + ".service.get", BASE + ".service.action", BASE + ".service.post", BASE + ".service.patch", BASE + ".service.delete");
	static final List<String> OUTSIDE_CLASSES = List.of(BASE + ".util.OwnedList", BASE + ".util.OwnedMap", BASE + ".util.ServiceHelper",
		BASE + ".util.RedfishSerializer", BASE + ".util.InvalidRequestDataException", BASE + ".util.MissingRequiredPropertyException",
		BASE + ".util.ResourceNotFoundException", BASE + ".util.PATCH", BASE + ".adapter.impl.ResourceAdapter");

	@TempDir
	static Path tempDir;

	static GeneratedCode code;
	static GeneratedCode mappedCode;

	/**
	 * Generates the code of the test schema set, once as the README's documentation command plus
	 * -s -g -b -i with the filters and the OEM prefix, once with the class mapping too.
	 */
	@BeforeAll
	static void generate() throws Exception {
		code = generate("code");
		mappedCode = generate("mapped", "-m", Launch.resource("mapping.json"));
	}

	static GeneratedCode generate(String name, String... moreArgs) throws Exception {
		List<String> args = new ArrayList<>(List.of("-u", Launch.resource("urifilter.json")));
		args.addAll(List.of(moreArgs));
		return new GeneratedCode(runCodeGeneration(tempDir.resolve(name), args).resolve("code"));
	}

	/**
	 * Runs the README's documentation command plus -s -g -b -i with the filter, the OEM prefix
	 * and the given arguments, writing below the given folder, and checks that it succeeded.
	 *
	 * @return the given folder
	 */
	static Path runCodeGeneration(Path dir, List<String> moreArgs) throws Exception {
		List<String> args = Launch.documentationArgs(dir.resolve("doc"), "-s", dir.resolve("schemas").toString(),
			"-g", dir.resolve("code").toString(), "-b", BASE, "-i", "-o", "Contoso", "-f", Launch.resource("filter.json"));
		args.addAll(moreArgs);
		Launch launch = Launch.run(args);
		assertEquals(0, launch.exitCode, launch.output);
		assertTrue(launch.output.contains("Generation of the documentation successful!"), launch.output);
		return dir;
	}

	/**
	 * @return the generated source file of the given path below the code folder
	 */
	static String source(String name, String path) throws IOException {
		return Files.readString(tempDir.resolve(name).resolve("code").resolve(path));
	}

	/**
	 * @return the names of the generated files in the given folder below the code folder
	 */
	static Set<String> fileNames(String folder) throws IOException {
		try (Stream<Path> files = Files.list(tempDir.resolve("code").resolve("code").resolve(folder))) {
			return files.filter(Files::isRegularFile).map(file -> file.getFileName().toString()).collect(Collectors.toSet());
		}
	}

	@Test
	void everyFileIsWellFormedInItsFoldersPackageAndUsesOnlyWhatTheOthersDefine() {
		for (GeneratedCode generated : List.of(code, mappedCode)) {
			assertEquals(List.of(), generated.syntaxErrors);
			assertEquals(List.of(), generated.undeclaredUses(tempDir, GENERATED_PACKAGES, OUTSIDE_CLASSES));
			// Also where nested objects hold properties of the same name, e.g. Oem in Links, and Rack
			// in Location and PowerLocation
			assertEquals(List.of(), generated.redeclaredLocals());
			for (Map.Entry<Path, CompilationUnitTree> file : generated.files.entrySet()) {
				Path folder = tempDir.relativize(file.getKey().getParent());
				assertEquals(BASE + "." + folder.subpath(2, folder.getNameCount()).toString().replace('/', '.'),
					file.getValue().getPackageName().toString(), file.getKey().toString());
			}
		}
	}

	@Test
	void modelClassPerDefinition() throws Exception {
		assertEquals(Set.of("ServiceRootResource.java", "ChassisResourceCollection.java", "ChassisResource.java",
			"ComputerSystemResourceCollection.java", "ComputerSystemResource.java", "ErrorResource.java", "Resource.java",
			"ResourceCollection.java", "OdataResource.java", "OdataReference.java", "Action.java"), fileNames("model"));
		assertEquals("Resource", code.declaredClass("ChassisResource").getExtendsClause().toString());
		assertEquals("ResourceCollection<ChassisResource>", code.declaredClass("ChassisResourceCollection").getExtendsClause().toString());
		assertEquals("Action", code.declaredClass("ChassisResource.Actions.Reset").getExtendsClause().toString());
		assertNotNull(code.declaredClass("ChassisResource.Actions.Reset.Parameters.ResetType"));
		assertNotNull(code.declaredClass("ChassisResource.Oem.EID_47597"));
		// The filter limits the enum to Blade
		assertEquals(Set.of("BLADE", "serializedName"), code.fields("ChassisResource.ChassisType"));
		assertTrue(source("code", "model/ChassisResource.java").contains(
			"this.chassisTypeAllowableValues = new ChassisResource.ChassisType[] {ChassisResource.ChassisType.BLADE};"));
		assertTrue(code.methods("ChassisResource").containsAll(Set.of("getAssetTag/0", "setAssetTag/1", "getLinks/0")));
	}

	@Test
	void adapterInterfacesAndAbstractAdapters() throws Exception {
		assertTrue(fileNames("adapter").containsAll(Set.of("Adapter.java", "CollectionAdapter.java", "IChassisResourceAdapter.java",
			"AbstractChassisResourceAdapter.java", "IChassisResourceCollectionAdapter.java", "IServiceRootResourceAdapter.java")));
		assertFalse(fileNames("adapter").contains("IErrorResourceAdapter.java"));
		assertEquals("Adapter<ChassisResource, Object>", code.declaredClass("IChassisResourceAdapter").getImplementsClause().toString());
		assertEquals("IChassisResourceAdapter", code.declaredClass("AbstractChassisResourceAdapter").getImplementsClause().toString());
		assertTrue(code.methods("IChassisResourceAdapter").containsAll(Set.of("getChassisChassisID/1", "patchObject/23", "deleteObject/1")));
		assertTrue(code.methods("IChassisResourceCollectionAdapter").contains("createObject/23"));
		// The abstract adapter looks the item up from the service root
		assertTrue(source("code", "adapter/AbstractChassisResourceAdapter.java").contains(
			"final Object chassis = chassisResourceCollectionAdapter.getMembersMember(chassisCollection, chassisID);"));
	}

	@Test
	void adapterImplementations() throws Exception {
		assertEquals(Set.of("ServiceRootResourceAdapter.java", "ChassisResourceCollectionAdapter.java", "ChassisResourceAdapter.java",
			"ComputerSystemResourceCollectionAdapter.java", "ComputerSystemResourceAdapter.java"), fileNames("adapter/impl"));
		assertEquals("AbstractChassisResourceAdapter", code.declaredClass("ChassisResourceAdapter").getExtendsClause().toString());
	}

	@Test
	void getServices() throws Exception {
		assertEquals(Set.of("ProtocolVersionGetService.java", "MetadataGetService.java", "OdataGetService.java", "ServiceRootGetService.java",
			"ChassisCollectionGetService.java", "ChassisGetService.java", "ComputerSystemCollectionGetService.java",
			"ComputerSystemGetService.java"), fileNames("service/get"));
		String chassis = source("code", "service/get/ChassisGetService.java");
		assertTrue(chassis.contains("@Path(\"/Chassis/{ChassisID}\")"));
		assertTrue(chassis.contains("public Response getChassisChassisID(@Context final ContainerRequest request, @PathParam(\"ChassisID\") final String chassisID) {"));
		assertTrue(source("code", "service/get/ServiceRootGetService.java").contains("public Response getServiceRoot(@Context final ContainerRequest request) {"));
		// The metadata document names the used CSDL files and the OEM service container
		String metadata = source("code", "service/get/MetadataGetService.java");
		assertTrue(metadata.contains("String.format(referenceOpenTagTemplate, \"Chassis_v1.xml\")"));
		assertTrue(metadata.contains("String.format(includeTagTemplate, \"Chassis.v1_1_0\")"));
		assertTrue(metadata.contains("Extends=\\\"Contoso_Chassis.v1_0_0.ServiceContainer\\\""));
		assertTrue(source("code", "service/get/OdataGetService.java").contains("\\\"url\\\": \\\"/redfish/v1/Chassis\\\""));
		assertTrue(source("code", "service/get/ProtocolVersionGetService.java").contains("Literals.ROOT_PATH"));
	}

	@Test
	void actionPostPatchAndDeleteServices() throws Exception {
		assertEquals(Set.of("ChassisActionService.java"), fileNames("service/action"));
		String action = source("code", "service/action/ChassisActionService.java");
		assertTrue(action.contains("@Path(\"/Chassis/{ChassisID}/Actions/Chassis.Reset\")"));
		assertTrue(action.contains("ResponseBuilder responseBuilder = Response.status(202);"));
		// The URI filter removes the OEM action Blink
		assertFalse(action.contains("Blink"));
		// A JSON null or a text that is no number is invalid request data too
		String catchInvalidData = "catch (NullPointerException | ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) {";
		assertTrue(action.contains(catchInvalidData));

		assertEquals(Set.of("ChassisCollectionPostService.java"), fileNames("service/post"));
		String post = source("code", "service/post/ChassisCollectionPostService.java");
		assertTrue(post.contains("@POST"));
		assertTrue(post.contains("public Response postChassis(@Context final ContainerRequest request) {"));
		assertTrue(post.contains(catchInvalidData));
		// Objects and links that the body leaves out give null, arrays of links a collection
		assertTrue(post.contains("final JsonObject linksOemJ = linksJ == null ? null : linksJ.getAsJsonObject(\"Oem\");"));
		assertTrue(post.contains("linksOemEID_47597PeerUri = linksOemEID_47597PeerJ == null || !linksOemEID_47597PeerJ.has(\"@odata.id\") ||"));
		assertTrue(post.contains("linksContainsUris.add(linksContainsJElement.getAsJsonObject().get(\"@odata.id\").getAsString());"));

		assertEquals(Set.of("ChassisPatchService.java"), fileNames("service/patch"));
		String patch = source("code", "service/patch/ChassisPatchService.java");
		assertTrue(patch.contains("chassisResourceAdapter.patchObject(chassis, description, descriptionSpecified,"));
		// Links that the body leaves out are not read
		assertTrue(patch.contains("if (linksJ != null && linksJ.has(\"Contains\")) {"));
		assertTrue(patch.contains("if (linksOemEID_47597J != null && linksOemEID_47597J.has(\"Peer\")) {"));

		assertEquals(Set.of("ChassisDeleteService.java"), fileNames("service/delete"));
		assertTrue(source("code", "service/delete/ChassisDeleteService.java").contains(
			"public Response deleteChassisChassisID(@Context final ContainerRequest request, @PathParam(\"ChassisID\") final String chassisID) {"));
	}

	@Test
	void readmeCommandWithoutOemNamesNamesNoContainerToExtend() throws Exception {
		Path dir = tempDir.resolve("readme");
		Launch launch = Launch.run(Launch.documentationArgs(dir.resolve("doc"), "-s", dir.resolve("schemas").toString(),
			"-g", dir.resolve("code").toString(), "-b", BASE, "-i"));
		assertEquals(0, launch.exitCode, launch.output);
		assertTrue(source("readme", "service/get/MetadataGetService.java").contains("this.appendLine(builder, \"<EntityContainer Name=\\\"Service\\\"/>\", 3);"));
	}

	@Test
	void literals() throws Exception {
		String literals = source("code", "util/Literals.java");
		assertTrue(literals.contains("public static final String API_VERSION = \"1.2.0\";"));
		// The folder above the schema folder gives the download path of the metadata
		assertTrue(literals.contains("public static final String REDFISH_METADATA_DOWNLOAD_PATH = \"/code\";"));
	}

	@Test
	void mappingNamesTheModelClassesAndReturnValues() throws Exception {
		assertEquals("Adapter<ChassisResource, Chassis>", mappedCode.declaredClass("IChassisResourceAdapter").getImplementsClause().toString());
		assertTrue(source("mapped", "adapter/IChassisResourceAdapter.java").contains("import com.example.model.Chassis;"));
		assertEquals("CollectionAdapter<ChassisResource, ChassisResourceCollection, Chassis>",
			mappedCode.declaredClass("IChassisResourceCollectionAdapter").getImplementsClause().toString());
		// The mapped return value of Reset is the class of its result, whose adapter gives the location
		String action = source("mapped", "service/action/ChassisActionService.java");
		assertTrue(action.contains("final Chassis result = chassisResourceAdapter.resetChassis(chassis, params);"));
		assertTrue(action.contains("final String odataId = chassisResourceAdapter.getOdataId(result);"));
		// That of Locate is no mapped class
		assertTrue(action.contains("final Job result = chassisResourceAdapter.locateChassis(chassis, params);"));
		// Every file that names a class of a mapped type argument or return value imports it
		for (Path file : mappedCode.files.keySet()) {
			String source = Files.readString(file);
			for (String type : List.of("IIdentifiable", "Job")) {
				assertTrue(!source.contains(type) || source.contains("import com.example.model." + type + ";"), file + " " + type);
			}
		}
	}

	@Test
	void rulesSeenInTheGeneratedCode() throws Exception {
		String chassis = source("code", "model/ChassisResource.java");
		// Names and singular forms
		assertTrue(code.methods("ChassisResource").containsAll(Set.of("addTag/1", "containsTag/1", "removeTag/1", "addAllTags/1",
			"clearTags/0", "tagsSize/0", "tagsIterator/0", "getTagsOdataCount/0")));
		assertTrue(code.methods("ChassisResource.Links").contains("getContainsOdataCount/0"));
		assertEquals(Set.of("ON", "FORCE_OFF", "serializedName"), code.fields("ChassisResource.Actions.Reset.Parameters.ResetType"));
		assertTrue(code.methods("IChassisResourceAdapter").containsAll(Set.of("getLinksOemEID_47597Peer/1", "getLinksContainsMember/2")));
		// The path parameters of a URL
		assertTrue(source("code", "adapter/IChassisResourceAdapter.java").contains("public Object getChassisChassisID(final String chassisID);"));
		// Field types per OData type: nullable primitives boxed, counts int, enums and complex types nested, references
		for (String field : List.of("private Long uHeight;", "private Double heightMm;", "private String assetTag;", "private int tagsOdataCount;",
			"private final Collection<String> tags;", "private ChassisResource.ChassisType chassisType;", "private ChassisResource.Location location;",
			"private final Collection<OdataReference<? extends ChassisResource>> contains;",
			"private final Collection<OdataReference<? extends Resource>> managedBy;")) {
			assertTrue(chassis.contains(field), field);
		}
		assertTrue(source("code", "model/ServiceRootResource.java").contains("private OdataReference<? extends ChassisResourceCollection> chassis;"));
		// The filter removes SKU everywhere and only hides AssetTag
		String post = source("code", "service/post/ChassisCollectionPostService.java");
		for (String file : List.of(chassis, source("code", "adapter/IChassisResourceAdapter.java"), post)) {
			assertFalse(file.contains("SKU") || file.contains("sku"));
			assertTrue(file.contains("AssetTag") || file.contains("assetTag"));
		}
		// A read-only property is marked so and cannot be set by a POST
		assertTrue(chassis.contains("    @Readonly\n    @Required\n    @RequiredOnCreate\n    @SerializedName(\"ChassisType\")"));
		assertFalse(post.contains("ChassisType"));
		assertTrue(post.contains("\"AssetTag\""));
	}
}
