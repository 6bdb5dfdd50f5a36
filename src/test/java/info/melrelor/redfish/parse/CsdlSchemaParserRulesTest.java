/*
 * Checks how the filter, URI filter and OEM handling shape the model parsed from the test schema
 * set with the Contoso_Chassis OEM name. The parse runs once in a static setup and every test
 * reads the same map, so no test may change the model it inspects. One test parses again with
 * another OEM name to cover an OEM file split over an unversioned and a versioned namespace.
 * Lookups go through the namespace and chassis helpers of CsdlSchemaParserTest.
 */
package info.melrelor.redfish.parse;

import static info.melrelor.redfish.parse.CsdlSchemaParserTest.chassis;
import static info.melrelor.redfish.parse.CsdlSchemaParserTest.namespace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.ComplexProperty;
import info.melrelor.redfish.model.property.EnumProperty;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that the filter, URI filter and OEM handling apply to the parsed model.
 */
class CsdlSchemaParserRulesTest {

	/**
	 * Filled once by parse before any test runs and shared, read-only, by all tests of the class.
	 */
	static Map<SchemaName, Namespace> namespaces;

	@BeforeAll
	static void parse() throws Exception {
		// Same OEM name as CsdlSchemaParserTest, so the extension checked below comes from the
		// Contoso_Chassis file.
		namespaces = CsdlSchemaParserTest.parseTestSchemas(CsdlSchemaParserTest.OEM_NAME);
	}

	@Test
	void filterSetsThePropertyStates() {
		ComplexDefinition chassis = chassis(namespaces);
		// The filter file gives these three properties three different states; SKU is marked
		// REMOVED but still kept in the definition, since get returns it rather than null.
		assertEquals(PropertyState.HIDDEN, chassis.get("AssetTag").getState());
		assertEquals(PropertyState.REMOVED, chassis.get("SKU").getState());
		assertEquals(PropertyState.VISIBLE, chassis.get("ChassisType").getState());
	}

	@Test
	void filterLimitsTheAllowedEnumValues() {
		EnumProperty chassisType = (EnumProperty) chassis(namespaces).get("ChassisType");
		// The filtered view keeps only Blade, while getEnumItems still lists both members in
		// schema order, so the filter narrows the allowed values without deleting any.
		assertEquals(List.of("Blade"), List.copyOf(chassisType.getFilteredEnumItems().keySet()));
		assertEquals(List.of("Rack", "Blade"), List.copyOf(chassisType.getEnumItems().keySet()));
	}

	@Test
	void uriFilterRemovesExactAndPrefixedUrls() {
		ComplexDefinition serviceRoot = namespace(namespaces, "ServiceRoot").getEntityDefinition();
		// Systems and the ComputerSystemCollection entity lose their URLs, while under Actions
		// only Blink loses its URL and Reset keeps one, so the URI filter works URL by URL.
		assertNull(((ReferencingProperty) serviceRoot.get("Systems")).getUrl());
		assertTrue(namespace(namespaces, "ComputerSystemCollection").getEntityDefinition().getUrls().isEmpty());
		ComplexProperty actions = (ComplexProperty) chassis(namespaces).get("Actions");
		assertNull(((ReferencingActionProperty) actions.get("#Chassis.Blink")).getUrl());
		assertNotNull(((ReferencingActionProperty) actions.get("#Chassis.Reset")).getUrl());
		// Reset and the action of the other OEM file, Locate
		assertEquals(2, chassis(namespaces).getActionProperties().size());
	}

	@Test
	void deprecatedTypesAreLeftOut() {
		// IndicatorLED is absent from both the unversioned and the versioned Chassis namespace.
		assertFalse(namespace(namespaces, "Chassis").containsKey("IndicatorLED"));
		assertFalse(namespace(namespaces, "Chassis.v1_0_0").containsKey("IndicatorLED"));
	}

	@Test
	void deprecatedActionsAreLeftOut() {
		// Reseat is dropped both as a definition and as an entry under Actions, while Reset stays.
		assertFalse(namespace(namespaces, "Chassis").containsKey("Reseat"));
		ComplexProperty actions = (ComplexProperty) chassis(namespaces).get("Actions");
		assertFalse(actions.containsKey("#Chassis.Reseat"));
		assertTrue(actions.containsKey("#Chassis.Reset"));
	}

	@Test
	void oemExtensionGoesUnderTheOemPropertiesOfTheExtendedResource() {
		ComplexDefinition chassis = chassis(namespaces);
		ComplexProperty oem = (ComplexProperty) chassis.get("Oem");
		// The extension sits under the OEM_ID key of the resource's Oem property and has that
		// property as its container, so its tree hangs off the extended resource.
		ComplexProperty extension = (ComplexProperty) oem.get(CsdlPropertyParser.OEM_ID);
		assertSame(oem, extension.getContainer());
		assertEquals(List.of("BoardRevision"), List.copyOf(extension.keySet()));
		assertSame(extension, extension.get("BoardRevision").getContainer());
		// The OEM links go to Links.Oem of the resource instead.
		ComplexProperty linksOem = (ComplexProperty) ((ComplexProperty) chassis.get("Links")).get("Oem");
		// Same shape under Links.Oem; the Peer link there references the Chassis entity definition
		// itself.
		ComplexProperty linksExtension = (ComplexProperty) linksOem.get(CsdlPropertyParser.OEM_ID);
		assertSame(linksOem, linksExtension.getContainer());
		assertSame(chassis, ((ReferencingProperty) linksExtension.get("Peer")).getReferencedDefinition());
	}

	/**
	 * An OEM file with an unversioned namespace (holding its action) and a versioned one.
	 */
	@Test
	void oemExtensionWithAnUnversionedNamespaceComesFromTheLatestVersion() throws Exception {
		// A separate parse with the Fabrikam_Chassis OEM name; the shared map is left untouched.
		Map<SchemaName, Namespace> fabrikamNamespaces = CsdlSchemaParserTest.parseTestSchemas("Fabrikam_Chassis");
		// Only the versioned Fabrikam namespace is flagged as OEM; the unversioned one is not.
		assertTrue(namespace(fabrikamNamespaces, "Fabrikam_Chassis.v1_0_0").isOem());
		assertFalse(namespace(fabrikamNamespaces, "Fabrikam_Chassis").isOem());
		ComplexDefinition chassis = chassis(fabrikamNamespaces);
		ComplexProperty extension = (ComplexProperty) ((ComplexProperty) chassis.get("Oem")).get(CsdlPropertyParser.OEM_ID);
		// The extension holds only SlotCount, taken from the latest version.
		assertEquals(List.of("SlotCount"), List.copyOf(extension.keySet()));
		// The filter names an OEM property by the place it takes in the extended resource
		assertEquals(PropertyState.HIDDEN, extension.get("SlotCount").getState());
		// The Locate action, held by the unversioned namespace, still reaches the Chassis actions
		// and gets a URL.
		assertNotNull(((ReferencingActionProperty) ((ComplexProperty) chassis.get("Actions")).get("#Chassis.Locate")).getUrl());
	}
}
