/*
 * String-keyed map of Definition objects, adding no members of its own.
 */
package info.melrelor.redfish.doc.model;

import info.melrelor.redfish.doc.model.definition.Definition;

import java.util.Map;

public interface IDefinitionContainer extends Map<String, Definition> {

}
