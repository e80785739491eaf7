/* Stand-in for the toolkit's Cleaner: 2D coordinates from CDK's structure diagram generator. */
package beldetia.calculations.clean;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.layout.StructureDiagramGenerator;

public final class Cleaner {
    private Cleaner() {
    }

    /** Gives the molecule, or each component of a reaction, 2D coordinates (the only dimension laid out). */
    public static void clean(Molecule mol, int dim) {
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        if (rxn != null) {
            for (Molecule[] part : new Molecule[][] {rxn.getReactants(), rxn.getAgents(), rxn.getProducts()}) {
                for (Molecule m : part) {
                    clean(m, dim);
                }
            }
        } else if (!mol.isEmpty()) {
            try {
                new StructureDiagramGenerator().generateCoordinates(mol.container());
            } catch (CDKException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
