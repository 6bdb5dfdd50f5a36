/*
 * Builds the model once from the test CSDL files and checks its namespaces, definitions, property
 * trees, actions and URLs. parseTestSchemas lists the schema folder found next to the filter.json
 * classpath resource, sorts the paths and passes them, with one OEM name and the filter, URI
 * filter and operations files, to CsdlSchemaParser.parse, which returns namespaces keyed by
 * SchemaName. The static helpers namespace and chassis are also used by CsdlSchemaParserRulesTest.
 * The map is filled once in a static setup and only read by the tests.
 */
package info.melrelor.redfish.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.OdataType;
import info.melrelor.redfish.model.Operation;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.Version;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.definition.EnumDefinition;
import info.melrelor.redfish.model.definition.PrimitiveDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PrimitiveProperty;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The model that the parser builds from the hand-made schema set in src/test/resources/schemas/csdl.
 */
class CsdlSchemaParserTest {

	/**
	 * OEM name handed to the parser; the test expects Contoso_Chassis.v1_0_0 to be flagged as OEM
	 * and Chassis.v1_1_0 not.
	 */
	static final String OEM_NAME = "Contoso_Chassis";

	/**
	 * Shared parse result, filled once before any test and only read afterwards.
	 */
	static Map<SchemaName, Namespace> namespaces;

	/**
	 * Parses the test schema set with the given OEM namespace and the filter, URI filter and
	 * operations files beside it.
	 */
	static Map<SchemaName, Namespace> parseTestSchemas(String oemName) throws Exception {
		// The resource folder is located through filter.json, so the CSDL folder and the URI
		// filter and operations files must sit beside it; turning the URI into a Path needs the
		// resources on the file system rather than inside a jar.
		Path resources = Paths.get(CsdlSchemaParserTest.class.getResource("/filter.json").toURI()).getParent();
		List<Path> csdlFiles;
		try (Stream<Path> files = Files.list(resources.resolve("schemas/csdl"))) {
			// Files.list promises no order, so sorting hands the parser the files in a fixed name
			// order.
			csdlFiles = files.sorted().collect(Collectors.toList());
		}
		// The OEM names go in as a list, here holding only the one given name.
		return new CsdlSchemaParser().parse(csdlFiles, List.of(oemName), resources.resolve("filter.json"),
			resources.resolve("urifilter.json"), resources.resolve("operations.json"));
	}

	/**
	 * Looks up by full name, versioned like "Chassis.v1_0_0" or unversioned like "Chassis";
	 * returns null when no namespace has that key.
	 */
	static Namespace namespace(Map<SchemaName, Namespace> namespaces, String fullName) {
		return namespaces.get(new SchemaName(fullName));
	}

	static ComplexDefinition chassis(Map<SchemaName, Namespace> namespaces) {
		// Reads the Chassis entity from the unversioned namespace, which is the same object as the
		// latest version's entity definition; the cast throws if the entry is not complex.
		return (ComplexDefinition) namespace(namespaces, "Chassis").get("Chassis");
	}

	@BeforeAll
	static void parse() throws Exception {
		// Runs once before all tests of the class.
		namespaces = parseTestSchemas(OEM_NAME);
	}

	// Namespaces

	@Test
	void unversionedNamespacesAreAddedWithTheLatestVersion() {
		// Each versioned namespace and the unversioned Chassis namespace exist side by side, as do
		// the unversioned ChassisCollection, Error and OEM namespaces.
		assertTrue(namespaces.keySet().containsAll(List.of(new SchemaName("Chassis.v1_0_0"), new SchemaName("Chassis.v1_1_0"),
			new SchemaName("ChassisCollection"), new SchemaName("Error"), new SchemaName(OEM_NAME))));
		Namespace unversioned = namespace(namespaces, "Chassis");
		// The unversioned namespace has no version of its own but reports v1_1_0 as latest, and
		// Chassis.v1_0_0 also reports v1_1_0 as its latest.
		assertNull(unversioned.getVersion());
		assertEquals(Version.fromString("v1_1_0"), unversioned.getLatestVersion());
		// Checks that an equal Version is found in a hash set, so its hashCode agrees with equals.
		assertTrue(new HashSet<>(List.of(Version.fromString("v1_1_0"))).contains(unversioned.getLatestVersion()));
		assertEquals(Version.fromString("v1_0_0"), namespace(namespaces, "Chassis.v1_0_0").getVersion());
		assertEquals(Version.fromString("v1_1_0"), namespace(namespaces, "Chassis.v1_0_0").getLatestVersion());
	}

