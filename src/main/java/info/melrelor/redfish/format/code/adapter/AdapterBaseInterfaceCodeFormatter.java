/*
 * Generates the Java source text of two generic interfaces, Adapter and CollectionAdapter, which
 * link Redfish resources to items of the 'real' model. format ignores the schema namespaces and
 * registers both files, so the output is the same for any input. Each file builder first builds
 * the interface body, with a fresh sorted import set, and then writes the package line, the
 * imports, a blank line and the body. Building the body first matters because each method emitter
 * adds the imports it needs to that set as a side effect. Every emitter returns a blank separator
 * line, an indented Javadoc and a signature, and switches between single-item (R, I) and
 * OwnedList-based collection (C) forms.
 */
package info.melrelor.redfish.format.code.adapter;

import info.melrelor.redfish.format.code.ClassMapper;
import info.melrelor.redfish.format.code.CodeFormatter;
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
 * Produces two fixed, schema-independent interface files instead of one class per complex
 * definition.
 */
public class AdapterBaseInterfaceCodeFormatter extends CodeFormatter {

	public AdapterBaseInterfaceCodeFormatter(String basePackage, ClassMapper mapper) {
		super(basePackage, mapper);
		// Both interfaces are written into the adapter package, and the file builders read
		// outputPackage for their package statement, so it must be set before format runs.
		this.outputPackage = this.adapterPackage;
	}

	/**
	 * The namespaces argument is not used; the result is the inherited outputFiles after the two
	 * addOutputFile calls.
	 */
	@Override
	public Map<String, List<String>> format(Map<SchemaName, Namespace> namespaces) throws IOException {
		// Declare the adapter interface files for single and collection types.
		this.addOutputFile(formatAdapterInterfaceFile(), "Adapter" + this.getFileExtension(), "Adapter");
		// The second argument is the file name (type name plus extension) and the third is the
		// bare type name, so here that is "CollectionAdapter".
		this.addOutputFile(formatCollectionAdapterInterfaceFile(),
				"CollectionAdapter" + this.getFileExtension(), "CollectionAdapter");
		return this.outputFiles;
	}

	/**
	 * Formats the 'abstract' adapter between the 'real' model and the Redfish model for single types.
	 *
	 * @return the formatted 'abstract' adapter
	 */
	protected List<String> formatAdapterInterfaceFile() {
		// A TreeSet sorts the imports and drops duplicates, so IIdentifiable, which several
		// emitters add, is imported once.
		final SortedSet<String> importItems = new TreeSet<String>();
		// The body has to be formatted before formatImports runs, because the emitters fill
		// importItems while they build it; reversing these steps would write an incomplete import
		// list.
		final List<String> formattedClass = this.formatAdapterInterfaceClass(importItems);
		final List<String> formattedFile = new ArrayList<String>();

		formattedFile.add(String.format("package %1$s;", this.outputPackage));
		formattedFile.addAll(this.formatImports(importItems));
		formattedFile.add("");
		formattedFile.addAll(formattedClass);

		return formattedFile;
	}

	/**
	 * Formats the 'abstract' adapter between the 'real' model and the Redfish model for collection types.
	 *
	 * @return the formatted 'abstract' adapter
	 */
	protected List<String> formatCollectionAdapterInterfaceFile() {
		// Same assembly as the single-type file; only the body builder differs.
		final SortedSet<String> importItems = new TreeSet<String>();
		final List<String> formattedClass = this.formatCollectionAdapterInterfaceClass(importItems);
		final List<String> formattedFile = new ArrayList<String>();

		formattedFile.add(String.format("package %1$s;", this.outputPackage));
		formattedFile.addAll(this.formatImports(importItems));
		formattedFile.add("");
		formattedFile.addAll(formattedClass);

		return formattedFile;
	}

	@Override
	protected List<String> formatClass(final ComplexDefinition definition, final String className,
			final SortedSet<String> importItems) {
		// format never calls this per-definition hook, so it produces nothing for this formatter.
		return null;
	}

