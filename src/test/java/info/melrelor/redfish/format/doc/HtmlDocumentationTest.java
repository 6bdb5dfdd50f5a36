/*
 * Runs the launcher with the README's documentation command plus each test's options and checks
 * the HTML pages it writes. A test calls document, which runs the launcher, asserts success and
 * returns the doc folder, then page reads one page. lines and propertyNames reduce a page to
 * trimmed lines or to the first column of its properties table, so that assertContainsInOrder can
 * require expected entries to stand next to each other. JUnit gives every test a fresh tempDir, so
 * runs never see each other's pages. The URI filter tests either pass resource files or write
 * their own filter and operations file into that folder.
 */
package info.melrelor.redfish.format.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.melrelor.redfish.doc.launch.Launch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTML documentation that the launcher writes for the test schema set, and what each option
 * changes in it.
 */
class HtmlDocumentationTest {

	/**
	 * An instance field, so each test method gets its own folder and the fixed "doc" subfolder
	 * never holds pages from another run.
	 */
	@TempDir
	Path tempDir;

	/**
	 * Runs the README's documentation command with the given further options, checks that it
	 * succeeded and returns the documentation folder.
	 */
	private Path document(String... moreArgs) throws IOException, InterruptedException {
		Path docDir = tempDir.resolve("doc");
		Launch launch = Launch.run(Launch.documentationArgs(docDir, moreArgs));
		// The launcher output is the failure message, so a failed run shows what it printed.
		assertEquals(0, launch.exitCode, launch.output);
		assertTrue(launch.output.contains("Generation of the documentation successful!"), launch.output);
		return docDir;
	}

	private static String page(Path docDir, String name) throws IOException {
		// Takes the name without extension, e.g. "chassis" reads chassis.html.
		return Files.readString(docDir.resolve(name + ".html"));
	}

	/**
	 * @return the lines of the page without indents and without the lines that only break lines
	 */
	private static List<String> lines(String html) {
		// Removing &nbsp; before trimming drops indents written as entities, e.g.
		// "&nbsp;&nbsp;Rack" becomes "Rack". Dropping empty and "<br />" lines keeps them from
		// breaking runs of adjacent lines.
		return html.replace("&nbsp;", "").lines().map(String::trim)
			.filter(line -> !line.isEmpty() && !line.equals("<br />")).collect(Collectors.toList());
	}

	/**
	 * @return the first cell of each row of the properties table: the property names with their
	 *         nesting marks, without indents
	 */
	private static List<String> propertyNames(String html) {
		// Only the part between the Properties heading and the first "</table>" after it. Without
		// that heading, StringUtils returns null and the loop below fails with a
		// NullPointerException.
		String table = StringUtils.substringBetween(html, "<h3 id=\"properties\">Properties</h3>", "</table>");
		List<String> names = new ArrayList<>();
		for (String row : StringUtils.substringsBetween(table, "<tr", "</tr>")) {
			// Header rows use th cells, so only data rows are kept.
			if (row.contains("<td>")) {
				// substringBetween takes the first cell only, and removing &nbsp; strips the
				// nesting indent but keeps marks such as "Location {".
				names.add(StringUtils.substringBetween(row, "<td>", "</td>").replace("&nbsp;", ""));
			}
		}
		return names;
	}

	private static void assertContainsInOrder(List<String> list, String... expected) {
		// indexOfSubList needs the expected items as one contiguous run, so "Location {", "Rack",
		// "}" fails if any other name sits between them.
		assertTrue(Collections.indexOfSubList(list, List.of(expected)) >= 0, String.join(" | ", expected));
	}