	@Test
	void onlyTheConfiguredOemNamespaceIsFlagged() {
		assertTrue(namespace(namespaces, "Contoso_Chassis.v1_0_0").isOem());
		assertFalse(namespace(namespaces, "Chassis.v1_1_0").isOem());
	}

	@Test
	void odataNamespaceHoldsTheBuiltInDefinitions() {
		// The built-in Odata namespace lists context, id, type, count, idRef and Action in that
		// order; count is INT32 and Action holds title and target.
		Namespace odata = namespace(namespaces, "Odata");
		assertEquals(List.of("context", "id", "type", "count", "idRef", "Action"), List.copyOf(odata.keySet()));
		assertEquals(OdataType.INT32, ((PrimitiveDefinition) odata.get("count")).getType());
		assertEquals(List.of("title", "target"), List.copyOf(((ComplexDefinition) odata.get("Action")).keySet()));
	}

	// Definitions

	@Test
	void unversionedNamespaceLinksTheEntityDefinitionOfTheLatestVersion() {
		ComplexDefinition latest = namespace(namespaces, "Chassis.v1_1_0").getEntityDefinition();
		// The unversioned namespace and the latest version share one entity definition object,
		// while v1_0_0 has a distinct one.
		assertSame(latest, namespace(namespaces, "Chassis").getEntityDefinition());
		assertSame(latest, chassis(namespaces));
		assertTrue(latest.isEntityDefinition());
		assertNotSame(latest, namespace(namespaces, "Chassis.v1_0_0").getEntityDefinition());
		// A complex type that is not the resource entity, such as Location, is not marked as an
		// entity definition.
		assertFalse(((ComplexDefinition) namespace(namespaces, "Chassis").get("Location")).isEntityDefinition());
	}

	@Test
	void enumTypeLeavesOutDeprecatedMembers() {
		EnumDefinition chassisType = (EnumDefinition) namespace(namespaces, "Chassis").get("ChassisType");
		// Deprecated enum members are left out, leaving only Rack and Blade.
		assertEquals(List.of("Rack", "Blade"), List.copyOf(chassisType.getEnumItems().keySet()));
	}

	@Test
	void typeDefinitionWithEnumerationBecomesEnumDefinition() {
		// A type definition with an enumeration becomes an EnumDefinition carrying member
		// descriptions, and a property of that type becomes an EnumProperty.
		EnumDefinition environmentalClass = (EnumDefinition) namespace(namespaces, "Chassis").get("EnvironmentalClass");
		assertEquals(List.of("A1", "A2"), List.copyOf(environmentalClass.getEnumItems().keySet()));
		assertEquals("Class A1.", environmentalClass.getEnumItems().get("A1").getDescription());
		assertTrue(chassis(namespaces).get("EnvironmentalClass") instanceof EnumProperty);
	}

	@Test
	void typeDefinitionKeepsPatternAndLimitsAndHandsThemToItsProperties() {
		// UHeight keeps its INT64 type, pattern and the range 1 to 48, and the property of that
		// type carries the same values.
		PrimitiveDefinition uHeight = (PrimitiveDefinition) namespace(namespaces, "Chassis").get("UHeight");
		assertEquals(OdataType.INT64, uHeight.getType());
		assertEquals("^[0-9]+$", uHeight.getPattern());
		assertEquals(1, uHeight.getMinimum());
		assertEquals(48, uHeight.getMaximum());
		PrimitiveProperty property = (PrimitiveProperty) chassis(namespaces).get("UHeight");
		assertEquals(OdataType.INT64, property.getType());
		assertEquals("^[0-9]+$", property.getPattern());
		assertEquals(1, property.getMinimum());
		assertEquals(48, property.getMaximum());
	}

