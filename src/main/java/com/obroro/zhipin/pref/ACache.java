/*
 * Stores values under string keys, one file per key, named by MD5.md5Php of the key inside the
 * ACache folder of the app cache directory. Every put goes through write, which adds a one-byte
 * type tag in front and writes a temporary file before renaming it into place. Every get goes
 * through read, which returns the bytes after the tag only when the tag matches. get hands out one
 * shared instance per directory, and file access is serialized by synchronizing on that instance.
 */
package com.obroro.zhipin.pref;

import android.content.Context;

import com.obroro.zhipin.util.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用的持久键值缓存：每个键一个文件，放在应用缓存目录的 ACache 下，每个应用一个实例，可在任何线程使用。
 * 文件首字节记类型（S 字符串、O 序列化对象、B 字节数组），所以存入的字符串用 getAsObject 取回时仍是 String。
 * 存入 null 即删除该键。
 */
public class ACache {
    private static final byte STRING = 'S';
    private static final byte OBJECT = 'O';
    private static final byte BINARY = 'B';
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Keyed by directory path, so every Context of the same app maps to one instance and therefore
     * one lock.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot create two instances for
     * the same directory.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = INSTANCES.get(dir.getPath());
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(dir.getPath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        write(key, STRING, value == null ? null : value.getBytes(UTF8));
    }

    public void put(String key, Serializable value) {
        // A String passed as Serializable would otherwise be Java-serialized under tag O. Routing
        // it here keeps tag S so getAsString still finds it, and the same cast sends a null value
        // on to deletion.
        if (value == null || value instanceof String) {
            put(key, (String) value);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            write(key, OBJECT, bos.toByteArray());
        } catch (IOException e) {
            // 不可序列化的对象不保存，旧值也清除
            e.printStackTrace();
            remove(key);
        }
    }

    public void put(String key, byte[] value) {
        write(key, BINARY, value);
    }

    public String getAsString(String key) {
        byte[] data = read(key, STRING);
        return data == null ? null : new String(data, UTF8);
    }

    public Object getAsObject(String key) {
        // Strings are tried first because their file carries tag S. For a file tagged O,
        // getAsString returns null and the object path runs instead.
        String s = getAsString(key);
        if (s != null) {
            return s;
        }
        byte[] data = read(key, OBJECT);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                // Throws ClassNotFoundException if the stored class no longer exists, and the
                // catch below then returns null.
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] getAsBinary(String key) {
        return read(key, BINARY);
    }

    public synchronized boolean remove(String key) {
        // Returns false when there is no such file, so removing a missing key reports false.
        return file(key).delete();
    }

    private File file(String key) {
        return new File(dir, MD5.md5Php(key));
    }

    private synchronized void write(String key, byte type, byte[] data) {
        if (data == null) {
            remove(key);
            return;
        }
        // Recreated on every write in case the cache directory was cleared since the last one.
        dir.mkdirs();
        // The temporary file sits next to the target, so renameTo stays within one directory.
        File tmp = new File(dir, MD5.md5Php(key) + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(type);
                out.write(data);
            } finally {
                out.close();
            }
            // The rename moves the finished bytes into place in one step. If it fails, the
            // previous file stays unchanged and the temporary file is deleted below.
            if (!tmp.renameTo(file(key))) {
                throw new IOException("rename failed: " + tmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        }
    }

    /** 读出键的内容（去掉类型字节）；不存在或类型不符时为 null */
    private synchronized byte[] read(String key, byte type) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            // The whole file is read into one array; the length is cast to int, so a file must
            // stay under 2 GB.
            byte[] all = new byte[(int) f.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                in.readFully(all);
            } finally {
                in.close();
            }
            // Example: a file holding S followed by the bytes of "hi" returns those two bytes when
            // asked for type S, and null for O or B. An empty file also gives null.
            if (all.length == 0 || all[0] != type) {
                return null;
            }
            // Drops the tag byte, so callers get back exactly the bytes they stored.
            byte[] data = new byte[all.length - 1];
            System.arraycopy(all, 1, data, 0, data.length);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
