/*
 * Serves reads across a set of reaction providers kept in insertion order and keyed by name. It
 * lists and filters over all providers, lists or looks up within one, and merges their type
 * hierarchies. A single-reaction result passes through generateImageLinkAndSchema, which adds an
 * MRV schema and, when a UriInfo is given, an SVG image URL computed by the field mapper plus two
 * service URLs keyed by the example molecule's cache key. List results are sorted alphabetically
 * and get no generated links.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.resources.StructureDetailsResource;
import beldetia.jchem.ws2common.services.ContentService;
import beldetia.jchem.ws2common.services.DetailService;
import beldetia.jchem.ws2common.services.UtilService;

import com.beldetia.connect.common.jersey.GsonJsonProvider;
import com.beldetia.connect.common.util.ExceptionHandler;
import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionLibrary;
import com.beldetia.reactor.webservice.library.api.ReactionTypeHierarchy;
import com.beldetia.reactor.webservice.library.provider.ReactionProvider;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of {@link ReactionLibrary} methods.
 *
 */
class ReactionLibraryBase implements ReactionLibrary {
  
  private static final Logger LOG = LoggerFactory.getLogger(ReactionLibraryBase.class);
  
  /**
   * Default output width of imageURLs
   */
  private static final int DEFAULT_IMAGE_WIDTH = 520;
  
  /**
   * Default output height of imageURLs
   */
  private static final int DEFAULT_IMAGE_HEIGHT = 200;

  /**
   * Providers mapped by names.
   */
  private Map<String, ReactionProvider> providers = Maps.newLinkedHashMap();
  
  /**
   * Mapper used to calculate image links.
   */
  private final FieldMapper fieldMapper;

  ReactionLibraryBase(final FieldMapper fieldMapper, final List<ReactionProvider> reactionProviders) {
    this.fieldMapper = fieldMapper;
    for (ReactionProvider provider : reactionProviders) {
      // Providers are keyed by name, so a later provider with the same name replaces an earlier
      // one while keeping the earlier one's position.
      providers.put(provider.getName(), provider);
    }
  }
  
  protected Reaction generateImageLinkAndSchema(final Reaction reaction
                                                , final Integer width
                                                , final Integer height
                                                , final UriInfo uriInfo) {
    try {
      // The schema is exported even without uriInfo; an export IOException is rethrown through
      // ExceptionHandler.asIllegalState.
      reaction.setReactionSchema(reaction.getSchema().exportToFormat("mrv"));
    } catch (IOException e) {
      throw ExceptionHandler.asIllegalState(e);
    }
    if (uriInfo != null) {
      Integer actWidth = width;
      Integer actHeight = height;
      // Defaults apply only when both sizes are missing; width 300 with no height passes 300 and
      // null on unchanged.
      if (width == null && height == null) {
        actWidth = DEFAULT_IMAGE_WIDTH;
        actHeight = DEFAULT_IMAGE_HEIGHT;
      }
      // All three links describe the reaction's example molecule, not its schema.
      ChMolecule example = reaction.getExample();
      reaction.setImageURL(generateImageURL(example, actWidth, actHeight, "svg", uriInfo));
      Map<String, Object> parametersCalc = Maps.newLinkedHashMap();
      // The cache key fills the id template of the resource paths below, and fieldPath selects the
      // image field.
      parametersCalc.put("id", example.getCacheKey());
      parametersCalc.put("fieldPath", "image");
      // Builds the path from the @Path values of the service classes and methods, then fills its
      // templates from the map.
      String imageCalcURL = uriInfo
        .getBaseUriBuilder()
          .path(UtilService.class)
          .path(DetailService.class, "getStructureDetails")
          .path(StructureDetailsResource.class, "field")
        .buildFromMap(parametersCalc)
      .toString();
      reaction.setImageCalcURL(imageCalcURL);
      
      Map<String, Object> parametersBase = Maps.newLinkedHashMap();
      parametersBase.put("id", example.getCacheKey());
      String imageBaseURL = uriInfo
        .getBaseUriBuilder()
          .path(UtilService.class)
          .path(ContentService.class, "displayImageWithQueryParams")
      .buildFromMap(parametersBase).toString();
      reaction.setImageBaseURL(imageBaseURL);
    }
    return reaction;
  }
  
