/*
 * Collects transcripts and merges their exon graphs into one shared set of exons, splice junctions
 * and start/stop exon pairs. Callers add transcripts and then call verify. verify checks each
 * transcript's start/stop consistency and folds its graph's vertices and edges into the exon and
 * junction maps, summing quality and junction scores where an equal item is already stored. Exons,
 * junctions and pairs are each kept in a map from an item to itself, so a lookup with any equal
 * object returns the stored instance that all merged transcripts share. The print methods sort
 * exons and junctions but not transcripts or pairs.
 */
package au.org.fenvavex.samifier.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

/**
 * Holds a transcriptome: its transcripts, exons, splice junctions and the
 * pairings of start and stop exons.
 */
public class Transcriptome
{
  private static Logger LOG = Logger.getLogger(Transcriptome.class);

  /**
   * Keyed by transcript id, so adding a second transcript with the same id replaces the first.
   */
  private Map<String, TranscriptInfo> transcriptMap;
  /**
   * Maps each exon to itself, so getExon turns any equal exon into the stored one;
   * updateTranscriptome only adds when no equal exon exists, so the first stored instance stays
   * the shared one.
   */
  private Map<TranscriptSequence, TranscriptSequence> exonMap;
  /**
   * Same self-mapping for junctions, which updateTranscriptome uses to find the stored junction
   * equal to a transcript's edge.
   */
  private Map<SpliceJunction, SpliceJunction> junctionMap;
  /**
   * Self-mapped start/stop exon pairs; ImmutablePair equality compares both elements, so a pair
   * repeated across transcripts is stored once.
   */
  private Map<Pair<TranscriptSequence, TranscriptSequence>, Pair<TranscriptSequence, TranscriptSequence>> boundaryPairs;

  public Transcriptome()
  {
    transcriptMap = new HashMap<String, TranscriptInfo>();
    exonMap = new HashMap<TranscriptSequence, TranscriptSequence>();
    junctionMap = new HashMap<SpliceJunction, SpliceJunction>();
    boundaryPairs = new HashMap<Pair<TranscriptSequence, TranscriptSequence>, Pair<TranscriptSequence, TranscriptSequence>>();
  }

  public void addTranscript(TranscriptInfo transcript)
  {
    transcriptMap.put(transcript.getId(), transcript);
  }

  public void addExon(TranscriptSequence exon)
  {
    exonMap.put(exon, exon);
  }

  public void addJunction(SpliceJunction junction)
  {
    junctionMap.put(junction, junction);
  }

  public void addPair(Pair<TranscriptSequence, TranscriptSequence> exonPair)
  {
    boundaryPairs.put(exonPair, exonPair);
  }

  public boolean hasTranscript(String transcriptId)
  {
    return transcriptMap.containsKey(transcriptId);
  }

  public boolean hasExon(TranscriptSequence exon)
  {
    return exonMap.containsKey(exon);
  }

  public boolean hasJunction(SpliceJunction junction)
  {
    return junctionMap.containsKey(junction);
  }

  public boolean hasPair(Pair<TranscriptSequence, TranscriptSequence> exonPair)
  {
    return boundaryPairs.containsKey(exonPair);
  }

  public TranscriptInfo getTranscript(String transcriptId)
  {
    return transcriptMap.get(transcriptId);
  }

  public Collection<TranscriptInfo> getTranscripts()
  {
    return transcriptMap.values();
  }

  public TranscriptSequence getExon(TranscriptSequence exon)
  {
    return exonMap.get(exon);
  }

  /**
   * Returns the map's live key view, so later additions show up in it; the print methods copy it
   * before sorting.
   */
  public Set<TranscriptSequence> getExons()
  {
    return exonMap.keySet();
  }

  public SpliceJunction getJunction(SpliceJunction junction)
  {
    return junctionMap.get(junction);
  }

  public Set<SpliceJunction> getJunctions()
  {
    return junctionMap.keySet();
  }

  public Pair<TranscriptSequence, TranscriptSequence> getPair(Pair<TranscriptSequence, TranscriptSequence> exonPair)
  {
    return boundaryPairs.get(exonPair);
  }

  public Set<Pair<TranscriptSequence, TranscriptSequence>> getPairs()
  {
    return boundaryPairs.keySet();
  }

  /**
   * Transcripts that fail the start/stop check are logged and contribute nothing to the exon,
   * junction or pair maps.
   */
  public void verify()
  {
    for (TranscriptInfo transcript : getTranscripts())
    {
      if (updateTranscriptInfo(transcript))
      {
        updateTranscriptome(transcript);
      }
    }
  }

