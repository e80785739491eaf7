/* Stand-in for the toolkit's MolExporter: writes mrv, SMILES, MDL mol/rxn and sdf through CDK. */
package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.CdkSupport;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLRXNWriter;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class MolExporter implements Closeable {
    /**
     * Only these five base formats are accepted, and any other name fails in the constructor,
     * whereas the toolkit's exporter writes many more formats.
     */
    private static final List<String> FORMATS = List.of("mrv", "smiles", "mol", "rxn", "sdf");
    private final Writer out;
    private final String format;
    private final boolean cx;
    private final String header;
    private int count;

    public MolExporter(OutputStream out, String format, Charset charset) throws MolExportException {
        this.format = MolImporter.baseFormat(format);
        if (!FORMATS.contains(this.format)) {
            throw new MolExportException("Unsupported export format: " + format, null);
        }
        this.cx = format.toLowerCase().startsWith("cx");
        this.out = new OutputStreamWriter(out, charset);
        this.header = "<?xml version=\"1.0\" encoding=\"" + charset.name() + "\"?>\n<cml>\n";
    }

    public MolExporter(OutputStream out, String format) throws MolExportException {
        this(out, format, StandardCharsets.UTF_8);
    }

    public static String exportToFormat(Molecule mol, String format) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (MolExporter exporter = new MolExporter(bos, format)) {
            exporter.write(mol);
        }
        String text = bos.toString(StandardCharsets.UTF_8);
        return MolImporter.baseFormat(format).equals("smiles") ? text.trim() : text;
    }

    public void write(Molecule mol) throws IOException {
        if (format.equals("mrv") && count == 0) {
            out.write(header);
        }
        try {
            out.write(format.equals("mrv") ? Mrv.write(mol) : format.equals("smiles") ? smiles(mol, cx) + "\n"
                    : format.equals("sdf") ? mdl(mol) + sdProperties(mol) + "$$$$\n" : mdl(mol));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new MolExportException("Cannot write the structure as " + format + ": " + e.getMessage(), e);
        }
        count++;
    }

    @Override
    public void close() throws IOException {
        if (format.equals("mrv")) {
            out.write(count == 0 ? header + "</cml>\n" : "</cml>\n");
        }
        out.close();
    }

    /** A property value as text; a structure value as its SMILES. */
    static String text(Object value) throws Exception {
        return value instanceof Molecule ? smiles((Molecule) value, false) : String.valueOf(value);
    }

    private static String smiles(Molecule mol, boolean cx) throws Exception {
        SmilesGenerator generator = new SmilesGenerator(SmiFlavor.Canonical | SmiFlavor.AtomAtomMap | (cx ? SmiFlavor.CxAtomLabel : 0));
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        if (rxn != null) {
            return generator.create(reaction(rxn));
        }
        CdkSupport.hydrogens(mol.container(), false);
        return generator.create(mol.container());
    }

    private static String mdl(Molecule mol) throws Exception {
        StringWriter text = new StringWriter();
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        if (rxn != null) {
            try (MDLRXNWriter writer = new MDLRXNWriter(text)) {
                writer.write(reaction(rxn));
            }
        } else {
            try (MDLV2000Writer writer = new MDLV2000Writer(text)) {
                writer.write(mol.container());
            }
        }
        return text.toString();
    }

    private static String sdProperties(Molecule mol) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String key : mol.properties().getKeys()) {
            text.append("> <").append(key).append(">\n").append(text(mol.getPropertyObject(key))).append("\n\n");
        }
        return text.toString();
    }

    private static IReaction reaction(RxnMolecule rxn) {
        IReaction reaction = CdkSupport.BUILDER.newReaction();
        for (Molecule m : rxn.getReactants()) {
            reaction.addReactant(prepared(m));
        }
        for (Molecule m : rxn.getAgents()) {
            reaction.addAgent(prepared(m));
        }
        for (Molecule m : rxn.getProducts()) {
            reaction.addProduct(prepared(m));
        }
        return reaction;
    }

    private static IAtomContainer prepared(Molecule mol) {
        CdkSupport.hydrogens(mol.container(), false);
        return mol.container();
    }
}
