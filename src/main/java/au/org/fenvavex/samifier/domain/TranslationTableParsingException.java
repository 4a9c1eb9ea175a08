/*
 * Checked exception that carries only a message, for failures while parsing a translation table.
 */
package au.org.fenvavex.samifier.domain;

public class TranslationTableParsingException extends Exception
{
  private static final long serialVersionUID = 5773676511563838593L;

  public TranslationTableParsingException(String message)
  {
    super(message);
  }
}
