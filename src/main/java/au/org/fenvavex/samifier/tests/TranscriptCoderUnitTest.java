/*
 * Checks the transcript coder end to end. Each test points a runner at a reference and a target
 * GTF file, a translation table and a genome directory, then runs it once. Most tests then compare
 * the GFF and FASTA text the runner wrote into in-memory writers against expected files, line by
 * line. The in-memory writers and the genome directory are instance fields shared by the runner
 * and runComparison, so a test must finish run before calling runComparison. Every test first
 * redirects the root log4j logger to a log.txt in its own test directory, and also writes a
 * quality report there.
 */
package au.org.fenvavex.samifier.tests;

import au.org.fenvavex.samifier.runner.TranscriptCoderRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Test;

/**
 * Silences deprecation warnings raised by the older APIs used here, such as
 * junit.framework.Assert.
 */
@SuppressWarnings("deprecation")
public final class TranscriptCoderUnitTest 
{
    /**
     * The translation table and genome directory are shared by all tests; testYeast and testMouse
     * replace chromosomeDir before building their runner.
     */
    private File translationTableFile = new File("/media/labuser/ResearchGroup/MSC_Nexus/data/genome/standard_translation_table.txt");
    private File chromosomeDir = new File("/media/labuser/ResearchGroup/MSC_Nexus/data/genome/genome_dir/");
    private String databaseName = "test";
    /**
     * databaseWriter receives the FASTA text and gffWriter the GFF text that runComparison splits
     * and checks. JUnit 4 creates a new instance for each test method, so each test starts with
     * empty writers and the default chromosomeDir.
     */
    private StringWriter databaseWriter = new StringWriter();
    private StringWriter gffWriter = new StringWriter();
    
