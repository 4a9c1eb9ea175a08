/*
 * Checked exception with only a message; ProteinOutputter throws it when a transcript has no
 * in-frame start or stop codon.
 */
package au.org.fenvavex.samifier.domain;

/**
 * Thrown when a transcript's protein cannot be found or written.
 */
public class OutputException extends Exception
{
  private static final long serialVersionUID = 1L;

  public OutputException(String message)
  {
    super(message);
  }
}
