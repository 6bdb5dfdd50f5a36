package info.melrelor.redfish.format.doc;

import info.melrelor.redfish.format.IFormatter;
import info.melrelor.redfish.format.code.ClassMapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Formatter for the creation of documentation using HTML.
 */
public class HtmlFormatter extends BaseDocFormatter implements IFormatter
{
	/** Default file extension for html file. */
	public static final String FILE_EXTENSION = ".html";
	/** Default file name for index file. */
	public static final String DEFAULT_FILENAME = "index";
	/** Whitespace character for html. */
	public static final String WHITESPACE = "&nbsp;";
	/** Linebreak character for html. */
	public static final String LINEBREAK = "<br />";

	/** The color theme used for this html document. */
	public Map<String, String> colorTheme;


	/**
	 * Creates a new instance of the HtmlFormatter class.
	 * 
	 * @param literalsFile
	 *            The location of the literals file.
	 * @param classMapper
	 *            The mapper between Schema and Java classes
	 */
	public HtmlFormatter(Path literalsFile, ClassMapper classMapper)
	{
		super(literalsFile, classMapper);

		// These keys are looked up by name in formatAsDocument. A missing key makes String.format
		// write "null" into the stylesheet, so keep the names when changing colours.
		this.colorTheme = new LinkedHashMap<>();

		this.colorTheme.put("lightest", "#F3F5F5");
		this.colorTheme.put("lighter", "#E2E9E9");
		this.colorTheme.put("light", "#CEDADA");
		this.colorTheme.put("normal", "#B6C9C9");
		this.colorTheme.put("dark", "#9CB7B7");
		this.colorTheme.put("darker", "#567D7D");
		this.colorTheme.put("darkest", "#034A4A");
	}

	/**
	 * Adapts the filename of a topic so it can be used as a filename.
	 * 
	 * @param fileName The topic name to be adapted for a filename.
	 * 
	 * @return The adapted file name.
	 */
	@Override
	protected String adaptFileName(String fileName)
	{
		// Lowercased like the identifiers in formatAsLocalLink, so generated hrefs match the
		// written file names.
		return fileName.toLowerCase();
	}


	/* ===============================================
	   === Abstract Method Implementations - Points ==
	   =============================================== */


	/**
	 * Gets the main filename to be used as the index file / start page.
	 * 
	 * @return The name to use as index / start page.
	 */
	@Override
	protected String getMainFilename() {
		return DEFAULT_FILENAME;
	}

	/**
	 * Gets the file extension to be used.
	 * 
	 * @return The file extension to be used. 
	 */
	@Override
	protected String getFileExtension() {
		return FILE_EXTENSION;
	}

	/**
	 * Gets the character or characters to use when writing whitespace.
	 * 
	 * @return The whitespace characters for the format.
	 */
	@Override
	protected String getWhitespace() {
		return WHITESPACE;
	}

	/**
	 * Gets the character or characters to use when writing a linebreak.
	 * 
	 * @return The linebreak characters for the format.
	 */
	@Override
	protected String getLinebreak() {
		return LINEBREAK;
	}


	/* =====================================================
	   === Abstract Method Implementations - Text Markups ==
	   ===================================================== */


	/* Resolves HTML4 entities in the content and encodes the result as HTML text */
	@Override
	protected String escape(String content)
	{
		// Unescaping first means text that already contains entities is not encoded twice. For
		// example, "a &amp; b < c" becomes "a &amp; b &lt; c" instead of "a &amp;amp; b &lt; c".
		return StringEscapeUtils.escapeHtml4(StringEscapeUtils.unescapeHtml4(content));
	}


	/* ===========================================
	   === Implementation - HTML Specific Things ==
	   =========================================== */


	/**
	 * Formats the given text by enclosing it with a matching HTML tag.
	 * 
	 * @param content The content to make the enclosing HTML tags for.
	 * @param tag The tag type.
	 * @param attributes Any attributes for the given tag.
	 * 
	 * @return A HTML tag enclosed string.
	 */
	protected String encloseWithTag(String content, String tag, Map<String, String> attributes)
	{
		String startTag = startTag(tag, attributes, false);
		String endTag = endTag(tag);

		/* Simple optimization */
		StringBuffer result = new StringBuffer(startTag.length() + endTag.length() + content.length());
		result.append(startTag);
		result.append(content);
		result.append(endTag);

		return result.toString();
	}

