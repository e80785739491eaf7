/* Stand-in part of the toolkit's format layer: reads and writes the mrv XML layout (one MDocument per structure). */
package beldetia.formats;

import beldetia.struc.CdkSupport;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.vecmath.Point2d;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.PseudoAtom;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class Mrv {
    private static final String[] LISTS = {"reactantList", "agentList", "productList"};
    private static final int[] TYPES = {RxnMolecule.REACTANTS, RxnMolecule.AGENTS, RxnMolecule.PRODUCTS};

    private Mrv() {
    }

    static Molecule read(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Element reaction = (Element) root.getElementsByTagName("reaction").item(0);
        Molecule result;
        if (reaction != null) {
            RxnMolecule rxn = new RxnMolecule();
            for (int i = 0; i < LISTS.length; i++) {
                for (Element list : children(reaction, LISTS[i])) {
                    for (Element mol : children(list, "molecule")) {
                        rxn.addComponent(readMolecule(mol), TYPES[i]);
                    }
                }
            }
            readProperties(reaction, rxn);
            result = rxn;
        } else {
            Element mol = (Element) root.getElementsByTagName("molecule").item(0);
            if (mol == null) {
                throw new MolFormatException("No molecule or reaction in the mrv document", null);
            }
            result = readMolecule(mol);
        }
        for (int i = 0; i < root.getElementsByTagName("MTextBox").getLength(); i++) {
            result.texts().add(root.getElementsByTagName("MTextBox").item(i).getTextContent().trim());
        }
        return result;
    }

    private static Molecule readMolecule(Element el) throws Exception {
        IAtomContainer ac = CdkSupport.BUILDER.newAtomContainer();
        Map<String, IAtom> ids = new HashMap<>();
        for (Element array : children(el, "atomArray")) {
            if (array.hasAttribute("elementType")) {
                String[] id = split(array, "atomID");
                for (int i = 0; i < id.length; i++) {
                    // Each atom keeps only its element, 2D position, formal charge and map number.
                    // Other mrv atom data, such as isotope, radical or 3D coordinates, is ignored,
                    // and bonds lose their stereo; the toolkit reads all of these.
                    addAtom(ac, ids, id[i], at(array, "elementType", i), at(array, "x2", i), at(array, "y2", i),
                            at(array, "formalCharge", i), at(array, "mrvMap", i));
                }
            }
            for (Element a : children(array, "atom")) {
                addAtom(ac, ids, a.getAttribute("id"), a.getAttribute("elementType"), a.getAttribute("x2"),
                        a.getAttribute("y2"), a.getAttribute("formalCharge"), a.getAttribute("mrvMap"));
            }
        }
        boolean aromatic = false;
        for (Element array : children(el, "bondArray")) {
            for (Element b : children(array, "bond")) {
                String[] refs = b.getAttribute("atomRefs2").trim().split("\\s+");
                String order = b.getAttribute("order");
                IBond bond = CdkSupport.BUILDER.newInstance(IBond.class, ids.get(refs[0]), ids.get(refs[1]),
                        "A".equals(order) ? IBond.Order.UNSET : "3".equals(order) ? IBond.Order.TRIPLE
                                : "2".equals(order) ? IBond.Order.DOUBLE : IBond.Order.SINGLE);
                if ("A".equals(order)) {
                    bond.setIsAromatic(true);
                    bond.getBegin().setIsAromatic(true);
                    bond.getEnd().setIsAromatic(true);
                    aromatic = true;
                }
                ac.addBond(bond);
            }
        }
        CdkSupport.hydrogens(ac, true);
        if (aromatic) {
            Kekulization.kekulize(ac);
            CdkSupport.hydrogens(ac, true);
        }
        Molecule mol = new Molecule(ac);
        readProperties(el, mol);
        return mol;
    }

    private static void addAtom(IAtomContainer ac, Map<String, IAtom> ids, String id, String type, String x, String y,
            String charge, String map) {
        IAtom atom = type.startsWith("R") || type.equals("*") ? new PseudoAtom(type.startsWith("R") ? type : "R") : new Atom(type);
        if (!x.isEmpty() && !y.isEmpty()) {
            atom.setPoint2d(new Point2d(Double.parseDouble(x), Double.parseDouble(y)));
        }
        atom.setFormalCharge(charge.isEmpty() ? 0 : Integer.parseInt(charge));
        if (!map.isEmpty() && !"0".equals(map)) {
            atom.setProperty(CDKConstants.ATOM_ATOM_MAPPING, Integer.valueOf(map));
        }
        ac.addAtom(atom);
        ids.put(id, ac.getAtom(ac.getAtomCount() - 1));
    }

    private static void readProperties(Element el, Molecule mol) {
        for (Element list : children(el, "propertyList")) {
            for (Element prop : children(list, "property")) {
                String key = prop.hasAttribute("title") ? prop.getAttribute("title") : prop.getAttribute("dictRef");
                List<Element> scalar = children(prop, "scalar");
                mol.setProperty(key, scalar.isEmpty() ? "" : scalar.get(0).getTextContent());
            }
        }
    }

    /** One MDocument element (text) holding the structure, its properties and its text boxes. */
    static String write(Molecule mol) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element mdoc = add(doc, "MDocument");
        Element struct = add(mdoc, "MChemicalStruct");
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        if (rxn == null) {
            writeMolecule(struct, mol, "m1");
        } else {
            Element reaction = add(struct, "reaction");
            writeProperties(reaction, rxn);
            Molecule[][] parts = {rxn.getReactants(), rxn.getAgents(), rxn.getProducts()};
            int n = 0;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].length > 0 || i != 1) {
                    Element list = add(reaction, LISTS[i]);
                    for (Molecule m : parts[i]) {
                        writeMolecule(list, m, "m" + ++n);
                    }
                }
            }
        }
        for (int i = 0; i < mol.texts().size(); i++) {
            Element box = add(mdoc, "MTextBox");
            box.setAttribute("id", "t" + (i + 1));
            Element field = add(box, "Field");
            field.setAttribute("name", "text");
            field.setTextContent(mol.texts().get(i));
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out + "\n";
    }

    /**
     * Writes the same limited atom and bond data it reads, so isotopes, radicals and bond stereo
     * of a structure do not appear in this mrv output, unlike the toolkit's exporter.
     */
    private static void writeMolecule(Element parent, Molecule mol, String id) throws Exception {
        Element el = add(parent, "molecule");
        el.setAttribute("molID", id);
        writeProperties(el, mol);
        IAtomContainer ac = mol.container();
        if (ac.getAtomCount() > 0) {
            List<String> ids = new ArrayList<>(), types = new ArrayList<>(), xs = new ArrayList<>(), ys = new ArrayList<>(),
                    charges = new ArrayList<>(), maps = new ArrayList<>();
            boolean coords = true, charged = false, mapped = false;
            for (IAtom atom : ac.atoms()) {
                ids.add("a" + (ids.size() + 1));
                String label = atom instanceof IPseudoAtom ? ((IPseudoAtom) atom).getLabel() : "R";
                types.add(CdkSupport.isR(atom) ? (label != null && label.startsWith("R") ? label : "R") : atom.getSymbol());
                coords &= atom.getPoint2d() != null;
                xs.add(atom.getPoint2d() == null ? "" : String.format(Locale.ROOT, "%.4f", atom.getPoint2d().x));
                ys.add(atom.getPoint2d() == null ? "" : String.format(Locale.ROOT, "%.4f", atom.getPoint2d().y));
                int charge = atom.getFormalCharge() == null ? 0 : atom.getFormalCharge();
                charged |= charge != 0;
                charges.add(String.valueOf(charge));
                Integer map = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
                mapped |= map != null && map != 0;
                maps.add(map == null ? "0" : map.toString());
            }
            Element array = add(el, "atomArray");
            array.setAttribute("atomID", String.join(" ", ids));
            array.setAttribute("elementType", String.join(" ", types));
            if (charged) {
                array.setAttribute("formalCharge", String.join(" ", charges));
            }
            if (coords) {
                array.setAttribute("x2", String.join(" ", xs));
                array.setAttribute("y2", String.join(" ", ys));
            }
            if (mapped) {
                array.setAttribute("mrvMap", String.join(" ", maps));
            }
        }
        if (ac.getBondCount() > 0) {
            Element array = add(el, "bondArray");
            for (IBond bond : ac.bonds()) {
                Element b = add(array, "bond");
                b.setAttribute("id", "b" + (ac.indexOf(bond) + 1));
                b.setAttribute("atomRefs2", "a" + (ac.indexOf(bond.getBegin()) + 1) + " a" + (ac.indexOf(bond.getEnd()) + 1));
                IBond.Order order = bond.getOrder();
                b.setAttribute("order", order == null || order == IBond.Order.UNSET ? "A" : String.valueOf(order.numeric()));
            }
        }
    }

    private static void writeProperties(Element el, Molecule mol) throws Exception {
        if (mol.properties().getKeys().length == 0) {
            return;
        }
        Element list = add(el, "propertyList");
        for (String key : mol.properties().getKeys()) {
            Element prop = add(list, "property");
            prop.setAttribute("dictRef", key);
            prop.setAttribute("title", key);
            add(prop, "scalar").setTextContent(MolExporter.text(mol.getPropertyObject(key)));
        }
    }

    private static Element add(Node parent, String name) {
        Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        return (Element) parent.appendChild(doc.createElement(name));
    }

    private static List<Element> children(Element el, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String[] split(Element el, String attr) {
        String value = el.getAttribute(attr).trim();
        return value.isEmpty() ? new String[0] : value.split("\\s+");
    }

    private static String at(Element el, String attr, int i) {
        String[] values = split(el, attr);
        return i < values.length ? values[i] : "";
    }
}
