/**
 * Converts a program listing into an HTML &lt;pre&gt; block that shows the text as typed. Besides
 * the HTML special characters, backslash, braces, % and $ become numeric entities, because the LaTeX
 * round trip of onlyinhtml text would change them.
 */
public class HTMLConverter extends StdConverter
{
    public HTMLConverter()
    {
        setBeginn("<pre>");
        setEnde("</pre>");
        addRegel("&", "&amp;");
        addRegel("<", "&lt;");
        addRegel(">", "&gt;");
        addRegel("\"", "&quot;");
        addRegel("\\", "&#92;");
        addRegel("{", "&#123;");
        addRegel("}", "&#125;");
        addRegel("%", "&#37;");
        addRegel("$", "&#36;");
        addRegel("\u00e4", "&auml;");
        addRegel("\u00f6", "&ouml;");
        addRegel("\u00fc", "&uuml;");
        addRegel("\u00c4", "&Auml;");
        addRegel("\u00d6", "&Ouml;");
        addRegel("\u00dc", "&Uuml;");
        addRegel("\u00df", "&szlig;");
    }
}