	/**
	 * Formats the definition of the adapter interface for single types.
	 *
	 * @param importItems all elements that must be imported for the adapter interface
	 * @return the formatted adapter interface with the definition of the interface methods
	 */
	protected List<String> formatAdapterInterfaceClass(final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<String>();
		List<String> comment = new ArrayList<String>();

		// Format interface header.
		comment.add("This is the adapter interface between the Redfish- and the 'real' model for all single types.");
		// Indent level 0 is used for the type-level Javadoc, and the method emitters pass 1.
		formattedClass.addAll(this.formatAsComment(comment, 0));
		formattedClass.add(String.format("public interface %1$s<R extends %2$s, I extends %3$s> {",
				"Adapter", "Resource", "IIdentifiable"));

		// Declare imports.
		importItems.add(this.modelPackage + "." + "Resource");
		// IIdentifiable is imported through the real-model helper rather than from modelPackage
		// like Resource.
		this.addRealModelImportItem("IIdentifiable", importItems);

		// Append methods.
		formattedClass.addAll(this.formatCreateEntityMethod(false, importItems));
		formattedClass.addAll(this.formatPopulateMethod(false, importItems));
		formattedClass.addAll(this.formatGetOdataIdMethod(false, importItems));
		formattedClass.addAll(this.formatGetOdataReferenceMethod(false, importItems));
		formattedClass.addAll(this.formatGetByUrlMethod(false, importItems));

		// Append closing curly brace.
		formattedClass.add("}");
		return formattedClass;
	}

	/**
	 * Formats the definition of the adapter interface for collection types.
	 *
	 * @param importItems all elements that must be imported for the adapter interface
	 * @return the formatted adapter interface with the definition of the interface methods
	 */
	protected List<String> formatCollectionAdapterInterfaceClass(final SortedSet<String> importItems) {
		final List<String> formattedClass = new ArrayList<String>();
		List<String> comment;

		// Format collection interface.
		comment = new ArrayList<String>();
		comment.add("This is the adapter interface between the Redfish- and the 'real' model"
				+ " for all collection types.");
		formattedClass.addAll(this.formatAsComment(comment, 0));
		formattedClass.add(String.format("public interface %1$s<R extends %2$s, C extends %3$s<R>, I extends %4$s> {",
				"CollectionAdapter", "Resource", "ResourceCollection", "IIdentifiable"));

		// Declare imports.
		importItems.add(this.modelPackage + "." + "Resource");
		importItems.add(this.modelPackage + "." + "ResourceCollection");
		this.addRealModelImportItem("IIdentifiable", importItems);

		// Append methods.
		formattedClass.addAll(this.formatCreateEntityMethod(true, importItems));
		formattedClass.addAll(this.formatPopulateMethod(true, importItems));
		formattedClass.addAll(this.formatGetOdataIdMethod(true, importItems));
		formattedClass.addAll(this.formatGetOdataReferenceMethod(true, importItems));
		formattedClass.addAll(this.formatGetByUrlMethod(true, importItems));
		formattedClass.addAll(this.formatGetMembersRefMethod(importItems));
		formattedClass.addAll(this.formatGetMembersMethod(importItems));
		formattedClass.addAll(this.formatGetMembersMemberMethod(importItems));

		// Append closing curly brace.
		formattedClass.add("}");
		return formattedClass;
	}

    /**
     * Formats the method to populate a resource or resource collection with data from the 'real' model.
     *
     * @return the formatted method
     */
    protected List<String> formatPopulateMethod(final boolean collection, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();
		String code;

        // The same name is used in the @param tag and in the signature, so the Javadoc and the
        // parameter cannot drift apart.
        final String paramVar = collection ? "collection" : "item";

		// Format method.
		{
			final List<String> comment = new ArrayList<String>();
			if (collection) {
				comment.add("Populates the given resource collection with data from the model"
						+ " represented by items collection.");
				comment.add("");
				comment.add("@param resourceCollection the resource collection to be populated");
				comment.add(String.format("@param %1$s the data items collection from the 'real' model", paramVar));
			} else {
				comment.add("Populates the given resource with data from the model represented by item.");
				comment.add("");
				comment.add("@param resource the resource to be populated");
				comment.add(String.format("@param %1$s the data item from the 'real' model", paramVar));
			}

			formattedMethod.add("");
			formattedMethod.addAll(this.formatAsComment(comment, 1));

			// Only the collection branch adds imports, because the single form uses nothing but
			// the interface's own type parameters.
			if (collection) {
				code = String.format("public void populate(final C resourceCollection, final %1$s<? extends I, ? extends %2$s> %3$s);",
						"OwnedList", "IIdentifiable", paramVar);
				formattedMethod.add(this.indent(code, 1));

				// Declare imports.
				importItems.add(this.utilPackage + "." + "OwnedList");
				this.addRealModelImportItem("IIdentifiable", importItems);
			} else {
				code = String.format("public void populate(final R resource, final I %1$s);", paramVar);
				formattedMethod.add(this.indent(code, 1));
			}

		}

		// Return the formatted method.
		return formattedMethod;
	}

