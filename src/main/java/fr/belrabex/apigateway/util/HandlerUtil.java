package fr.belrabex.apigateway.util;

public class HandlerUtil {

    /**
     * The station type of a path (a module's name, as piezometer) in the form the backend expects.
     * Any other text is passed on unchanged.
     */
    public static String getStationType(String stationType) {
        switch (stationType) {
            case "piezometer":
                return "piezometry";
            case "qualitometer":
                return "quality";
            case "hydrologicalStation":
                return "hydrometry";
            case "installation":
                return "installation";
            default:
                return stationType;
        }
    }
}
