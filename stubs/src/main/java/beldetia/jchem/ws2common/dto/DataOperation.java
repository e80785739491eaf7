/* Stand-in for the host platform's DataOperation: the kinds of change made to a data row. */
package beldetia.jchem.ws2common.dto;

public final class DataOperation {

    public enum OperationType { INSERT, UPDATE, DELETE }

    private DataOperation() {
    }
}
