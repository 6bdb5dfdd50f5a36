package info.melrelor.redfish.doc.launch;

import info.melrelor.redfish.format.IFormatter;
import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.LiteralsCodeFormatter;
import info.melrelor.redfish.format.code.adapter.AdapterAbstractCodeFormatter;
import info.melrelor.redfish.format.code.adapter.AdapterBaseInterfaceCodeFormatter;
import info.melrelor.redfish.format.code.adapter.AdapterCodeFormatter;
import info.melrelor.redfish.format.code.adapter.AdapterImplCodeFormatter;
import info.melrelor.redfish.format.code.model.ModelCodeFormatter;
import info.melrelor.redfish.format.code.service.ActionServiceCodeFormatter;
import info.melrelor.redfish.format.code.service.DeleteServiceCodeFormatter;
import info.melrelor.redfish.format.code.service.GetServiceCodeFormatter;
import info.melrelor.redfish.format.code.service.MetadataGetServiceCodeFormatter;
import info.melrelor.redfish.format.code.service.OdataGetServiceCodeFormatter;
import info.melrelor.redfish.format.code.service.PatchServiceCodeFormatter;
import info.melrelor.redfish.format.code.service.PostServiceCodeFormatter;
import info.melrelor.redfish.format.code.service.ProtocolVersionGetServiceCodeFormatter;
import info.melrelor.redfish.format.code.test.ModelTestCodeFormatter;
import info.melrelor.redfish.format.code.test.ServiceTestCodeFormatter;
import info.melrelor.redfish.format.doc.BaseDocFormatter;
import info.melrelor.redfish.format.doc.HtmlFormatter;
import info.melrelor.redfish.format.metadata.CsdlSchemaFileIdentifier;
import info.melrelor.redfish.format.metadata.JsonSchemaFileIdentifier;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.parse.CsdlSchemaParser;
import info.melrelor.redfish.parse.ISchemaParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Main class to launch the Redfish documentor.
 *
 */
