/*
 * Reads one JSON file into a Gson JsonObject once, when the object is built, and keeps it in data
 * for subclasses to query. Parse errors, IO errors and a root of the wrong shape are reported on
 * standard output and swallowed. A bad, empty or missing file therefore leaves data null and does
 * not make construction fail. A null path is skipped silently.
 */
package info.melrelor.redfish.parse;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

public class JsonFileParser {
	protected Gson gson;
	protected JsonParser jsonParser;
	/**
	 * Stays null unless the file exists and its root parses as a JSON object.
	 */
	protected JsonObject data;
	
	public JsonFileParser (Path file) {
		this(file, new JsonParser());
	}
	
	public JsonFileParser (Path file, JsonParser jsonParser) {
		this.jsonParser = jsonParser;
		this.gson = new Gson();

		if((file != null) && (Files.exists(file))) {
			 // Decodes with the platform default charset, so how non-ASCII content is read depends
			 // on the JVM settings.
			 try (BufferedReader reader = Files.newBufferedReader(file, Charset.defaultCharset())) {
				 // getAsJsonObject throws IllegalStateException when the root is an array or a
				 // primitive, and the catch below turns that into an ignored file.
				 data = this.jsonParser.parse(reader).getAsJsonObject();
				 if ((data == null) || (data.size() == 0)) {
					System.out.format("Warning: No content is provided in the file %1$s.", file.getFileName());
				 }
			 } catch (JsonIOException ex) {
					System.out.format(String.format("Json IO error parsing file %1$s! (Cause: %2$s)", file.getFileName(), ex.getMessage()));
					System.out.format("Ignoring file %1$s.", file.getFileName());
				} catch (JsonSyntaxException ex) {
					System.out.format(String.format("Syntax error parsing file %1$s! (Cause: %2$s)", file.getFileName(), ex.getMessage()));
					System.out.format("Ignoring file %1$s.", file.getFileName());
				} catch (JsonParseException ex) {
					System.out.format(String.format("The file %1$s is no valid JSON file! (Cause: %2$s)", file.getFileName(), ex.getMessage()));
					System.out.format("Ignoring file %1$s.", file.getFileName());
				} catch (IllegalStateException ex) {
					System.out.format(String.format("Error parsing file %1$s! (Cause: %2$s)", file.getFileName(), ex.getMessage()));
					System.out.format("Ignoring file %1$s.", file.getFileName());
				} catch (IOException ex) {
					System.out.format(String.format("IO Error parsing file %1$s! (Cause: %2$s)", file.getFileName(), ex.getMessage()));
					System.out.format("Ignoring file %1$s.", file.getFileName());
				} 
		} else if((file != null) && !Files.exists(file)) {
			System.out.format("File %1$s does not exist.", file.getFileName());
		}
	}
	
	public JsonObject getData() {
		return data;
	}

}
