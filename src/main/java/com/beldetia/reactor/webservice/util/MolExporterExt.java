package com.beldetia.reactor.webservice.util;

import beldetia.formats.MolFormatException;
import beldetia.jchem.importer.source.SimpleChMoleculeIterator;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.Molecule;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that turn molecules into a string in a named format and back. The class cannot be
 * instantiated.
 */
public final class MolExporterExt {

    private MolExporterExt() {
        
    }

    /**
     * Converts each ChMolecule to a Molecule; the flag decides whether molecule properties are
     * carried over.
     */
    private static Function<ChMolecule, Molecule> getTransformer(final boolean moleculePropertySupported) {
        return new Function<ChMolecule, Molecule>() {
            @Override
            public Molecule apply(ChMolecule input) {
                return input.getMoleculeWithAdditionalData(null, moleculePropertySupported);
            }
        };
    }
    
    /**
     * Exports a list of molecules into the desired format as String.
     *
     * @param molecules A list of molecules to export.
     * @param format Format specification.
     * @param charset Expected output character set.
     * @param supportMoleculeProperties Specify whether the format is able to
     * store molecule properties
     * @return The molecule list exported into the given format as a String.
     * @throws beldetia.marvin.io.MolExportException Throws in case the export fails.
     * @throws IOException Throws in case of an I/O error during export.
     */
    public static String exportToFormat(Iterable<ChMolecule> molecules, String format, Charset charset, boolean supportMoleculeProperties)
            throws MolExportException, IOException {
        // Iterables.transform gives a lazy view, so each molecule is converted only when the
        // exporter pulls it. Conversion errors therefore surface inside the write loop.
        return exportToFormat(Iterables.transform(molecules, getTransformer(supportMoleculeProperties)), format, charset);
    }

    /**
     * Exports a list of molecules into the desired format as String.
     *
     * @param molecules An iterator for a list of molecules to export.
     * @param format Format specification.
     * @param charset Expected output character set.
     * @param supportMoleculeProperties Specify whether the format is able to
     * store molecule properties
     * @return The molecule list exported into the given format as a String.
     * @throws beldetia.marvin.io.MolExportException Throws in case the export fails.
     * @throws IOException Throws in case of an I/O error during export.
     */
    public static String exportToFormat(Iterator<ChMolecule> molecules, String format, Charset charset, boolean supportMoleculeProperties)
            throws MolExportException, IOException {
        // The iterator is consumed lazily in the same way and cannot be reused afterwards.
        return exportToFormat(Iterators.transform(molecules, getTransformer(supportMoleculeProperties)), format, charset);
    }

    /**
     * Exports a list of molecules into the desired format as String.
     *
     * @param molecules A list of molecules to export.
     * @param format Format specification.
     * @param charset Expected output character set.
     * @return The molecule list exported into the given format as a String.
     * @throws beldetia.marvin.io.MolExportException Throws in case the export fails.
     * @throws IOException Throws in case of an I/O error during export.
     */
    public static String exportToFormat(Iterable<Molecule> molecules, String format, Charset charset)
            throws MolExportException, IOException {
        return exportToFormat(molecules.iterator(), format, charset);
    }

    /**
     * Exports a list of molecules into the desired format as String.
     *
     * @param molecules An iterator for a list of molecules to export.
     * @param format Format specification.
     * @param charset Expected output character set.
     * @return The molecule list exported into the given format as a String.
     * @throws beldetia.marvin.io.MolExportException Throws in case the export fails.
     * @throws IOException Throws in case of an I/O error during export.
     */
    public static String exportToFormat(Iterator<Molecule> molecules, String format, Charset charset)
            throws MolExportException, IOException {
        // The whole export is held in memory, first as bytes and then as the returned String.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Try-with-resources closes the exporter before bos is read, so anything written on close
        // is part of the result.
        try (WsMolExporter mex = new WsMolExporter(bos, format, charset)) {
            // An empty iterator writes no molecules.
            while (molecules.hasNext()) {
                mex.write(molecules.next());
            }
        }
        // Decodes with the same charset the exporter encoded with. An unsupported charset name
        // fails as UnsupportedEncodingException, which is an IOException.
        return bos.toString(charset.name());
    }

    /**
     * Imports molecules from a string in a specified format.
     *
     * @param structures The string content to import the molecules from.
     * @param format The format of the string content.
     * @param charset The expected input charset.
     * @param ignoreErrors Specify whether to ignore the invalid molecules or
     * not.
     * @return A list of imported molecules.
     * @throws beldetia.formats.MolFormatException Invalid molecules have been
     * found.
     * @throws UnsupportedEncodingException The specified charset is not
     * supported.
     * @throws IOException Errors occurred during reading.
     */
    public static List<ChMolecule> importFromString(String structures, String format, Charset charset, boolean ignoreErrors)
            throws MolFormatException, UnsupportedEncodingException, IOException {
        // Encodes and decodes with the same charset, so characters survive the round trip.
        ByteArrayInputStream bis = new ByteArrayInputStream(structures.getBytes(charset));
        // With ignoreErrors false, an invalid molecule fails the import with MolFormatException.
        try (SimpleChMoleculeIterator it = new SimpleChMoleculeIterator(bis, format, charset, ignoreErrors)) {
            // All molecules are copied before the iterator closes, so the returned list stays
            // usable. It cannot be modified.
            return ImmutableList.copyOf(it);
        }
    }

}