	@Test
	void operationsFileAddsOperationsNextToGet() {
		// In both cases GET comes first, followed by the operations that the operations file adds
		// for that resource.
		assertEquals(List.of(Operation.GET, Operation.POST),
			((ComplexDefinition) namespace(namespaces, "ChassisCollection").get("ChassisCollection")).getOperations());
		assertEquals(List.of(Operation.GET, Operation.PATCH, Operation.DELETE), chassis(namespaces).getOperations());
	}

	// Property trees

	@Test
	void propertiesOfTheTypeChainAndAllVersionsAreMergedIntoTheUnversionedDefinition() {
		ComplexDefinition chassis = chassis(namespaces);
		// These properties, from the base type chain and from both versions, all have the
		// unversioned Chassis as their container.
		for (String name : List.of("Id", "Oem", "ChassisType", "Actions", "Model")) {
			assertSame(chassis, chassis.get(name).getContainer(), name);
		}
		// Model is absent from v1_0_0, so it reached the merged definition only through v1_1_0.
		assertNull(namespace(namespaces, "Chassis.v1_0_0").getEntityDefinition().get("Model"));
	}

	@Test
	void entityDefinitionsGetReadonlyOdataProperties() {
		// Entity definitions get readonly @odata.context, @odata.id and @odata.type, while the
		// non-entity Location gets no @odata.id.
		for (String name : List.of("@odata.context", "@odata.id", "@odata.type")) {
			assertTrue(chassis(namespaces).get(name).isReadonly(), name);
		}
		assertFalse(((ComplexDefinition) namespace(namespaces, "Chassis").get("Location")).containsKey("@odata.id"));
	}

	@Test
	void arrayPropertiesGetAnOdataCount() {
		ComplexDefinition chassis = chassis(namespaces);
		assertTrue(chassis.get("Tags").isArray());
		assertEquals(OdataType.INT32, ((PrimitiveProperty) chassis.get("Tags@odata.count")).getType());
		assertTrue(((ComplexProperty) chassis.get("Links")).containsKey("Contains@odata.count"));
		assertFalse(chassis.containsKey("Model@odata.count"));
	}

	@Test
	void annotationsAndNullableSetThePropertyFlags() {
		ComplexDefinition chassis = chassis(namespaces);
		Property chassisType = chassis.get("ChassisType");
		// ChassisType is readonly, required, required on create and not nullable, while AssetTag
		// is nullable with none of those flags.
		assertTrue(chassisType.isReadonly() && chassisType.isRequired() && chassisType.isRequiredOnCreate());
		assertFalse(chassisType.isNullable());
		Property assetTag = chassis.get("AssetTag");
		assertTrue(assetTag.isNullable());
		assertFalse(assetTag.isReadonly() || assetTag.isRequired() || assetTag.isRequiredOnCreate());
		// Tags is not nullable; SKU carries its deprecation text, HeightMm its units, and
		// ServiceRoot's UUID a pattern.
		assertFalse(chassis.get("Tags").isNullable());
		assertEquals("Use Model instead.", chassis.get("SKU").getDeprecated());
		assertEquals("mm", ((PrimitiveProperty) chassis.get("HeightMm")).getUnits());
		assertNotNull(((PrimitiveProperty) namespace(namespaces, "ServiceRoot").getEntityDefinition().get("UUID")).getPattern());
	}

