/*
 * Reads a GTF file line by line, keeping only exon, start_codon and stop_codon features, and
 * groups them by transcript_id into TranscriptInfo objects. Each object is created at its
 * transcript's first line, which sets its chromosome and strand. Exons are added at once, but
 * codon coordinates are collected in maps and set only after the whole file is read, because codon
 * lines may come before or after the exons and a split codon spans several lines. Transcripts
 * reach the Transcriptome in the order first seen.
 */
package au.org.fenvavex.samifier.parser;

import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;
import au.org.fenvavex.samifier.domain.Transcriptome;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a GTF transcript file into a Transcriptome: exons, start codons and stop codons, each
 * line naming its transcript by the attribute transcript_id.
 */
public class TranscriptAnalyserParserImpl
{
  private static final Pattern TRANSCRIPT_ID = Pattern.compile("transcript_id \"([^\"]*)\"");

  public Transcriptome parseTranscriptFile(File transcriptFile)
  throws IOException
  {
    Map<String, TranscriptInfo> transcripts = new LinkedHashMap<String, TranscriptInfo>();
    // A codon split over two lines is kept at its first (start) or last (stop) transcribed base.
    Map<String, Integer> startCodons = new HashMap<String, Integer>();
    Map<String, Integer> stopCodons = new HashMap<String, Integer>();

    try (BufferedReader reader = new BufferedReader(new FileReader(transcriptFile)))
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        if (line.startsWith("#") || line.trim().isEmpty())
        {
          continue;
        }
        // Columns used: 0 chromosome, 2 feature, 3 start, 4 stop, 6 strand and 8 attributes.
        String[] columns = line.split("\t");
        String feature = columns[2];
        if (!feature.equals("exon") && !feature.equals("start_codon") && !feature.equals("stop_codon"))
        {
          continue;
        }
        Matcher matcher = TRANSCRIPT_ID.matcher(columns[8]);
        matcher.find();
        String id = matcher.group(1);
        int start = Integer.parseInt(columns[3]);
        int stop = Integer.parseInt(columns[4]);
        // "." or any strand other than + and - gives 0, which counts as forward.
        int direction = columns[6].equals("+") ? 1 : columns[6].equals("-") ? -1 : 0;
        boolean forward = direction != -1;

        TranscriptInfo transcript = transcripts.get(id);
        if (transcript == null)
        {
          transcript = new TranscriptInfo(id, columns[0], direction);
          transcripts.put(id, transcript);
        }

        if (feature.equals("exon"))
        {
          // A repeated exon with the same coordinates replaces the earlier object in the map.
          transcript.addExon(new TranscriptSequence(start, stop, columns[0], direction));
        } else if (feature.equals("start_codon"))
        {
          Integer known = startCodons.get(id);
          int codon = forward ? start : stop;
          startCodons.put(id, known == null ? codon : forward ? Math.min(known, codon) : Math.max(known, codon));
        } else
        {
          Integer known = stopCodons.get(id);
          int codon = forward ? stop : start;
          stopCodons.put(id, known == null ? codon : forward ? Math.max(known, codon) : Math.min(known, codon));
        }
      }
    }

    Transcriptome transcriptome = new Transcriptome();
    for (TranscriptInfo transcript : transcripts.values())
    {
      if (startCodons.containsKey(transcript.getId()))
      {
        transcript.setStartCodon(startCodons.get(transcript.getId()));
      }
      if (stopCodons.containsKey(transcript.getId()))
      {
        transcript.setStopCodon(stopCodons.get(transcript.getId()));
      }
      transcriptome.addTranscript(transcript);
    }
    transcriptome.verify();
    return transcriptome;
  }
}
