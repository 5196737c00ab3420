/*
 * Models a TypeScript interface as a named type with an ordered list of methods and writes it as
 * an export interface declaration. addMethod only collects methods. writeDef emits one line per
 * method in the order added, and each parameter and result type writes itself.
 */
package org.nornevio.tsgen.jackson.module.grammar;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.nornevio.tsgen.jackson.module.grammar.base.AbstractNamedType;
import org.nornevio.tsgen.jackson.module.grammar.base.AbstractType;
import org.nornevio.tsgen.jackson.module.writer.WriterPreferences;

/**
 * An exported interface with its methods.
 */
public class InterfaceType extends AbstractNamedType
{

    /** A method: its name, its parameter types by name, in order, and its result type. */
    private static class Method
    {
        private final String name;
        /**
         * Held as given, not copied; its iteration order is the order in which the parameters are
         * written.
         */
        private final Map<String, AbstractType> parameters;
        private final AbstractType resultType;

        Method(String name, Map<String, AbstractType> parameters, AbstractType resultType)
        {
            this.name = name;
            this.parameters = parameters;
            this.resultType = resultType;
        }
    }

    private final List<Method> methods = new ArrayList<>();

    public InterfaceType(String name)
    {
        super(name);
    }

    /**
     * @param parameters the parameter types by parameter name, in order
     */
    public void addMethod(String name, Map<String, AbstractType> parameters, AbstractType resultType)
    {
        methods.add(new Method(name, parameters, resultType));
    }

    @Override
    public void writeDef(Writer writer, WriterPreferences preferences) throws IOException
    {
        writer.write("export interface " + getName() + " {\n");
        for (Method method : methods)
        {
            writer.write(preferences.getIndentation() + method.name + "(");
            Iterator<Map.Entry<String, AbstractType>> parameters = method.parameters.entrySet().iterator();
            while (parameters.hasNext())
            {
                Map.Entry<String, AbstractType> parameter = parameters.next();
                writer.write(parameter.getKey() + ": ");
                parameter.getValue().write(writer);
                // A separator follows every parameter but the last, so two parameters give id:
                // ..., name: ... and a method with none gives an empty ().
                writer.write(parameters.hasNext() ? ", " : "");
            }
            writer.write("): ");
            method.resultType.write(writer);
            // For example, a method find with one parameter id gives an indented line find(id:
            // <its type>): <result type>; and the interface closes with }.
            writer.write(";\n");
        }
        writer.write("}\n");
    }

}
