/*
 * Checked exception that carries a message and no cause.
 */
package au.org.fenvavex.samifier.generator;

/**
 * Checked exception carrying only a message.
 */
public class LocationGeneratorException extends Exception
{
  private static final long serialVersionUID = 1L;

  public LocationGeneratorException(String message)
  {
    super(message);
  }
}
