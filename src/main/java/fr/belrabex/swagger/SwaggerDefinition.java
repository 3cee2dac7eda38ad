package fr.belrabex.swagger;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Map;

import scala.Tuple3;

/**
 * A model of the API description: each field's name, Java type and whether it is required.
 */
public abstract class SwaggerDefinition {

    public abstract List<Tuple3<String, Class<?>, Boolean>> getDefinition();

    protected Tuple3<String, Class<?>, Boolean> getTuple(String name, Class<?> type) {
        return new Tuple3<>(name, type, false);
    }

    private static final Map<Class<?>, String> TYPES = Map.of(
            Integer.class, "integer", Double.class, "number", String.class, "string", Boolean.class, "boolean");

    /**
     * The Swagger 2.0 schema of the definition: each field with its JSON type, and the required ones.
     */
    public JsonObject toSwagger() {
        JsonObject properties = new JsonObject();
        JsonArray required = new JsonArray();
        for (Tuple3<String, Class<?>, Boolean> field : getDefinition()) {
            properties.put(field._1(), new JsonObject().put("type", TYPES.get(field._2())));
            if (field._3()) {
                required.add(field._1());
            }
        }
        return new JsonObject().put("type", "object").put("properties", properties).put("required", required);
    }
}