	/**
	 * Formats the given text by enclosing it with a matching HTML tag.
	 * 
	 * @param content The content to make the enclosing HTML tags for.
	 * @param tag The tag type.
	 * @param attributes Any attributes for the given tag.
	 * 
	 * @return A HTML tag enclosed list.
	 */
	protected List<String> encloseWithTag(List<String> content, String tag, Map<String, String> attributes)
	{
		// Two extra slots for the start and end tags around the content.
		List<String> extendedContent = new ArrayList<>(content.size() + 2);

		extendedContent.add(startTag(tag, attributes, false));
		extendedContent.addAll(content);
		extendedContent.add(endTag(tag));

		return extendedContent;
	}

	/**
	 * Formats the given text by enclosing it with a matching HTML tag.
	 * 
	 * @param content The content to make the enclosing HTML tags for.
	 * @param tag The tag type.
	 * 
	 * @return A HTML tag enclosed string.
	 */
	protected String encloseWithTag(String content, String tag)
	{
		return encloseWithTag(content, tag, null);
	}

	/**
	 * Formats the given text by enclosing it with a matching HTML tag.
	 * 
	 * @param content The content to make the enclosing HTML tags for.
	 * @param tag The tag type.
	 * 
	 * @return A HTML tag enclosed list.
	 */
	protected List<String> encloseWithTag(List<String> content, String tag)
	{
		return encloseWithTag(content, tag, null);
	}

	/**
	 * Creates an opening HTML tag.
	 * 
	 * @param tag The tag type.
	 * @param attributes Any attributes for the given tag.
	 * @param closed States, whether the tag should be self enclosing or not.
	 * 
	 * @return The opening HTML tag.
	 */
	protected String startTag(String tag, Map<String, String> attributes, boolean closed)
	{
		StringBuffer result = new StringBuffer();
		result.append('<');
		result.append(tag);

		// Null or empty attributes produce a bare tag such as "<tr>".
		if (attributes != null && attributes.size() > 0)
		{
			for (Map.Entry<String, String> attributeEntry : attributes.entrySet())
			{
				result.append(' ');
				result.append(attributeEntry.getKey());

				// A null value writes the attribute name alone, which is how "<!DOCTYPE html>" is
				// produced.
				if (attributeEntry.getValue() != null)
				{
					result.append('=');
					result.append('"');
					result.append(attributeEntry.getValue());
					result.append('"');
				}
			}
		}

		// A self-closing tag ends in " />", for example the meta charset tag.
		if (closed)
		{
			result.append(' ');
			result.append('/');
		}

		result.append('>');

		return result.toString();
	}

	/**
	 * Creates a closing HTML tag.
	 * 
	 * @param tag The tag type.
	 * 
	 * @return The closing HTML tag.
	 */
	protected String endTag(String tag)
	{
		/* Simple optimization */
		StringBuffer result = new StringBuffer(tag.length() + 3);
		result.append('<');
		result.append('/');
		result.append(tag);
		result.append('>');

		return result.toString();
	}

	/**
	 * Adds a navigation menu to the given text.
	 * 
	 * @param content The content to add the navigation to.
	 * @param navigationLinks The links to add to the according menu.
	 * 
	 * @return A HTML tag enclosed navigation menu.
	 */
	@Override
	protected List<String> addNavigationMenu(List<String> content, List<String> navigationLinks)
	{
		List<String> result = new ArrayList<String>();

		// The menu div comes before the content div so that, with ".menu" floated right in the
		// stylesheet, it sits beside the content instead of below it.
		result.add(startTag("div", new LinkedHashMap<String, String>() {{
			put("class", "menu");
		}}, false));

		result.add(formatAsCaptionLvl2("Schema Navigation"));
		result.add(formatAsLocalLink("Home", DEFAULT_FILENAME));
		result.add(getLinebreak());
		result.add(getLinebreak());

		/* One link per line */
		for (String navigationLink : navigationLinks)
		{
			// Each link gets its own trailing break, so the menu shows one link per line.
			result.add(navigationLink + getLinebreak());
		}

		result.add(endTag("div"));

		result.add(startTag("div", new LinkedHashMap<String, String>() {{
			put("class", "content");
		}}, false));

		result.addAll(content);

		result.add(endTag("div"));

		return result;
	}

