package anf.schoolbok;

/**
 * One row of a CustomAdapter list: four texts, named after their places in the row.
 */
public class DataModel {
    private final String name;
    private final String type;
    private final String version_number;
    private final String feature;

    public DataModel(String name, String type, String version_number, String feature) {
        this.name = name;
        this.type = type;
        this.version_number = version_number;
        this.feature = feature;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVersion_number() {
        return version_number;
    }

    public String getFeature() {
        return feature;
    }
}
