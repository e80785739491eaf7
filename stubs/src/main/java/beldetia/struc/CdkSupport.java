/* Internal helper of the toolkit stand-ins: the CDK steps they share (hydrogens, aromaticity, substructure queries). */
package beldetia.struc;

import com.google.common.collect.ImmutableMap;
import java.util.List;
import java.util.Map;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

public final class CdkSupport {
    public static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();
    private static final Map<String, int[]> VALENCES = ImmutableMap.<String, int[]>builder()
            .put("H", new int[] {1}).put("B", new int[] {3}).put("C", new int[] {4}).put("N", new int[] {3})
            .put("O", new int[] {2}).put("P", new int[] {3, 5}).put("S", new int[] {2, 4, 6}).put("F", new int[] {1})
            .put("Cl", new int[] {1}).put("Br", new int[] {1}).put("I", new int[] {1}).build();

    private CdkSupport() {
    }

    /** R atoms (pseudo atoms) match any atom. */
    public static boolean isR(IAtom atom) {
        return atom instanceof IPseudoAtom || atom.getAtomicNumber() == null || atom.getAtomicNumber() == 0;
    }

    /** Sets the implicit hydrogen count of every atom (only of those without one when all is false) from its valence. */
    public static void hydrogens(IAtomContainer ac, boolean all) {
        for (IAtom atom : ac.atoms()) {
            if (all || atom.getImplicitHydrogenCount() == null) {
                int sum = bondSum(ac, atom);
                int h = 0;
                for (int v : valences(atom)) {
                    if (v >= sum) {
                        h = v - sum;
                        break;
                    }
                }
                atom.setImplicitHydrogenCount(h);
            }
        }
    }

    /** Whether the atom's bonds stay within the highest valence of its element (always true for elements without one). */
    public static boolean fitsValence(IAtomContainer ac, IAtom atom) {
        int[] valences = valences(atom);
        return valences.length == 0 || bondSum(ac, atom) <= valences[valences.length - 1];
    }

    private static int bondSum(IAtomContainer ac, IAtom atom) {
        int sum = 0;
        boolean aromatic = false;
        for (IBond bond : ac.getConnectedBondsList(atom)) {
            boolean unset = bond.getOrder() == null || bond.getOrder() == IBond.Order.UNSET;
            aromatic |= unset;
            sum += unset ? 1 : bond.getOrder().numeric();
        }
        return sum + (aromatic ? 1 : 0);
    }

    /** The valences of the atom's element, shifted by its charge (none for R atoms and elements without a rule). */
    private static int[] valences(IAtom atom) {
        int[] valences = isR(atom) ? null : VALENCES.get(atom.getSymbol());
        int charge = atom.getFormalCharge() == null ? 0 : atom.getFormalCharge();
        int[] result = new int[valences == null ? 0 : valences.length];
        for (int i = 0; i < result.length; i++) {
            String symbol = atom.getSymbol();
            result[i] = "C".equals(symbol) ? valences[i] - Math.abs(charge) : "B".equals(symbol) ? valences[i] - charge : valences[i] + charge;
        }
        return result;
    }

    /** Sets the aromaticity flags of the atoms and bonds (Daylight model); the bond orders stay Kekule. */
    public static void aromatize(IAtomContainer ac) {
        hydrogens(ac, false);
        try {
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.relevant())).apply(ac);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** A query from a template: element and charge per atom (any atom for R), bond order or aromaticity per bond. */
    public static QueryAtomContainer query(IAtomContainer template) {
        QueryAtomContainer query = new QueryAtomContainer(BUILDER);
        for (IAtom atom : template.atoms()) {
            Expr expr = isR(atom) ? new Expr(Expr.Type.TRUE) : new Expr(Expr.Type.ELEMENT, atom.getAtomicNumber())
                    .and(new Expr(Expr.Type.FORMAL_CHARGE, atom.getFormalCharge() == null ? 0 : atom.getFormalCharge()));
            query.addAtom(new QueryAtom(expr));
        }
        for (IBond bond : template.bonds()) {
            Expr expr;
            if (bond.isAromatic()) {
                expr = new Expr(Expr.Type.IS_AROMATIC);
            } else {
                expr = new Expr(Expr.Type.ALIPHATIC_ORDER, bond.getOrder().numeric());
            }
            query.addBond(new QueryBond(query.getAtom(template.indexOf(bond.getBegin())),
                    query.getAtom(template.indexOf(bond.getEnd())), expr));
        }
        return query;
    }

    /** Every match of the template in the target (both aromatized on copies): target atom index per template atom. */
    public static Iterable<int[]> matches(IAtomContainer template, IAtomContainer target) {
        IAtomContainer q = copy(template);
        IAtomContainer t = copy(target);
        aromatize(q);
        aromatize(t);
        return Pattern.findSubstructure(query(q)).matchAll(t);
    }

    public static IAtomContainer copy(IAtomContainer ac) {
        try {
            return ac.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Molecule> List<T> copyAll(List<T> in, List<T> out) {
        for (T m : in) {
            out.add((T) m.clone());
        }
        return out;
    }
}