	/**
	 * Formats the given content as a complete HTML document.
	 * 
	 * @param content The content to be made a document.
	 * @param title The title for the document.
	 * 
	 * @return A HTML document.
	 */
	@Override
	protected List<String> formatAsDocument(List<String> content, String title)
	{
		List<String> document = new ArrayList<>();

		// A DOCTYPE key with a null value makes startTag emit "<!DOCTYPE html>".
		document.add(startTag("!DOCTYPE", new LinkedHashMap<String, String>() {{
			put("html", null);
		}}, false));
		document.add(startTag("html", null, false));
		document.add(startTag("head", null, false));
		document.add(startTag("meta", new LinkedHashMap<String, String>() {{
			put("charset", "utf-8");
		}}, true));
		document.add(encloseWithTag(title, "title"));

		/* CSS Style rules */
		document.add(startTag("style", new LinkedHashMap<String, String>() {{
			put("type", "text/css");
		}}, false));

		document.add("body { font-family: Georgia, 'Times New Roman', Times, serif; }");

		document.add("h1 { font-size: 2.2em; }");
		document.add("h2 { font-size: 1.8em; }");
		document.add("h3 { font-size: 1.45em; }");
		document.add("h4 { font-size: 1.25em; }");
		document.add("h5 { font-size: 1.1em; }");
		document.add("h6 { font-size: 1.0em; }");

		// Hover and active links share the "dark" colour.
		document.add(String.format("a:link { color: %1$s; }", this.colorTheme.get("darkest")));
		document.add(String.format("a:visited { color: %1$s; }", this.colorTheme.get("darker")));
		document.add(String.format("a:hover { color: %1$s; }", this.colorTheme.get("dark")));
		document.add(String.format("a:active { color: %1$s; }", this.colorTheme.get("dark")));

		document.add("table { margin-top: 15px; margin-bottom: 15px; }");

		document.add("table { border-collapse: collapse; }");
		document.add(String.format(".datatable tr:nth-child(even) { background-color: %1$s; }", this.colorTheme.get("lighter")));
		document.add(String.format(".datatable tr:hover { background-color: %1$s }", this.colorTheme.get("lightest")));
		document.add(String.format(".datatable th, .datatable td { border: 1px solid %1$s; padding: 10px; }", this.colorTheme.get("normal")));
		document.add(String.format(".datatable th { height: 30px; background-color: %1$s; }", this.colorTheme.get("light")));
		document.add(".datatable td { vertical-align: top; white-space: nowrap; }");
		// Every cell except the last is kept on one line, so long descriptions wrap only in the
		// last column.
		document.add(".datatable td:last-child { white-space: normal; }");
		document.add(String.format(".datatable tr.hidden td { color: %1$s; }", "#aaaaaa"));
		document.add(".columntable td { padding-right: 20px; }");
		document.add(String.format(".menu { float: right; padding-left: 10px; margin-left: 10px; border-left: 1px solid %1$s;}", this.colorTheme.get("normal")));
		document.add(String.format(".code { font-family: 'Courier New', Courier, monospace; background-color: %1$s; }", this.colorTheme.get("lighter")));

		document.add(endTag("style"));

		document.add(endTag("head"));
		document.add(startTag("body", null, false));

		/* Introduce a navigation menu */
		document.addAll(addNavigationMenu(content, this.navigationLinks));

		document.add(endTag("body"));
		document.add(endTag("html"));

		return document;
	}


	/* ======================================================
	   === Abstract Method Implementations - Text Formatters ==
	   ====================================================== */


	@Override
	protected String formatAsCaptionLvl0(String caption)
	{
		return formatAsCaption(caption, 0);
	}

	@Override
	protected String formatAsCaptionLvl1(String caption)
	{
		return formatAsCaption(caption, 1);
	}

	@Override
	protected String formatAsCaptionLvl2(String caption)
	{
		return formatAsCaption(caption, 2);
	}

	@Override
	protected String formatAsCaptionLvl3(String caption)
	{
		return formatAsCaption(caption, 3);
	}

	@Override
	protected String formatAsCaptionLvl4(String caption)
	{
		return formatAsCaption(caption, 4);
	}

	@Override
	protected String formatAsCaptionLvl5(String caption)
	{
		return formatAsCaption(caption, 5);
	}

	protected String formatAsCaption(String caption, int level)
	{
		/* Clamp the level to the HTML heading tags h1 to h6 */
		if (level < 0)
		{
			level = 0;
		}
		else if (level > 5)
		{
			level = 5;
		}

		return encloseWithTag(caption, "h" + (level + 1), new LinkedHashMap<String, String>() {{
			// Lowercased to match the fragment built by formatAsLocalLink, which also lowercases
			// its identifier.
			put("id", caption.toLowerCase());
		}});
	}

	@Override
	protected List<String> formatAsUnorderedList(List<String> items)
	{
		List<String> result = new ArrayList<>();

		result.add(startTag("ul", null, false));

		for (String item : items)
		{
			result.add(encloseWithTag(item, "li"));
		}

		result.add(endTag("ul"));

		return result;
	}

	@Override
	protected List<String> formatAsOrderedList(List<String> items)
	{
		List<String> result = new ArrayList<>();

		result.add(startTag("ol", null, false));

		for (String item : items)
		{
			result.add(encloseWithTag(item, "li"));
		}

		result.add(endTag("ol"));

		return result;
	}

