/*
 * Message-only subclass of OutputException, so any handler of OutputException also catches it.
 */
package au.org.fenvavex.samifier.domain;

public class UnknownCodonException extends OutputException
{
  private static final long serialVersionUID = -5950917884930224079L;

  public UnknownCodonException(String message)
  {
    super(message);
  }
}