	@Test
	void complexPropertiesHoldOwnCopiesAndReferencesPointToTheirDefinition() {
		ComplexProperty location = (ComplexProperty) chassis(namespaces).get("Location");
		ComplexDefinition locationDefinition = (ComplexDefinition) namespace(namespaces, "Chassis").get("Location");
		// The property points to the shared Location definition but holds its own copies of the
		// members, each contained by the property.
		assertSame(locationDefinition, location.getTypeDefinition());
		assertNotSame(locationDefinition.get("Rack"), location.get("Rack"));
		assertSame(location, location.get("Rack").getContainer());
		ComplexProperty links = (ComplexProperty) chassis(namespaces).get("Links");
		// Contains references the Chassis entity, and ManagedBy references Item from the Resource
		// namespace.
		assertSame(chassis(namespaces), ((ReferencingProperty) links.get("Contains")).getReferencedDefinition());
		assertSame(namespace(namespaces, "Resource").get("Item"), ((ReferencingProperty) links.get("ManagedBy")).getReferencedDefinition());
		assertTrue(links.get("Oem") instanceof ComplexProperty);
	}

	// Actions

	@Test
	void boundActionsGoUnderTheActionsPropertyWithTheirParameters() {
		ComplexProperty actions = (ComplexProperty) chassis(namespaces).get("Actions");
		// A bound action becomes an entry named "#Chassis.Reset" under Actions, and the definition
		// it references is an action holding title and target.
		ReferencingActionProperty reset = (ReferencingActionProperty) actions.get("#Chassis.Reset");
		ComplexDefinition resetDefinition = (ComplexDefinition) reset.getReferencedDefinition();
		assertTrue(resetDefinition.isAction());
		assertEquals("Resets the chassis.", reset.getDescription());
		assertEquals(List.of("title", "target"), List.copyOf(resetDefinition.keySet()));
		// The ResetType parameter is a child of the action property itself, with the members On
		// and ForceOff.
		EnumProperty resetType = (EnumProperty) reset.get("ResetType");
		assertSame(reset, resetType.getContainer());
		assertEquals(List.of("On", "ForceOff"), List.copyOf(resetType.getEnumItems().keySet()));
		// A parameter is required unless it is nullable.
		assertFalse(resetType.isRequiredOnCreate());
		assertTrue(((ReferencingActionProperty) actions.get("#Chassis.Blink")).get("Seconds").isRequiredOnCreate());
	}

	@Test
	void actionResponsesComeFromTheOperationsFileOrDefaultTo204() {
		ComplexProperty actions = (ComplexProperty) chassis(namespaces).get("Actions");
		// Reset takes its 202 status, Location header and Task body from the operations file.
		Response reset = ((ReferencingActionProperty) actions.get("#Chassis.Reset")).getResponse();
		assertEquals(202, reset.getStatus());
		assertEquals(Map.of("Location", "Task"), reset.getHeaders());
		assertEquals("Task", reset.getBody());
		Response blink = ((ReferencingActionProperty) actions.get("#Chassis.Blink")).getResponse();
		// Blink gets the default of 204 with no headers and a null body.
		assertEquals(204, blink.getStatus());
		assertTrue(blink.getHeaders().isEmpty());
		assertNull(blink.getBody());
	}

	// URLs

	@Test
	void urlsLeadFromTheServiceRootToMembersAndActions() {
		// URLs run from /redfish/v1 through the collection path to a member path with a
		// {ChassisID} placeholder.
		assertEquals("[/redfish/v1]", namespace(namespaces, "ServiceRoot").getEntityDefinition().getUrls().toString());
		assertEquals("[/redfish/v1/Chassis]", namespace(namespaces, "ChassisCollection").getEntityDefinition().getUrls().toString());
		assertEquals("[/redfish/v1/Chassis/{ChassisID}]", chassis(namespaces).getUrls().toString());
		ReferencingActionProperty reset = (ReferencingActionProperty) ((ComplexProperty) chassis(namespaces).get("Actions")).get("#Chassis.Reset");
		// The action URL appends Actions/Chassis.Reset to the member path, and the referenced
		// action definition lists an equal URL as its only entry.
		assertEquals("/redfish/v1/Chassis/{ChassisID}/Actions/Chassis.Reset", reset.getUrl().getUrl());
		assertEquals(List.of(reset.getUrl()), ((ComplexDefinition) reset.getReferencedDefinition()).getUrls());
	}
}
