/* Stand-in for the toolkit's molecule: a CDK atom container with named properties and text boxes. */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

public class Molecule implements Cloneable {
    private IAtomContainer container;
    private MPropertyContainer properties = new MPropertyContainer();
    private List<String> texts = new ArrayList<>();

    public Molecule() {
        this(CdkSupport.BUILDER.newAtomContainer());
    }

    public Molecule(IAtomContainer container) {
        this.container = container;
    }

    /** The CDK structure (empty for a reaction, whose structures are its components). */
    public IAtomContainer container() {
        return container;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    /** A null value removes the property. */
    public void setProperty(String key, Object value) {
        if (value == null) {
            properties.map.remove(key);
        } else {
            properties.map.put(key, new MProp(key, value));
        }
    }

    public Object getPropertyObject(String key) {
        MProp prop = properties.get(key);
        return prop == null ? null : prop.getPropValue();
    }

    public String getProperty(String key) {
        Object value = getPropertyObject(key);
        return value == null ? null : value.toString();
    }

    /** The texts of the text boxes of the document. */
    public List<String> texts() {
        return texts;
    }

    public int getAtomCount() {
        return container.getAtomCount();
    }

    public int getBondCount() {
        return container.getBondCount();
    }

    /** Number of hydrogens drawn as atoms. */
    public int getExplicitHcount() {
        int count = 0;
        for (IAtom atom : container.atoms()) {
            count += "H".equals(atom.getSymbol()) ? 1 : 0;
        }
        return count;
    }

    public boolean isEmpty() {
        return getAtomCount() == 0;
    }

    public boolean isReaction() {
        return false;
    }

    /** Marks the aromatic rings (the method number is not used: one model). */
    public void aromatize(int method) {
        CdkSupport.aromatize(container);
    }

    @Override
    public Molecule clone() {
        try {
            Molecule copy = (Molecule) super.clone();
            copy.container = CdkSupport.copy(container);
            copy.properties = new MPropertyContainer();
            for (Map.Entry<String, MProp> e : properties.map.entrySet()) {
                copy.setProperty(e.getKey(), e.getValue().getPropValue());
            }
            copy.texts = new ArrayList<>(texts);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Molecule cloneMoleculeWithDocument() {
        return clone();
    }
}
