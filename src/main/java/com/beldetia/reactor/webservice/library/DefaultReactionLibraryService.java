/*
 * Exposes the reaction library as a REST resource. It reads from a user-database provider plus an
 * optional built-in library, and writes only through the user provider. A write validates the
 * request, turns it into a Reaction, hands it to the user provider, and returns the stored result
 * with its MRV schema and image links filled in by the base class. modifiy chooses insert, update
 * or delete from the request's operation, or from its id when the operation is absent.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.formats.MolFormatException;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2common.dto.DataOperation;
import beldetia.struc.RxnMolecule;

import com.beldetia.reactor.webservice.library.api.ModifiableReactionLibrary;
import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionSchemaRequest;
import com.beldetia.reactor.webservice.library.provider.BuiltInReactionLibraryProvider;
import com.beldetia.reactor.webservice.library.provider.DBBasedReactionProvider;
import com.beldetia.reactor.webservice.library.provider.ReactionProvider;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Collections;

import javax.ws.rs.Path;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@Path("/util/reaction/library")
public class DefaultReactionLibraryService extends ReactionLibraryBase implements ModifiableReactionLibrary {

  /**
   * Database name given to DBBasedReactionProvider for user reactions.
   */
  private static final String USERDB = "_appDb";

  /**
   * Table name used both for the provider and as the first argument of each Reaction built from a
   * request.
   */
  protected static final String USERTABLE = "reaction_library";

  /**
   * The only provider that receives save, edit and delete calls; it is also first in the read
   * list.
   */
  private final ReactionProvider userReactionProvider;

  /**
   * With no field mapper the base class computes no image URLs, and a null config keeps the
   * built-in library at VERSION_2_0.
   */
  public DefaultReactionLibraryService(final DatabaseProvider userReactionDatabase) {
    this(null, userReactionDatabase, null);
  }

  private DefaultReactionLibraryService(final FieldMapper fieldMapper,
                                        final DatabaseProvider userReactionDatabase,
                                        final DefaultReactionLibraryServiceConfig config) {
    this(
        fieldMapper,
        new DBBasedReactionProvider(
            userReactionDatabase,
            USERDB,
            USERTABLE),
        config);
  }

  @Autowired
  private DefaultReactionLibraryService(final FieldMapper fieldMapper,
                                        @Qualifier("userReactionProvider") final ReactionProvider userReactionProvider,
                                        final DefaultReactionLibraryServiceConfig config) {
    // Read providers are the user provider followed by the built-in one. The built-in library is
    // left out only when a config is given and says it is not needed.
    super(
        fieldMapper,
        Lists.<ReactionProvider>newArrayList(
            Iterables.concat(
                Collections.singleton(userReactionProvider),
                config != null && !config.isNeedBuiltInLibrary() 
                  ? ImmutableList.<ReactionProvider>of() 
                  : Collections.singleton(
                    BuiltInReactionLibraryProvider.getInstance(
                      config == null 
                        ? BuiltInReactionLibraryProvider.Version.VERSION_2_0
                        : config.getVersion())))));
    this.userReactionProvider = userReactionProvider;
  }

  @Override
  public Reaction saveReactionSchema(final ReactionSchemaRequest request,
                                     final UriInfo uriInfo) throws MolFormatException {
    // Null width and height make the base class use its default image size when uriInfo is given.
    return generateImageLinkAndSchema(
        userReactionProvider.saveReactionSchema(
            buildReactionFromRequest(request)
        ), null, null, uriInfo
    );
  }

  @Override
  public Reaction editReactionSchema(final int id,
                                     final ReactionSchemaRequest request,
                                     final UriInfo uriInfo) throws MolFormatException {
    return generateImageLinkAndSchema(
        userReactionProvider.editReactionSchema(
            id, 
            buildReactionFromRequest(request)
        ), null, null, uriInfo
    );
 }

  @Override
  public void deleteReactionSchema(final int id) {
    userReactionProvider.deleteReactionSchema(id);
  }

  @Override
  public Reaction modifiy(final ReactionSchemaRequest request,
                          final UriInfo uriInfo) throws MolFormatException {
    // A missing operation is inferred from the id: 0 or a negative id means a new reaction, so id
    // 0 inserts and id 7 updates. The inferred value is written back onto the request.
    if (request.getOperation() == null) {
      if (request.getId() <= 0) {
        request.setOperation(DataOperation.OperationType.INSERT);
      } else {
        request.setOperation(DataOperation.OperationType.UPDATE);
      }
    }
    switch (request.getOperation()) {
      case INSERT:
        return saveReactionSchema(request, uriInfo);
      case UPDATE:
        return editReactionSchema(request.getId(), request, uriInfo);
      case DELETE:
        deleteReactionSchema(request.getId());
        break;
      default:
        break;
    }
    // DELETE and any other operation produce no reaction, so the caller gets null.
    return null;
  }

  private static Reaction buildReactionFromRequest(final ReactionSchemaRequest request) {
    // Parses the structure in its stated format; the checks below throw IllegalArgumentException
    // if it is not a reaction or has no name.
    ChMolecule schema = new ChMolecule(request.getStructure(), request.getFormat());
    Preconditions.checkArgument(
        RxnMolecule.getReaction(schema.getMolecule()) != null
        , "The provided structure is not a reaction!"
    );
    Preconditions.checkArgument(request.getName() != null, "Name is required for reaction!");
    // When the request has its own properties object, that object is the one modified below.
    JsonObject props = request.getProperties() == null ? new JsonObject() : request.getProperties();
    Gson gson = new GsonBuilder().create();
    // Functional groups and mechanisms are stored as JSON trees under their ReactionProperty
    // names, replacing any same-named entries the request sent.
    props
        .add(
            ReactionProperty.FUNCTIONALGROUP.getPropertyName(),
            gson.toJsonTree(
                request.getFunctionalGroups()
            )
        );
    props
        .add(
            ReactionProperty.TYPE.getPropertyName(),
            gson.toJsonTree(
                request.getMechanisms()
            )
        );
    return new Reaction(
        USERTABLE,
        request.getId(),
        request.getName(),
        schema,
        props
    );
  }
}
