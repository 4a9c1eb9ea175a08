/*
 * Checked exception that takes a message and an underlying exception as its cause, so the original
 * stack trace is kept.
 */
package au.org.fenvavex.samifier.generator;

public class PeptideSequenceGeneratorException
  extends Exception
{

  private static final long serialVersionUID = 1514718879978832696L;

  public PeptideSequenceGeneratorException(String message, Exception e)
  {
    super(message, e);
  }

}