	@Test
	void documentationOfTheTestSchemaSet() throws Exception {
		Path docDir = document();
		try (Stream<Path> files = Files.list(docDir)) {
			// Exactly one page per definition plus index, so any extra or missing file fails.
			assertEquals(Set.of("index.html", "serviceroot.html", "chassiscollection.html", "chassis.html",
				"computersystemcollection.html", "computersystem.html", "error.html"),
				files.map(file -> file.getFileName().toString()).collect(Collectors.toSet()));
		}

		String index = page(docDir, "index");
		assertTrue(index.contains("<h1 id=\"example redfish api v1.2.0\">Example Redfish API v1.2.0</h1>"));
		assertTrue(index.contains("<li>Redfish Specification <a href=\"https://example.com/redfish-spec.pdf\">1.0.0</a></li>"));
		// Limits the link checks to the Schema Definitions table, up to its closing tag.
		String definitions = StringUtils.substringBetween(index, "Schema Definitions", "</table>");
		for (String name : List.of("ServiceRoot", "ChassisCollection", "Chassis", "ComputerSystemCollection", "ComputerSystem", "Error")) {
			// For Chassis this expects <a href="chassis.html#chassis">Chassis</a>.
			assertTrue(definitions.contains(String.format("<a href=\"%1$s.html#%1$s\">%2$s</a>", name.toLowerCase(), name)), name);
		}
		assertTrue(index.contains("<tr><td><a href=\"serviceroot.html#serviceroot\">ServiceRoot</a></td><td>/redfish/v1</td></tr>"));
		assertTrue(index.contains("<td>/redfish/v1/Chassis</td>"));
		assertTrue(index.contains("<tr><td><a href=\"chassis.html#chassis\">Chassis</a></td><td>/redfish/v1/Chassis/{ChassisID}</td></tr>"));
		assertTrue(index.contains("<td>/redfish/v1/Systems</td>"));

		String chassis = page(docDir, "chassis");
		// The cells are name, type, nullable, required, permission and description, as in the
		// header row checked in the OEM test.
		assertTrue(chassis.contains("<tr><td>ChassisType</td><td>String</td><td></td><td>GET,POST</td><td>read-only</td><td>Possible Values:"));
		assertTrue(chassis.contains("<tr><td>AssetTag</td><td>String</td><td>Yes</td><td></td><td>read-write</td><td></td></tr>"));
		assertTrue(chassis.contains("<td>Array[Reference(<a href=\"chassis.html#chassis\">Chassis</a>)]</td>"));
		List<String> names = propertyNames(chassis);
		assertContainsInOrder(names, "Location {", "Rack", "}");
		assertContainsInOrder(names, "#Chassis.Reset {", "title", "target", "}");
		// Without -f, SKU is still listed; the filter test shows it gone.
		assertTrue(names.contains("SKU"));
		// Without -o, the OEM property and the OEM action do not appear.
		assertFalse(chassis.contains("BoardRevision") || chassis.contains("Blink"));
		List<String> lines = lines(chassis);
		assertContainsInOrder(lines, "<li>Rack</li>", "<li>Blade</li>");
		assertContainsInOrder(lines, "<h3 id=\"#chassis.reset\">#Chassis.Reset</h3>", "<h4 id=\"parameters\">Parameters</h4>");
		assertTrue(chassis.contains("<tr><td>ResetType</td><td>String</td>"));
		assertContainsInOrder(lines, "POST /redfish/v1/Chassis/Chassis1/Actions/Chassis.Reset", "Content-Type: application/json",
			"{", "\"ResetType\": \"On\"", "}");
		assertContainsInOrder(lines, "<h3 id=\"get\">GET</h3>", "<h4 id=\"request\">Request</h4>", "<div class=\"code\">",
			"GET /redfish/v1/Chassis/Chassis1");
		// A nested object of the sample body ends with a comma like every other member
		assertContainsInOrder(lines, "\"Location\": {", "\"Rack\": \"String\"", "},", "\"Links\": {");

		assertTrue(page(docDir, "serviceroot").contains("<td>Reference(<a href=\"chassiscollection.html#chassiscollection\">ChassisCollection</a>)</td>"));
		assertContainsInOrder(propertyNames(page(docDir, "error")), "code", "message");
	}

	@Test
	void oemPropertiesGoUnderTheOemPropertyAndOemActionsWithTheActions() throws Exception {
		// -o Contoso brings in the OEM property BoardRevision and the OEM action Blink that the
		// plain run lacks.
		String chassis = page(document("-o", "Contoso"), "chassis");
		List<String> names = propertyNames(chassis);
		assertContainsInOrder(names, "Id", "Name", "Description", "Oem {", "EID_47597 {", "BoardRevision", "}", "}");
		// The four closing braces close Peer, EID_47597, this Oem and the object holding it,
		// before Actions begins.
		assertContainsInOrder(names, "Oem {", "EID_47597 {", "Peer {", "@odata.id", "}", "}", "}", "}", "Actions {");
		assertContainsInOrder(names, "#Chassis.Blink {", "title", "target", "}");
		assertContainsInOrder(lines(chassis), "<h3 id=\"#chassis.blink\">#Chassis.Blink</h3>", "<h4 id=\"parameters\">Parameters</h4>",
			"<table class=\"datatable\">", "<tr><th>Property</th><th>Type</th><th>Nullable</th><th>Required</th><th>Permission</th><th>Description</th></tr>",
			"<tr><td>Seconds</td><td>Int64</td><td></td><td>POST</td><td>read-write</td><td></td></tr>");
		assertTrue(chassis.contains("POST /redfish/v1/Chassis/Chassis1/Actions/Chassis.Blink"));
	}

	@Test
	void filterHidesAndRemovesPropertiesAndLimitsEnumValues() throws Exception {
		String chassis = page(document("-f", Launch.resource("filter.json")), "chassis");
		// The filter keeps AssetTag as a row with the hidden class but drops SKU altogether.
		assertTrue(chassis.contains("<tr class=\"hidden\"><td>AssetTag</td><td>String</td><td>Yes</td><td></td><td>read-write</td><td></td></tr>"));
		assertFalse(chassis.contains("SKU"));
		assertContainsInOrder(lines(chassis), "<tr><td>ChassisType</td><td>String</td><td></td><td>GET,POST</td><td>read-only</td><td>Possible Values:<ul>",
			"<li>Blade</li>", "</ul></td></tr>");
		// The sample body uses Blade, the only value the filter leaves.
		assertTrue(chassis.contains("\"ChassisType\": \"Blade\","));
	}

