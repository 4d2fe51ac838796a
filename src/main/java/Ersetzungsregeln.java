/*
 * Maps each key string to a replacement string; adding a key again overwrites it, and unknown keys
 * return null.
 */
import java.util.HashMap;

public class Ersetzungsregeln {
   private HashMap regeln;

   public Ersetzungsregeln() {
      super();
      regeln = new HashMap();
   }

   public void addRegel(String zeichen, String ersetzung) {
      regeln.put(zeichen, ersetzung);
   }

   public String getErsetzung(String zeichen) {
      return (String) regeln.get(zeichen);
   }
}
