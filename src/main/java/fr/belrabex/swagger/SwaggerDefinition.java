package fr.belrabex.swagger;

import java.util.List;

import scala.Tuple3;

/**
 * A model of the API description: each field's name, Java type and whether it is required.
 */
public abstract class SwaggerDefinition {

    public abstract List<Tuple3<String, Class<?>, Boolean>> getDefinition();

    protected Tuple3<String, Class<?>, Boolean> getTuple(String name, Class<?> type) {
        return new Tuple3<>(name, type, false);
    }
}