    @Test
    public void testForward()
    {
        try
        {
            // initialise input and output variables
            File referenceFile = new File("test/transcriptcoder/T1_Forward/forward_all.gtf");
            File targetFile = new File("test/transcriptcoder/T1_Forward/forward.gtf");
    
            File expectedGffFile = new File("test/transcriptcoder/T1_Forward/expected.gff");
    
            File expectedFastaFile = new File("test/transcriptcoder/T1_Forward/expected.fasta");
            
            Writer qualityWriter = new FileWriter(new File("test/transcriptcoder/T1_Forward/quality.txt"));
            
            // Logging is redirected before the runner is built, so anything logged while the
            // runner is built or run goes to this test's log.txt.
            setLogger("test/transcriptcoder/T1_Forward/");
            
            // The runner takes, in order: reference and target, translation table, genome
            // directory, database name, the FASTA and GFF writers, a null eighth argument, the
            // quality writer, and a tenth writer that only testUnknown supplies.
            TranscriptCoderRunner runner = new TranscriptCoderRunner(referenceFile, 
                                                                     targetFile, 
                                                                     translationTableFile, 
                                                                     chromosomeDir, 
                                                                     databaseName, 
                                                                     databaseWriter, 
                                                                     gffWriter, 
                                                                     null,
                                                                     qualityWriter,
                                                                     null);
            runner.run();
                    
            // compare expected and actual
            runComparison(expectedGffFile, expectedFastaFile);
        }
        catch (Exception e)
        {
            // Assertion failures from runComparison are Errors, not Exceptions, so they pass
            // through as ordinary failures; this catch turns only exceptions, such as a missing
            // input or an I/O error, into a failure message.
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Test
    public void testReverse()
    {
        try
        {
            // initialise input and output variables
            File referenceFile = new File("test/transcriptcoder/T2_Reverse/reverse_all.gtf");
            File targetFile = new File("test/transcriptcoder/T2_Reverse/reverse.gtf");
    
            File expectedGffFile = new File("test/transcriptcoder/T2_Reverse/expected.gff");
    
            File expectedFastaFile = new File("test/transcriptcoder/T2_Reverse/expected.fasta");
            
            Writer qualityWriter = new FileWriter(new File("test/transcriptcoder/T2_Reverse/quality.txt"));
            
            setLogger("test/transcriptcoder/T2_Reverse/");
            
            TranscriptCoderRunner runner = new TranscriptCoderRunner(referenceFile, 
                                                                     targetFile, 
                                                                     translationTableFile, 
                                                                     chromosomeDir, 
                                                                     databaseName, 
                                                                     databaseWriter, 
                                                                     gffWriter, 
                                                                     null,
                                                                     qualityWriter,
                                                                     null);
            runner.run();
                    
            // compare expected and actual
            runComparison(expectedGffFile, expectedFastaFile);
        }
        catch (Exception e)
        {
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Test
    public void testDirectionless()
    {
        try
        {
            // initialise input and output variables
            File referenceFile = new File("test/transcriptcoder/T3_Directionless/reference.gtf");
            File targetFile = new File("test/transcriptcoder/T3_Directionless/target.gtf");
    
            File expectedGffFile = new File("test/transcriptcoder/T3_Directionless/expected.gff");
    
            File expectedFastaFile = new File("test/transcriptcoder/T3_Directionless/expected.fasta");
            
            Writer qualityWriter = new FileWriter(new File("test/transcriptcoder/T3_Directionless/quality.txt"));
            
            setLogger("test/transcriptcoder/T3_Directionless/");
            
            TranscriptCoderRunner runner = new TranscriptCoderRunner(referenceFile, 
                                                                     targetFile, 
                                                                     translationTableFile, 
                                                                     chromosomeDir, 
                                                                     databaseName, 
                                                                     databaseWriter, 
                                                                     gffWriter, 
                                                                     null,
                                                                     qualityWriter,
                                                                     null);
            runner.run();
                
            // compare expected and actual
            runComparison(expectedGffFile, expectedFastaFile);
        }
        catch (Exception e)
        {
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Test
    public void testUnknown()
    {
        try
        {
            // initialise input and output variables
            File referenceFile = new File("test/transcriptcoder/T4_Unknown/reference.gtf");
            File targetFile = new File("test/transcriptcoder/T4_Unknown/target.gtf");
    
            File expectedGffFile = new File("test/transcriptcoder/T4_Unknown/expected.gff");
    
            File expectedFastaFile = new File("test/transcriptcoder/T4_Unknown/expected.fasta");
            
            Writer qualityWriter = new FileWriter(new File("test/transcriptcoder/T4_Unknown/quality.txt"));
            // Only this test passes a real writer as the tenth runner argument, collecting
            // accession output in accession.txt next to the quality report.
            Writer accessionWriter = new FileWriter(new File("test/transcriptcoder/T4_Unknown/accession.txt"));
            
            setLogger("test/transcriptcoder/T4_Unknown/");
            
            TranscriptCoderRunner runner = new TranscriptCoderRunner(referenceFile, 
                                                                     targetFile, 
                                                                     translationTableFile, 
                                                                     chromosomeDir, 
                                                                     databaseName, 
                                                                     databaseWriter, 
                                                                     gffWriter, 
                                                                     null,
                                                                     qualityWriter,
                                                                     accessionWriter);
            runner.run();
                    
            // compare expected and actual
            runComparison(expectedGffFile, expectedFastaFile);
        }
        catch (Exception e)
        {
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Test
    public void testYeast()
    {
        try
        {
            // Swaps in a yeast genome directory for this test only; because the field belongs to
            // this instance, other tests still see the default.
            chromosomeDir = new File("/media/labuser/ResearchGroup/PG_Nexus/ap11_data/yeast_genome/genome_dir/");
            
            // initialise input and output variables
            File referenceFile = new File("test/transcriptcoder/T5_Yeast/reference.gtf");
            File targetFile = new File("test/transcriptcoder/T5_Yeast/target.gtf");
    
            File expectedGffFile = new File("test/transcriptcoder/T5_Yeast/expected.gff");
   
            File expectedFastaFile = new File("test/transcriptcoder/T5_Yeast/expected.fasta");
            
            Writer qualityWriter = new FileWriter(new File("test/transcriptcoder/T5_Yeast/quality.txt"));
            
            setLogger("test/transcriptcoder/T5_Yeast/");
            
            TranscriptCoderRunner runner = new TranscriptCoderRunner(referenceFile, 
                                                                     targetFile, 
                                                                     translationTableFile, 
                                                                     chromosomeDir, 
                                                                     databaseName, 
                                                                     databaseWriter, 
                                                                     gffWriter, 
                                                                     null,
                                                                     qualityWriter,
                                                                     null);
            runner.run();
            
            // compare expected and actual
            runComparison(expectedGffFile, expectedFastaFile);

        }
        catch (Exception e)
        {
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Test
    public void testMouse()
    {
        try
        {
            // The mouse case reads its genome from a directory inside the test data.
            chromosomeDir = new File("test/transcriptcoder/T6_Mouse/genome_dir/");
            
            // initialise input and output variables
            File referenceFile = new File("test/transcriptcoder/T6_Mouse/reference.gtf");
            File targetFile = new File("test/transcriptcoder/T6_Mouse/target.gtf");
    
            Writer qualityWriter = new FileWriter(new File("test/transcriptcoder/T6_Mouse/quality.txt"));
            // These locals shadow the StringWriter fields, so GFF and FASTA output goes to files
            // in the test directory and nothing is compared; the test passes whenever run
            // completes.
            Writer gffWriter = new FileWriter(new File("test/transcriptcoder/T6_Mouse/output.gff"));
            Writer databaseWriter = new FileWriter(new File("test/transcriptcoder/T6_Mouse/output.fasta"));
            
            setLogger("test/transcriptcoder/T6_Mouse/");
            
            TranscriptCoderRunner runner = new TranscriptCoderRunner(referenceFile, 
                                                                     targetFile, 
                                                                     translationTableFile, 
                                                                     chromosomeDir, 
                                                                     databaseName, 
                                                                     databaseWriter, 
                                                                     gffWriter, 
                                                                     null,
                                                                     qualityWriter,
                                                                     null);
            runner.run();
            
        }
        catch (Exception e)
        {
            Assert.fail("Unexpected exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private void compareFiles(String[] actualOutput, List<String> expectedOutput)
    {
        // check contents match (set file)
        Assert.assertEquals("Size of contents are not the same", actualOutput.length, expectedOutput.size());
            
        for (int i = 0; i < expectedOutput.size(); i++)
        {
            Assert.assertEquals("Line " + i + " should be", expectedOutput.get(i), actualOutput[i]);
        }
    }
    
    private void runComparison(File expectedGffFile,
                               File expectedFastaFile) throws IOException
    {
        // Printing both writers puts the full generated text on the console alongside any failure
        // message.
        System.out.println(gffWriter);
        System.out.println(databaseWriter);
        
        // Expected files are read with the platform default encoding, one list entry per line,
        // with line terminators removed.
        List<String> expectedGff = FileUtils.readLines(expectedGffFile);
        List<String> expectedFasta = FileUtils.readLines(expectedFastaFile);

        // Generated text is split on the platform line separator, so it lines up with the expected
        // files only if it was written with that separator. split drops trailing empty strings, so
        // a final newline adds no extra element. Empty output still yields one empty string, so a
        // 0-line expected file fails the size check with 1 versus 0.
        String[] gffOutputAsArray = gffWriter.toString().split(System.getProperty("line.separator"));
        String[] fastaOutputAsArray = databaseWriter.toString().split(System.getProperty("line.separator"));
        
        // GFF: check contents match (set file)
        compareFiles(gffOutputAsArray, expectedGff);
        
        // FASTA: check contents match (set file)
        compareFiles(fastaOutputAsArray, expectedFasta);
    }
    
    private void setLogger(String dir)
    {
        // Plain concatenation, so dir must end with a separator: test/transcriptcoder/T1_Forward/
        // gives test/transcriptcoder/T1_Forward/log.txt.
        String logFileName = dir.concat("log.txt");
        
        setFileLogger(logFileName);
    }
    
    private static void setFileLogger(String logFileName)
    {                
        // Drops the appender named stdout from the root logger, so console output through that
        // appender stops for the rest of the run.
        Logger.getRootLogger().removeAppender("stdout");
        
        // The root logger is shared across the JVM, so the previous test's "FileLogger" is closed
        // and removed first; each log file gets its own test's lines.
        Appender previous = Logger.getRootLogger().getAppender("FileLogger");
        if (previous != null)
        {
            previous.close();
            Logger.getRootLogger().removeAppender(previous);
        }
        // Named FileLogger so that the next call can find and replace it by that name.
        FileAppender fa = new FileAppender();
        fa.setName("FileLogger");
        fa.setFile(logFileName);
        // Each log line carries the date, the level padded to five characters, the logger category
        // and the message.
        fa.setLayout(new PatternLayout("%d %-5p %c - %m%n"));
        fa.setThreshold(Level.DEBUG);
        // Appending means repeated runs of the same test add to the existing log.txt rather than
        // overwriting it.
        fa.setAppend(true);
        // activateOptions opens the file with the settings above, so it must follow all the
        // setters and come before the appender is attached.
        fa.activateOptions();
        
        // add appender to any Logger (here is root)
        Logger.getRootLogger().addAppender(fa);
    }
}
