/*
 * Unchecked exception that can carry the full name of a namespace as a plain string next to the
 * message and cause. Each RuntimeException constructor shape comes plain and with that name; the
 * plain forms leave it null until setNamespaceFullName is called.
 */
package info.melrelor.redfish.doc.format;

public class NamespaceNotFoundException extends RuntimeException
{
   private static final long serialVersionUID = 7810885087821546017L;

   /**
    * Held as a String rather than a Namespace object, so it can be reported even when only the
    * name is at hand.
    */
   private String namespaceFullName;
   
   public NamespaceNotFoundException ()
   {
      super ();
   }
   
   public NamespaceNotFoundException (String message)
   {
      super (message);
   }
   
   public NamespaceNotFoundException (String message, String namespaceFullName)
   {
      super (message);
      
      this.namespaceFullName = namespaceFullName;
   }

   public NamespaceNotFoundException (Throwable cause)
   {
      super (cause);
   }

   public NamespaceNotFoundException (Throwable cause, String namespaceFullName)
   {
      super (cause);
      
      this.namespaceFullName = namespaceFullName;
   }

   public NamespaceNotFoundException (String message, Throwable cause)
   {
      super (message, cause);
   }

   public NamespaceNotFoundException (String message, Throwable cause, String namespaceFullName)
   {
      super (message, cause);
      
      this.namespaceFullName = namespaceFullName;
   }

   /**
    * Passes the suppression and stack trace flags straight to RuntimeException; the overload below
    * takes the same flags and also records the name.
    */
   public NamespaceNotFoundException (String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
   {
      super (message, cause, enableSuppression, writableStackTrace);
   }

   public NamespaceNotFoundException (String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, String namespaceFullName)
   {
      super (message, cause, enableSuppression, writableStackTrace);
      
      this.namespaceFullName = namespaceFullName;
   }
   
   public String getNamespaceFullName ()
   {
      return namespaceFullName;
   }
   
   public void setNamespaceFullName (String namespaceFullName)
   {
      this.namespaceFullName = namespaceFullName;
   }
}