    /**
     * Formats the method to create a Redfish entity from a 'real' model item or collection.
     *
     * @param collection true for the collection variant, false for the single item variant
     * @param importItems the imported elements that will be filled with missing elements
     * @return the formatted method
     */
    protected List<String> formatCreateEntityMethod(final boolean collection, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();
		String code;

		final String paramVar = collection ? "collection" : "item";

		// Format methods.
		{
			// Here the separator is added before the comment is built, while other emitters add it
			// after; the generated output is the same either way.
			formattedMethod.add("");

			final List<String> comment = new ArrayList<String>();

			if (collection) {
				comment.add("Creates a resource collection with populated odata header fields.");
				comment.add("");
				// The @see targets are written fully qualified, so OdataResource needs no entry in
				// importItems.
				comment.add(String.format("@see %1$s.%2$s#setOdataContext(String)", this.modelPackage, "OdataResource"));
				comment.add(String.format("@see %1$s.%2$s#setOdataId(String)", this.modelPackage, "OdataResource"));
				comment.add(String.format("@see %1$s.%2$s#setOdataType(String)", this.modelPackage, "OdataResource"));
				comment.add("");
				comment.add(String.format("@param %1$s the real model item collection",	paramVar));
				comment.add("");
				comment.add("@return the created resource collection with populated odata header fields");
			} else {
				comment.add("Creates a resource with populated odata header fields.");
				comment.add("");
				comment.add(String.format("@see %1$s.%2$s#setOdataContext(String)", this.modelPackage, "OdataResource"));
				comment.add(String.format("@see %1$s.%2$s#setOdataId(String)", this.modelPackage, "OdataResource"));
				comment.add(String.format("@see %1$s.%2$s#setOdataType(String)", this.modelPackage, "OdataResource"));
				comment.add("");
				comment.add(String.format("@param %1$s the real model item",	paramVar));
				comment.add("");
				comment.add("@return the created resource with populated odata header fields");
			}

			formattedMethod.addAll(this.formatAsComment(comment, 1));

			if (collection) {
				code = String.format("public C createAndPopulateEntity(final %1$s<? extends I, ? extends %2$s> %3$s);",
						"OwnedList", "IIdentifiable", paramVar);
				formattedMethod.add(this.indent(code, 1));

				// Declare imports.
				importItems.add(this.utilPackage + "." + "OwnedList");
				this.addRealModelImportItem("IIdentifiable", importItems);
			} else {
				code = String.format("public R createAndPopulateEntity(final I %1$s);", paramVar);
				formattedMethod.add(this.indent(code, 1));
			}

		}

		// Return the formatted method.
		return formattedMethod;
	}

    /**
     * Formats the method to get the odata id from a 'real' model item or collection.
     *
     * @param collection true for the collection variant, false for the single item variant
     * @param importItems the imported elements that will be filled with missing elements
     * @return the formatted method
     */
    protected List<String> formatGetOdataIdMethod(final boolean collection, final SortedSet<String> importItems) {
		final List<String> formattedMethod = new ArrayList<String>();
		String code;

		final String paramVar = collection ? "collection" : "item";

		// Format method.
		{
			final List<String> comment = new ArrayList<String>();
			comment.add(String.format("Gets the OdataId of the 'real' model %1$s.", paramVar));
			comment.add("");
			comment.add(String.format("@param %1$s the 'real' model %1$s",	paramVar));
			comment.add("");
			comment.add(String.format("@return the OdataId of the 'real' model %1$s", paramVar));

			formattedMethod.add("");
			formattedMethod.addAll(this.formatAsComment(comment, 1));

			if (collection) {
				code = String.format("public String getOdataId(final %1$s<? extends I, ? extends %2$s> %3$s);",
						"OwnedList", "IIdentifiable", paramVar);
				formattedMethod.add(this.indent(code, 1));

				// Declare imports.
				importItems.add(this.utilPackage + "." + "OwnedList");
				this.addRealModelImportItem("IIdentifiable", importItems);
			} else {
				code = String.format("public String getOdataId(final I %1$s);", paramVar);
				formattedMethod.add(this.indent(code, 1));
			}
		}

		// Return the formatted method.
		return formattedMethod;
	}

