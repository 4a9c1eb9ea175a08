/*
 * Runs the transcript analyser in both directions over pairs of GFF annotation files. The first
 * run takes one file as reference and the other as target, and writes junction and isoform results
 * to text files. The second run swaps the two roles and keeps its results in memory. Each method
 * builds a runner from two input files, two writers and two flags, and calls run once per
 * direction. Any exception becomes a test failure; nothing in the output is compared, so a method
 * passes when both runs complete.
 */
package au.org.fenvavex.samifier.tests;

import au.org.fenvavex.samifier.runner.TranscriptAnalyserRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;

import junit.framework.Assert;

import org.junit.Test;

public final class TranscriptAnalyserUnitTest
{    
    /**
     * Control subset pair: the first run writes its results beside the inputs, and the second run
     * reverses the pair.
     */
    public void testControl()
    {
        try
        {
            // initialise input and output variables
            File referenceFile = new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/ensembl_control.gff");
            File targetFile = new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/rna_seq_control.gff");
            
            Writer junctionWriter = new FileWriter(new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/control_rna_seq_unique_junctions.txt"));
            Writer isoformWriter = new FileWriter(new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/control_rna_seq_unique_isoforms.txt"));
            
            // The flag pair false, true is the same in every run of this class, so the two
            // directions differ only in which file is reference and which is target.
            TranscriptAnalyserRunner runner = new TranscriptAnalyserRunner(referenceFile, targetFile, junctionWriter, isoformWriter, false, true);
            runner.run();
            
            // Swapping reference and target asks the reverse question of the same pair of files,
            // reusing the same variables.
            referenceFile = new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/rna_seq_control.gff");
            targetFile = new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/ensembl_control.gff");
            
            // Output of the second direction goes to StringWriters that are never read, so this
            // run only has to finish without throwing.
            junctionWriter = new StringWriter();
            isoformWriter = new StringWriter();
            
            runner = new TranscriptAnalyserRunner(referenceFile, targetFile, junctionWriter, isoformWriter, false, true);
            runner.run();
            
        }
        catch (Exception e)
        {
            // Any exception from either run, including a missing input path, is reported here with
            // its message; an exception in the first run skips the second run entirely.
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public void testDifferentiated()
    {
        try
        {
            // initialise input and output variables
            File referenceFile = new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/ensembl_differentiated.gff");
            File targetFile = new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/rna_seq_differentiated.gff");
            
            Writer junctionWriter = new FileWriter(new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/differentiated_rna_seq_unique_junctions.txt"));
            Writer isoformWriter = new FileWriter(new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/differentiated_rna_seq_unique_isoforms.txt"));
            
            TranscriptAnalyserRunner runner = new TranscriptAnalyserRunner(referenceFile, targetFile, junctionWriter, isoformWriter, false, true);
            runner.run();
            
            referenceFile = new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/rna_seq_differentiated.gff");
            targetFile = new File("/media/labuser/ResearchGroup/Alex/MSC_Nexus/scripts/isoform_comparison/subsetGff/ensembl_differentiated.gff");
            
            junctionWriter = new StringWriter();
            isoformWriter = new StringWriter();
            
            runner = new TranscriptAnalyserRunner(referenceFile, targetFile, junctionWriter, isoformWriter, false, true);
            runner.run();
            
        }
        catch (Exception e)
        {
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Test    
    public void testIsoformWide()
    {
        try
        {
            // initialise input and output variables
            File referenceFile = new File("/media/labuser/ResearchGroup/MSC_Nexus/data/genome/Homo_sapiens.GRCh37.71_with_introns_no_haplotypes.gff");
            File targetFile = new File("/home/alex/msc_nexus/output/ARCHIVE/cufflinks_v75.gff");

            // The junction and isoform results of the first direction are written to the home
            // directory rather than beside the inputs.
            Writer junctionWriter = new FileWriter(new File("/home/alex/rna_seq_unique_junctions.txt"));
            Writer isoformWriter = new FileWriter(new File("/home/alex/rna_seq_unique_isoforms.txt"));

            TranscriptAnalyserRunner runner = new TranscriptAnalyserRunner(referenceFile, targetFile, junctionWriter, isoformWriter, false, true);
            runner.run();
            
            referenceFile = new File("/home/alex/msc_nexus/output/ARCHIVE/cufflinks_v75.gff");
            targetFile = new File("/media/labuser/ResearchGroup/MSC_Nexus/data/genome/Homo_sapiens.GRCh37.71_with_introns_no_haplotypes.gff");
            
            junctionWriter = new StringWriter();
            isoformWriter = new StringWriter();
            
            runner = new TranscriptAnalyserRunner(referenceFile, targetFile, junctionWriter, isoformWriter, false, true);
            runner.run();

        }
        catch (Exception e)
        {
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
