/*
 * A Map from String keys to Definition values; Namespace implements it.
 */
package info.melrelor.redfish.model;

import info.melrelor.redfish.model.definition.Definition;

import java.util.Map;

public interface IDefinitionContainer extends Map<String, Definition> {

}
