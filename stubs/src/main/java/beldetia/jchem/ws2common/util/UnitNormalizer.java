/* Stand-in for the host platform's unit normalizer: formats a byte count in B, KB, MB or GB. */
package beldetia.jchem.ws2common.util;

import java.util.Locale;

public final class UnitNormalizer {

    public static final Formatter FILE_SIZE_FORMATTER = new Formatter(1024, "B", "KB", "MB", "GB");

    private UnitNormalizer() {
    }

    public static final class Formatter {
        private final double base;
        private final String[] units;

        Formatter(double base, String... units) {
            this.base = base;
            this.units = units;
        }

        public String getFormattedValue(double value) {
            int unit = 0;
            while (Math.abs(value) >= base && unit < units.length - 1) {
                value /= base;
                unit++;
            }
            return String.format(Locale.ROOT, unit == 0 ? "%.0f %s" : "%.1f %s", value, units[unit]);
        }
    }
}
