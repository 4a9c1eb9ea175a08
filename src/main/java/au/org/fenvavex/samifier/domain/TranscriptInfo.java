/*
 * Holds one transcript's exons and joins them into an undirected graph whose edges are
 * SpliceJunctions. The exon map keeps one canonical TranscriptSequence per coordinate range, and
 * getExon finds it from any equal exon. Callers add exons and set codon coordinates first, then
 * call updateTranscript, which builds the chain graph, marks codons on the exons that hold them
 * and phases the coding exons. The neighbour lookups, the iterator and ProteinOutputter all read
 * that graph, not the map.
 */
package au.org.fenvavex.samifier.domain;

import au.org.fenvavex.samifier.inferencer.Phaser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jgrapht.Graphs;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.SimpleGraph;
import org.jgrapht.graph.UndirectedSubgraph;
import org.jgrapht.traverse.DepthFirstIterator;

/**
 * One transcript: its exons, the graph that joins them by splice junctions, and its start and
 * stop codons.
 */
public class TranscriptInfo
{
  private static Logger LOG = Logger.getLogger(TranscriptInfo.class);
  private static TranscriptSequenceComparator comparator = new TranscriptSequenceComparator();

  private String id;
  private String chromosome;
  /**
   * 1, -1 or any other value; only -1 counts as reverse, so an unstranded transcript is handled as
   * forward.
   */
  private int direction;
  private Map<TranscriptSequence, TranscriptSequence> exons;
  /**
   * A SimpleGraph, so there is at most one edge between two exons and no loops.
   */
  private UndirectedGraph<TranscriptSequence, SpliceJunction> graph;
  /**
   * Genome coordinates of the codons; they stay null until set, which is what hasStart and hasStop
   * test.
   */
  private Integer startCodon;
  private Integer stopCodon;
  /**
   * The exons holding those coordinates, found by updateTranscript.
   */
  private TranscriptSequence startExon;
  private TranscriptSequence stopExon;

  public TranscriptInfo(String id, String chromosome, int direction)
  {
    this.id = id;
    this.chromosome = chromosome;
    this.direction = direction;
    exons = new HashMap<TranscriptSequence, TranscriptSequence>();
    graph = new SimpleGraph<TranscriptSequence, SpliceJunction>(SpliceJunction.class);
  }

