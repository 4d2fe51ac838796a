/**
 * Builds a new string: it starts with beginn, then gives each character of the input either its
 * replacement from the rules or the character itself, and ends with ende.
 */
public abstract class StdConverter
{
    private Ersetzungsregeln regeln = new Ersetzungsregeln();
    private String beginn = "";
    private String ende = "";

    public void setBeginn(String beginn)
    {
        this.beginn = beginn;
    }

    public void setEnde(String ende)
    {
        this.ende = ende;
    }

    public void addRegel(String zeichen, String ersetzung)
    {
        regeln.addRegel(zeichen, ersetzung);
    }
    
    public String convert(String code)
    {
        String zeichen;
        String ersetzung;
        String converted = "";

        converted += beginn;

        for(int i=0;i<code.length();i++)
        {
            zeichen = code.substring(i,i+1);
        
            ersetzung = regeln.getErsetzung(zeichen);
        
            // A null replacement keeps the character. For example, with a rule mapping "&" to
            // "&amp;", "a&b" becomes beginn + "a&amp;b" + ende.
            if (ersetzung == null) {
                converted += zeichen;
            }else {
                converted += ersetzung;
            }
        }
    
        converted += ende;
        return converted;
    }

}
