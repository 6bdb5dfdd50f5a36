/*
 * Renders the BaseFormatter building blocks as HTML: captions, lists, links, column grids, data
 * tables, code blocks, a navigation menu and the page wrapper with an inline stylesheet. Most
 * output is assembled from startTag, endTag and encloseWithTag. The CSS classes emitted by the
 * element methods (menu, columntable, datatable, hidden, code) are styled in formatAsDocument, so
 * both sides must change together. Captions get a lower-cased id, and local links target that same
 * lower-cased anchor, prefixed with a file name when the inherited multiFile flag is set.
 */
package info.melrelor.redfish.doc.format;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class HtmlFormatter extends BaseFormatter implements IFormatter
{
  public static final String FILE_EXTENSION = ".html";
  
  public static final String DEFAULT_FILENAME = "index";
  
  public static final String WHITESPACE = "&nbsp;";
  
  public static final String LINEBREAK = "<br />";
  
  /**
   * Colours keyed by role from lightest to darkest; formatAsDocument looks them up by key, and a
   * missing key would print the text null into the stylesheet because String.format renders null
   * that way.
   */
  public Map<String, String> colorTheme;
  
  /**
   * multiFile and normative go to BaseFormatter; the theme is filled here so every key
   * formatAsDocument asks for exists before the first page is built.
   */
  public HtmlFormatter (boolean multiFile, boolean normative)
  {
     super (multiFile, normative);
     
     colorTheme = new LinkedHashMap<String, String>();
     
     colorTheme.put ("lightest"   , "#F3F5F5");
     colorTheme.put ("lighter"    , "#E2E9E9");
     colorTheme.put ("light"      , "#CEDADA");
     colorTheme.put ("normal"     , "#B6C9C9");
     colorTheme.put ("dark"       , "#9CB7B7");
     colorTheme.put ("darker"     , "#567D7D");
     colorTheme.put ("darkest"    , "#034A4A");
  }
  
  /**
   * @see BaseFormatter#getFileExtension()
   */
  @Override
  protected String getFileExtension ()
  {
    return FILE_EXTENSION;
  }

  /**
   * @see BaseFormatter#getMainFilename()
   */
  @Override
  protected String getMainFilename ()
  {
    return DEFAULT_FILENAME;
  }

  /**
   * Returns the entity so repeated spaces are not collapsed by HTML whitespace handling.
   */
  @Override
  protected String getWhitespace()
  {
     return WHITESPACE;
  }
  
  @Override
  protected String getLinebreak()
  {
     return LINEBREAK;
  }
  
  /**
   * Turns HTML 4 special characters such as <, > and & into entities via Commons Lang.
   */
  @Override
  protected String escape (String content)
  {
     return StringEscapeUtils.escapeHtml4 (content);
  }

  /**
   * Joins start tag, content and end tag into one string, with the buffer pre-sized to the exact
   * total length; for example ("x", "li", null) gives <li>x</li>. Attribute values and content are
   * inserted as given.
   */
  protected String encloseWithTag (String content, String tag, Map<String, String> attributes)
  {
    String startTag = startTag (tag, attributes, false);
    String endTag = endTag (tag);
    
    StringBuffer result = new StringBuffer (startTag.length() + endTag.length() + content.length());
    
    result.append (startTag);
    result.append (content);
    result.append (endTag);
    
    return result.toString();
  }
  
  /**
   * The tags become their own list elements around the untouched lines, so N lines give N+2
   * elements, matching the initial capacity.
   */
  protected List<String> encloseWithTag (List<String> content, String tag, Map<String, String> attributes)
  {
    List<String> extendedContent = new ArrayList<String>  (content.size() + 2);
    
    extendedContent.add (startTag (tag, attributes, false));
    extendedContent.addAll (content);
    extendedContent.add (endTag (tag));
    
    return extendedContent;
  }
  
  protected String encloseWithTag (String content, String tag)
  {
     return encloseWithTag (content, tag, null);
  }
  
  protected List<String> encloseWithTag (List<String> content, String tag)
  {
     return encloseWithTag (content, tag, null);
  }
  
  /**
   * Writes attributes in map iteration order, which is why callers pass a LinkedHashMap; a null
   * value emits the bare name, as the DOCTYPE needs. With closed set the tag ends in " />", e.g.
   * <meta charset="utf-8" />. A null or empty map yields just <tag>.
   */
  protected String startTag (String tag, Map<String, String> attributes, boolean closed)
  {
    StringBuffer result = new StringBuffer();
    
    result.append ('<');
    result.append (tag);
    
    if (attributes != null && attributes.size() > 0)
    {
      for (Map.Entry<String, String> attributeEntry : attributes.entrySet())
      {
        result.append (' ');
        result.append (attributeEntry.getKey());
        
        if (attributeEntry.getValue() != null)
        {
          result.append ('=');
          result.append ('"');
          result.append (attributeEntry.getValue());
          result.append ('"');
        }
      }
    }
    
    if (closed)
    {
      result.append (' ');
      result.append ('/');
    }
    
    result.append ('>');
    
    return result.toString();
  }
  
  protected String endTag (String tag)
  {
    // Capacity is the tag length plus the three characters <, / and >.
    StringBuffer result = new StringBuffer (tag.length() + 3);
    
    result.append ('<');
    result.append ('/');
    result.append (tag);
    result.append ('>');
    
    return result.toString();
  }

  /**
   * @see BaseFormatter#addNavigationMenu(List, List)
   */
  @Override
  protected List<String> addNavigationMenu (List<String> content, List<String> navigationLinks)
  {
    // Emits a div of class menu holding a level-2 caption and one line per link, each followed by
    // <br />, then wraps the page content in a div of class content. The menu comes first because
    // the .menu rule floats it right beside the content that follows.
    List<String> result = new ArrayList<String>();
    
    result.add (startTag ("div", new LinkedHashMap<String, String>() {{ put ("class", "menu"); }}, false));
    
    result.add (formatAsCaptionLvl2 ("Schema Navigation"));
    
    for (String navigationLink : navigationLinks)
    {
      result.add (navigationLink + getLinebreak());
    }
    
    result.add (endTag ("div"));
    
    result.add (startTag ("div", new LinkedHashMap<String, String>() {{ put ("class", "content"); }}, false));
    result.addAll (content);
    result.add (endTag ("div"));
    
    return result;
  }

  /**
   * @see BaseFormatter#formatAsDocument(List, String)
   */
  @Override
  protected List<String> formatAsDocument (List<String> content, String title)
  {
    List<String> document = new ArrayList<String>();
    
    // The null value makes startTag print the bare word, giving <!DOCTYPE html>.
    document.add (startTag ("!DOCTYPE", new LinkedHashMap<String, String>() {{ put ("html", null); }}, false));
    document.add (startTag ("html", null, false));
    document.add (startTag ("head", null, false));
    
    document.add (startTag ("meta", new LinkedHashMap<String, String>() {{ put ("charset", "utf-8"); }}, true));
    document.add (encloseWithTag (title, "title"));
    
    document.add (startTag ("style", new LinkedHashMap<String, String>() {{ put ("type", "text/css"); }}, false));
    
    // Font
    document.add ("body { font-family: Georgia, 'Times New Roman', Times, serif; }");
    
    // Caption Styles
    document.add ("h1 { font-size: 2.2em; }");
    document.add ("h2 { font-size: 1.8em; }");
    document.add ("h3 { font-size: 1.45em; }");
    document.add ("h4 { font-size: 1.25em; }");
    document.add ("h5 { font-size: 1.1em; }");
    document.add ("h6 { font-size: 1.0em; }");
    
    // Link Styles
    document.add (String.format ("a:link { color: %1$s; }", colorTheme.get ("darkest")));
    // Visited, hover and active links use progressively lighter theme shades than unvisited ones.
    document.add (String.format ("a:visited { color: %1$s; }", colorTheme.get ("darker")));
    document.add (String.format ("a:hover { color: %1$s; }", colorTheme.get ("dark")));
    document.add (String.format ("a:active { color: %1$s; }", colorTheme.get ("dark")));
    
    // Table Styles
    document.add ("table { margin-top: 15px; margin-bottom: 15px; }");
    document.add ("table { border-collapse: collapse; }");
    // Even rows get the lighter shade for striping, and the row under the pointer turns lightest.
    document.add (String.format (".datatable tr:nth-child(even) { background-color: %1$s; }", colorTheme.get ("lighter")));
    document.add (String.format (".datatable tr:hover { background-color: %1$s }", colorTheme.get ("lightest")));
    document.add (String.format (".datatable th, .datatable td { border: 1px solid %1$s; padding: 10px; }", colorTheme.get ("normal")));
    document.add (String.format (".datatable th { height: 30px; background-color: %1$s; }", colorTheme.get ("light")));
    // Cells stay on one line except in the last column, which may wrap.
    document.add (".datatable td { vertical-align: top; white-space: nowrap; }");
    document.add (".datatable td:last-child { white-space: normal; }");
    // Greys out the text of rows built by formatAsHiddenTableRow, which carry class hidden.
    document.add (String.format (".datatable tr.hidden td { color: %1$s; }", "#aaaaaa"));
    document.add (".columntable td { padding-right: 20px; }");
    
    // other styles
    document.add (String.format (".menu { float: right; padding-left: 10px; margin-left: 10px; border-left: 1px solid %1$s;}", colorTheme.get ("normal")));
    // Background and monospace font for the div produced by formatAsCode.
    document.add (String.format (".code { font-family: 'Courier New', Courier, monospace; background-color: %1$s; }", colorTheme.get ("lighter")));
    
    document.add (endTag ("style"));
    
    document.add (endTag ("head"));
    document.add (startTag ("body", null, false));
    
    // Caller content lands inside body after the stylesheet, one list element per line.
    document.addAll (content);
    
    document.add (endTag ("body"));
    document.add (endTag ("html"));
    
    return document;
  }

  /**
   * @see BaseFormatter#formatAsCaptionLvl0(String)
   */
  @Override
  protected String formatAsCaptionLvl0 (String caption)
  {
    return formatAsCaption (caption, 0);
  }

  /**
   * @see BaseFormatter#formatAsCaptionLvl1(String)
   */
  @Override
  protected String formatAsCaptionLvl1 (String caption)
  {
    return formatAsCaption (caption, 1);
  }

  /**
   * @see BaseFormatter#formatAsCaptionLvl2(String)
   */
  @Override
  protected String formatAsCaptionLvl2 (String caption)
  {
    return formatAsCaption (caption, 2);
  }

  /**
   * @see BaseFormatter#formatAsCaptionLvl3(String)
   */
  @Override
  protected String formatAsCaptionLvl3 (String caption)
  {
    return formatAsCaption (caption, 3);
  }

  /**
   * @see BaseFormatter#formatAsCaptionLvl4(String)
   */
  @Override
  protected String formatAsCaptionLvl4 (String caption)
  {
    return formatAsCaption (caption, 4);
  }

  /**
   * @see BaseFormatter#formatAsCaptionLvl5(String)
   */
  @Override
  protected String formatAsCaptionLvl5 (String caption)
  {
    return formatAsCaption (caption, 5);
  }
  
  // level is clamped to 0..5 and mapped to h1..h6
  protected String formatAsCaption (String caption, int level)
  {
    if (level < 0)
    {
      level = 0;
    }
    else if (level > 5)
    {
      level = 5;
    }
    
    // The id is the lower-cased caption, the same form formatAsLocalLink lowercases identifiers
    // to, so a link made from "Chassis" reaches the heading with id "chassis". Out-of-range levels
    // clamp rather than fail: -2 gives h1, 9 gives h6.
    return encloseWithTag (caption, "h" + (level + 1), new LinkedHashMap<String, String>() {{ put ("id", caption.toLowerCase()); }});
  }

  /**
   * @see BaseFormatter#formatAsUnorderedList(List)
   */
  @Override
  protected List<String> formatAsUnorderedList (List<String> items)
  {
    // Each item becomes one <li> line between the list tags; an empty list still yields the
    // opening and closing tags.
    List<String> result = new ArrayList<String>();
    
    result.add (startTag ("ul", null, false));
    
    for (String item : items)
    {
      result.add (encloseWithTag (item, "li"));
    }
    
    result.add (endTag ("ul"));
    
    return result;
  }

  /**
   * @see BaseFormatter#formatAsOrderedList(List)
   */
  @Override
  protected List<String> formatAsOrderedList (List<String> items)
  {
    List<String> result = new ArrayList<String>();
    
    result.add (startTag ("ol", null, false));
    
    for (String item : items)
    {
      result.add (encloseWithTag (item, "li"));
    }
    
    result.add (endTag ("ol"));
    
    return result;
  }

  /**
   * @see BaseFormatter#formatAsLocalLink(String, String)
   */
  @Override
  protected String formatAsLocalLink (String content, String identifier)
  {
    // Falls back to the link text as identifier and lowercases either, matching the ids
    // formatAsCaption gives headings. For "Chassis" the href is "#chassis", or
    // "chassis.html#chassis" when multiFile is set, so the identifier also names the target file.
    identifier = (identifier == null ? content.toLowerCase() : identifier.toLowerCase());
    
    StringBuffer uri = new StringBuffer();
    
    if (multiFile)
    {
      uri.append (identifier);
      uri.append (getFileExtension());
    }
    
    uri.append ('#');
    uri.append (identifier);
    
    return encloseWithTag (content, "a", new LinkedHashMap<String, String>() {{ put ("href", uri.toString()); }});
  }
  
  /**
   * @see BaseFormatter#formatAsLocalLink(String)
   */
  @Override
  protected String formatAsLocalLink (String content)
  {
    return formatAsLocalLink (content, null);
  }

  /**
   * @see BaseFormatter#formatAsExternalLink(String, String)
   */
  @Override
  protected String formatAsExternalLink (String content, String uri)
  {
    // A null uri uses the text itself as the target; the one-argument overload relies on this to
    // show the address as its own link text.
    String externalUri = (uri == null ? content : uri);
    
    return encloseWithTag (content, "a", new LinkedHashMap<String, String>() {{ put ("href", externalUri.toString()); }});
  }

  /**
   * @see BaseFormatter#formatAsExternalLink(String)
   */
  @Override
  protected String formatAsExternalLink (String uri)
  {
    return formatAsExternalLink (uri, null);
  }

  /**
   * @see BaseFormatter#formatAsColumns(List, int)
   */
  @Override
  protected List<String> formatAsColumns (List<String> content, int columns)
  {
    // Cells fill column by column: with 7 items in 3 columns, maxRows = ceil(7/3) = 3 and the rows
    // hold indices 0,3,6 then 1,4 then 2,5. The cast to double keeps the division from rounding
    // down before ceil.
    int maxRows = (int) Math.ceil ((double) content.size() / columns);
    
    List<String> result = new ArrayList<String>();
    
    // start column table
    result.add (startTag ("table", new LinkedHashMap<String, String>() {{ put ("class", "columntable"); }}, false));
    
    for (int row = 0; row < maxRows; row++)
    {
      // start table row
      result.add (startTag ("tr", null, false));
      
      for (int col = 0; col < columns; col++)
      {
        int index = ((col * maxRows) + row);
        
        // Index grows with the column, so once it passes the last item every later column would
        // too; rows end early and only trailing columns come out short.
        if (index > content.size() - 1)
        {
          break;
        }
        
        // fill column cell
        result.add (encloseWithTag (content.get (index), "td"));
      }
      
      // end table row
      result.add (endTag ("tr"));
    }
    
    // end column table
    result.add (endTag ("table"));
    
    return result;
    
  }

  /**
   * @see BaseFormatter#formatAsTable(List)
   */
  @Override
  protected List<String> formatAsTable (List<String> rows)
  {
    // Takes rows as already built <tr> strings, such as those from formatAsTableHeader and
    // formatAsTableRow; the datatable class ties them to the striped styles.
    return encloseWithTag (rows, "table", new LinkedHashMap<String, String>() {{ put ("class", "datatable"); }});
  }

  /**
   * @see BaseFormatter#formatAsTableHeader(String...)
   */
  @Override
  protected String formatAsTableHeader (String... cells)
  {
    StringBuffer row = new StringBuffer();
    
    row.append (startTag ("tr", null, false));
    
    for (String cell : cells)
    {
      // A null cell is written as &nbsp;, since passing null on would throw in encloseWithTag when
      // it measures the content length.
      row.append (encloseWithTag (cell == null ? "&nbsp;" : cell, "th"));
    }
    
    row.append (endTag ("tr"));
    
    return row.toString();
  }

  /**
   * @see BaseFormatter#formatAsTableRow(String...)
   */
  @Override
  protected String formatAsTableRow (String... cells)
  {
    StringBuffer row = new StringBuffer();
    
    row.append (startTag ("tr", null, false));
    
    for (String cell : cells)
    {
      row.append (encloseWithTag (cell == null ? "&nbsp;" : cell, "td"));
    }
    
    row.append (endTag ("tr"));
    
    return row.toString();
  }
  
  /**
   * @see BaseFormatter#formatAsHiddenTableRow(String...)
   */
  @Override
  protected String formatAsHiddenTableRow (String... cells)
  {
    StringBuffer row = new StringBuffer();
    
    // Same as formatAsTableRow apart from class hidden, which the stylesheet greys out.
    row.append (startTag ("tr", new LinkedHashMap<String, String>() {{ put ("class", "hidden"); }}, false));
    
    for (String cell : cells)
    {
      row.append (encloseWithTag (cell == null ? "&nbsp;" : cell, "td"));
    }
    
    row.append (endTag ("tr"));
    
    return row.toString();
  }

  @Override
  protected List<String> formatAsCode (List<String> content)
  {
     // Each line is followed by its own <br /> element, so n lines take 2n entries plus the two
     // div tags, matching this capacity.
     List<String> result = new ArrayList<String> (content.size() * 2 + 2);
     
     result.add (startTag ("div", new LinkedHashMap<String, String>() {{ put ("class", "code"); }}, false));
    
     for (String line : content)
     {
        result.add (line);
        result.add (getLinebreak());
     }
    
     result.add (endTag ("div"));
     
     return result;
  }
}
