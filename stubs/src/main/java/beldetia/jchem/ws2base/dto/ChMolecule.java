/* Stand-in for the host platform's ChMolecule: a structure given as text (+ format) or as a Molecule,
 * with its additional data (the molecule's properties, kept apart from the structure) and, for rows
 * read from a database, the row id. Text is parsed on first use, in its format (detected when none is given). */
package beldetia.jchem.ws2base.dto;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.hash.Hashing;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class ChMolecule {

    private final String structure;
    private final String format;
    private Molecule molecule;
    private Map<String, Object> additionalData;
    private final ProcessResult processResult;

    public ChMolecule(String structure, String format) {
        this(structure, format, null, null);
    }

    /**
     * A database row: the structure text, the row's properties and its id.
     */
    public ChMolecule(String structure, String format, Map<String, Object> additionalData, Integer rowId) {
        this.structure = structure;
        this.format = format;
        this.additionalData = additionalData == null ? null : Maps.newLinkedHashMap(additionalData);
        this.processResult = rowId == null ? null : new ProcessResult(rowId);
    }

    /**
     * Works on a copy, so later changes never reach the given molecule; its properties become the
     * additional data.
     */
    public ChMolecule(Molecule molecule) {
        this.structure = null;
        this.format = null;
        this.processResult = null;
        this.molecule = molecule.clone();
        this.additionalData = propertiesOf(this.molecule);
    }

    public static Function<String, ChMolecule> fromString(final String format) {
        return s -> new ChMolecule(s, format);
    }

    public static Function<Molecule, ChMolecule> fromMolecule() {
        return ChMolecule::new;
    }

    public static Function<ChMolecule, String> toFormat(final String format) {
        return m -> {
            try {
                return m.exportToFormat(format);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    /**
     * The parsed structure (null when there is none); unparsable text fails with
     * IllegalArgumentException.
     */
    public synchronized Molecule getMolecule() {
        if (molecule == null && structure != null) {
            try {
                molecule = MolImporter.importMol(structure, format);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read structure" + (format == null ? "" : " as " + format) + ": " + e.getMessage(), e);
            }
            if (additionalData == null) {
                additionalData = propertiesOf(molecule);
            }
        }
        return molecule;
    }

    public synchronized Map<String, Object> getAdditionalData() {
        if (additionalData == null) {
            getMolecule();
            if (additionalData == null) {
                additionalData = Maps.newLinkedHashMap();
            }
        }
        return additionalData;
    }

    /**
     * Null unless the molecule was read from a database row.
     */
    public ProcessResult getProcessResult() {
        return processResult;
    }

    /**
     * A copy of the molecule whose properties are the additional data (only the given fields, all
     * when null). Molecule values stay molecules when the target supports molecule properties,
     * otherwise they become SMILES text.
     */
    public Molecule getMoleculeWithAdditionalData(Collection<String> fields, boolean moleculePropertySupported) {
        Molecule source = getMolecule();
        if (source == null) {
            return null;
        }
        Molecule result = source.clone();
        result.properties().clear();
        for (Map.Entry<String, Object> e : Maps.newLinkedHashMap(getAdditionalData()).entrySet()) {
            if (fields == null || fields.contains(e.getKey())) {
                result.setProperty(e.getKey(), propertyValue(e.getValue(), moleculePropertySupported));
            }
        }
        return result;
    }

    public Molecule getDisplayMoleculeWithAdditionalData(Collection<String> fields, boolean moleculePropertySupported) {
        return getMoleculeWithAdditionalData(fields, moleculePropertySupported);
    }

    /**
     * The structure with its additional data in the given format.
     */
    public String exportToFormat(String exportFormat) throws IOException {
        Molecule mol = getMoleculeWithAdditionalData(null, false);
        return mol == null ? null : MolExporter.exportToFormat(mol, exportFormat);
    }

    /**
     * A key derived from the structure with its additional data (as mrv), so the same molecule
     * always gets the same key and a changed one a new key.
     */
    public String getCacheKey() {
        try {
            String text = exportToFormat("mrv");
            return Hashing.sha256().hashString(text == null ? "" : text, StandardCharsets.UTF_8).toString().substring(0, 32);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> propertiesOf(Molecule mol) {
        Map<String, Object> data = Maps.newLinkedHashMap();
        for (String key : mol.properties().getKeys()) {
            data.put(key, mol.getPropertyObject(key));
        }
        return data;
    }

    private static Object propertyValue(Object value, boolean moleculePropertySupported) {
        if (value instanceof ChMolecule) {
            value = ((ChMolecule) value).getMolecule();
        }
        if (value instanceof Molecule && !moleculePropertySupported) {
            try {
                return MolExporter.exportToFormat((Molecule) value, "smiles");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (value instanceof JsonElement) {
            JsonElement json = (JsonElement) value;
            return json.isJsonNull() ? null : json instanceof JsonPrimitive ? json.getAsString() : json.toString();
        }
        return value;
    }

    /**
     * The outcome of reading a molecule from storage: the row it came from.
     */
    public static final class ProcessResult {

        private final int rowId;

        ProcessResult(int rowId) {
            this.rowId = rowId;
        }

        public Integer getRowId() {
            return rowId;
        }
    }
}
