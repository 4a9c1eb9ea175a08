/*
 * Checked exception carrying only a message, thrown by findCommonExon for an exon with a stop
 * codon alone.
 */
package au.org.fenvavex.samifier.inferencer;

public class CommonerException extends Exception
{
  private static final long serialVersionUID = 2259018794749916378L;

  public CommonerException(String message)
  {
    super(message);
  }
}
