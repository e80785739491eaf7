/*
 * Holds the parameters of a preview request: the reaction, its input and output settings, a
 * substructure filter and a timeout. The reaction fields are exposed as flat properties that read
 * and write one Reaction object, created with the request, so those getters never meet a null
 * reaction.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class PreviewRequest {

    /**
     * Adds a set of subset ids to the enumeration input config. Because it is a HashSet, duplicate
     * ids collapse and no order is kept. Removing an id that is absent changes nothing.
     */
    static final class InputConfig extends ReactionEnumerationRequest.InputConfig {

        private final Collection<Integer> subsetIds = new HashSet<Integer>();

        InputConfig(String dbConfigName, String tableName) {
            super(dbConfigName, tableName);
        }

        InputConfig(List<String> structures, String format) {
            super(structures, format);
        }

        void addToSubset(Integer... indexes) {
            subsetIds.addAll(Arrays.asList(indexes));
        }

        void removeFromSubset(Integer... indexes) {
            subsetIds.removeAll(Arrays.asList(indexes));
        }

        /**
         * Returns the live set, so changes made through it alter this config.
         */
        Collection<Integer> getSubsetIds() {
            return subsetIds;
        }
    }

    /**
     * Output settings for the preview: image parameters and a result limit, which is 0 until set.
     */
    static class OutputConfig {

        private ImageParameters imageParameters;
        private int limit;

        public ImageParameters getImageParameters() {
            return imageParameters;
        }

        public void setImageParameters(ImageParameters imageParameters) {
            this.imageParameters = imageParameters;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    /**
     * Shared holder behind the reaction id, source, structure and format accessors below; the id
     * reads 0 until set.
     */
    private ReactionEnumerationRequest.Reaction reaction = new ReactionEnumerationRequest.Reaction();
    private InputConfig inputConfig;
    private OutputConfig outputConfig;
    private String substructureFilterMrv;
    /**
     * Stays 0 unless a caller sets it.
     */
    private long timeout;

    public int getReactionId() {
        return reaction.getId();
    }

    public void setReactionId(int reactionId) {
        this.reaction.setId(reactionId);
    }

    public String getReactionSource() {
        return reaction.getSource();
    }

    public void setReactionSource(String reactionSource) {
        this.reaction.setSource(reactionSource);
    }

    public InputConfig getInputConfig() {
        return inputConfig;
    }

    public void setInputConfig(InputConfig inputConfig) {
        this.inputConfig = inputConfig;
    }

    public OutputConfig getOutputConfig() {
        return outputConfig;
    }

    public void setOutputConfig(OutputConfig outputConfig) {
        this.outputConfig = outputConfig;
    }

    public String getSubstructureFilterMrv() {
        return substructureFilterMrv;
    }

    public void setSubstructureFilterMrv(String substructureFilterMrv) {
        this.substructureFilterMrv = substructureFilterMrv;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getStructure() {
        return reaction.getStructure();
    }

    public void setStructure(String reactionStructure) {
        this.reaction.setStructure(reactionStructure);
    }

    public String getFormat() {
        return reaction.getFormat();
    }

    public void setFormat(String format) {
        reaction.setFormat(format);
    }
}