	@Test
	void uriFilterRemovesExactAndPrefixedUris() throws Exception {
		// -o is needed so that Blink exists for the URI filter to remove.
		Path docDir = document("-u", Launch.resource("urifilter.json"), "-o", "Contoso");
		String chassis = page(docDir, "chassis");
		assertFalse(chassis.contains("Blink"));
		assertTrue(chassis.contains("<h3 id=\"#chassis.reset\">#Chassis.Reset</h3>"));
		String index = page(docDir, "index");
		assertFalse(index.contains("<td>/redfish/v1/Systems</td>"));
		assertTrue(index.contains("<td>/redfish/v1/Chassis/{ChassisID}</td>"));
		try (Stream<Path> files = Files.list(docDir)) {
			// No page at all, index included, may still name the removed Systems URI.
			for (Path file : files.collect(Collectors.toList())) {
				assertFalse(Files.readString(file).contains("/redfish/v1/Systems"), file.toString());
			}
		}
		// The resource whose URI is gone shows placeholders instead
		List<String> lines = lines(page(docDir, "computersystemcollection"));
		// The GET sample falls back to "*" and the member link to "URL".
		assertTrue(lines.contains("GET *"));
		assertTrue(lines.contains("\"@odata.id\": \"URL\","));
	}

	@Test
	void uriFilterRemovesWhatLiesBelowARemovedUri() throws Exception {
		// The trailing "*" removes every URI starting with /redfish/v1/Chassis, the collection's
		// and its members'.
		Path uriFilter = Files.writeString(tempDir.resolve("urifilter.json"), "{\"ChassisCollection\": {\"REMOVE\": [\"/redfish/v1/Chassis*\"]}}");
		// Without POST on the collection, whose sample response needs a URL of its members
		Path operations = Files.writeString(tempDir.resolve("operations.json"), "{}");
		Path docDir = tempDir.resolve("doc");
		List<String> args = Launch.documentationArgs(docDir, "-u", uriFilter.toString());
		// Replaces the value that follows -p in the README arguments with the empty operations
		// file.
		args.set(args.indexOf("-p") + 1, operations.toString());
		Launch launch = Launch.run(args);
		assertEquals(0, launch.exitCode, launch.output);
		String chassis = page(docDir, "chassis");
		// The action URI lies below the removed prefix, so Chassis.Reset goes with it.
		assertFalse(chassis.contains("/redfish/v1/Chassis"));
		assertFalse(chassis.contains("Chassis.Reset"));
		assertFalse(page(docDir, "index").contains("/redfish/v1/Chassis"));
	}

	@Test
	void operationsFileAddsOperationsAndActionResponses() throws Exception {
		Path docDir = document();
		List<String> collection = lines(page(docDir, "chassiscollection"));
		assertContainsInOrder(collection, "<h3 id=\"post\">POST</h3>", "<h4 id=\"request\">Request</h4>", "<div class=\"code\">",
			"POST /redfish/v1/Chassis");
		// A POST to the collection answers 201 with the Location of a sample member, Chassis1.
		assertContainsInOrder(collection, "HTTP/1.1 201 Created", "Location: http://{IP}:{PORT}/redfish/v1/Chassis/Chassis1");
		List<String> chassis = lines(page(docDir, "chassis"));
		// An operation the operations file does not grant is documented with a 405 response.
		assertContainsInOrder(chassis, "<h3 id=\"post\">POST</h3>", "This operation is not supported on this resource and will result in the following response:",
			"<div class=\"code\">", "HTTP/1.1 405 Method Not Allowed");
		assertContainsInOrder(chassis, "<h3 id=\"patch\">PATCH</h3>", "<h4 id=\"request\">Request</h4>", "<div class=\"code\">",
			"PATCH /redfish/v1/Chassis/Chassis1");
		assertContainsInOrder(chassis, "<h3 id=\"delete\">DELETE</h3>", "<h4 id=\"request\">Request</h4>", "<div class=\"code\">",
			"DELETE /redfish/v1/Chassis/Chassis1");
		// Without the mapping, the action response names Task in its Location header.
		assertContainsInOrder(chassis, "<h4 id=\"response\">Response</h4>", "<div class=\"code\">", "HTTP/1.1 202", "Location: Task", "Task", "</div>");
		String serviceRoot = page(docDir, "serviceroot");
		// ServiceRoot gets no PATCH or DELETE sample.
		assertFalse(serviceRoot.contains("PATCH /redfish/v1") || serviceRoot.contains("DELETE /redfish/v1"));
	}

	@Test
	void mappedActionReturnValueBecomesASampleUrl() throws Exception {
		List<String> chassis = lines(page(document("-m", Launch.resource("mapping.json")), "chassis"));
		// With the mapping, the Location header holds a sample URL of the chassis instead of Task.
		assertContainsInOrder(chassis, "HTTP/1.1 202", "Location: http://{IP}:{PORT}/redfish/v1/Chassis/Chassis1", "Task", "</div>");
	}
}
