/*
 * Read-only provider over a single reaction stream. Subclasses open the stream, loadReactions
 * parses it fully into a list, and the base class caches the result. Every write operation throws
 * UnsupportedOperationException.
 */
package com.beldetia.reactor.webservice.library.provider;

import beldetia.jchem.importer.source.SimpleChMoleculeIterator;
import beldetia.jchem.ws2base.dto.ChMolecule;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.beldetia.reactor.webservice.library.api.Reaction;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileBasedReactionProvider extends AbstractReactionProvider {
	
	private static final Logger LOG = LoggerFactory.getLogger(FileBasedReactionProvider.class);

	public FileBasedReactionProvider(String name) {
		super(name, true);
	}
	
	protected abstract InputStream open();

	@Override
	protected Iterable<ChMolecule> loadReactions() {
		// Parsed as UTF-8; the list is filled before try-with-resources closes the iterator, so
		// the result outlives the stream.
		try (SimpleChMoleculeIterator iterator = new SimpleChMoleculeIterator(open(), null, StandardCharsets.UTF_8, true)) {
			return Lists.newArrayList(iterator);
		} catch (UnsupportedEncodingException e) {
			throw ExceptionHandler.asIllegalState(e.getMessage(), e);
		} catch (IOException e) {
			throw ExceptionHandler.asIllegalState(e.getMessage(), e);
		}
	}
	
	@Override
	public Reaction saveReactionSchema(Reaction reaction) {
		throw new UnsupportedOperationException("File based provider does not support reaction saving.");
	}

	@Override
	public Reaction editReactionSchema(int id, Reaction reaction) {
		throw new UnsupportedOperationException("File based provider does not support reaction editing.");
	}

	@Override
	public void deleteReactionSchema(int id) {
		throw new UnsupportedOperationException("File based provider does not support reaction deleting.");
	}

}
