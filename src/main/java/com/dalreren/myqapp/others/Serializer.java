/*
 * Both directions use Java object serialization, so every object reachable from the root must
 * implement Serializable, or serialize throws NotSerializableException.
 */
package com.dalreren.myqapp.others;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns Serializable models and lists into bytes for Bundles and Intents, and back.
 */
public class Serializer {

    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        // Closing flushes the stream's buffered block data before toByteArray reads the bytes.
        // Reading them earlier could give a truncated stream.
        oos.close();
        return bos.toByteArray();
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            // The caller must cast the result. Bytes that did not come from serialize fail with an
            // IOException, such as StreamCorruptedException.
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
