/*
 * Checked exception with only a message; TranscriptInfo.updateTranscript catches it and logs a
 * warning rather than failing.
 */
package au.org.fenvavex.samifier.domain;

/**
 * Thrown when a stop phase falls outside 0, 1 and 2.
 */
public class PhaseException extends Exception
{
  private static final long serialVersionUID = 1L;

  public PhaseException(String message)
  {
    super(message);
  }
}
