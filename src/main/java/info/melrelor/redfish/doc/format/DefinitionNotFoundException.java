/*
 * Unchecked exception that, besides the usual message and cause, can carry a definition name and a
 * Namespace so a handler can report both. Each RuntimeException constructor shape is mirrored, and
 * a second variant of each also stores the name and namespace; the plain variants leave both
 * fields null until the setters fill them.
 */
package info.melrelor.redfish.doc.format;

import info.melrelor.redfish.doc.model.Namespace;

public class DefinitionNotFoundException extends RuntimeException
{
   private static final long serialVersionUID = 7810885087821546017L;

   /**
    * Null unless set by one of the extended constructors or by setDefinitionName.
    */
   private String definitionName;
   
   private Namespace namespace;
   
   public DefinitionNotFoundException ()
   {
      super ();
   }
   
   public DefinitionNotFoundException (String message)
   {
      super (message);
   }
   
   /**
    * Stores the namespace through setNamespace rather than the field, so any override of that
    * setter also sees values passed at construction.
    */
   public DefinitionNotFoundException (String message, String definitionName, Namespace namespace)
   {
      super (message);
      
      this.definitionName = definitionName;
      setNamespace (namespace);
   }

   public DefinitionNotFoundException (Throwable cause)
   {
      super (cause);
   }

   public DefinitionNotFoundException (Throwable cause, String definitionName, Namespace namespace)
   {
      super (cause);
      
      this.definitionName = definitionName;
      setNamespace (namespace);
   }

   public DefinitionNotFoundException (String message, Throwable cause)
   {
      super (message, cause);
   }

   public DefinitionNotFoundException (String message, Throwable cause, String definitionName, Namespace namespace)
   {
      super (message, cause);
      
      this.definitionName = definitionName;
      setNamespace (namespace);
   }

   /**
    * Exposes RuntimeException's control over suppressed exceptions and stack trace capture; the
    * overload below takes the same flags and also records the name and namespace.
    */
   public DefinitionNotFoundException (String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
   {
      super (message, cause, enableSuppression, writableStackTrace);
   }

   public DefinitionNotFoundException (String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, String definitionName, Namespace namespace)
   {
      super (message, cause, enableSuppression, writableStackTrace);
      
      this.definitionName = definitionName;
      setNamespace (namespace);
   }

   public String getDefinitionName ()
   {
      return definitionName;
   }

   public void setDefinitionName (String definitionName)
   {
      this.definitionName = definitionName;
   }

   public Namespace getNamespace ()
   {
      return namespace;
   }

   public void setNamespace (Namespace namespace)
   {
      this.namespace = namespace;
   }
}
