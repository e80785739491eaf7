/* Stand-in for the toolkit's SupergraphException, thrown by the hit display for a query it cannot expand. */
package beldetia.enumeration.supergraph;

public class SupergraphException extends Exception {
    public SupergraphException(String message) {
        super(message);
    }
}