    protected List<String> formatGetOdataReferenceMethod(final boolean collection, final SortedSet<String> importItems) {
        final List<String> formattedMethod = new ArrayList<String>();
        List<String> comment;
        String code, condition;

        // Not final, because the map overload below reassigns it to "map" and reuses the same
        // templates.
        String paramVar = collection ? "collection" : "item";

        // Format method.
        comment = new ArrayList<String>();
        comment.add(String.format("Gets the %1$s (with OdataId) of the 'real' model %2$s.", "OdataReference", paramVar));
        comment.add("");
        comment.add(String.format("@param %1$s the 'real' model %1$s", paramVar));
        comment.add("");
        comment.add(String.format("@return the %1$s of the 'real' model %2$s", "OdataReference", paramVar));

        formattedMethod.add("");
        formattedMethod.addAll(this.formatAsComment(comment, 1));

        if (collection) {
            code = String.format("default %1$s<C> getOdataReference(final %2$s<? extends I, ? extends %3$s> %4$s) {",
                    "OdataReference", "OwnedList", "IIdentifiable", paramVar);
            formattedMethod.add(this.indent(code, 1));

            // Declare imports.
            importItems.add(this.utilPackage + "." + "OwnedList");
            this.addRealModelImportItem("IIdentifiable", importItems);
        } else {
            code = String.format("default %1$s<R> getOdataReference(final I %2$s) {", "OdataReference", paramVar);
            formattedMethod.add(this.indent(code, 1));
        }

        // Declare imports.
        importItems.add(this.modelPackage + "." + "OdataReference");

        // The generated null guard returns null, so implementations of getOdataId are never called
        // with a null argument from here.
        condition = String.format("%1$s == null", paramVar);
        formattedMethod.add(this.indent(String.format("if (%1$s) {", condition), 2));
        formattedMethod.add(this.indent("return null;", 3));
        formattedMethod.add(this.indent("}", 2));

        // The type argument (C or R) is chosen to match the declared return type OdataReference<C>
        // or OdataReference<R>.
        code = String.format("return new %1$s<%2$s>(this.getOdataId(%3$s));", "OdataReference", collection ? "C" : "R", paramVar);
        formattedMethod.add(this.indent(code, 2));

        // Unlike the abstract emitters, this closing brace is needed because the generated default
        // method has a body.
        formattedMethod.add(this.indent("}", 1));

        // Only collections get a second overload, one that accepts a map of real-model items.
        if (collection) {
            comment = new ArrayList<String>();

            paramVar = "map";
            comment.add(String.format("Gets the %1$s (with OdataId) of the 'real' model %2$s.", "OdataReference", paramVar));
            comment.add("");
            comment.add(String.format("@param %1$s the 'real' model %1$s", paramVar));
            comment.add("");
            comment.add(String.format("@return the %1$s of the 'real' model %2$s", "OdataReference", paramVar));

            formattedMethod.add("");
            formattedMethod.addAll(this.formatAsComment(comment, 1));

            code = String.format("default %1$s<C> getOdataReference(final %2$s<?, ? extends I, ? extends %3$s> %4$s) {",
                    "OdataReference", "OwnedMap", "IIdentifiable", paramVar);
            formattedMethod.add(this.indent(code, 1));

            // Declare imports.
            importItems.add(this.utilPackage + "." + "OwnedMap");
            this.addRealModelImportItem("IIdentifiable", importItems);

            // Declare imports.
            importItems.add(this.modelPackage + "." + "OdataReference");

            condition = String.format("%1$s == null", paramVar);
            formattedMethod.add(this.indent(String.format("if (%1$s) {", condition), 2));
            formattedMethod.add(this.indent("return null;", 3));
            formattedMethod.add(this.indent("}", 2));

            // The generated code delegates to another getOdataReference overload with the map's
            // values(), so the reference is built through the same getOdataId path.
            code = String.format("return this.getOdataReference(%1$s.values());", paramVar);
            formattedMethod.add(this.indent(code, 2));

            formattedMethod.add(this.indent("}", 1));
        }

        // Return the formatted method.
        return formattedMethod;
    }

    /**
     * Formats the method to get a 'real' model item or collection by URI (odata id).
     *
     * @param collection true for the collection variant, false for the single item variant
     * @param importItems the imported elements that will be filled with missing elements
     * @return the formatted method
     */
    protected List<String> formatGetByUrlMethod(final boolean collection, final SortedSet<String> importItems) {
        final List<String> formattedMethod = new ArrayList<String>();

        final String paramVar = collection ? "collection" : "item";

        // Format method.
        {
            final List<String> comment = new ArrayList<String>();
            comment.add(String.format("Resolves a given URI to the 'real' model %1$s.", paramVar));
            comment.add("");
            comment.add("@param uri the URI to be resolved");
            comment.add("");
            comment.add(String.format("@return the resolved 'real' model %1$s as Optional (will be empty, if no match was found)", paramVar));

            formattedMethod.add("");
            formattedMethod.addAll(this.formatAsComment(comment, 1));

            if (collection) {
                // The collection form wraps the full OwnedList wildcard type inside the Optional.
                formattedMethod.add(this.indent(String.format("public Optional<%1$s<? extends I, ? extends %2$s>> getByUri(final String uri);",
                        "OwnedList", "IIdentifiable"), 1));

                // Declare imports.
                importItems.add("java.util.Optional");
                importItems.add(this.utilPackage + "." + "OwnedList");
                this.addRealModelImportItem("IIdentifiable", importItems);
            } else {
                formattedMethod.add(this.indent("public Optional<I> getByUri(final String uri);", 1));

                // Declare imports.
                importItems.add("java.util.Optional");
            }
        }

        // Return the formatted method.
        return formattedMethod;
    }

