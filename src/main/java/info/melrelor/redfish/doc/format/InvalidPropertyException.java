/*
 * Unchecked exception that can carry the Property it concerns alongside a message and cause, so a
 * handler can inspect that property. Every RuntimeException constructor shape is offered twice,
 * once plain and once also taking the Property; the plain forms leave it null until setProperty is
 * called.
 */
package info.melrelor.redfish.doc.format;

import info.melrelor.redfish.doc.model.property.Property;

public class InvalidPropertyException extends RuntimeException
{
   private static final long serialVersionUID = -3708272985783163003L;

   private Property property;
   
   public InvalidPropertyException ()
   {
      super ();
   }

   /**
    * No message or cause is set, so getMessage returns null and a handler has only getProperty to
    * go on.
    */
   public InvalidPropertyException (Property property)
   {
      super ();
      this.property = property;
   }
   
   public InvalidPropertyException (String message)
   {
      super (message);
   }

   public InvalidPropertyException (String message, Property property)
   {
      super (message);
      this.property = property;
   }
   
   public InvalidPropertyException (Throwable cause)
   {
      super (cause);
   }
   
   public InvalidPropertyException (Throwable cause, Property property)
   {
      super (cause);
      this.property = property;
   }

   public InvalidPropertyException (String message, Throwable cause)
   {
      super (message, cause);
   }
   
   public InvalidPropertyException (String message, Throwable cause, Property property)
   {
      super (message, cause);
      this.property = property;
   }

   public InvalidPropertyException (String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
   {
      super (message, cause, enableSuppression, writableStackTrace);
   }

   /**
    * Full form with suppression and stack trace flags plus the Property; the field is assigned
    * directly rather than through setProperty.
    */
   public InvalidPropertyException (String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, Property property)
   {
      super (message, cause, enableSuppression, writableStackTrace);
      this.property = property;
   }

   public Property getProperty ()
   {
      return property;
   }

   public void setProperty (Property property)
   {
      this.property = property;
   }
}
