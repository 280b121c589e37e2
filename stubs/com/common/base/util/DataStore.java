package com.common.base.util;

// Stand-in for the app's file/object store library.
// Everything lives under <filesDir>/datastore; objects use Java serialization.

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataStore {

    private static File root(Context context) {
        File dir = new File(context.getFilesDir(), "datastore");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File objectFile(Context context, String dir, String key) {
        File folder = new File(root(context), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, key);
    }

    /** The stored object, or null when it is absent or cannot be read. */
    public static Object readObject(Context context, String dir, String key) {
        File file = objectFile(context, dir, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static Object get(Context context, String dir, String key) {
        return readObject(context, dir, key);
    }

    public static void saveObject(Context context, String dir, String key, Object value) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(objectFile(context, dir, key)));
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    public static void put(Context context, String dir, String key, Object value) {
        saveObject(context, dir, key, value);
    }

    public static void saveString(Context context, String fileName, String text) {
        try {
            writeFile(new File(root(context), fileName), text == null ? new byte[0] : text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveText(Context context, String fileName, String text) {
        saveString(context, fileName, text);
    }

    public static void saveBytes(Context context, String fileName, byte[] data) {
        saveBytes(context, fileName, data, true);
    }

    /** With overwrite false an existing file is kept as it is. */
    public static void saveBytes(Context context, String fileName, byte[] data, boolean overwrite) {
        File file = new File(root(context), fileName);
        if (!overwrite && file.exists()) {
            return;
        }
        try {
            writeFile(file, data == null ? new byte[0] : data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Absolute path of a file saved by saveString/saveText/saveBytes. */
    public static String getFilePath(String fileName, Context context) {
        return new File(root(context), fileName).getAbsolutePath();
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
