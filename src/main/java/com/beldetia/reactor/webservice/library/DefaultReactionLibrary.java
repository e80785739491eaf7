/*
 * REST endpoint for a reaction library. It combines a bundled library, when configured, with a
 * user library kept in a table of the application database. Reads can target one source by name.
 * Save, edit and delete always go to the user library, and each successful write then calls
 * inValidate on the user table. Each request is turned into a stored structure by importing the
 * structure text, cleaning it, and moving the name, mechanisms and functional groups into extra
 * data.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.simpledb.SimpleDbHandler;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2common.dto.DataOperation;
import beldetia.struc.Molecule;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Path("/util/reaction/library")
public class DefaultReactionLibrary extends MultisourceReactionLibrary {

    private static final String USERDB = "_appDb";
    protected static final String USERTABLE = "reaction_library";

    private final SingleSourceReactionLibrary userLibrary;

    @Autowired
    public DefaultReactionLibrary(
            FieldMapper fieldMapper,
            SimpleDbHandler dbHandler,
            LibraryConfig config) {
        super();

        // With no configuration the bundled library is included, and it is added before the user
        // library.
        if (config == null || config.isNeedBuiltInLibrary()) {
            ReactionProvider builtInProvider = new BuiltInReactionLibraryProvider();
            SingleSourceReactionLibrary builtInLibrary = SingleSourceReactionLibrary.getLibrary(builtInProvider);
            addSource(builtInLibrary);
        }

        userLibrary = SingleSourceReactionLibrary.getLibrary(new DBBasedReactionProvider(dbHandler, USERDB, USERTABLE));
        addSource(userLibrary);

        if(fieldMapper != null) {
            setFieldMapper(fieldMapper);
        }
    }

    public DefaultReactionLibrary(
            FieldMapper fieldMapper,
            SimpleDbHandler dbHandler) {
        this(fieldMapper, dbHandler, null);
    }

    public DefaultReactionLibrary(
            SimpleDbHandler dbHandler) {
    	this(null, dbHandler, null);
    }

    @GET
    @Path("/{source}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Reaction> getReactions(
            @PathParam(value = "source") String source) {

        // A null source falls back to the parent's combined list, called with two empty arguments.
        // Source names match case-insensitively, and an unknown name gives an empty list.
        if(source == null) {
            return getReactions("", "");
        }
        for (SingleSourceReactionLibrary sublib : sublibs) {
            if(source.equalsIgnoreCase(sublib.getSource())) {
                return sublib.getReactions();
            }
        }
        return Collections.emptyList();
    }

    @POST
    @Path("/save")
    @Produces(MediaType.APPLICATION_JSON)
    public DetailedReaction saveReactionSchema(ReactionSchemaRequest request) throws MolFormatException {
        ChMolecule chMolecule = buildChMolecule(request);
        DetailedReaction savedStructure = userLibrary.saveReactionSchema(chMolecule);

        // This runs only after the save succeeds; a failed save throws before reaching it.
        inValidate(USERTABLE);
        return savedStructure;
    }

    private static ChMolecule buildChMolecule(ReactionSchemaRequest request) throws MolFormatException {
        Molecule molecule = MolImporter.importMol(request.getStructure(), request.getFormat());
        Cleaner.clean(molecule, 2);
        Map<String, Object> properties = new HashMap<String, Object>();
        // Each overwrite clears the property on the molecule and puts the request's value into the
        // extra data. Request values therefore replace those stored on the structure, even when
        // the request value is null.
        overwriteProperty(molecule, properties, ReactionProvider.ReactionProperty.NAME_PROPERTY.getName(), request.getName());
        overwriteProperty(molecule, properties, ReactionProvider.ReactionProperty.CATEGORY_PROPERTY.getName(), request.getMechanismsAsString());
        overwriteProperty(molecule, properties, DetailedReaction.Properties.FUNCTIONALGROUP.toString(), request.getFunctionalGroupsAsString());
        // A request without a name is rejected here, before the database is touched.
        if(isStructureValid(properties)) {
            ChMolecule structure = new ChMolecule(molecule);
            structure.setAdditionalData(properties);
            return structure;
        }
        throw new IllegalArgumentException("The given request doesn't contain name data.");
    }

    private static void overwriteProperty(Molecule molecule, Map<String, Object> properties, String key, String value) {
        molecule.setProperty(key, null);
        properties.put(key, value);
    }

    private static boolean isStructureValid(Map<String, Object> properties) {
        return properties.get(ReactionProvider.ReactionProperty.NAME_PROPERTY.getName()) != null;
    }

    @POST
    @Path("/edit/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public DetailedReaction editReactionSchema(@PathParam(value = "id") int id, ReactionSchemaRequest request) throws MolFormatException {
        DetailedReaction editedStructure = userLibrary.editReactionSchema(id, buildChMolecule(request));
        inValidate(USERTABLE);
        return editedStructure;
    }

    @POST
    @Path("/delete/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public void deleteReactionSchema(@PathParam(value = "id") int id) {
        userLibrary.deleteReactionSchema(id);
        inValidate(USERTABLE);
    }

    @POST
    @Path("/operation")
    @Produces(MediaType.APPLICATION_JSON)
    public DetailedReaction modifiy(ReactionSchemaRequest request) throws MolFormatException {
        // When no operation is given, an id of zero or less means insert and a positive id means
        // update. For example, id 0 inserts a new record, while id 12 updates record 12.
        if (request.getOperation() == null) {
            if (request.getId() <= 0) {
                request.setOperation(DataOperation.OperationType.INSERT);
            } else {
                request.setOperation(DataOperation.OperationType.UPDATE);
            }
        }

        switch (request.getOperation()) {
            case INSERT:
                return saveReactionSchema(request);

            case UPDATE:
                return editReactionSchema(request.getId(), request);

            case DELETE:
                // After the delete, control falls through to default, so the response is null.
                deleteReactionSchema(request.getId());

            default:
                return null;
        }
    }

}
