/* Stand-in for the host platform's molecule helpers. */
package beldetia.jchem.ws2base.util;

import beldetia.struc.Molecule;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class MoleculeExt {

    private MoleculeExt() {
    }

    /** The texts of the molecule's text boxes, in document order. */
    public static List<String> getTexts(Molecule molecule) {
        return ImmutableList.copyOf(molecule.texts());
    }
}
