/*
 * Picks, for one target transcript, the best exon among the reference transcriptome's exons that
 * the target also contains. The constructor first builds that shared exon list ordered by the
 * target's direction. It then builds, from that list, the reference start/stop pairs whose exons
 * both appear; setPairs reads the list, so this order matters. findCommonExon filters the list
 * through validExon, keeps the best exon by chooseExon and adjusts its quality. The returned exon
 * is the reference's stored object, so the quality change is visible through the reference
 * transcriptome.
 */
package au.org.fenvavex.samifier.inferencer;

import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;
import au.org.fenvavex.samifier.domain.TranscriptSequenceComparator;
import au.org.fenvavex.samifier.domain.Transcriptome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * This class finds the common translatable exon of a transcript from the
 * reference transcriptome.
 */
public class Commoner
{
  private TranscriptInfo target;
  private Transcriptome referenceTranscriptome;
  /**
   * Shared exons sorted by the comparator and reversed for a reverse-strand target, so the list
   * follows the target's direction.
   */
  private List<TranscriptSequence> transcriptomeExons;
  private Set<Pair<TranscriptSequence, TranscriptSequence>> pairExons;

  /**
   * Static and created by the first constructor call; withinCodingPair relies on it being set.
   */
  private static TranscriptSequenceComparator comparator;

  public Commoner(TranscriptInfo target, Transcriptome referenceTranscriptome)
  {
    this.target = target;
    this.referenceTranscriptome = referenceTranscriptome;
    this.transcriptomeExons = setTranscriptomeExons();
    this.pairExons = setPairs();

    if (comparator == null)
    {
      comparator = new TranscriptSequenceComparator();
    }
  }

  private List<TranscriptSequence> setTranscriptomeExons()
  {
    List<TranscriptSequence> transcriptomeExons = new ArrayList<TranscriptSequence>(referenceTranscriptome.getExons());

    // retainAll keeps the reference objects that equal a target vertex, so later quality changes
    // land on the reference exons.
    transcriptomeExons.retainAll(target.getGraph().vertexSet());
    Collections.sort(transcriptomeExons, new TranscriptSequenceComparator());
    if (!target.isForward())
    {
      Collections.reverse(transcriptomeExons);
    }

    return transcriptomeExons;
  }

  private Set<Pair<TranscriptSequence, TranscriptSequence>> setPairs()
  {
    Set<Pair<TranscriptSequence, TranscriptSequence>> pairExons = new HashSet<Pair<TranscriptSequence, TranscriptSequence>>();

    Set<TranscriptSequence> startExons = new HashSet<TranscriptSequence>();
    Set<TranscriptSequence> stopExons = new HashSet<TranscriptSequence>();

    for (TranscriptSequence currExon : transcriptomeExons)
    {
      if (currExon.hasStart())
        startExons.add(currExon);
      if (currExon.hasStop())
        stopExons.add(currExon);
    }

    for (TranscriptSequence startExon : startExons)
    {
      for (TranscriptSequence stopExon : stopExons)
      {
        Pair<TranscriptSequence, TranscriptSequence> exonPair = new ImmutablePair<TranscriptSequence, TranscriptSequence>(startExon, stopExon);
        // Every start exon is tried against every stop exon, so an exon holding both can pair with
        // itself; a combination is kept only if the reference recorded it.
        if (referenceTranscriptome.hasPair(exonPair))
        {
          pairExons.add(referenceTranscriptome.getPair(exonPair));
        }
      }
    }

    return pairExons;
  }

  public TranscriptSequence findCommonExon()
  throws CommonerException
  {
    TranscriptSequence closestKnownExon = null;

    for (TranscriptSequence currExon : transcriptomeExons)
    {
      if (validExon(currExon))
      {
        closestKnownExon = chooseExon(closestKnownExon, currExon);
      }
    }

    // Returns null when no exon passes validExon.
    if (!transcriptomeExons.isEmpty() && closestKnownExon != null)
    {
      if (closestKnownExon.hasStop() && !closestKnownExon.hasStart())
      {
        throw new CommonerException("Exon cannot have stop codon alone!");
      }
      // Quality drops by one less than the number of coding pairs: 3 pairs take 10 to 8, one pair
      // leaves it unchanged, and no pairs raise it by 1.
      closestKnownExon.setExonQuality(closestKnownExon.getExonQuality() - (pairExons.size() - 1));
      return closestKnownExon;
    }
    return null;
  }

  private boolean validExon(TranscriptSequence currExon)
  {
    // Exons without any stop phases are rejected
    if (currExon.getStopPhases().isEmpty())
    {
      return false;
    }

    // An exon with a stop codon must also hold exactly one start codon and one stop codon that
    // span whole codons.
    if (currExon.hasStop())
    {
      // No case with stop codon without a start codon
      if (!currExon.hasStart())
      {
        return false;
      }

      // Check to see if there are multiple start or stop codons
      if (currExon.getStartCodons().size() > 1 || currExon.getStopCodons().size() > 1)
      {
        return false;
      }

      // Check to see if exon is translatable
      int startCodon = currExon.getStartCodons().iterator().next();
      int stopCodon = currExon.getStopCodons().iterator().next();
      int numBases = 0;

      if (target.isForward())
      {
        // Forward, start codon 100 and stop codon 105 span 6 bases and pass; a stop codon at 104
        // gives 5 bases and fails.
        numBases = stopCodon - startCodon + 1;

        // There must be at least 2 translated codons
        if (numBases < 6 || numBases % 3 != 0) return false;
      } else
      {
        // On the reverse strand coordinates run downwards: start 205 and stop 200 give 6 bases.
        numBases = startCodon - stopCodon + 1;

        if (numBases < 6 || numBases % 3 != 0) return false;
      }
    }

    // No exon is outside of coding pairs
    if (!pairExons.isEmpty() && !withinCodingPair(currExon)) return false;

    return true;
  }

  private TranscriptSequence chooseExon(TranscriptSequence closestKnownExon, TranscriptSequence currExon)
  {
    if (closestKnownExon == null)
    {
      closestKnownExon = currExon;
    } else if (currExon.getExonQuality() > closestKnownExon.getExonQuality())
    {
      closestKnownExon = currExon;
    } else if (currExon.getExonQuality() == closestKnownExon.getExonQuality())
    {
      // Ties go to the later exon with a start, so among equal-quality start exons the last one in
      // list order wins.
      if (currExon.hasStart())
      {
        // On equal quality, an exon with a start codon is preferred
        closestKnownExon = currExon;
      } else if (!currExon.getStopPhases().isEmpty() && currExon.getStopPhases().size() < closestKnownExon.getStopPhases().size())
      {
        // Prefer the exon with fewer stop phases
        closestKnownExon = currExon;
      }
    }

    return closestKnownExon;
  }

  /**
   * True when the exon lies between some pair's start and stop exon by the comparator, bounds
   * included; for reverse targets both comparisons are flipped.
   */
  private boolean withinCodingPair(TranscriptSequence currExon)
  {
    for (Pair<TranscriptSequence, TranscriptSequence> pair : pairExons)
    {
      TranscriptSequence startExon = pair.getLeft();
      TranscriptSequence stopExon = pair.getRight();

      if (target.isForward())
      {
        if (comparator.compare(startExon, currExon) <= 0)
        {
          if (comparator.compare(stopExon, currExon) >= 0) return true;
        }
      } else
      {
        if (comparator.compare(startExon, currExon) >= 0)
        {
          if (comparator.compare(stopExon, currExon) <= 0) return true;
        }
      }

    }

    return false;
  }
}
