/*
 * Declares the documented shape of a distribution unit: getDefinition returns ten field
 * descriptors, each built by the inherited getTuple from a JSON field name and its Java type.
 */
package fr.belrabex.apigateway.distributionUnit.model;

import fr.belrabex.swagger.SwaggerDefinition;

import java.util.Arrays;
import java.util.List;

import scala.Tuple3;

public class DistributionUnit extends SwaggerDefinition {

    @Override
    public List<Tuple3<String, Class<?>, Boolean>> getDefinition() {
        // Arrays.asList gives a fixed-size list, so callers can read or replace entries but not
        // add or remove them.
        return Arrays.asList(
                getTuple("id", Integer.class),
                getTuple("code", String.class),
                getTuple("name", String.class),
                getTuple("geographicSector", String.class),
                getTuple("creationDate", Integer.class),
                getTuple("exploitationModeCode", Integer.class),
                getTuple("subscriberNumber", Double.class),
                getTuple("productionQuantity", Double.class),
                getTuple("distributedQuantity", Double.class),
                getTuple("descriptive", String.class));
    }
}
