/*
 * Sorts junctions by source exon, then by target, both with TranscriptSequenceComparator. It
 * returns 0 exactly when SpliceJunction.equals holds, since both ignore the score.
 */
package au.org.fenvavex.samifier.domain;

import java.util.Comparator;

/**
 * Orders junctions by source exon, then target exon.
 */
public class SpliceJunctionComparator implements Comparator<SpliceJunction>
{
  private TranscriptSequenceComparator exonComparator = new TranscriptSequenceComparator();

  @Override
  public int compare(SpliceJunction a, SpliceJunction b)
  {
    int result = exonComparator.compare(a.getSource(), b.getSource());
    if (result == 0)
    {
      result = exonComparator.compare(a.getTarget(), b.getTarget());
    }
    return result;
  }
}
