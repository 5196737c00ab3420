/*
 * Produces a TypeScript declaration file from Java service interfaces. generateTypeScript turns
 * each class into an InterfaceType holding its @ServiceOp methods, maps every parameter and result
 * type through typeOf, and writes the collected interfaces with a small ModuleWriter. typeOf asks
 * Jackson to describe the Java type to a TypeVisitor, which records a boolean, number, null or any
 * type. Kinds the visitor does not handle, such as strings and objects, stay any.
 */
package org.nornevio.tsgen;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonAnyFormatVisitor;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonBooleanFormatVisitor;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonFormatVisitorWrapper;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonIntegerFormatVisitor;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonNullFormatVisitor;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonNumberFormatVisitor;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.nornevio.core.service.annotation.ServiceOp;
import org.nornevio.tsgen.jackson.module.Configuration;
import org.nornevio.tsgen.jackson.module.grammar.AnyType;
import org.nornevio.tsgen.jackson.module.grammar.BooleanType;
import org.nornevio.tsgen.jackson.module.grammar.InterfaceType;
import org.nornevio.tsgen.jackson.module.grammar.Module;
import org.nornevio.tsgen.jackson.module.grammar.NumberType;
import org.nornevio.tsgen.jackson.module.grammar.VoidType;
import org.nornevio.tsgen.jackson.module.grammar.base.AbstractNamedType;
import org.nornevio.tsgen.jackson.module.grammar.base.AbstractType;
import org.nornevio.tsgen.jackson.module.visitors.BaseTsJsonFormatVisitor;
import org.nornevio.tsgen.jackson.module.visitors.TsJsonAnyFormatVisitor;
import org.nornevio.tsgen.jackson.module.visitors.TsJsonNullFormatVisitor;
import org.nornevio.tsgen.jackson.module.writer.ModuleWriter;
import org.nornevio.tsgen.jackson.module.writer.WriterPreferences;

/**
 * Writes the TypeScript declarations of service interfaces: each {@link ServiceOp} method with
 * its parameters and result. A type with no TypeScript counterpart here is written as any.
 */
public class TypeScriptGenerator {

    /**
     * Used here only to build Jackson types and drive format visiting, not to serialize.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private final Configuration conf = new Configuration();

    /**
     * Writes the interfaces into {@code <outputDir>/<annotation's simple name>.d.ts}.
     */
    public void generateTypeScript(Set<Class<?>> classes, Class<? extends Annotation> annotation, File outputDir)
            throws IOException {
        // The module's name is the annotation's simple name and also names the output file; for
        // example, Orders gives Orders.d.ts.
        Module module = new Module(annotation.getSimpleName());
        for (Class<?> clazz : classes) {
            InterfaceType interfaceType = new InterfaceType(clazz.getSimpleName());
            // getMethods includes inherited public methods and returns them in no fixed order, so
            // the method order in the output may vary.
            for (Method method : clazz.getMethods()) {
                if (method.isAnnotationPresent(ServiceOp.class)) {
                    Map<String, AbstractType> parameters = new LinkedHashMap<>();
                    for (Parameter parameter : method.getParameters()) {
                        // Parameter names come from reflection and are arg0, arg1 and so on unless
                        // the classes were compiled with -parameters.
                        parameters.put(parameter.getName(), typeOf(parameter.getParameterizedType()));
                    }
                    interfaceType.addMethod(method.getName(), parameters, typeOf(method.getGenericReturnType()));
                }
            }
            // Keyed by simple name, so a later class with the same simple name replaces an earlier
            // one.
            module.getNamedTypes().put(interfaceType.getName(), interfaceType);
        }
        WriterPreferences preferences = new WriterPreferences();
        // Writes only the named types' definitions, one after another, with no module wrapper
        // around them.
        ModuleWriter moduleWriter = (toWrite, writer) -> {
            for (AbstractNamedType namedType : toWrite.getNamedTypes().values()) {
                namedType.writeDef(writer, preferences);
            }
        };
        // If the directory cannot be created, opening the writer below throws IOException.
        outputDir.mkdirs();
        // The file is written as UTF-8 and replaces any existing file of that name.
        try (Writer writer = Files.newBufferedWriter(new File(outputDir, module.getName() + ".d.ts").toPath())) {
            moduleWriter.write(module, writer);
        }
    }

    private AbstractType typeOf(Type type) {
        // Both the primitive and the boxed void map to the void type before Jackson is asked.
        if (type == void.class || type == Void.class) {
            return VoidType.getInstance();
        }
        TypeVisitor visitor = new TypeVisitor();
        try {
            JavaType javaType = mapper.constructType(type);
            mapper.acceptJsonFormatVisitor(javaType, visitor);
        } catch (JsonMappingException | IllegalArgumentException e) {
            return AnyType.getInstance();
        }
        return visitor.type;
    }

    /**
     * Takes the type of what Jackson visits; formats with no type here leave any.
     */
    private class TypeVisitor extends JsonFormatVisitorWrapper.Base {

        private AbstractType type = AnyType.getInstance();

        /**
         * Takes the TypeScript type from the visitor as soon as Jackson asks for it, then hands
         * the visitor back to Jackson.
         */
        private <V extends BaseTsJsonFormatVisitor<?>> V visit(V visitor) {
            type = visitor.getType();
            return visitor;
        }

        @Override
        public JsonAnyFormatVisitor expectAnyFormat(JavaType javaType) {
            return visit(new TsJsonAnyFormatVisitor(null, conf));
        }

        @Override
        public JsonNullFormatVisitor expectNullFormat(JavaType javaType) {
            return visit(new TsJsonNullFormatVisitor(null, conf));
        }

        @Override
        public JsonBooleanFormatVisitor expectBooleanFormat(JavaType javaType) {
            // No visitor is returned, so nothing further is learned; the kind alone sets the type.
            type = BooleanType.getInstance();
            return null;
        }

        @Override
        public JsonNumberFormatVisitor expectNumberFormat(JavaType javaType) {
            type = NumberType.getInstance();
            return null;
        }

        @Override
        public JsonIntegerFormatVisitor expectIntegerFormat(JavaType javaType) {
            // Integers and floating-point numbers both become number, for example int and double.
            type = NumberType.getInstance();
            return null;
        }
    }
}
