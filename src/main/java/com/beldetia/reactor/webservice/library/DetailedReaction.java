/*
 * A reaction with extra descriptive data: description, temperature, yield, safety level,
 * environmental hazard, example and image URL. Values arrive as name and text pairs through
 * setProperty, which matches names case-insensitively against the lower-case enum names. Numeric
 * codes become enum states, and functional groups extend the inherited lists. equals and hashCode
 * come from Reaction, so the extra fields play no part in equality.
 */
package com.beldetia.reactor.webservice.library;

import java.util.Arrays;
import java.util.List;

public class DetailedReaction extends Reaction {

    private String description;
    private String temperature;
    private String yield;
    private HazardState environmentHazard;
    private Safety safety;
    /**
     * Transient, so Java serialization leaves it out.
     */
    private transient String example;
    private String imageURL;

	enum Safety {
        LOW(1),
        MEDIUM(2),
        HIGH(3);

        private final int index;

        Safety(int index) {
            this.index = index;
        }

        /**
         * Returns the level with the matching code, so 2 gives MEDIUM; any code outside 1 to 3
         * gives null.
         */
        static Safety getStateByIndex(int index) {
            for(Safety state: values()) {
                if(state.index == index) {
                    return state;
                }
            }
            return null;
        }
    }

    enum HazardState {
        HARMLESS(1),
        /**
         * Codes 2 and 3 both map to HAZARDOUS, so getStateByIndex(3) returns HAZARDOUS, while 0 or
         * 4 return null.
         */
        HAZARDOUS(2,3);

        private final int[] indexes;

        HazardState(int... indexes) {
            this.indexes = indexes;
        }

        static HazardState getStateByIndex(int index) {
            for(HazardState state: values()) {
                for (int i = 0; i < state.indexes.length; i++) {
                    if(index == state.indexes[i]) {
                        return state;
                    }
                }
            }
            return null;
        }
    }

    enum Properties {
        DESCRIPTION,
        TEMPERATURE,
        YIELD,
        SAFETY,
        ENVIRONMENTAL,
        EXAMPLE,
        FUNCTIONALGROUP;

        /**
         * These lower-case names, such as "functionalgroup", are the keys read from stored data.
         */
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    public DetailedReaction(int id, String source, String name, List<String> categories, List<String> rules) {
        super(id, source, name, categories, rules);
    }

    public DetailedReaction(Reaction reaction) {
        super(reaction.getId(), reaction.getSource(), reaction.getName(), reaction.getCategories(), reaction.getRules());
        // Copies the schema text when there is one, and otherwise falls back to the schema
        // molecule.
        if (reaction.getSchemaString() == null){
            setSchema(reaction.getSchema());
        } else {
            setSchemaString(reaction.getSchemaString());
        }
    }

    public void setProperty(String key, String value) {
        if(key.equalsIgnoreCase(Properties.DESCRIPTION.toString())) {
            setDescription(value);
        } else if(key.equalsIgnoreCase(Properties.TEMPERATURE.toString())) {
            setTemperature(value);
        } else if(key.equalsIgnoreCase(Properties.YIELD.toString())) {
            setYield(value);
        } else if(key.equalsIgnoreCase(Properties.SAFETY.toString()) && value != null) {
            setSafety(Integer.parseInt(value));
        } else if(key.equalsIgnoreCase(Properties.ENVIRONMENTAL.toString()) && value != null) {
            setEnvironmentHazard(Integer.parseInt(value));
        } else {
            // Any other key goes on to the example and functional-group checks, and a key that
            // matches neither is ignored.
            setGeneratedProperties(key, value);
        }
    }

    private void setGeneratedProperties(String key, String value) {
        if(key.equalsIgnoreCase(Properties.EXAMPLE.toString())) {
            setExample(value);
        } else if(key.equalsIgnoreCase(Properties.FUNCTIONALGROUP.toString())) {
            // A value such as "amine, ester" is split on comma plus space, and the parts are
            // appended to both the inherited categories and the functional groups. A null value
            // throws here.
            categories.addAll(Arrays.asList(value.split(", ")));
            functionalGroups.addAll(Arrays.asList(value.split(", ")));
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getYield() {
        return yield;
    }

    public void setYield(String yield) {
        this.yield = yield;
    }

    public HazardState getEnvironmentHazard() {
        return environmentHazard;
    }

    public void setEnvironmentHazard(int environmentHazard) {
        this.environmentHazard = HazardState.getStateByIndex(environmentHazard);
    }

    public Safety getSafety() {
        return safety;
    }

    public void setSafety(int safety) {
        this.safety = Safety.getStateByIndex(safety);
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int hashCode() {
        return super.hashCode();
    }

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

}
