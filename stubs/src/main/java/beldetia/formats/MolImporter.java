/* Stand-in for the toolkit's MolImporter: reads mrv, MDL mol/rxn/sdf, SMILES and reaction SMILES through CDK (format detected when not given). */
package beldetia.formats;

import beldetia.struc.CdkSupport;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import com.google.common.io.ByteStreams;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.ISimpleChemObjectReader;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.io.MDLRXNV3000Reader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.smiles.SmilesParser;

public class MolImporter implements Closeable {
    private static final Pattern MDOC = Pattern.compile("<MDocument\\b[^>]*/>|<MDocument\\b.*?</MDocument>", Pattern.DOTALL);
    private final String format;
    private final List<String> records;
    private int next;

    /** Reads the whole stream; records are parsed one by one by read(). */
    public MolImporter(InputStream in, String format, Charset charset) throws IOException {
        String text = new String(ByteStreams.toByteArray(in), charset);
        // Detection here tells mrv, rxn, mol and sdf apart only by simple text markers and reads
        // anything else as SMILES, whereas the toolkit's importer recognises many more formats.
        this.format = format == null || format.isEmpty() ? detect(text) : baseFormat(format);
        this.records = split(text, this.format);
    }

    /** The next structure or null at the end; a record that cannot be read throws and is passed over. */
    public Molecule read() throws MolFormatException {
        return next < records.size() ? parse(records.get(next++), format) : null;
    }

    @Override
    public void close() {
    }

    public static Molecule importMol(String text) throws MolFormatException {
        return importMol(text, null);
    }

    public static Molecule importMol(String text, String format) throws MolFormatException {
        if (text == null || text.trim().isEmpty()) {
            throw new MolFormatException("Empty structure", null);
        }
        return parse(text, format == null || format.isEmpty() ? detect(text) : baseFormat(format));
    }

    /** Format name without options, "smi"/"cxsmiles" as "smiles", "sd" as "sdf". */
    static String baseFormat(String format) {
        String f = format.toLowerCase(Locale.ROOT).split(":")[0].trim();
        return f.contains("smi") ? "smiles" : f.equals("sd") ? "sdf" : f;
    }

    static String detect(String text) {
        String t = text.trim();
        if (t.startsWith("<")) {
            return "mrv";
        } else if (t.startsWith("$RXN")) {
            return "rxn";
        } else if (t.contains("M  END") || t.contains("V2000") || t.contains("V3000")) {
            return t.contains("$$$$") ? "sdf" : "mol";
        }
        return "smiles";
    }

    private static List<String> split(String text, String format) {
        List<String> records = new ArrayList<>();
        if (format.equals("mrv")) {
            Matcher m = MDOC.matcher(text);
            while (m.find()) {
                records.add(m.group());
            }
        } else if (format.equals("sdf")) {
            records.addAll(List.of(text.split("(?m)^\\$\\$\\$\\$.*(\\r?\\n|$)")));
        } else if (format.equals("smiles")) {
            records.addAll(List.of(text.split("\\r?\\n")));
        } else {
            return Collections.singletonList(text);
        }
        records.removeIf(r -> r.trim().isEmpty());
        return records;
    }

    private static Molecule parse(String record, String format) throws MolFormatException {
        try {
            switch (format) {
                case "mrv":
                    return Mrv.read(record);
                case "smiles":
                    return smiles(record.trim());
                case "mol":
                case "rxn":
                case "sdf":
                    return record.trim().startsWith("$RXN") ? rxn(record) : mol(record);
                default:
                    throw new MolFormatException("Unknown format: " + format, null);
            }
        } catch (MolFormatException e) {
            throw e;
        } catch (Exception e) {
            throw new MolFormatException("Cannot read the structure as " + format + ": " + e.getMessage(), e);
        }
    }

    private static Molecule smiles(String line) throws Exception {
        SmilesParser parser = new SmilesParser(CdkSupport.BUILDER);
        if (line.split("\\s")[0].contains(">")) {
            return reaction(parser.parseReactionSmiles(line));
        }
        IAtomContainer ac = parser.parseSmiles(line);
        CdkSupport.hydrogens(ac, false);
        return new Molecule(ac);
    }

    private static Molecule mol(String record) throws Exception {
        int end = record.indexOf("M  END");
        String block = end < 0 ? record : record.substring(0, end + 6);
        ISimpleChemObjectReader reader = record.contains("V3000") ? new MDLV3000Reader(new StringReader(block))
                : new MDLV2000Reader(new StringReader(block));
        IAtomContainer ac = reader.read(CdkSupport.BUILDER.newAtomContainer());
        CdkSupport.hydrogens(ac, false);
        Molecule mol = new Molecule(ac);
        String[] lines = end < 0 ? new String[0] : record.substring(end + 6).split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(">") && lines[i].contains("<") && lines[i].indexOf('>', lines[i].indexOf('<')) > 0) {
                String key = lines[i].substring(lines[i].indexOf('<') + 1, lines[i].indexOf('>', lines[i].indexOf('<')));
                StringBuilder value = new StringBuilder();
                while (i + 1 < lines.length && !lines[i + 1].isEmpty()) {
                    value.append(value.length() > 0 ? "\n" : "").append(lines[++i]);
                }
                mol.setProperty(key, value.toString());
            }
        }
        return mol;
    }

    private static Molecule rxn(String record) throws Exception {
        ISimpleChemObjectReader reader = record.contains("V3000") ? new MDLRXNV3000Reader(new StringReader(record))
                : new MDLRXNV2000Reader(new StringReader(record));
        return reaction(reader.read(CdkSupport.BUILDER.newReaction()));
    }

    private static RxnMolecule reaction(IReaction reaction) {
        RxnMolecule rxn = new RxnMolecule();
        for (IAtomContainer ac : reaction.getReactants().atomContainers()) {
            rxn.addComponent(component(ac), RxnMolecule.REACTANTS);
        }
        for (IAtomContainer ac : reaction.getAgents().atomContainers()) {
            rxn.addComponent(component(ac), RxnMolecule.AGENTS);
        }
        for (IAtomContainer ac : reaction.getProducts().atomContainers()) {
            rxn.addComponent(component(ac), RxnMolecule.PRODUCTS);
        }
        return rxn;
    }

    private static Molecule component(IAtomContainer ac) {
        CdkSupport.hydrogens(ac, false);
        return new Molecule(ac);
    }
}