  /**
   * Copies every exon and rebuilds the graph on the copies, so changes to the copy leave the
   * original alone.
   */
  public TranscriptInfo(TranscriptInfo other)
  {
    this(other.id, other.chromosome, other.direction);
    // Exons are copied first so that getExon can map each graph vertex, junction end and codon
    // exon to its copy.
    for (TranscriptSequence exon : other.exons.keySet())
    {
      addExon(new TranscriptSequence(exon));
    }
    for (TranscriptSequence exon : other.graph.vertexSet())
    {
      graph.addVertex(getExon(exon));
    }
    for (SpliceJunction junction : other.graph.edgeSet())
    {
      TranscriptSequence source = getExon(junction.getSource());
      TranscriptSequence target = getExon(junction.getTarget());
      graph.addEdge(source, target, new SpliceJunction(source, target, junction.getJunctionScore()));
    }
    startCodon = other.startCodon;
    stopCodon = other.stopCodon;
    startExon = other.startExon == null ? null : getExon(other.startExon);
    stopExon = other.stopExon == null ? null : getExon(other.stopExon);
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getChromosome()
  {
    return chromosome;
  }

  public boolean isForward()
  {
    return direction != -1;
  }

  public void addExon(TranscriptSequence exon)
  {
    exons.put(exon, exon);
  }

  /**
   * Removes the exon from the map only; its vertex stays in the graph.
   */
  public void removeExon(TranscriptSequence exon)
  {
    exons.remove(exon);
  }

  /**
   * Returns the stored instance with the same chromosome, start and stop, whose codons and phases
   * are the ones that count, or null when there is none.
   */
  public TranscriptSequence getExon(TranscriptSequence exon)
  {
    return exons.get(exon);
  }

  public UndirectedGraph<TranscriptSequence, SpliceJunction> getGraph()
  {
    return graph;
  }

  public void setStartCodon(int startCodon)
  {
    this.startCodon = startCodon;
  }

  public void setStopCodon(int stopCodon)
  {
    this.stopCodon = stopCodon;
  }

  public boolean hasStart()
  {
    return startCodon != null;
  }

  public boolean hasStop()
  {
    return stopCodon != null;
  }

  public TranscriptSequence getStartExon()
  {
    return startExon;
  }

  public TranscriptSequence getStopExon()
  {
    return stopExon;
  }

  /**
   * Joins the exons in genome order, each junction running from the exon upstream in
   * transcription, marks the codons on the exons that hold them, and phases the coding exons when
   * both codons are found.
   */
  public void updateTranscript()
  {
    // Goes in genome order; each pair of neighbouring exons gets one junction, so the graph is a
    // chain.
    List<TranscriptSequence> sortedExons = sortedExons();
    for (int i = 0; i < sortedExons.size(); i++)
    {
      TranscriptSequence exon = sortedExons.get(i);
      graph.addVertex(exon);
      if (i > 0)
      {
        // The source is the upstream exon in transcription: the lower one on the forward strand,
        // the higher one on the reverse. E.g. reverse exons 100-200 and 300-400 give a junction
        // from 300-400 to 100-200.
        TranscriptSequence source = isForward() ? sortedExons.get(i - 1) : exon;
        TranscriptSequence target = isForward() ? exon : sortedExons.get(i - 1);
        graph.addEdge(source, target, new SpliceJunction(source, target));
      }
      // Both ends are inclusive; if several exons hold the coordinate, each is marked and the last
      // one in genome order becomes startExon.
      if (hasStart() && exon.getStart() <= startCodon && startCodon <= exon.getStop())
      {
        exon.addStartCodon(startCodon);
        startExon = exon;
      }
      if (hasStop() && exon.getStart() <= stopCodon && stopCodon <= exon.getStop())
      {
        exon.addStopCodon(stopCodon);
        stopExon = exon;
      }
    }

    if (startExon != null && stopExon != null)
    {
      try
      {
        // Phasing needs both exons and walks from startExon toward stopExon; a PhaseException
        // stops it and is only logged.
        Phaser.calculatePhase(startExon, startCodon);
        Phaser.assignPhases(this, getIterator(startExon, stopExon), !isForward());
      } catch (PhaseException e)
      {
        LOG.warn("Transcript " + id + " could not be phased: " + e.getMessage());
      }
    }
  }

  /**
   * The leftmost exon in genome order, whatever the strand.
   */
  public TranscriptSequence getFirstExon()
  {
    // Throws NoSuchElementException when the transcript has no exons.
    return Collections.min(exons.keySet(), comparator);
  }

  /**
   * The rightmost exon in genome order, whatever the strand.
   */
  public TranscriptSequence getLastExon()
  {
    return Collections.max(exons.keySet(), comparator);
  }

  /**
   * Returns the first graph neighbour that sorts before exon, or null for the leftmost exon; on
   * the chain from updateTranscript there is at most one.
   */
  public TranscriptSequence getExonLeftOf(TranscriptSequence exon)
  {
    for (TranscriptSequence neighbour : Graphs.neighborListOf(graph, exon))
    {
      if (comparator.compare(neighbour, exon) < 0)
      {
        return neighbour;
      }
    }
    return null;
  }

  public TranscriptSequence getExonRightOf(TranscriptSequence exon)
  {
    for (TranscriptSequence neighbour : Graphs.neighborListOf(graph, exon))
    {
      if (comparator.compare(neighbour, exon) > 0)
      {
        return neighbour;
      }
    }
    return null;
  }

  /**
   * A depth-first walk from one exon over the exons from it to the other, both included.
   */
  public DepthFirstIterator<TranscriptSequence, SpliceJunction> getIterator(TranscriptSequence from, TranscriptSequence to)
  {
    // from and to may come in either order, and the range is inclusive in genome order. E.g. for
    // exons A < B < C < D with from C and to A, the range keeps A, B and C and the walk starts at
    // C.
    TranscriptSequence low = comparator.compare(from, to) <= 0 ? from : to;
    TranscriptSequence high = low == from ? to : from;
    Set<TranscriptSequence> between = new HashSet<TranscriptSequence>();
    for (TranscriptSequence exon : graph.vertexSet())
    {
      if (comparator.compare(low, exon) <= 0 && comparator.compare(exon, high) <= 0)
      {
        between.add(exon);
      }
    }
    // A null edge set keeps every edge between the chosen exons.
    UndirectedSubgraph<TranscriptSequence, SpliceJunction> subgraph = new UndirectedSubgraph<TranscriptSequence, SpliceJunction>(graph, between, null);
    return new DepthFirstIterator<TranscriptSequence, SpliceJunction>(subgraph, from);
  }

  private List<TranscriptSequence> sortedExons()
  {
    List<TranscriptSequence> sortedExons = new ArrayList<TranscriptSequence>(exons.keySet());
    Collections.sort(sortedExons, comparator);
    return sortedExons;
  }

  @Override
  public String toString()
  {
    StringBuilder out = new StringBuilder();
    // A header line, then one exon per line in genome order.
    out.append(id).append("\t").append(chromosome).append("\t").append(direction == 1 ? "+" : direction == -1 ? "-" : ".");
    for (TranscriptSequence exon : sortedExons())
    {
      out.append(System.getProperty("line.separator")).append(exon);
    }
    return out.toString();
  }
}
