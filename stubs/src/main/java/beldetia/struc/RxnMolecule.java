/* Stand-in for the toolkit's reaction: reactant, agent and product molecules plus the reaction's own properties. */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class RxnMolecule extends Molecule {
    public static final int REACTANTS = 1;
    public static final int AGENTS = 2;
    public static final int PRODUCTS = 3;
    private List<Molecule> reactants = new ArrayList<>();
    private List<Molecule> agents = new ArrayList<>();
    private List<Molecule> products = new ArrayList<>();

    /** The molecule as a reaction, or null when it is not one. */
    public static RxnMolecule getReaction(Molecule molecule) {
        return molecule instanceof RxnMolecule ? (RxnMolecule) molecule : null;
    }

    public void addComponent(Molecule molecule, int type) {
        (type == REACTANTS ? reactants : type == AGENTS ? agents : products).add(molecule);
    }

    public Molecule[] getReactants() {
        return reactants.toArray(new Molecule[0]);
    }

    public Molecule[] getAgents() {
        return agents.toArray(new Molecule[0]);
    }

    public Molecule[] getProducts() {
        return products.toArray(new Molecule[0]);
    }

    public int getReactantCount() {
        return reactants.size();
    }

    public int getProductCount() {
        return products.size();
    }

    public Molecule getReactant(int i) {
        return reactants.get(i);
    }

    public Molecule getProduct(int i) {
        return products.get(i);
    }

    private List<Molecule> all() {
        List<Molecule> all = new ArrayList<>(reactants);
        all.addAll(agents);
        all.addAll(products);
        return all;
    }

    @Override
    public int getAtomCount() {
        return all().stream().mapToInt(Molecule::getAtomCount).sum();
    }

    @Override
    public int getBondCount() {
        return all().stream().mapToInt(Molecule::getBondCount).sum();
    }

    @Override
    public int getExplicitHcount() {
        return all().stream().mapToInt(Molecule::getExplicitHcount).sum();
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    @Override
    public void aromatize(int method) {
        for (Molecule m : all()) {
            m.aromatize(method);
        }
    }

    @Override
    public RxnMolecule clone() {
        RxnMolecule copy = (RxnMolecule) super.clone();
        copy.reactants = CdkSupport.copyAll(reactants, new ArrayList<>());
        copy.agents = CdkSupport.copyAll(agents, new ArrayList<>());
        copy.products = CdkSupport.copyAll(products, new ArrayList<>());
        return copy;
    }
}
