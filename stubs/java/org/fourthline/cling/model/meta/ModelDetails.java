// Stand-in for Cling's ModelDetails (Cling is not served by Maven Central).
package org.fourthline.cling.model.meta;

public class ModelDetails {
    private final String modelName;

    public ModelDetails(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }
}
