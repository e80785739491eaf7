/* Stand-in for the host platform's ResponseWithFileName: generated download content with its file
 * name and media type. */
package beldetia.jchem.ws2base.util;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class ResponseWithFileName {

    private static final Map<String, String> EXTENSIONS = ImmutableMap.of("smiles", "smi", "sdf", "sdf", "mrv", "mrv");

    private final String fileName;
    private final String mediaType;
    private final byte[] content;

    public ResponseWithFileName(String fileName, String mediaType, byte[] content) {
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.content = content;
    }

    /**
     * The base name with the usual extension of the format, e.g. reactionEnumeration.smi.
     */
    public static String getFileName(String baseName, String format) {
        return baseName + "." + EXTENSIONS.getOrDefault(format, format);
    }

    public String getFileName() {
        return fileName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public byte[] getContent() {
        return content;
    }
}
