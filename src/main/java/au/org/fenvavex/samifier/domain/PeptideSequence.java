package au.org.fenvavex.samifier.domain;

/**
 * A peptide sequence, named by PeptideSequenceGenerator.
 */
public class PeptideSequence
{
}
