/*
 * Walks the base-type chain of one CSDL type node. It starts at the given node and follows each
 * BaseType attribute to the matching type element of the same tag kind in the named schema.
 * Callers alternate hasParent and getParent. The first getParent returns the start node itself,
 * and each later call moves currentTypeNode one level up. All XML lookups go through the
 * CsdlInterpreter.
 */
package info.melrelor.redfish.parse;

import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.TypeName;

import java.util.Iterator;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class TypeChain {

	/**
	 * Maps each kind of type to its CSDL element name, which limits the parent search to elements
	 * of that one kind.
	 */
	public enum TypeTag {

		ENTITY("EntityType"),
		COMPLEX("ComplexType"),
		ENUM("EnumType"),
		PRIMITIVE("TypeDefinition");

		private final String tagName;

		private TypeTag(String tagName) {
			this.tagName = tagName;
		}

		public String getTagName() {
			return this.tagName;
		}

	};

	private final CsdlInterpreter interpreter;

	private final TypeTag typeTag;
	private final TypeName startTypeName;
	private Node startTypeNode;

	private Node currentTypeNode;

	public TypeChain(CsdlInterpreter interpreter, TypeTag typeTag, TypeName typeName, Node typeNode) {
		
		Objects.requireNonNull(interpreter, "interpreter");
		Objects.requireNonNull(typeName, "typeName");
		Objects.requireNonNull(typeNode, "typeNode");

		this.interpreter = interpreter;
		this.typeTag = typeTag;

		this.startTypeName = typeName;
		this.startTypeNode = typeNode;

	}

	public String getTypeName() {
		return this.startTypeName.getTypeName();

	}

        /**
         * Has another parent to process?
         * 
         * @return false once the current type has no base type, true otherwise
         */
	public boolean hasParent() {

		// Before the first getParent call, currentTypeNode is null, so this reports true while
		// only the start node is pending.
		if ((currentTypeNode != null) && (getParentName() == null)) {
			return false;

		}
                /* return true if it's the first position */
		return true;

	}

        /**
         * get the parent node that could be found in the namespace csdl definition.
         * 
         * @return the parent's node of the entity is found in the xml definition
         * file, null if no parent is found
         */
        public Node getParent() {

            if (currentTypeNode == null) {
                currentTypeNode = this.startTypeNode;

                return currentTypeNode;

            }

            String parentTypeName = getParentName();
            if (parentTypeName == null) {
                return null;

            }

            // A qualified name is split at its last dot, so Resource.v1_0_0.Resource names the
            // type Resource in the schema Resource.v1_0_0.
            SchemaName schemaName = new SchemaName(StringUtils.substringBeforeLast(parentTypeName, "."));
            Objects.requireNonNull(schemaName, "schemaName");

            String typeName = StringUtils.substringAfterLast(parentTypeName, ".");
            Objects.requireNonNull(typeName, "typeName");

            Node schemaNode = interpreter.getSchema(schemaName);
            // A BaseType that points at a schema the interpreter does not know ends the walk with
            // a NullPointerException here.
            Objects.requireNonNull(schemaNode, "schemaNode");

            Iterator<Node> iterator = interpreter.getChildNodesByTagName(schemaNode, typeTag.getTagName()).iterator();
            while (iterator.hasNext()) {
                Node typeNode = iterator.next();
                // Returns the first element whose Name matches. If none matches, null is returned
                // and currentTypeNode stays on the child.
                if (typeName.equals(interpreter.getAttributeValue(typeNode, "Name"))) {
                    currentTypeNode = typeNode;

                    return currentTypeNode;

                }

            }

            return null;

	}

	private String getParentName() {
		return (currentTypeNode == null) ? null : interpreter.getAttributeValue(currentTypeNode, "BaseType");

	}

	public String toString() {
		return startTypeName.toString();

	}

}
