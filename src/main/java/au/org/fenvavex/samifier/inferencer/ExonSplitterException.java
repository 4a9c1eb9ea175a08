/*
 * Checked exception carrying only a message, thrown by ExonSplitter for multiple codons or an
 * unhandled split.
 */
package au.org.fenvavex.samifier.inferencer;

public class ExonSplitterException extends Exception
{
  private static final long serialVersionUID = 2259018794749916378L;

  public ExonSplitterException(String message)
  {
    super(message);
  }
}