	@Override
	protected String formatAsLocalLink(String content, String identifier)
	{
		// With no identifier, the link text doubles as the target. For example,
		// formatAsLocalLink("Chassis") gives href "chassis.html#chassis".
		identifier = identifier == null ? content.toLowerCase() : identifier.toLowerCase();

		// The page name and the fragment are the same lowercased identifier. The link resolves
		// when the target page has a caption whose lowercased text equals it.
		final StringBuffer uri = new StringBuffer();
		uri.append(identifier);
		uri.append(getFileExtension());
		uri.append('#');
		uri.append(identifier);

		return encloseWithTag(content, "a", new LinkedHashMap<String, String>() {{
			put("href", uri.toString());
		}});
	}

	@Override
	protected String formatAsLocalLink(String content)
	{
		return formatAsLocalLink(content, null);
	}

	@Override
	protected String formatAsExternalLink(String content, String uri)
	{
		// With no uri, the content serves as both the link text and the href; the single-argument
		// overload relies on this.
		final String externalUri = uri == null ? content : uri;

		return encloseWithTag(content, "a", new LinkedHashMap<String, String>() {{
			put("href", externalUri.toString());
		}});
	}

	@Override
	protected String formatAsExternalLink(String uri)
	{
		return formatAsExternalLink(uri, null);
	}

	@Override
	protected List<String> formatAsColumns(List<String> content, int columns)
	{
		// Items fill the table column by column. For example, 7 items in 3 columns give maxRows =
		// ceil(7 / 3.0) = 3, so the rows hold indices 0,3,6 then 1,4 then 2,5. Empty content gives
		// zero rows and an empty table.
		int maxRows = (int)Math.ceil((double)content.size() / (double)columns);

		List<String> result = new ArrayList<>();
		result.add(startTag("table", new LinkedHashMap<String, String>() {{
			put("class", "columntable");
		}}, false));

		for (int row = 0; row < maxRows; row++)
		{
			result.add(startTag("tr", null, false));

			for (int col = 0; col < columns; col++)
			{
				// Column-major index: moving one column to the right skips a full column of
				// maxRows items.
				int index = (col * maxRows) + row;

				// Indices only grow with col, so once one is past the end the rest of the row is
				// too, and break ends the row early.
				if (index > content.size() -1 )
				{
					break;
				}

				result.add(encloseWithTag(content.get(index), "td"));
			}

			result.add(endTag("tr"));
		}

		result.add(endTag("table"));

		return result;
	}

	@Override
	protected List<String> formatAsTable(List<String> rows)
	{
		return encloseWithTag(rows, "table", new LinkedHashMap<String, String>() {{
			put("class", "datatable");
		}});
	}

	@Override
	protected String formatAsTableHeader(String... cells)
	{
		StringBuffer row = new StringBuffer();

		row.append(startTag("tr", null, false));

		for (String cell : cells)
		{
			// A null cell is replaced with a non-breaking space because encloseWithTag reads the
			// content length and would fail on null.
			row.append(encloseWithTag(cell != null ? cell : "&nbsp;", "th"));
		}

		row.append(endTag("tr"));

		return row.toString();
	}

	@Override
	protected String formatAsTableRow(String... cells)
	{
		StringBuffer row = new StringBuffer();

		row.append(startTag("tr", null, false));

		for (String cell : cells)
		{
			// Same null substitution as in the header row.
			row.append(encloseWithTag(cell != null ? cell : "&nbsp;", "td"));
		}

		row.append(endTag("tr"));

		return row.toString();
	}

	@Override
	protected String formatAsHiddenTableRow(String... cells)
	{
		StringBuffer row = new StringBuffer();

		row.append(startTag("tr", new LinkedHashMap<String, String>() {{
			put("class", "hidden");
		}}, false));

		for (String cell : cells)
		{
			// Same null substitution. The "hidden" class only greys the text through the
			// stylesheet; the row is still rendered.
			row.append(encloseWithTag(cell != null ? cell : "&nbsp;", "td"));
		}

		row.append(endTag("tr"));

		return row.toString();
	}


	@Override
	protected List<String> formatAsCode(List<String> content)
	{
		/* Use getLinebreak because that's the html way to have a \n */
		List<String> result = new ArrayList<>(content.size() * 2 + 2);

		result.add(startTag("div", new LinkedHashMap<String, String>() {{
			put("class", "code");
		}}, false));

		for (String line : content)
		{
			result.add(line);
			result.add(getLinebreak());
		}

		result.add(endTag("div"));

		return result;
	}

}
