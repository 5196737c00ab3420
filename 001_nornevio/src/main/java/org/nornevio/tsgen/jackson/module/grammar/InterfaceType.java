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
public class InterfaceType extends AbstractNamedType {

    private final List<Object[]> methods = new ArrayList<>();

    public InterfaceType(String name) {
        super(name);
    }

    /**
     * @param parameters the parameter types by parameter name, in order
     */
    public void addMethod(String name, Map<String, AbstractType> parameters, AbstractType resultType) {
        methods.add(new Object[] { name, parameters, resultType });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeDef(Writer writer, WriterPreferences preferences) throws IOException {
        writer.write("export interface " + getName() + " {\n");
        for (Object[] method : methods) {
            writer.write(preferences.getIndentation() + method[0] + "(");
            Iterator<Map.Entry<String, AbstractType>> parameters = ((Map<String, AbstractType>) method[1]).entrySet()
                    .iterator();
            while (parameters.hasNext()) {
                Map.Entry<String, AbstractType> parameter = parameters.next();
                writer.write(parameter.getKey() + ": ");
                parameter.getValue().write(writer);
                writer.write(parameters.hasNext() ? ", " : "");
            }
            writer.write("): ");
            ((AbstractType) method[2]).write(writer);
            writer.write(";\n");
        }
        writer.write("}\n");
    }
}
