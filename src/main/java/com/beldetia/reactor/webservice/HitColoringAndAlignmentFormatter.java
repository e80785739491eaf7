/*
 * Colors and aligns the substructure hit in a molecule, as a MoleculeFormatter, through the
 * library's HitDisplayTool. It uses the options given at construction, or defaults with coloring
 * on. format hands the stored substructure to colorAndAlignHit, which subclasses can also call
 * with a query of their own. A failed search or a missing hit returns the input molecule
 * unchanged.
 */
package com.beldetia.reactor.webservice;

import beldetia.enumeration.supergraph.SupergraphException;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;
import beldetia.util.HitDisplayTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aligns and colors the hits. Coloring is enabled by default.
 *
 *
 */
public class HitColoringAndAlignmentFormatter implements MoleculeFormatter {

    private static final Logger LOGGER = LoggerFactory.getLogger(HitColoringAndAlignmentFormatter.class);
    private static final String HIT_COLORING_FAILURE_ERROR_MESSAGE = "Failure during hit coloring and alignment.";
    /**
     * Alignment mode for the default options; it is used only when the caller supplies no options.
     */
    private static final int DEFAULT_HIT_ALIGNMENT_MODE = 2;

    /**
     * Query searched in each formatted molecule; a null or empty one turns formatting off.
     */
    private Molecule substructure;
    private HitColoringAndAlignmentOptions formatterOptions;

    /**
     * Creates a formatter with default {@link HitColoringAndAlignmentOptions}.
     *
     * @param substructure - the structure for identifying hits.
     */
    public HitColoringAndAlignmentFormatter(Molecule substructure) {
        this(substructure, getDefaultHitColoringAndAlignmentOptions());
    }

    /**
     * @param substructure - the structure for identifying hits.
     * @param formatterOptions- the options for coloring and aligning.
     */
    public HitColoringAndAlignmentFormatter(Molecule substructure, HitColoringAndAlignmentOptions formatterOptions) {
        this.substructure = substructure;
        this.formatterOptions = formatterOptions;
    }

    protected Molecule getSubstructure() {
        return substructure;
    }

    protected HitColoringAndAlignmentOptions getFormatterOptions() {
        return formatterOptions;
    }

    private static HitColoringAndAlignmentOptions getDefaultHitColoringAndAlignmentOptions() {
        HitColoringAndAlignmentOptions options = new HitColoringAndAlignmentOptions();
        options.setColoringEnabled(true);
        options.setAlignmentMode(DEFAULT_HIT_ALIGNMENT_MODE);
        return options;
    }

    @Override
    public Molecule format(Molecule molecule) {
        return colorAndAlignHit(molecule, this.getSubstructure());
    }

    /**
     * Returns target itself when query is null or empty, when the search throws SearchException or
     * SupergraphException (both are logged as errors), or when getHit returns null. Otherwise it
     * returns the molecule from getHit. The search options and the tool are built anew on each
     * call, so nothing is carried between molecules.
     */
    protected Molecule colorAndAlignHit(Molecule target, Molecule query) {
        MolSearchOptions searchOptions = new MolSearchOptions(2);
        HitDisplayTool hdt = new HitDisplayTool(this.formatterOptions, searchOptions, query);
        if (query != null && !query.isEmpty()) {
            Molecule formattedMolecule = null;
            try {
                formattedMolecule = hdt.getHit(target);
            } catch (SearchException ex) {
                LOGGER.error(HIT_COLORING_FAILURE_ERROR_MESSAGE, ex);
            } catch (SupergraphException ex) {
                LOGGER.error(HIT_COLORING_FAILURE_ERROR_MESSAGE, ex);
            }
            return formattedMolecule == null ? target : formattedMolecule;
        } else {
            return target;
        }
    }
}
