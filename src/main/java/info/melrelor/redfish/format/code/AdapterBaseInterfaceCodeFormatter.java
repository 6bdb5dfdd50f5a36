package info.melrelor.redfish.format.code;

import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Formatter to generate adapter base interfaces.
 *
 */
public class AdapterBaseInterfaceCodeFormatter extends CodeFormatter {

	/**
	 * Instantiates a new adapter base interface code formatter.
	 *
	 * @param basePackage
	 *            the base package where the generated classes will be placed in
	 *            a folder structure
	 * @param mapper
	 *            the mapper to be used for type and member mappings
	 */
	public AdapterBaseInterfaceCodeFormatter(final String basePackage, final ClassMapper mapper) {
		super(basePackage, mapper);

		// Assigned after the super constructor, where adapterPackage is read; both generated
		// interfaces are written into that package.
		outputPackage = adapterPackage;
	}

	@Override
	public Map<String, List<String>> format(final Map<SchemaName, Namespace> namespaces) throws IOException {
		// The namespaces argument is not read: both interfaces are fixed, so any input yields the
		// same two files, such as "Adapter.java" when the extension is ".java".
		addOutputFile(formatAdapterInterfaceFile(), "Adapter" + getFileExtension(),
				"Adapter");
		addOutputFile(formatCollectionAdapterInterfaceFile(),
				"CollectionAdapter" + getFileExtension(), "CollectionAdapter");

		// This is the shared map that addOutputFile filled, not a new copy.
		return outputFiles;
	}

	/**
	 * Formats the content for the adapter interface file.
	 *
	 * @return the formatted file content
	 */
	protected List<String> formatAdapterInterfaceFile() {
		final SortedSet<String> importItems = new TreeSet<String>();
		// The class is formatted before the file header because formatting it fills importItems,
		// which the import block is then built from. The TreeSet keeps imports sorted and free of
		// duplicates.
		final List<String> formattedClass = formatAdapterInterfaceClass(importItems);

		final List<String> formattedFile = new ArrayList<String>();
		formattedFile.add(String.format("package %1$s;", outputPackage));
		formattedFile.addAll(formatImports(importItems));
		formattedFile.add("");
		formattedFile.addAll(formattedClass);

		return formattedFile;
	}

	/**
	 * Formats the content for the collection adapter interface file.
	 *
	 * @return the formatted file content
	 */
	protected List<String> formatCollectionAdapterInterfaceFile() {
		final SortedSet<String> importItems = new TreeSet<String>();
		// Same order as for the single adapter: the class body first, so that its imports are
		// known before the header is written.
		final List<String> formattedClass = formatCollectionAdapterInterfaceClass(importItems);

		final List<String> formattedFile = new ArrayList<String>();
		formattedFile.add(String.format("package %1$s;", outputPackage));
		formattedFile.addAll(formatImports(importItems));
		formattedFile.add("");
		formattedFile.addAll(formattedClass);

		return formattedFile;
	}

	@Override
	protected List<String> formatClass(final ComplexDefinition definition, final String className,
			final SortedSet<String> importItems) {
		// Not implemented.
		return null;
	}

	/**
	 * Formats the content for the adapter interface class.
	 *
	 * @param importItems
	 *            the current import items set
	 *
	 * @return the formatted class content
	 */
	protected List<String> formatAdapterInterfaceClass(final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<String>();

		List<String> comment = new ArrayList<String>();
		comment.add("This is the adapter interface between the Redfish- and the 'real' model for all single types.");
		formattedClass.addAll(formatAsComment(comment, 0));
		// In the generated interface, T is the Redfish resource type and S is the 'real' model
		// item type. The bound on T needs the Resource import from the model package.
		formattedClass.add(String.format("public interface %1$s<T extends %2$s, S> {", "Adapter", "Resource"));
		importItems.add(modelPackage + "." + "Resource");

		formattedClass.add("");
		comment = new ArrayList<String>();
		comment.add("Populates the given resource with data from the model represented by item.");
		comment.add("");
		comment.add("@param resource the resource to be populated");
		comment.add("@param item the data item from the 'real' model");
		formattedClass.addAll(formatAsComment(comment, 1));
		formattedClass.add(indent("public void populate(T resource, S item);", 1));

		// getByUri is appended last, just before the closing brace of the interface.
		formattedClass.addAll(formatGetByUrlMethod(false, importItems));

		formattedClass.add("}");
		return formattedClass;
	}

	/**
	 * Formats the content for the collection adapter interface class.
	 *
	 * @param importItems
	 *            the current import items set
	 *
	 * @return the formatted class content
	 */
	protected List<String> formatCollectionAdapterInterfaceClass(final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<String>();

		List<String> comment = new ArrayList<String>();
		comment.add(
				"This is the adapter interface between the Redfish- and the 'real' model for all collection types.");
		formattedClass.addAll(formatAsComment(comment, 0));
		// Here S is bounded by Collection<?>, so the generated file needs both the
		// ResourceCollection import and the java.util.Collection import.
		formattedClass.add(String.format("public interface %1$s<T extends %2$s, S extends %3$s<?>> {",
				"CollectionAdapter", "ResourceCollection", "Collection"));
		importItems.add(modelPackage + "." + "ResourceCollection");
		importItems.add("java.util.Collection");

		formattedClass.add("");
		comment = new ArrayList<String>();
		comment.add("Populates the given resource collection with data from the model represented by items collection.");
		comment.add("");
		comment.add("@param resourceCollection the resource collection to be populated");
		comment.add("@param items the data items collection from the 'real' model");
		formattedClass.addAll(formatAsComment(comment, 1));
		formattedClass.add(indent("public void populate(T resourceCollection, S items);", 1));

		formattedClass.addAll(formatGetByUrlMethod(true, importItems));

		formattedClass.add("}");
		return formattedClass;
	}

	/**
	 * Formats the content for the getByUri method.
	 *
	 * @param collection
	 *            indicates whether a collection type method or a single type
	 *            one is to be generated
	 * @param importItems
	 *            the current import items set
	 *
	 * @return the formatted method content
	 */
	protected List<String> formatGetByUrlMethod(final boolean collection, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();

		List<String> comment = new ArrayList<String>();
		// The flag only changes the Javadoc wording and the Collection import. The generated
		// signature returns S in both cases.
		comment.add(String.format("Resolves a given URI to the 'real' model item%1$s.", collection ? " collection" : ""));
		comment.add("");
		comment.add("@param uri the URI to be resolved");
		comment.add("");
		comment.add(String.format("@return the resolved 'real' model item%1$s if a match was found, <code>null</code> otherwise", collection ? " collection" : ""));

		formattedMethod.add("");
		formattedMethod.addAll(formatAsComment(comment, 1));
		formattedMethod.add(indent("public S getByUri(final String uri);", 1));

		if (collection) {
			// Adding this import again is harmless, because importItems is a set.
			importItems.add("java.util.Collection");
		}

		return formattedMethod;
	}

}