public class RedfishDocumentorLaucher
{
	/**
	 * Entry point of the program.
	 * 
	 * @param	args	The command line arguments.
	 */
	public static void main(String[] args)
	throws Exception
	{
		// =====================================================================
		// Define the expected command line arguments and their descriptions.
		// =====================================================================
		Options options = new Options();
		
		options.addOption(
			Option.builder("j")
				.longOpt("json")
				.hasArg()
				.argName("json-dir")
				.desc("The full path to the JSON schema directory.")
				.required()
				.build());
		
		options.addOption(
			Option.builder("c")
				.longOpt("csdl")
				.hasArg()
				.argName("csdl-dir")
				.desc("The full path to the CSDL schema directory.")
				.required()
				.build());
		
		options.addOption(
			Option.builder("o")
				.longOpt("oem")
				.hasArgs()
				.argName("oem-prefix1 oem-prefix2 ...")
				.desc("One or more prefixes to identify OEM namespaces.")
				.build());
		
		options.addOption(
			Option.builder("d")
				.longOpt("doc")
				.hasArg()
				.argName("doc-dir")
				.desc("The full path to the directory in which "
					+ "the documentation files will be created.")
				.required()
				.build());
		
		options.addOption(
			Option.builder("f")
				.longOpt("filter")
				.hasArg()
				.argName("filter-file")
				.desc("The full path to the filter file.")
				.build());
		
		options.addOption(
			Option.builder("u")
				.longOpt("urifilter")
				.hasArg()
				.argName("urifilter-file")
				.desc("The full path to the URI filter file.")
				.build());
		
		options.addOption(
			Option.builder("p")
				.longOpt("operations")
				.hasArg()
				.argName("operations-file")
				.desc("The full path to the operations file.")
				.build());
		
		options.addOption(
			Option.builder("l")
				.longOpt("literals")
				.hasArg()
				.argName("literals-file")
				.desc("The full path to the literals file.")
				.build());
		
		options.addOption(
			Option.builder("g")
				.longOpt("generatecode")
				.hasArg()
				.argName("code-dir")
				.desc("The full path to the directory in which "
					+ "the java files will be generated.")
				.build());
		
		options.addOption(
			Option.builder("i")
				.longOpt("generateimpl")
				.desc("Generates adapter implementation code, if flag set.")
				.build());
		
		options.addOption(
			Option.builder("t")
				.longOpt("generatetest")
				.hasArg()
				.argName("test-dir")
				.desc("The full path to the directory in which "
					+ "the java test files will be generated.")
				.build());
		
		options.addOption(
			Option.builder("b")
				.longOpt("basepackage")
				.hasArg()
				.argName("package")
				.desc("The name of the base java package for the classes.")
				.build());
		
		options.addOption(
			Option.builder("m")
				.longOpt("mapping")
				.hasArg()
				.argName("mapping-file")
				.desc("The full path to the class-mapping file.")
				.build());
		
		options.addOption(
			Option.builder("s")
				.longOpt("schema")
				.hasArg()
				.argName("schema-dir")
				.desc("The full path to the directory in which "
					+ "the schema files will be copied to.")
				.build());
		
		// =====================================================================
		// Parse the command line arguments.
		// =====================================================================
		CommandLine cmd = null;
		
		try
		{
			CommandLineParser cmdParser = new DefaultParser();
			cmd = cmdParser.parse(options, args);	
		}
		catch(ParseException ex)
		{
			// Reached for unknown options, missing required ones (j, c, d) or a missing option
			// value; prints the reason and the usage, then exits with status 1.
			System.out.println(ex.getMessage());
			System.out.println();
			
			HelpFormatter helpFormatter = new HelpFormatter();
			helpFormatter.printHelp("RedfishDocumentor.jar", options);
			
			System.exit(1);
		}
		
		// After a successful parse the required options j, c and d are non-null; all others are
		// null when not given. cmd itself is never null here because a parse failure ends the
		// process.
		String jsonSchemaDir = cmd.getOptionValue("j");
		String csdlSchemaDir = cmd.getOptionValue("c");
		// Null when -o is absent; one -o flag accepts several values.
		String[] oemNamespacePrefixes = cmd.getOptionValues("o");
		String docDir = cmd.getOptionValue("d");
		String filterFilename = cmd.getOptionValue("f");
		String uriFilterFilename = cmd.getOptionValue("u");
		String operationsFilename = cmd.getOptionValue("p");
		String literalsFilename = cmd.getOptionValue("l");
		String codeDir = cmd.getOptionValue("g");
		// -i is a flag without value and only takes effect together with -g.
		boolean genImplCode = cmd.hasOption("i");
		String testDir = cmd.getOptionValue("t");
		String redfishPackage = cmd.getOptionValue("b");
		String mappingFilename = cmd.getOptionValue("m");
		String schemaDir = cmd.getOptionValue("s");
		
		
		// =====================================================================
		// Validate the command line arguments and collect the actual resources
		// =====================================================================
		List<Path> jsonSchemaFiles = collectFiles(jsonSchemaDir);
		List<Path> csdlSchemaFiles = collectFiles(csdlSchemaDir);
		// OEM names are taken from the JSON file names, not from the CSDL files.
		List<String> oemNamespaceNames =
			collectOemNamespaceNames(jsonSchemaFiles, oemNamespacePrefixes);
		Path filterFile = collectFile(filterFilename);
		Path uriFilterFile = collectFile(uriFilterFilename);
		Path operationsFile = collectFile(operationsFilename);
		Path literalsFile = collectFile(literalsFilename);
		Path mappingFile = collectFile(mappingFilename);
		
		
		// === Initialize the classmapper ====
		ClassMapper mapper = new ClassMapper(mappingFile);
		
		// =====================================================================
		// Parse the schema files and instantiate the namespace model.
		// =====================================================================
		ISchemaParser schemaParser = new CsdlSchemaParser();
		// The filter, URI filter and operations files are null when their options were not given.
		// Only the CSDL files are parsed; the JSON files serve for the OEM names and the copying.
		Map<SchemaName, Namespace> parsedNamespaces =
			schemaParser.parse(csdlSchemaFiles,
				oemNamespaceNames,
				filterFile,
				uriFilterFile,
				operationsFile);
		
		// =====================================================================
		// Generate the documentation.
		// =====================================================================
		BaseDocFormatter docFormatter = new HtmlFormatter(literalsFile, mapper);
		Map<String, List<String>> docFiles =
			docFormatter.format(parsedNamespaces);
		
		// =====================================================================
		// Copy the schema files
		// =====================================================================
		Set<Path> usedCsdlSchemaFiles = null;
		
		// The copy must run before code generation because the CSDL set it returns feeds
		// generateServices. An empty -s value is treated like a missing option.
		if(schemaDir != null && schemaDir.length() > 0)
		{
			copyJsonSchemaFiles(jsonSchemaFiles, parsedNamespaces,
				oemNamespaceNames, schemaDir, mapper);
			
			usedCsdlSchemaFiles = copyCsdlSchemaFiles(csdlSchemaFiles,
				parsedNamespaces, oemNamespaceNames, schemaDir, mapper);
		}
		
		// =====================================================================
		// Write the documentation files
		// =====================================================================
		clearDir(docDir);
		writeFilesToDir(docFiles, docDir);
		
		// =====================================================================
		// Generate the service code files
		// =====================================================================
		if(codeDir != null && codeDir.length() > 0)
		{
			generateModel(parsedNamespaces, codeDir, redfishPackage, mapper);
			
			generateAdapterInterfaces(parsedNamespaces, codeDir, redfishPackage,
				mapper);
			
			if(genImplCode)
			{
				generateAdapterImplementation(parsedNamespaces, codeDir,
					redfishPackage, mapper);
			}
			
			// When -s was not given, no copy ran and the set stays null, so the metadata service
			// is built from every collected CSDL file; otherwise it gets only the CSDL files the
			// identifier chose and copied.
			generateServices(parsedNamespaces, codeDir, redfishPackage,
				oemNamespaceNames,
				(usedCsdlSchemaFiles == null ? csdlSchemaFiles : usedCsdlSchemaFiles),
				mapper);
			
			// schemaDir may be null or empty here when -s was not given.
			generateLiterals(redfishPackage, literalsFile, codeDir, schemaDir, mapper);
		}
		
		// =====================================================================
		// Generate the service test files
		// =====================================================================
		if(testDir != null && testDir.length() > 0)
		{
			generateServiceResourceTester(parsedNamespaces, testDir,
				redfishPackage, mapper);
			
			generateModelTests(parsedNamespaces, testDir, 
				redfishPackage, mapper);
		}
		
		// =====================================================================
		// Finished
		// =====================================================================
		System.out.println("Generation of the documentation successful!");
		// Exits with status 0; failures on the way exit with 1 or leave main through an exception.
		System.exit(0);
	}
	
	
	/**
	 * Copies the JSON schema files to the given schema directory.
	 * 
	 * @param	jsonSchemaFiles	The JSON schemas files to copy.
	 * @param	parsedNamespaces	The namespace model.
	 * @param	oemNamespaceNames	The OEM namespaces.
	 * @param	schemaDir	The schema directory.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @return		The set of schemas used by the namespaces.
	 * 
	 * @throws IOException	Error accessing the file system.
	 */
	private static Set<Path> copyJsonSchemaFiles(List<Path> jsonSchemaFiles,
		Map<SchemaName, Namespace> parsedNamespaces,
		List<String> oemNamespaceNames, String schemaDir, ClassMapper mapper)
	throws IOException
	{
		// JSON copies go into "json" below the schema directory and CSDL copies into "csdl", so
		// each kind is cleared independently.
		String jsonSchemaDir = schemaDir + File.separator + "json";
		clearDir(jsonSchemaDir);
		
		JsonSchemaFileIdentifier schemaFileIdentifier =
			new JsonSchemaFileIdentifier(mapper);
		Set<Path> usedSchemaFiles = schemaFileIdentifier.getUsedSchemaFiles(
			jsonSchemaFiles, parsedNamespaces, oemNamespaceNames);
		
		for(Path usedSchemaFile : usedSchemaFiles)
		{
			// copy to directory
			String fileName = usedSchemaFile.getFileName().toString();
			// No REPLACE_EXISTING option is given, so a target that still exists makes Files.copy
			// throw FileAlreadyExistsException. clearDir above removes earlier copies, but one it
			// skipped as not writable ends the run here, through an exception leaving main rather
			// than System.exit.
			Files.copy(usedSchemaFile, Paths.get(jsonSchemaDir, fileName));
		}
		
		return usedSchemaFiles;
	}
	
	
	/**
	 * Copies the CSDL schema files to the given schema directory.
	 * 
	 * @param	csdlSchemaFiles	The CSDL schemas files to copy.
	 * @param	parsedNamespaces	The namespace model.
	 * @param	oemNamespaceNames	The OEM namespaces.
	 * @param	schemaDir	The schema directory.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @return		The set of schemas used by the namespaces.
	 * 
	 * @throws IOException	Error accessing the file system.
	 */
	private static Set<Path> copyCsdlSchemaFiles(List<Path> csdlSchemaFiles,
		Map<SchemaName, Namespace> parsedNamespaces,
		List<String> oemNamespaceNames, String schemaDir, ClassMapper mapper)
	throws IOException
	{
		String csdlSchemaDir = schemaDir + File.separator + "csdl";
		clearDir(csdlSchemaDir);
		
		CsdlSchemaFileIdentifier schemaFileIdentifier =
			new CsdlSchemaFileIdentifier(mapper);
		Set<Path> usedSchemaFiles = schemaFileIdentifier.getUsedSchemaFiles(
			csdlSchemaFiles, parsedNamespaces, oemNamespaceNames);
		
		for(Path usedSchemaFile : usedSchemaFiles)
		{
			// copy to directory
			String fileName = usedSchemaFile.getFileName().toString();
			// Same rule as for the JSON copies: an existing target of the same name makes the copy
			// throw.
			Files.copy(usedSchemaFile, Paths.get(csdlSchemaDir, fileName));
		}
		
		return usedSchemaFiles;
	}
	
	
	/**
	 * Generates the model code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param codeDir	The directory in which the model code files will
	 * 		be created.
	 * @param redfishPackage	The base Redfish package.
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateModel(Map<SchemaName, Namespace> parsedNamespaces,
		String codeDir, String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		String modelCodeDir = codeDir + File.separator + "model";
		clearDir(modelCodeDir);
		
		IFormatter modelCodeFormatter =
			new ModelCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> modelCodeFiles =
			modelCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(modelCodeFiles, modelCodeDir);
	}
	
	
	/**
	 * Generates the adapter interfaces for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param codeDir	The directory in which the adapter code files will
	 * 		be created.
	 * @param redfishPackage	The base Redfish package.
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateAdapterInterfaces(
		Map<SchemaName, Namespace> parsedNamespaces, String codeDir,
		String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		String adapterCodeDir = codeDir + File.separator + "adapter";
		clearDir(adapterCodeDir);
		
		IFormatter adapterBaseInterfaceCodeFormatter =
			new AdapterBaseInterfaceCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> adapterBaseInterfaceCodeFiles =
			adapterBaseInterfaceCodeFormatter.format(parsedNamespaces);
		// The three adapter formatters share one directory that is cleared once above, so their
		// outputs add up instead of replacing each other.
		writeFilesToDir(adapterBaseInterfaceCodeFiles, adapterCodeDir);
		
		IFormatter adapterInterfaceCodeFormatter =
			new AdapterCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> adapterInterfaceCodeFiles =
			adapterInterfaceCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(adapterInterfaceCodeFiles, adapterCodeDir);
		
		IFormatter adapterAbstractCodeFormatter =
			new AdapterAbstractCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> adapterAbstractCodeFiles =
			adapterAbstractCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(adapterAbstractCodeFiles, adapterCodeDir);
	}
	
	
	/**
	 * Generates the adapter implementation code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param codeDir	The directory in which the adapter implementation code
	 * 		files will be created.
	 * @param redfishPackage	The base Redfish package.
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateAdapterImplementation(
		Map<SchemaName, Namespace> parsedNamespaces, String codeDir,
		String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		String adapterCodeDir = codeDir + File.separator + "adapter";
		// A subdirectory of "adapter"; clearing only this one keeps the interfaces just written to
		// "adapter".
		String adapterImplCodeDir = adapterCodeDir + File.separator + "impl";
		clearDir(adapterImplCodeDir);
		
		IFormatter adapterImplCodeFormatter =
			new AdapterImplCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> adapterImplCodeFiles =
			adapterImplCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(adapterImplCodeFiles, adapterImplCodeDir);
	}
	
	
	/**
	 * Generates the service code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param codeDir	The directory in which the service code files will
	 * 		be created.
	 * @param redfishPackage	The base Redfish package.
	 * @param oemNamespaceNames	The OEM namespaces.
	 * @param usedCsdlSchemaFiles	The subset of copied Schema files.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateServices(
		Map<SchemaName, Namespace> parsedNamespaces, String codeDir,
		String redfishPackage, List<String> oemNamespaceNames,
		Collection<Path> usedCsdlSchemaFiles, ClassMapper mapper)
	throws IOException
	{
		// The base service directory itself is never cleared; each HTTP method gets its own
		// subdirectory, cleared in its generator.
		String baseServiceCodeDir = codeDir + File.separator + "service";
		
		generateGetServices(parsedNamespaces, baseServiceCodeDir,
			redfishPackage, oemNamespaceNames, usedCsdlSchemaFiles,
			mapper);
		
		generateActionServices(parsedNamespaces, baseServiceCodeDir,
			redfishPackage, mapper);
		
		generatePostServices(parsedNamespaces, baseServiceCodeDir,
			redfishPackage, mapper);
		
		generatePatchServices(parsedNamespaces, baseServiceCodeDir,
			redfishPackage, mapper);
		
		generateDeleteServices(parsedNamespaces, baseServiceCodeDir,
			redfishPackage, mapper);
	}
	
	
	/**
	 * Generates the GET service code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param baseServiceCodeDir	The base directory in which the service
	 * 		code files will be created.
	 * @param redfishPackage	The base Redfish package.
	 * @param oemNamespaceNames	The OEM namespaces.
	 * @param usedCsdlSchemaFiles	The subset of copied Schema files.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateGetServices(
		Map<SchemaName, Namespace> parsedNamespaces, String baseServiceCodeDir,
		String redfishPackage, List<String> oemNamespaceNames,
		Collection<Path> usedCsdlSchemaFiles, ClassMapper mapper)
	throws IOException
	{
		String getServiceCodeDir = baseServiceCodeDir + File.separator + "get";
		clearDir(getServiceCodeDir);
		
		IFormatter protocolVersionGetServiceCodeFormatter =
			new ProtocolVersionGetServiceCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> protocolVersionServiceCodeFiles =
			protocolVersionGetServiceCodeFormatter.format(parsedNamespaces);
		// All four GET formatters write into the same directory, which is cleared once above.
		writeFilesToDir(protocolVersionServiceCodeFiles, getServiceCodeDir);
		
		IFormatter metadataGetServiceCodeFormatter =
			new MetadataGetServiceCodeFormatter(redfishPackage,
				oemNamespaceNames, usedCsdlSchemaFiles, mapper);
		Map<String, List<String>> metadataServiceCodeFiles =
			metadataGetServiceCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(metadataServiceCodeFiles, getServiceCodeDir);
		
		IFormatter odataGetServiceCodeFormatter =
				new OdataGetServiceCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> odataServiceCodeFiles =
			odataGetServiceCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(odataServiceCodeFiles, getServiceCodeDir);
			
		IFormatter getServiceCodeFormatter =
			new GetServiceCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> getServiceCodeFiles =
			getServiceCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(getServiceCodeFiles, getServiceCodeDir);
	}
	
	
	/**
	 * Generates the action service code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param baseServiceCodeDir	The base directory in which the service
	 * 		code files will be created.
	 * @param redfishPackage	The base Redfish package.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateActionServices(
		Map<SchemaName, Namespace> parsedNamespaces, String baseServiceCodeDir,
		String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		String actionServiceCodeDir =
			baseServiceCodeDir + File.separator + "action";
		clearDir(actionServiceCodeDir);
		
		IFormatter actionServiceCodeFormatter =
			new ActionServiceCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> actionServiceCodeFiles =
			actionServiceCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(actionServiceCodeFiles, actionServiceCodeDir);
	}
	
	
	/**
	 * Generates the POST service code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param baseServiceCodeDir	The base directory in which the service
	 * 		code files will be created.
	 * @param redfishPackage	The base Redfish package.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generatePostServices(
		Map<SchemaName, Namespace> parsedNamespaces, String baseServiceCodeDir,
		String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		String postServiceCodeDir =
			baseServiceCodeDir + File.separator + "post";
		clearDir(postServiceCodeDir);
		
		IFormatter postServiceCodeFormatter =
			new PostServiceCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> postServiceCodeFiles =
			postServiceCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(postServiceCodeFiles, postServiceCodeDir);
	}
	
	
	/**
	 * Generates the PATCH service code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param baseServiceCodeDir	The base directory in which the service
	 * 		code files will be created.
	 * @param redfishPackage	The base Redfish package.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generatePatchServices(
		Map<SchemaName, Namespace> parsedNamespaces, String baseServiceCodeDir,
		String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		String patchServiceCodeDir = baseServiceCodeDir + File.separator + "patch";
		clearDir(patchServiceCodeDir);
		
		IFormatter patchServiceCodeFormatter =
			new PatchServiceCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> patchServiceCodeFiles =
			patchServiceCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(patchServiceCodeFiles, patchServiceCodeDir);
	}
	
	
	/**
	 * Generates the DELETE service code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param baseServiceCodeDir	The base directory in which the service
	 * 		code files will be created.
	 * @param redfishPackage	The base Redfish package.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateDeleteServices(
		Map<SchemaName, Namespace> parsedNamespaces, String baseServiceCodeDir,
		String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		String deleteServiceCodeDir =
			baseServiceCodeDir + File.separator + "delete";
		clearDir(deleteServiceCodeDir);
		
		IFormatter deleteServiceCodeFormatter =
			new DeleteServiceCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> deleteServiceCodeFiles =
			deleteServiceCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(deleteServiceCodeFiles, deleteServiceCodeDir);
	}
	
	
	/**
	 * Generates the literals logic.
	 * 
	 * @param redfishPackage	The base Redfish package.
	 * @param literalsFile	The names for the generated literals.
	 * @param codeDir	The directory in which the literal logic files will
	 * 		be created.
	 * @param schemaDir	The full path to the schema directory.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateLiterals(String redfishPackage,
		Path literalsFile, String codeDir, String schemaDir, ClassMapper mapper)
	throws IOException
	{
		// This directory is not cleared, so files from earlier runs that are no longer produced
		// stay in place; it is only created when missing.
		String literalsCodeDir = codeDir + File.separator + "util";
		Files.createDirectories(Paths.get(literalsCodeDir));

		IFormatter literalsCodeFormatter =
			new LiteralsCodeFormatter(redfishPackage, literalsFile, schemaDir, mapper);
		Map<String, List<String>> literalsFiles =
			literalsCodeFormatter.format(null);
		writeFilesToDir(literalsFiles, literalsCodeDir);
	}
	
	
	/**
	 * Generates the service test code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param testDir	The directory in which the service test code files will
	 * 		be created.
	 * @param redfishPackage	The base Redfish package.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateServiceResourceTester(
		Map<SchemaName, Namespace> parsedNamespaces, String testDir,
		String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		// The res_tester directory lies two levels below testDir; clearDir creates any missing
		// ones.
		String testCodeDir = testDir + File.separator + "service" + File.separator + "res_tester";
		clearDir(testCodeDir);
		
		IFormatter testCodeFormatter =
			new ServiceTestCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> testCodeFiles =
			testCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(testCodeFiles, testCodeDir);
	}
	
	
	/**
	 * Generates the model test code for the given namespace model.
	 * 
	 * @param parsedNamespaces	The namespace model.
	 * @param testDir	The directory in which the model test code files will
	 * 		be created.
	 * @param redfishPackage	The base Redfish package.
	 * @param	mapper	The {@link ClassMapper}
	 * 
	 * @throws IOException	Error reading the templates or writing the output 
	 * 		files.
	 */
	private static void generateModelTests(
		Map<SchemaName, Namespace> parsedNamespaces, String testDir,
		String redfishPackage, ClassMapper mapper)
	throws IOException
	{
		String testCodeDir = testDir + File.separator + "model";
		clearDir(testCodeDir);
		
		IFormatter testCodeFormatter =
			new ModelTestCodeFormatter(redfishPackage, mapper);
		Map<String, List<String>> testCodeFiles =
			testCodeFormatter.format(parsedNamespaces);
		writeFilesToDir(testCodeFiles, testCodeDir);
	}
	
	
	/**
	 * Collects the files in the given directory.
	 * 
	 * @param dir	The directory to list the files from.
	 * 
	 * @return	The list of the files found.
	 */
	private static List<Path> collectFiles(String dir)
	{
		List<Path> files = new ArrayList<>();
		
		// Lists only the direct entries of the directory; subdirectories and unreadable files are
		// dropped without notice, so an empty list is possible, and the order of the entries is
		// not defined. An InvalidPathException from Paths.get in the resource clause is caught
		// below as well. NotDirectoryException is a subclass of IOException, so its catch must
		// come before the general one.
		try(Stream<Path> paths = Files.list(Paths.get(dir)))
		{
			paths.filter(path -> Files.isRegularFile(path))
				.filter(path -> Files.isReadable(path))
				.forEach(path -> files.add(path));
		}
		catch(InvalidPathException ex)
		{
			System.out.println(String.format(
				"The given directory '%1$s' is invalid!",
				dir));
			System.exit(1);
		}
		catch(NotDirectoryException ex)
		{
			System.out.println(String.format(
				"The given value for the directory '%1$s' is no directory!",
				dir));
			System.exit(1);
		}
		catch(IOException ex)
		{
			System.out.println(String.format(
				"IO-Error occurred accessing the given directory '%1$s'!",
				dir));
			System.exit(1);
		}
		
		return files;
	}
	
	
	/**
	 * Collects the file for the given filename.
	 * 
	 * @param filename	The filename.
	 * 
	 * @return	The corresponding path, or null if no filename was given.
	 */
	private static Path collectFile(String filename)
	{
		Path file = null;
		
		// Null and empty both mean the option was not given; the caller then receives null.
		if(filename != null && !filename.isEmpty())
		{
			try
			{
				file = Paths.get(filename);
				
				// The checks run from most basic to most specific so the message names the first
				// condition that fails; each ends the process with status 1. Files.exists also
				// returns false when existence cannot be determined.
				if(!Files.exists(file))
				{
					System.out.println(String.format(
						"The given file '%1$s' does not exist!",
						filename));
					System.exit(1);
				}
				
				if(!Files.isRegularFile(file))
				{
					System.out.println(String.format(
						"The given file '%1$s' is no regular file!",
						filename));
					System.exit(1);
				}
				
				if(!Files.isReadable(file))
				{
					System.out.println(String.format(
						"The given file '%1$s' is not readable!",
						filename));
					System.exit(1);
				}
			}
			catch(InvalidPathException ex)
			{
				System.out.println(String.format(
					"The given file '%1$s' is invalid!",
					filename));
				System.exit(1);
			}
		}
		
		return file;
	}
	
	
	/**
	 * Collects the OEM namespace names.
	 * 
	 * @param jsonSchemaFiles	The path to the JSON files.
	 * @param oemNamespacePrefixes	The prefixes which identify an OEM namespace.
	 * 
	 * @return	The list of identified namespace names.
	 */
	private static List<String> collectOemNamespaceNames(
		List<Path> jsonSchemaFiles, String[] oemNamespacePrefixes)
	{
		List<String> oemNamespaceNames = new ArrayList<>();
		
		// the OEM option is optional
		if(oemNamespacePrefixes == null)
		{
			return oemNamespaceNames;
		}
		
		for(Path jsonSchemaFile : jsonSchemaFiles)
		{
			String fileName = jsonSchemaFile.getFileName().toString();
			// The namespace name is the file name up to the first dot, e.g. "OemX.v1_0_0.json"
			// gives "OemX". Every file in the JSON directory must contain a dot; for a name
			// without one indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
			String namespaceName =
				fileName.substring(0, fileName.indexOf('.'));
			
			for(String oemNamespacePrefix : oemNamespacePrefixes)
			{
				// The prefix match is case-sensitive. The break adds a file at most once even when
				// several prefixes match, but files sharing the part before the first dot, such as
				// "OemX.json" and "OemX.v1_0_0.json", each add the same name, so the list can hold
				// duplicates.
				if(namespaceName.startsWith(oemNamespacePrefix))
				{
					oemNamespaceNames.add(namespaceName);
					break;
				}
			}
		}
		
		return oemNamespaceNames;
	}
	
	
	/**
	 * Clears the given directory of all of its files.
	 * 
	 * @param dir	The path to the directory to clear.
	 */
	private static void clearDir(String dir)
	{
		Path folder = Paths.get(dir);
		
		if(!Files.exists(folder))
		{
			try
			{
				// createDirectories also creates missing parents, so nested targets such as
				// codeDir/adapter/impl work on a fresh tree.
				Files.createDirectories(folder);
			}
			catch(IOException e)
			{
				System.out.println(String.format(
					"IO-Error occurred creating the given directory '%1$s'!",
					dir));
				System.exit(1);
			}
		}
		
		try(Stream<Path> paths = Files.list(folder))
		{
			// Only regular, writable files directly inside the folder are deleted; subdirectories
			// and their contents are kept. This is why clearing "adapter" leaves "adapter/impl"
			// alone, and why each service subdirectory is cleared on its own. Files that are not
			// writable stay without notice.
			paths.filter(path -> Files.isRegularFile(path))
				.filter(path -> Files.isWritable(path))
				.forEach(path -> {
					try
					{
						Files.deleteIfExists(path);
					}
					catch(IOException e)
					{
						// A failed delete is only printed and the clearing goes on; the later
						// write or copy to that name then decides whether the run fails.
						e.printStackTrace();
					}
				});
		}
		catch(InvalidPathException ex)
		{
			System.out.println(String.format(
				"The given directory '%1$s' is invalid!",
				dir));
			System.exit(1);
		}
		catch(NotDirectoryException ex)
		{
			System.out.println(String.format(
				"The given value for the directory '%1$s' is no directory!",
				dir));
			System.exit(1);
		}
		catch(IOException ex)
		{
			System.out.println(String.format(
				"IO-Error occurred accessing the given directory '%1$s'!",
				dir));
			System.exit(1);
		}		
	}
	
	
	/**
	 * Writes the given generated files into the given filesystem directory.
	 * 
	 * @param files	The generated files.
	 * @param dir	The path to the directory to output to.
	 */
	private static void writeFilesToDir(Map<String, List<String>> files, String dir)
	{
		for(Map.Entry<String, List<String>> outputFileEntry : files.entrySet())
		{
			try
			{
				// The map key is the file name relative to dir and the value its lines.
				// Files.write creates or truncates the file, so when two formatters writing into
				// one directory produce the same name, the later one wins. The directory itself is
				// not created here.
				Files.write(Paths.get(dir, outputFileEntry.getKey()),
					outputFileEntry.getValue());
			}
			catch(InvalidPathException ex)
			{
				System.out.println(String.format(
					"The given file '%1$s%2$s%3$s' is invalid!",
					dir,
					FileSystems.getDefault().getSeparator(),
					outputFileEntry.getKey()));
				System.exit(1);
			}
			catch(IOException ex)
			{
				System.out.println(String.format(
					"IO-Error occurred writing the file '%1$s%2$s%3$s'!",
					dir,
					FileSystems.getDefault().getSeparator(),
					outputFileEntry.getKey()));
				System.exit(1);
			}
		}
	}
}