  private String generateImageURL(final ChMolecule mol
                                  , final Integer width
                                  , final Integer height
                                  , final String extension
                                  , final UriInfo uriInfo) {
    // Without a field mapper no image URL can be computed, so the caller stores null.
    if (fieldMapper == null) {
      return null;
    }
    ImageParameters parameters = new ImageParameters();
    parameters.setType(extension);
    parameters.setWidth(width);
    parameters.setHeight(height);

    try {
      // Builds the calculator from the expression imageLink(), with ImageParameters as its
      // parameter type.
      ParameterizedFieldCalculator<String, ChMolecule, ImageParameters> linkCalculator 
        = fieldMapper
          .getCalculatorFactory()
            .calculatorFromString("imageLink()", String.class, ImageParameters.class);
      List<ChMolecule> molecules = Lists.newArrayList();
      molecules.add(mol);
      // Runs the calculator over a one-element list and takes the first result, passing the image
      // parameters as a JSON tree.
      return fieldMapper
        .calculateField(
          molecules, 
          linkCalculator, 
          GsonJsonProvider
            .getGson()
              .toJsonTree(parameters), 
          new FieldMapperContext(uriInfo, null), 
          true)
        .get(0)
          .<String>tryGetResult();
    } catch (Exception e) {
      // Any failure leaves the image URL null while the other two links are still set.
      LOG.warn("image cannot be generated", e);
      return null;
    }
  }

  private ReactionProvider getReactionProvider(final String source) {
    return providers.get(source);
  }

  private Iterable<ReactionProvider> getReactionProviders() {
    return providers.values();
  }

  /**
   * Returns a lazy view: providers are asked for their reactions each time it is iterated, in
   * provider order.
   */
  private Iterable<Reaction> getAllReactions() {
    return
        Iterables.concat(
            Iterables.transform(
              getReactionProviders(),
              new Function<ReactionProvider, Iterable<Reaction>>() {
                @Override
                public Iterable<Reaction> apply(final ReactionProvider provider) {
                  return provider.getReactions().values();
                }
              }
            )
        );
  }

  @Override
  public final List<Reaction> getReactions(final String name,
                                           final String tag,
                                           final UriInfo uriInfo) {
    Iterable<Reaction> reactions;
    // Filtering happens if either name or tag is non-empty. The two predicates are ORed, and each
    // rejects everything when its own filter is empty, so name "ox" with no tag matches by name
    // alone.
    if ((name != null && !"".equals(name)) || (tag != null && !"".equals(tag))) {
      reactions =
              Iterables.filter(getAllReactions(),
                      Predicates.or(
                              new ReactionNameFilter(name),
                              new ReactionTagFilter(tag)));
    } else {
      reactions = getAllReactions();
    }
    // Copies the lazy view into a list so it can be sorted.
    List<Reaction> result = Lists.newArrayList(reactions);

    Collections.sort(result, Reaction.ALPHABETICAL_ORDERING);
    return result;  
  }

  @Override
  public final ReactionTypeHierarchy getReactionTypeHierarchy() {
    ReactionTypeHierarchy typeHierarchy = new ReactionTypeHierarchy();
    for (ReactionProvider provider : getReactionProviders()) {
      // Folds each provider's hierarchy into the result, starting from an empty one.
      typeHierarchy = typeHierarchy.merge(provider.getReactionTypeHierarchy());
    }
    return typeHierarchy;
  }

  @Override
  public final Reaction getReactionById(final String source,
                                        final int id,
                                        final Integer width,
                                        final Integer height,
                                        final UriInfo uriInfo) {
    // An unknown source name, or an id missing from that provider, gives null rather than an
    // exception.
    ReactionProvider provider = getReactionProvider(source);
    if (provider == null) {
      return null;
    }
    Reaction reaction = provider.getReactions().get(id);
    if (reaction == null) {
      return null;
    }
    return generateImageLinkAndSchema(reaction, width, height, uriInfo);
  }

  @Override
  public final List<Reaction> getReactions(final String source,
                                           final UriInfo uriInfo) {
    ReactionProvider provider = getReactionProvider(source);

    if (provider == null) {
      return ImmutableList.of();
    }

    // Unlike getReactionById, this list is only sorted; no schema or image links are generated.
    List<Reaction> result = Lists.newArrayList(provider.getReactions().values());
    Collections.sort(result, Reaction.ALPHABETICAL_ORDERING);
    return result;  
  }

}
