/*
 * Walks the property graph from the ServiceRoot entity and assigns a ReferenceUrl to every
 * reachable complex definition and referencing property it accepts. Pending work sits in a deque
 * of containers, each paired with the URL it lives under. Nested containers are pushed to the
 * front so they are expanded under the current URL first, while newly created URLs go to the back.
 * A UriFilterParser can reject each candidate URL before it is stored on the property and the
 * definition.
 */
package info.melrelor.redfish.parse;

import info.melrelor.redfish.format.DefinitionNotFoundException;
import info.melrelor.redfish.format.NamespaceNotFoundException;
import info.melrelor.redfish.model.IPropertyContainer;
import info.melrelor.redfish.model.Namespace;
import info.melrelor.redfish.model.SchemaName;
import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.Property;
import info.melrelor.redfish.model.property.PropertyState;
import info.melrelor.redfish.model.property.ReferencingActionProperty;
import info.melrelor.redfish.model.property.ReferencingProperty;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

/**
 * Creator of all URL references that point from the ServiceRoot to any complex
 * entity (Resource and its sub namespaces).
 * 
 * A default URL structure is used to initiate the ServiceRoot. All
 * ReferencedProperties are registered in the Processor. By processing them, one
 * by one, all references are stored in the complex definitions. Beside
 * properties, there can be also collections like the AccountService.Account.
 * Recursive calls are filtered, to ensure a finite number of generated URLs.
 * This is done by storing the processed definitions in a chain.
 * 
 *
 */
public class ReferenceUrlCreator {
	private Map<SchemaName, Namespace> namespaces;
	private UriFilterParser uriFilterParser;
	protected Deque<ProcessingItem> processingItems;

	public ReferenceUrlCreator(Map<SchemaName, Namespace> namespaces, UriFilterParser uriFilterParser) {
		this.namespaces = namespaces;
		this.uriFilterParser = uriFilterParser;

		this.processingItems = new LinkedList<ProcessingItem>();
	}

	/**
	 * Throws when the ServiceRoot namespace or its entity definition is missing. Otherwise the
	 * root URL /redfish/v1 is registered on that definition before processing starts.
	 */
	public void createUrls() {
		Namespace serviceRootNamespace = this.namespaces.get(new SchemaName("ServiceRoot"));
		if (serviceRootNamespace == null) {
			throw new NamespaceNotFoundException("Namespace could not be found!", new SchemaName("ServiceRoot"));
		}
		ComplexDefinition serviceRootDefinition = serviceRootNamespace.getEntityDefinition();
		if (serviceRootDefinition == null) {
			throw new DefinitionNotFoundException("Definition could not be found!", "ServiceRoot", serviceRootNamespace);
		}
		
		ReferenceUrl serviceRootUrl = new ReferenceUrl();
		ProcessingItem serviceRootItem = new ProcessingItem(serviceRootDefinition, serviceRootUrl);
		addToProcessingQueue(serviceRootItem, true);
		serviceRootDefinition.addUrl(serviceRootUrl);
		
		processItems();
	}

	protected void processItem(ProcessingItem item) {
		String tokenTemplate = "{%1$sID%2$s}";
		for (Map.Entry<String, Property> propertyEntry : item.getContainer().entrySet()) {
			// A removed property produces no URLs, and neither do any containers beneath it.
			if (propertyEntry.getValue().getState().equals(PropertyState.REMOVED)) {
				continue;
			}

			// Inline containers other than actions add no path token and are expanded under the
			// parent URL.
			if (propertyEntry.getValue() instanceof IPropertyContainer && !(propertyEntry.getValue() instanceof ReferencingActionProperty)) {
				addToProcessingQueue(new ProcessingItem((IPropertyContainer) propertyEntry.getValue(), item.getUrl()), true);
			} else if (propertyEntry.getValue() instanceof ReferencingProperty) {
				ReferencingProperty property = (ReferencingProperty) propertyEntry.getValue();
				if (property.getReferencedDefinition() != null && property.getReferencedDefinition() instanceof ComplexDefinition) {
					ComplexDefinition referencedDefinition = (ComplexDefinition) property.getReferencedDefinition();

					if (property instanceof ReferencingActionProperty) {
						// The token drops the #, so #ComputerSystem.Reset becomes
						// Actions/ComputerSystem.Reset, which is two path segments held in one
						// token. Actions are not checked against the definition chain.
						String token = String.format("Actions/%1$s", property.getName().replace("#", ""));
						ReferenceUrl propertyUrl = new ReferenceUrl(item.getUrl(), token, referencedDefinition, property);
						if (!uriFilterParser.isFiltered(referencedDefinition, propertyUrl.getUrl())) {
							property.setUrl(propertyUrl);
							referencedDefinition.addUrl(propertyUrl);
							addToProcessingQueue(new ProcessingItem(referencedDefinition, propertyUrl), false);
						}
					} else {
						if (referencedDefinition.isEntityDefinition()) {
							String token = propertyEntry.getKey();
							// Array references get an id token instead of the property name. The
							// loop tries {NameID}, then {NameID2}, up to {NameID15}, and keeps the
							// first one not already in the parent URL. If all are taken it keeps
							// the last one tried. For a Systems collection of ComputerSystem the
							// token is {ComputerSystemID}.
							if (property.isArray()) {
								String tokenPostfix;
								for (int i=1; i < 16; i++) {
									tokenPostfix = "";
									if (i > 1) {
										tokenPostfix = tokenPostfix + i;
									}
									token = String.format(tokenTemplate, referencedDefinition.getName(), tokenPostfix);
									if (!item.getUrl().getUrlTokens().contains(token)) {
										break;
									}
								}
							}
							
							ReferenceUrl propertyUrl = new ReferenceUrl(item.getUrl(), token, referencedDefinition, property);
							if (!uriFilterParser.isFiltered(referencedDefinition, propertyUrl.getUrl())
									&& !item.getUrl().getDefinitionChain().contains(referencedDefinition)) {
								property.setUrl(propertyUrl);
								referencedDefinition.addUrl(propertyUrl);
								addToProcessingQueue(new ProcessingItem(referencedDefinition, propertyUrl), false);
							}
						} else {
							// Non-entity complex types get no URL of their own; their property
							// info is expanded in place under the parent URL.
							Property propertyInfo = property.getPropertyInfo();
							addToProcessingQueue(new ProcessingItem((IPropertyContainer) propertyInfo, item.getUrl()), true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Front insertion makes the item the next one polled; back insertion queues it after all
	 * pending work.
	 */
	protected void addToProcessingQueue(ProcessingItem processingItem, boolean pushToTop) {
		if (pushToTop) {
			this.processingItems.addFirst(processingItem);
		} else {
			this.processingItems.addLast(processingItem);
		}
	}
	
	/**
	 * Runs until the deque is empty, so items added during processing are handled in the same
	 * loop.
	 */
	protected void processItems() {
		while (!this.processingItems.isEmpty()) {
			ProcessingItem item = processingItems.poll();
			if (item != null) {
				this.processItem(item);
			}
		}
	}

	private class ProcessingItem {
		private IPropertyContainer container;
		private ReferenceUrl url;

		public ProcessingItem(IPropertyContainer container, ReferenceUrl url) {
			this.container = container;
			this.url = url;
		}

		public IPropertyContainer getContainer() {
			return this.container;
		}

		public ReferenceUrl getUrl() {
			return this.url;
		}

	}
}
