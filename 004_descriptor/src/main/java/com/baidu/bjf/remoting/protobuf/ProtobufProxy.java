package com.baidu.bjf.remoting.protobuf;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Gives the codec of a POJO class: its generated class {@code <class name>$$JProtoBufClass} when
 * there is one, otherwise a {@link FieldMetadataCodec} that works from the POJO's
 * {@link ProtobufField} annotations. One codec is made per class and reused.
 */
public class ProtobufProxy {

    /**
     * The debug output path that codecs pass on to nested codecs, per thread.
     */
    public static final ThreadLocal<File> OUTPUT_PATH = new ThreadLocal<File>();

    /** Suffix of the generated codec class names. */
    private static final String CODEC_CLASS_SUFFIX = "$$JProtoBufClass";

    /** Codecs by POJO class. */
    private static final ConcurrentMap<Class<?>, Codec<?>> CODECS = new ConcurrentHashMap<Class<?>, Codec<?>>();

    /**
     * Gives the codec of a POJO class. Codecs here are loaded or built, not generated, so nothing
     * is written to the output path.
     * 
     * @param pojoClass the POJO class
     * @param debug whether a generating codec would write its source for debugging
     * @param path where a generating codec would write its source
     * @return the codec of the class
     */
    @SuppressWarnings("unchecked")
    public static <T> Codec<T> create(Class<T> pojoClass, boolean debug, File path) {
        Codec<T> codec = (Codec<T>) CODECS.get(pojoClass);
        if (codec != null) {
            return codec;
        }
        try {
            Class<?> codecClass = Class.forName(pojoClass.getName() + CODEC_CLASS_SUFFIX, true,
                    pojoClass.getClassLoader());
            codec = (Codec<T>) codecClass.newInstance();
        } catch (ClassNotFoundException e) {
            codec = new FieldMetadataCodec<T>(pojoClass);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Cannot create the codec of " + pojoClass.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create the codec of " + pojoClass.getName(), e);
        }
        Codec<T> existing = (Codec<T>) CODECS.putIfAbsent(pojoClass, codec);
        return existing != null ? existing : codec;
    }
}
