package info.melrelor.redfish.parse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads XML files into DOM documents and offers lookups on their nodes. Tag names are matched as
 * written, with their prefix, e.g. "edmx:Reference".
 */
public class XmlTraverser {

	/**
	 * The loaded documents keyed by the path of their file, in the order the files were given.
	 */
	private final Map<String, Document> documents = new LinkedHashMap<>();

	public XmlTraverser(Collection<Path> xmlFiles) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		for (Path xmlFile : xmlFiles) {
			documents.put(xmlFile.toString(), documentBuilder.parse(xmlFile.toFile()));
		}
	}

	public Map<String, Document> getDocuments() {
		return documents;
	}

	/**
	 * @return the value of the attribute, or null if the node has no attribute of that name.
	 */
	public String getAttributeValue(Node node, String attributeName) {
		Node attribute = (node.getAttributes() != null) ? node.getAttributes().getNamedItem(attributeName) : null;
		return (attribute != null) ? attribute.getNodeValue() : null;
	}

	/**
	 * @return the direct child elements of the node with the given tag name, in document order.
	 */
	public List<Node> getChildNodesByTagName(Node node, String tagName) {
		List<Node> childNodes = new ArrayList<>();
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node childNode = nodeList.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && tagName.equals(childNode.getNodeName())) {
				childNodes.add(childNode);
			}
		}
		return childNodes;
	}
}
