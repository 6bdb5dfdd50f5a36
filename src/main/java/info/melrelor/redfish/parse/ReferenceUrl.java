/*
 * Represents one URL path as a list of tokens that always begins with redfish and v1. Alongside
 * the tokens it keeps the definitions and properties that led to each later token. New URLs are
 * made by copying a parent and appending one token, so extending a URL never changes its parent.
 * The path can be rendered literally, as an example with sample ids, or as a format string with
 * numbered placeholders for the root and for each id token.
 */
package info.melrelor.redfish.parse;

import info.melrelor.redfish.model.definition.ComplexDefinition;
import info.melrelor.redfish.model.property.Property;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Definition of the references URL pointing to complex entities from the root
 * definition.
 * 
 *
 */
public class ReferenceUrl {
	public static final String TOKEN_SEPARATOR = "/";
	public static final String REDFISH_TOKEN = "redfish";
	public static final String REDFISH_VERSION_TOKEN = "v1";

	/**
	 * The definition and property chains get one entry per token after the root pair, so both are
	 * empty at the root.
	 */
	protected final List<String> urlTokens;
	protected final List<ComplexDefinition> definitionChain;
	protected final List<Property> propertyChain;
	
	protected boolean hidden;

	public ReferenceUrl() {
		this.urlTokens = new ArrayList<>();
		this.urlTokens.add(REDFISH_TOKEN);
		this.urlTokens.add(REDFISH_VERSION_TOKEN);
		
		this.definitionChain = new ArrayList<ComplexDefinition>();
		this.propertyChain = new ArrayList<Property>();
	}

	public ReferenceUrl(ReferenceUrl url, String token, ComplexDefinition definition, Property property) {
		this.urlTokens = new ArrayList<String>();
		this.urlTokens.addAll(url.getUrlTokens());
		this.urlTokens.add(token);
		
		this.definitionChain = new ArrayList<ComplexDefinition>();
		this.definitionChain.addAll(url.getDefinitionChain());
		this.definitionChain.add(definition);
		
		this.propertyChain = new ArrayList<Property>();
		this.propertyChain.addAll(url.getPropertyChain());
		this.propertyChain.add(property);
	}

	public List<String> getUrlTokens() {
		return this.urlTokens;
	}
	
	public List<ComplexDefinition> getDefinitionChain() {
		return this.definitionChain;
	}
	
	public List<Property> getPropertyChain() {
		return this.propertyChain;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public String getExample() {
		StringBuilder builder = new StringBuilder();
		for (String urlToken : this.urlTokens) {
			builder.append(TOKEN_SEPARATOR);
			if (StringUtils.startsWith(urlToken, "{")) {
				// An id token is replaced by the text between { and ID followed by 1, so
				// {ComputerSystemID} and {ComputerSystemID2} both print as ComputerSystem1.
				urlToken = StringUtils.substringBetween(urlToken, "{", "ID") + "1";
			}
			builder.append(urlToken);
		}
		return builder.toString();
	}

	public String getUrl() {
		return this.getUrl(false);
	}

	public String getUrl(boolean stringFormat) {
		StringBuffer builder = new StringBuffer();
		int startToken = 0;
		int parameterIndex = 1;
		// In format mode the two root tokens become %1$s and id tokens count up from %2$s. For
		// redfish, v1, Systems, {ComputerSystemID} this gives %1$s/Systems/%2$s; without format
		// mode it gives /redfish/v1/Systems/{ComputerSystemID}.
		if (stringFormat) {
			startToken = 2;
			builder.append("%" + (parameterIndex++) + "$s");
		}
		for (int i = startToken; i < this.urlTokens.size(); i++) {
			String urlToken = this.urlTokens.get(i);
			builder.append(TOKEN_SEPARATOR);
			if (stringFormat && StringUtils.startsWith(urlToken, "{")) {
				urlToken = "%" + parameterIndex++ + "$s";
			}
			builder.append(urlToken);
		}
		return builder.toString();
	}
	
	public String getUrlRelativeToRoot() {
		return this.getUrlRelativeToRoot(false);
	}

	public String getUrlRelativeToRoot(boolean stringFormat) {
		StringBuffer builder = new StringBuffer();

		int parameterIndex = 1;
		// Skips the redfish and v1 tokens and numbers placeholders from %1$s; the root URL itself
		// renders as an empty string.
		for (int i = 2; i < this.urlTokens.size(); i++) {
			String urlToken = this.urlTokens.get(i);
			builder.append(TOKEN_SEPARATOR);
			if (stringFormat && StringUtils.startsWith(urlToken, "{")) {
				urlToken = "%" + parameterIndex++ + "$s";
			}
			builder.append(urlToken);
		}
		return builder.toString();
	}
	
	@Override
	public String toString() {
		return this.getUrl();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + toString().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		// Compares only the rendered path, so two URLs with equal tokens but different chains or
		// hidden flags are equal.
		return toString().equals(obj.toString());
	}

}
