/* Stand-in for the toolkit's hit display options: whether hits are marked, and the alignment mode. */
package beldetia.util;

public class HitColoringAndAlignmentOptions {
    private boolean coloringEnabled;
    private int alignmentMode;

    public void setColoringEnabled(boolean coloringEnabled) {
        this.coloringEnabled = coloringEnabled;
    }

    public boolean isColoringEnabled() {
        return coloringEnabled;
    }

    public void setAlignmentMode(int alignmentMode) {
        this.alignmentMode = alignmentMode;
    }
}
