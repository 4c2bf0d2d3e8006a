package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a field or property of an object.
 */
public final class FieldDescriptor {

    /**
     * Part of equality together with properties; build() and of() never leave it null.
     */
    private final String name;

    /**
     * Keyed by annotation type, so each type appears at most once; built instances get an empty or
     * unmodifiable map.
     */
    private final Map<Class<?>, Object> properties;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof FieldDescriptor)) {
            return false;
        }

        FieldDescriptor otherDescriptor = (FieldDescriptor) other;
        return this.name.equals(otherDescriptor.name) && this.properties.equals(otherDescriptor.properties);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, keeping equal descriptors at equal hash codes.
        return name.hashCode() * 31 + properties.hashCode();
    }

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptorBuilder builder(String name) {
        return new FieldDescriptorBuilder(name);
    }

    /**
     * Same as a builder with no properties added; it equals such a built descriptor because both
     * maps are empty.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    public String getName() {
        return name;
    }

    /**
     * The cast is safe because addProperty stores each annotation under its own annotationType().
     * Returns null when the type is absent.
     */
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getProperty(Class<T> protoAnnotationType) {
        return (T) properties.get(protoAnnotationType);
    }

    @Override
    public String toString() {
        return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + "}";
    }

    /**
     * A builder for a FieldDescriptor.
     */
    public static final class FieldDescriptorBuilder {

        private final String name;
        private Map<Class<?>, Object> properties = null;

        FieldDescriptorBuilder(String name) {
            this.name = name;
        }

        /**
         * Creates an immutable instance of Field Descriptor. Any other interactions with this builder, in
         * particular the method addProperty, after this method call will have no effect.
         */
        public FieldDescriptor build() {
            // The map is copied, so later addProperty calls do not reach descriptors already
            // built.
            return new FieldDescriptor(
                    name,
                    properties == null
                            ? Collections.<Class<?>, Object>emptyMap()
                            : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        /**
         * Adds a retrieved field property. Multiple properties can be added, but only one of each type.
         */
        public <T extends Annotation> FieldDescriptorBuilder addProperty(T protoAnnotation) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // A second annotation of the same type replaces the first.
            properties.put(protoAnnotation.annotationType(), protoAnnotation);
            return this;
        }
    }
}
