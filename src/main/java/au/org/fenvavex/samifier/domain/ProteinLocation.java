package au.org.fenvavex.samifier.domain;

/**
 * A protein's location, named by LocationGenerator.
 */
public class ProteinLocation
{
}