    /**
     * Collection-only emitter, so it takes no collection flag. It generates getMembersRef, which
     * returns Collection<OdataReference<? extends R>>, one reference per member resource.
     */
    protected List<String> formatGetMembersRefMethod(final SortedSet<String> importItems) {
        final List<String> formattedMethod = new ArrayList<String>();

        final String paramVar = "collection";

        // Format method.
        {
            final List<String> comment = new ArrayList<String>();
            // The format uses %1$s twice, so "collection" appears in both places in the sentence.
            comment.add(String.format("Gets the %1$s of ODATA references for the property Members from the 'real' model %1$s.", paramVar));
            comment.add("");
            comment.add(String.format("@param %1$s the 'real' model %1$s", paramVar));
            comment.add("");
            comment.add(String.format("@return the %1$s of ODATA references for the property Members from the 'real' model %1$s", paramVar));

            formattedMethod.add("");
            formattedMethod.addAll(this.formatAsComment(comment, 1));

            formattedMethod.add(this.indent(String.format("public %1$s<%2$s<? extends R>> getMembersRef(final %3$s<? extends I, ? extends %4$s> %5$s);",
                    "Collection", "OdataReference", "OwnedList", "IIdentifiable", paramVar), 1));

            // Declare imports.
            importItems.add("java.util.Collection");
            importItems.add(this.modelPackage + "." + "OdataReference");
            importItems.add(this.utilPackage + "." + "OwnedList");
            this.addRealModelImportItem("IIdentifiable", importItems);
        }

        // Return the formatted method.
        return formattedMethod;
    }

    /**
     * Collection-only emitter for getMembers, which returns the real-model member items as
     * Collection<? extends I>.
     */
    protected List<String> formatGetMembersMethod(final SortedSet<String> importItems) {
        final List<String> formattedMethod = new ArrayList<String>();

        final String paramVar = "collection";

        // Format method.
        {
            final List<String> comment = new ArrayList<String>();
            comment.add(String.format("Gets the %1$s<? extends I> for the property Members from the 'real' model %2$s.", "Collection", paramVar));
            comment.add("");
            comment.add(String.format("@param %1$s the 'real' model %1$s", paramVar));
            comment.add("");
            comment.add(String.format("@return the %1$s<? extends I> for the property Members from the 'real' model %2$s", "Collection", paramVar));

            formattedMethod.add("");
            formattedMethod.addAll(this.formatAsComment(comment, 1));

            formattedMethod.add(this.indent(String.format("public %1$s<? extends I> getMembers(final %2$s<? extends I, ? extends %3$s> %4$s);",
                    "Collection", "OwnedList", "IIdentifiable", paramVar), 1));

            // Declare imports.
            importItems.add("java.util.Collection");
            importItems.add(this.utilPackage + "." + "OwnedList");
            this.addRealModelImportItem("IIdentifiable", importItems);
        }

        // Return the formatted method.
        return formattedMethod;
    }

    protected List<String> formatGetMembersMemberMethod(final SortedSet<String> importItems) {
        final List<String> formattedMethod = new ArrayList<String>();

        final String paramVar = "collection";

        // Format method.
        {
            final List<String> comment = new ArrayList<String>();
            comment.add(String.format("Gets the member with the given ID of the %1$s property Members from the 'real' model %1$s.", paramVar));
            comment.add("");
            comment.add(String.format("@param %1$s the 'real' model %1$s", paramVar));
            comment.add("@param memberId the ID of the member");
            comment.add("");
            comment.add(String.format("@return the member with the given ID of the %1$s property Members from the 'real' model %1$s", paramVar));

            formattedMethod.add("");
            formattedMethod.addAll(this.formatAsComment(comment, 1));

            formattedMethod.add(this.indent(String.format("public I getMembersMember(final %1$s<? extends I, ? extends %2$s> %3$s, final String memberId);",
                    "OwnedList", "IIdentifiable", paramVar), 1));

            // Declare imports.
            importItems.add(this.utilPackage + "." + "OwnedList");
            this.addRealModelImportItem("IIdentifiable", importItems);
        }

        // Return the formatted method.
        return formattedMethod;
    }
}
