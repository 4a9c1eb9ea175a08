/*
 * Compares chromosome names as strings, so "chr10" sorts before "chr2"; on one chromosome, 5-20
 * comes before 10-12, which comes before 10-15. Strand is ignored, and 0 is returned exactly when
 * TranscriptSequence.equals holds.
 */
package au.org.fenvavex.samifier.domain;

import java.util.Comparator;

/**
 * Orders exons by chromosome, then start, then stop.
 */
public class TranscriptSequenceComparator implements Comparator<TranscriptSequence>
{
  @Override
  public int compare(TranscriptSequence a, TranscriptSequence b)
  {
    int result = a.getChromosome().compareTo(b.getChromosome());
    if (result == 0)
    {
      result = Integer.compare(a.getStart(), b.getStart());
    }
    if (result == 0)
    {
      result = Integer.compare(a.getStop(), b.getStop());
    }
    return result;
  }
}
