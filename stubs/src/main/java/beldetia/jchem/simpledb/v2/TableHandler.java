/* Stand-in for the host platform's TableHandler: one in-memory table. Each row holds cd_id,
 * cd_structure (mrv text without properties) and the molecule's properties, structures among them
 * stored as mrv text. The table keeps its column headers and the metadata given at its creation. */
package beldetia.jchem.simpledb.v2;

import beldetia.formats.MolExporter;
import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.simpledb.conditions.simple.SimpleCondition;
import beldetia.jchem.simpledb.ordering.Order;
import beldetia.jchem.webservice2.util.importutil.PropertyStatistics2HeaderInfo;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2chapi.util.CloseableIterator;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.jchem.ws2common.dto.PagedListResponse;
import beldetia.jchem.ws2common.dto.PagingRequest;
import beldetia.jchem.ws2common.dto.TableInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.jchem.ws2common.importer.PropertyDbType;
import beldetia.jchem.ws2common.importer.PropertyDisplayType;
import beldetia.struc.Molecule;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class TableHandler implements ImportCapable {

    public static final String CD_ID = "cd_id";
    public static final String CD_STRUCTURE = "cd_structure";

    private final String name;
    private final Map<String, JsonElement> metadata;
    private final Map<String, HeaderInfo> headers = Maps.newLinkedHashMap();
    private final TreeMap<Integer, Map<String, Object>> rows = Maps.newTreeMap();
    private int nextId = 1;

    TableHandler(String name, Map<String, JsonElement> metadata) {
        this.name = name;
        this.metadata = Maps.newLinkedHashMap(metadata);
        PropertiesStatistics own = new PropertiesStatistics();
        own.update(CD_ID, PropertyDbType.INT, PropertyDisplayType.NUMBER, 0);
        own.update(CD_STRUCTURE, PropertyDbType.BLOB, PropertyDisplayType.STRUCTURE, 0);
        headers.putAll(PropertyStatistics2HeaderInfo.getHeaders(own));
    }

    synchronized TableInfo getInfo() {
        return new TableInfo(name, rows.size());
    }

    public synchronized Map<String, JsonElement> getMetadata() {
        return Maps.newLinkedHashMap(metadata);
    }

    /**
     * Copies of all rows in cd_id order.
     */
    public synchronized List<Map<String, Object>> getRows() {
        return rows.values().stream().map(Maps::newLinkedHashMap).collect(Collectors.toList());
    }

    public synchronized Map<String, HeaderInfo> listHeaderInfos() {
        return Maps.newLinkedHashMap(headers);
    }

    /**
     * Appends the provider's molecules.
     */
    @Override
    public ImportResultResponse importData(ImportMoleculeProvider molecules, ImportParameters params, boolean uniqueName) {
        return importRows(molecules, params, DatabaseProvider.monitorOf(params));
    }

    /**
     * Columns come from the parameters' column mappings, or else from the provider's headers, then
     * from the statistics the provider returns; any other property gets a column inferred from its
     * value.
     */
    ImportResultResponse importRows(ImportMoleculeProvider molecules, ImportParameters params, ImportCallback callback) {
        Map<String, HeaderInfo> declared = Maps.newLinkedHashMap();
        params.getColumnMappings().forEach(h -> declared.put(h.getName(), h));
        if (declared.isEmpty()) {
            declared.putAll(molecules.getColumnHeaders());
        }
        synchronized (this) {
            declared.forEach(headers::putIfAbsent);
        }
        int[] count = {0};
        try {
            PropertiesStatistics stats = molecules.writeMolecules((molecule, id) -> {
                insert(id, molecule);
                count[0]++;
            }, callback);
            if (stats != null) {
                synchronized (this) {
                    PropertyStatistics2HeaderInfo.getHeaders(stats).forEach(headers::putIfAbsent);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Import into table " + name + " failed: " + e.getMessage(), e);
        }
        return new ImportResultResponse(getInfo(), count[0]);
    }

    private void insert(Integer id, ChMolecule molecule) throws IOException {
        Molecule bare = molecule.getMoleculeWithAdditionalData(ImmutableSet.of(), true);
        String structure = bare == null ? null : MolExporter.exportToFormat(bare, "mrv");
        Map<String, Object> data = Maps.newLinkedHashMap(molecule.getAdditionalData());
        synchronized (this) {
            PropertiesStatistics inferred = new PropertiesStatistics();
            data.forEach((k, v) -> {
                if (!headers.containsKey(k)) {
                    inferred.update(k, v);
                }
            });
            PropertyStatistics2HeaderInfo.getHeaders(inferred).forEach(headers::putIfAbsent);
            insertOrUpdateRow(id == null ? nextId : id, structure, data);
        }
    }

    /**
     * Writes the row under the given id, replacing any row there.
     */
    public synchronized void insertOrUpdateRow(int id, String structure, Map<String, Object> data) throws IOException {
        Map<String, Object> row = Maps.newLinkedHashMap();
        row.put(CD_ID, id);
        row.put(CD_STRUCTURE, structure);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (!CD_ID.equals(e.getKey()) && !CD_STRUCTURE.equals(e.getKey())) {
                row.put(e.getKey(), storable(e.getValue()));
            }
        }
        rows.put(id, row);
        nextId = Math.max(nextId, id + 1);
    }

    public synchronized void deleteRow(int id) {
        rows.remove(id);
    }

    /**
     * The matching rows (all when filter is null) as molecules, in pages of pageSize, from a
     * snapshot taken now.
     */
    public CloseableIterator<List<ChMolecule>> exportData(int pageSize, SimpleCondition filter, Order[] orders) {
        Iterator<List<ChMolecule>> pages = Iterators.partition(Iterators.transform(select(filter, orders).iterator(), TableHandler::toMolecule), pageSize);
        return new CloseableIterator<List<ChMolecule>>() {
            @Override
            public boolean hasNext() {
                return pages.hasNext();
            }

            @Override
            public List<ChMolecule> next() {
                return pages.next();
            }

            @Override
            public void close() {
            }
        };
    }

    public PagedListResponse<ChMolecule> query(PagingRequest paging, SimpleCondition filter, Order[] orders) {
        List<Map<String, Object>> selected = select(filter, orders);
        int from = Math.min(paging.getPage() * paging.getSize(), selected.size());
        int to = Math.min(from + paging.getSize(), selected.size());
        return new PagedListResponse<>(Lists.newArrayList(Lists.transform(selected.subList(from, to), TableHandler::toMolecule)), selected.size());
    }

    private synchronized List<Map<String, Object>> select(SimpleCondition filter, Order[] orders) {
        List<Map<String, Object>> selected = getRows();
        if (filter != null) {
            selected.removeIf(row -> !filter.matches(row));
        }
        for (int i = orders.length - 1; i >= 0; i--) {
            selected.sort(orders[i].comparator());
        }
        return selected;
    }

    private static ChMolecule toMolecule(Map<String, Object> row) {
        Map<String, Object> data = Maps.newLinkedHashMap(row);
        data.remove(CD_ID);
        return new ChMolecule((String) data.remove(CD_STRUCTURE), "mrv", data, (Integer) row.get(CD_ID));
    }

    private static Object storable(Object value) throws IOException {
        if (value instanceof ChMolecule) {
            return ((ChMolecule) value).exportToFormat("mrv");
        }
        if (value instanceof Molecule) {
            return MolExporter.exportToFormat((Molecule) value, "mrv");
        }
        return value;
    }
}