  private boolean updateTranscriptInfo(TranscriptInfo transcript)
  {
    // Accepts a transcript with both a start and a stop, or with neither; having only one of them
    // is rejected.
    if ((transcript.hasStart() && transcript.hasStop()) || (!transcript.hasStart() && !transcript.hasStop()))
    {
      transcript.updateTranscript();
      return true;
    }

    LOG.warn("Transcript " + transcript.getId() + " formatted incorrectly.");
    return false;
  }

  private void updateTranscriptome(TranscriptInfo transcriptInfo)
  {
    // Update exon quality scores of shared exons +
    // separate transcripts, junctions, and pairings of startExons and stopExons
    for (TranscriptSequence exon : transcriptInfo.getGraph().vertexSet())
    {
      if (hasExon(exon))
      {
        TranscriptSequence currTranscriptomeExon = getExon(exon);
        // For an exon already stored, the transcript's exon is updated from the stored one and its
        // quality is added to the stored total, e.g. stored 2 plus 3 from this transcript gives 5.
        exon.updateExon(currTranscriptomeExon);
        currTranscriptomeExon.setExonQuality(currTranscriptomeExon.getExonQuality() + exon.getExonQuality());
      } else
      {
        // On first sighting a new TranscriptSequence is built from the exon and stored, so later
        // transcripts accumulate onto this object rather than onto a transcript's own vertex.
        TranscriptSequence newTranscriptomeExon = new TranscriptSequence(exon);
        exon.updateExon(newTranscriptomeExon);

        addExon(newTranscriptomeExon);
      }
    }
    for (SpliceJunction junction : transcriptInfo.getGraph().edgeSet())
    {
      if (hasJunction(junction))
      {
        SpliceJunction currJunction = getJunction(junction);

        // As with exons, each endpoint is updated from the stored junction's endpoints, and the
        // scores are summed.
        junction.getSource().updateExon(currJunction.getSource());
        junction.getTarget().updateExon(currJunction.getTarget());

        currJunction.setJunctionScore(currJunction.getJunctionScore() + junction.getJunctionScore());
      } else
      {
        // The first loop stored every vertex, so these lookups give the shared exons and the new
        // junction links stored objects rather than this transcript's vertices.
        TranscriptSequence source = getExon(junction.getSource());
        TranscriptSequence target = getExon(junction.getTarget());
        int junctionScore = junction.getJunctionScore();
        addJunction(new SpliceJunction(source, target, junctionScore));
      }
    }

    // Only transcripts with both a start exon and a stop exon contribute a pair.
    if (transcriptInfo.getStartExon() != null && transcriptInfo.getStopExon() != null)
    {
      TranscriptSequence startExon = transcriptInfo.getStartExon();
      TranscriptSequence stopExon = transcriptInfo.getStopExon();
      Pair<TranscriptSequence, TranscriptSequence> exonPair = new ImmutablePair<TranscriptSequence, TranscriptSequence>(startExon, stopExon);
      addPair(exonPair);
    }
  }

  public String printTranscriptMap()
  {
    StringBuffer out = new StringBuffer();

    // Iterates a HashMap, so transcripts are written one per line in no fixed order.
    for (String transcriptId : transcriptMap.keySet())
    {
      TranscriptInfo transcriptinfo = getTranscript(transcriptId);

      out.append(transcriptinfo);
      out.append(System.getProperty("line.separator"));
    }
    return out.toString();
  }

  public String printExons()
  {
    StringBuffer out = new StringBuffer();

    List<TranscriptSequence> exons = new ArrayList<TranscriptSequence>(getExons());
    Collections.sort(exons, new TranscriptSequenceComparator());
    for (TranscriptSequence exon : exons)
    {
      out.append(exon);
      out.append(System.getProperty("line.separator"));
    }

    return out.toString();
  }

  public String printJunctions()
  {
    StringBuffer out = new StringBuffer();

    List<SpliceJunction> junctions = new ArrayList<SpliceJunction>(getJunctions());
    Collections.sort(junctions, new SpliceJunctionComparator());
    for (SpliceJunction junction : junctions)
    {
      out.append(junction);
      out.append(System.getProperty("line.separator"));
    }
    return out.toString();
  }

  public String printPairs()
  {
    StringBuffer out = new StringBuffer();

    // Pairs are written unsorted, with the start and stop exon separated by a tab.
    for (Pair<TranscriptSequence, TranscriptSequence> p : getPairs())
    {
      TranscriptSequence startExon = p.getLeft();
      TranscriptSequence stopExon = p.getRight();
      out.append(startExon + "\t" + stopExon);
      out.append(System.getProperty("line.separator"));
    }
    return out.toString();
  }

  @Override
  public String toString()
  {
    // Holds transcripts and exons only; junctions and pairs need their own print calls.
    StringBuffer out = new StringBuffer();

    out.append(printTranscriptMap());
    out.append(printExons());

    return out.toString();
  }
}
