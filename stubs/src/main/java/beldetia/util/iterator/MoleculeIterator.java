/* Stand-in for the toolkit's MoleculeIterator: an iterator of molecules that estimates its progress. */
package beldetia.util.iterator;

import beldetia.struc.Molecule;
import java.util.Iterator;

public interface MoleculeIterator extends Iterator<Molecule> {
    /** Share of the molecules already taken, 0..1. */
    double estimateProgress();
}
