/*
 * An edge object for the exon graph that records which exon is upstream (source) and which is
 * downstream (target), even though the graph itself is undirected. Equality and hash use only the
 * two ends in their order, so the score never matters and (a, b) differs from (b, a). The
 * two-argument constructor gives a score of 1, and setJunctionScore can change it later.
 */
package au.org.fenvavex.samifier.domain;

/**
 * An edge of a transcript's exon graph, from the exon upstream in transcription order to the one
 * downstream of it, scored by the number of transcripts that hold it.
 */
public class SpliceJunction
{
  private TranscriptSequence source;
  private TranscriptSequence target;
  private int junctionScore;

  public SpliceJunction(TranscriptSequence source, TranscriptSequence target)
  {
    this(source, target, 1);
  }

  public SpliceJunction(TranscriptSequence source, TranscriptSequence target, int junctionScore)
  {
    this.source = source;
    this.target = target;
    this.junctionScore = junctionScore;
  }

  public TranscriptSequence getSource()
  {
    return source;
  }

  public TranscriptSequence getTarget()
  {
    return target;
  }

  public int getJunctionScore()
  {
    return junctionScore;
  }

  public void setJunctionScore(int junctionScore)
  {
    this.junctionScore = junctionScore;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof SpliceJunction))
    {
      return false;
    }
    SpliceJunction other = (SpliceJunction) o;
    return source.equals(other.source) && target.equals(other.target);
  }

  @Override
  public int hashCode()
  {
    return source.hashCode() * 31 + target.hashCode();
  }

  @Override
  public String toString()
  {
    return source + "\t" + target + "\t" + junctionScore;
  }
}
