/* Stand-in for the toolkit's Reactor: applies a mapped reaction schema to reactants through CDK substructure matching. */
package beldetia.reaction;

import beldetia.struc.CdkSupport;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Reactant templates are matched as substructures (R atoms match any atom; hydrogen counts do not restrict). A product
 * takes the reactant atoms whose atom map it names, with the schema's bonds and charges between them, plus the rest of
 * the reactant attached to those atoms; unmapped template atoms leave. Hydrogens are recomputed; an outcome where a
 * schema atom ends up bonded beyond the valence of its element is dropped.
 */
public class Reactor {
    private RxnMolecule reaction;
    private int resultType;

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    int getResultType() {
        return resultType;
    }

    /** The host's search option string; the stand-in's matching rules are fixed (see the class comment). */
    public void setSearchOptions(String options) {
    }

    public void setReaction(Molecule schema) throws ReactionException {
        RxnMolecule rxn = RxnMolecule.getReaction(schema);
        if (rxn == null || rxn.getReactantCount() == 0 || rxn.getProductCount() == 0) {
            throw new ReactionException("The schema is not a reaction with reactants and products");
        }
        this.reaction = rxn;
    }

    public RxnMolecule getReaction() {
        return reaction;
    }

    public int getReactantCount() {
        return reaction.getReactantCount();
    }

    /**
     * One reaction (the reactants and the products) per distinct outcome; empty when a reactant does not match. An
     * outcome whose products break the valence rule (see the class comment) is left out.
     */
    List<RxnMolecule> react(Molecule[] reactants) throws ReactionException {
        if (reaction == null || reactants.length != getReactantCount()) {
            throw new ReactionException("The reaction needs " + (reaction == null ? "a schema" : getReactantCount() + " reactants"));
        }
        IAtomContainer[] work = new IAtomContainer[reactants.length];
        List<List<int[]>> matches = new ArrayList<>();
        for (int i = 0; i < reactants.length; i++) {
            work[i] = AtomContainerManipulator.suppressHydrogens(CdkSupport.copy(reactants[i].container()));
            List<int[]> found = new ArrayList<>();
            CdkSupport.matches(reaction.getReactant(i).container(), work[i]).forEach(m -> found.add(m.clone()));
            if (found.isEmpty()) {
                return List.of();
            }
            matches.add(found);
        }
        Map<String, RxnMolecule> results = new LinkedHashMap<>();
        int[] choice = new int[reactants.length];
        do {
            List<IAtomContainer> products = products(work, matches, choice);
            if (products == null) {
                continue;
            }
            StringBuilder key = new StringBuilder();
            for (IAtomContainer p : products) {
                try {
                    key.append(new SmilesGenerator(SmiFlavor.Canonical).create(p)).append(' ');
                } catch (Exception e) {
                    throw new ReactionException("Cannot write a product: " + e.getMessage());
                }
            }
            if (!results.containsKey(key.toString())) {
                RxnMolecule rxn = new RxnMolecule();
                for (Molecule r : reactants) {
                    rxn.addComponent(r.clone(), RxnMolecule.REACTANTS);
                }
                products.forEach(p -> rxn.addComponent(new Molecule(p), RxnMolecule.PRODUCTS));
                results.put(key.toString(), rxn);
            }
        } while (next(choice, matches));
        return new ArrayList<>(results.values());
    }

    private static boolean next(int[] choice, List<List<int[]>> matches) {
        for (int i = choice.length - 1; i >= 0; i--) {
            if (++choice[i] < matches.get(i).size()) {
                return true;
            }
            choice[i] = 0;
        }
        return false;
    }

    private List<IAtomContainer> products(IAtomContainer[] work, List<List<int[]>> matches, int[] choice) {
        Map<Integer, IAtom> byMap = new HashMap<>();
        Set<IAtom> matched = new HashSet<>();
        Set<IBond> templateBonds = new HashSet<>();
        Map<IAtom, IAtomContainer> owner = new HashMap<>();
        for (int i = 0; i < work.length; i++) {
            IAtomContainer template = reaction.getReactant(i).container();
            int[] hit = matches.get(i).get(choice[i]);
            for (IAtom atom : work[i].atoms()) {
                owner.put(atom, work[i]);
            }
            for (int k = 0; k < hit.length; k++) {
                IAtom target = work[i].getAtom(hit[k]);
                matched.add(target);
                Integer map = template.getAtom(k).getProperty(CDKConstants.ATOM_ATOM_MAPPING);
                if (map != null && map > 0) {
                    byMap.put(map, target);
                }
            }
            for (IBond bond : template.bonds()) {
                templateBonds.add(work[i].getBond(work[i].getAtom(hit[template.indexOf(bond.getBegin())]),
                        work[i].getAtom(hit[template.indexOf(bond.getEnd())])));
            }
        }
        List<IAtomContainer> products = new ArrayList<>();
        for (Molecule productTemplate : reaction.getProducts()) {
            IAtomContainer template = productTemplate.container();
            IAtomContainer product = CdkSupport.BUILDER.newAtomContainer();
            Map<IAtom, IAtom> copies = new LinkedHashMap<>();
            List<IAtom> fromTemplate = new ArrayList<>();
            for (IAtom atom : template.atoms()) {
                Integer map = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
                IAtom source = map == null ? null : byMap.get(map);
                IAtom copy = copy(source == null || !CdkSupport.isR(atom) ? atom : source);
                product.addAtom(copy);
                copy = product.getAtom(product.getAtomCount() - 1);
                fromTemplate.add(copy);
                if (source != null) {
                    copies.put(source, copy);
                }
            }
            for (IBond bond : template.bonds()) {
                product.addBond(product.indexOf(fromTemplate.get(template.indexOf(bond.getBegin()))),
                        product.indexOf(fromTemplate.get(template.indexOf(bond.getEnd()))),
                        bond.getOrder() == null || bond.getOrder() == IBond.Order.UNSET ? IBond.Order.SINGLE : bond.getOrder());
            }
            Set<IBond> added = new HashSet<>();
            Deque<IAtom> queue = new ArrayDeque<>(copies.keySet());
            while (!queue.isEmpty()) {
                IAtom atom = queue.poll();
                for (IBond bond : owner.get(atom).getConnectedBondsList(atom)) {
                    IAtom other = bond.getOther(atom);
                    if (templateBonds.contains(bond) || added.contains(bond) || matched.contains(other) && !copies.containsKey(other)) {
                        continue;
                    }
                    if (!copies.containsKey(other)) {
                        product.addAtom(copy(other));
                        copies.put(other, product.getAtom(product.getAtomCount() - 1));
                        queue.add(other);
                    }
                    added.add(bond);
                    product.addBond(product.indexOf(copies.get(atom)), product.indexOf(copies.get(other)), bond.getOrder());
                }
            }
            for (IAtom atom : fromTemplate) {
                if (!CdkSupport.fitsValence(product, atom)) {
                    return null;
                }
            }
            CdkSupport.hydrogens(product, true);
            products.add(product);
        }
        return products;
    }

    /** A new atom of the same element (or R label), charge and isotope, without atom map. */
    private static IAtom copy(IAtom atom) {
        IAtom copy = CdkSupport.isR(atom) ? new PseudoAtom(atom instanceof IPseudoAtom ? ((IPseudoAtom) atom).getLabel() : "R")
                : new Atom(atom.getSymbol());
        copy.setFormalCharge(atom.getFormalCharge() == null ? 0 : atom.getFormalCharge());
        copy.setMassNumber(atom.getMassNumber());
        return copy;
    }
}
