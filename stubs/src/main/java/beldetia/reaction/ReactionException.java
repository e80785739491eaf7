/* Stand-in for the toolkit's ReactionException: a structure that is not a usable reaction schema. */
package beldetia.reaction;

public class ReactionException extends Exception {
    public ReactionException(String message) {
        super(message);
    }
}
