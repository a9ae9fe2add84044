/*
 * Keeps objects as fastjson bytes in a byte-bounded in-memory LruCache, backed either by an okhttp
 * DiskLruCache (put/get/remove/clear) or by plain files in a private storage directory
 * (putStorage/getStorage/removeStorage/clearStorage). clearAll empties all three. Every caller key
 * goes through getUniKey, which yields a short key starting with a type letter ('c' or 'a'). That
 * key names the memory entry, the disk entry and the storage file, and the letter lets clear and
 * clearStorage pick their own memory entries. One read-write lock guards all of it: lookups take
 * the read lock, and writes and removals take the write lock. The shared MANAGER instance is built
 * once in a static initializer.
 */
package com.obroro.zhipin.data;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.obroro.zhipin.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.internal.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.Buffer;
import okio.Sink;
import okio.Source;

/**
 * 数据缓存
 */
public class DataSaveManager {
    /**
     * 86,400,000 ms is 24 × 60 × 60 × 1000, one day, in the unit that maxCacheMillis takes.
     */
    public static final long DAY = 86400000L;

    /**
     * 类型：缓存
     * <ul>
     * <li>方法{@link #clear()}会清理此类型的缓存</li>
     * </ul>
     */
    public static final int TYPE_CACHE = 0x01;

    /**
     * 类型：备份
     * <ul>
     * <li>方法{@link #clear()}不会清理此类型的内存缓存</li>
     * </ul>
     */
    public static final int TYPE_API = 0x02;


    public static final DataSaveManager MANAGER;
    /**
     * Subdirectory of the app's files dir that holds one file per putStorage key. It is separate
     * from the cache directory used by the DiskLruCache.
     */
    private static final String STORAGE_DIR = "usersetting";

    static {
        // Disk entries live in the "api" subdirectory with cache version 0 and a limit of 128 ×
        // 1024 × 1024 = 134,217,728 bytes.
        MANAGER = new DataSaveManager("api", 0, 128 * 1024 * 1024);
    }

    /**
     * 内存缓存
     */
    LruCache<String, byte[]> mLruCache;
    /**
     * 文件缓存
     */
    DiskLruCache mDiskLruCache;
    /**
     * Reentrant read-write lock, so several lookups can run at once while puts, removals and
     * clears run alone.
     */
    ReadWriteLock mLock;

    /**
     * Memory budget in bytes is one eighth of the memory class, e.g. 192 MB gives 192 × 1024 ×
     * 1024 / 8 = 25,165,824 bytes. The disk cache uses the external cache dir only when external
     * storage is mounted, and keeps two values per entry: index 0 holds the data and index 1 holds
     * the save time.
     */
    protected DataSaveManager(String dir, int version, long size) {
        mLock = new ReentrantReadWriteLock();

        App app = App.self();
        int memoryCacheCapacity = ((ActivityManager) app
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8;
        mLruCache = new MLruCache(memoryCacheCapacity);
        File root = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? App
                .self().getExternalCacheDir() : App.self().getCacheDir();
        mDiskLruCache = DiskLruCache.create(FileSystem.SYSTEM, new File(root, dir), version, 2, size);


        //如果内存（当前应用）不足，手动清理
        app.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // At TRIM_MEMORY_UI_HIDDEN and the higher background levels, every memory entry is
                // dropped. The disk cache and storage files are kept, so later lookups fall back
                // to them.
                if (level >= TRIM_MEMORY_UI_HIDDEN) {
                    mLruCache.evictAll();
                    return;
                }

                // The target is the current size minus a shortfall: free memory below half the cap
                // when the cap exceeds 100 MiB, else free memory below 50 MiB. Example: size 20
                // MiB, cap 24 MiB, 40 MiB available gives 20 − (50 − 40) = 10 MiB. With 60 MiB
                // available the shortfall is negative, the target exceeds the size, and trimming
                // does nothing.
                int targetSize = mLruCache.size();
                int max = mLruCache.maxSize();
                ActivityManager activityManager = (ActivityManager) App.self().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                long available = memoryInfo.availMem;
                if (max > 100 * 1024 * 1024) {
                    targetSize -= (int) (max / 2 - available);
                } else {
                    targetSize -= (int) (50 * 1024 * 1024 - available);
                }

                // A target of zero or less skips trimming.
                if (targetSize > 0) {
                    mLruCache.trimToSize(targetSize);
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        });
    }


    /**
     * 保存缓存数据<br>
     * 注意：value为null时将移除对应的缓存
     *
     * @param key
     * @param value
     * @param type  参考值
     *              <ul>
     *              <li>{@link #TYPE_CACHE}</li>
     *              <li>{@link #TYPE_API}</li>
     *              </ul>
     */
    public void put(final String key, final Object value, final int type) {
        // The key is built before locking, so an unknown type throws IllegalArgumentException
        // without leaving the write lock held.
        final String uniKey = getUniKey(key, type);
        mLock.writeLock().lock();
        try {
            byte[] bytes = null;
            // A null value removes the entry from memory and from disk instead of storing
            // anything.
            if (value != null) {
                bytes = JSON.toJSONBytes(value);
            }
            if (bytes == null) {
                mLruCache.remove(uniKey);
            } else {
                // The memory copy is stored before the disk write. If the disk write fails, the
                // entry is still served from memory while it lasts.
                mLruCache.put(uniKey, bytes);
            }
            if (mDiskLruCache != null) {
                if (bytes == null) {
                    try {
                        mDiskLruCache.remove(uniKey);
                    } catch (IOException e) {
                    }
                } else {
                    DiskLruCache.Editor edit = null;
                    Sink sink = null;
                    Sink keep = null;
                    try {
                        edit = mDiskLruCache.edit(uniKey);
                        // 索引0：数据
                        sink = edit.newSink(0);
                        // The buffer holds the whole payload, so writing bytes.length moves all of
                        // it into the data value in one call.
                        Buffer buffer = new Buffer();
                        buffer.write(bytes);
                        buffer.flush();
                        sink.write(buffer, bytes.length);
                        sink.flush();

                        // 索引1：保存时间
                        keep = edit.newSink(1);
                        buffer = new Buffer();
                        // The save time is written as an 8-byte long, which get reads back with
                        // readLong to judge the entry's age.
                        buffer.writeLong(System.currentTimeMillis());
                        buffer.flush();
                        keep.write(buffer, buffer.size());
                        keep.flush();

                        // Commit publishes both values together. Any IOException before it is
                        // swallowed and the edit is aborted below.
                        edit.commit();
                    } catch (IOException e) {
                    } finally {
                        if (sink != null) {
                            try {
                                sink.close();
                            } catch (IOException e) {
                            }
                        }
                        if (keep != null) {
                            try {
                                keep.close();
                            } catch (IOException e) {
                            }
                        }
                        // An edit that did not commit is aborted, so the entry is not left locked.
                        if (edit != null) {
                            edit.abortUnlessCommitted();
                        }
                    }
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 获取<b>返回数据</b>的缓存，如果缓存不存在或者不可用，将返回null<br>
     *
     * @param key
     * @param clazz
     * @return
     */
    public <T> T get(String key, Class<T> clazz) {
        // Long.MAX_VALUE sets no age limit and is also the only value that lets the memory copy
        // answer.
        return get(key, Long.MAX_VALUE, clazz);
    }

    /**
     * 获取<b>返回数据</b>的缓存，如果缓存不存在或者不可用，将返回null<br>
     *
     * @param key
     * @param maxCacheMillis 缓存可使用的最长时间（毫秒）
     * @param clazz
     * @return
     */
    public <T> T get(String key, long maxCacheMillis, Class<T> clazz) {
        // Lookups without an explicit type use TYPE_CACHE, matching keys that were stored with
        // that type.
        return get(key, TYPE_CACHE, maxCacheMillis, clazz);
    }

    /**
     * 获取缓存，如果缓存不存在或者不可用，将返回null<br>
     *
     * @param key
     * @param type           参考值
     *                       <ul>
     *                       <li>{@link #TYPE_CACHE}
     *                       <li>{@link #TYPE_API}
     *                       </ul>
     * @param maxCacheMillis 缓存可使用的最长时间（毫秒）
     * @param clazz
     * @return
     */
    public <T> T get(String key, int type, long maxCacheMillis, Class<T> clazz) {
        final String uniKey = getUniKey(key, type);
        mLock.readLock().lock();
        // Stale or broken disk entries are only flagged here. The removal waits until the read
        // lock is released, because a ReentrantReadWriteLock cannot be upgraded from read to
        // write.
        boolean needRemove = false;
        try {
            // Memory entries carry no save time, so they are used only when any age is allowed.
            byte[] bytes = maxCacheMillis == Long.MAX_VALUE ? mLruCache.get(uniKey) : null;
            T value = null;
            // A memory copy that fails to parse returns null at once, without trying the disk
            // entry.
            if (bytes != null) {
                try {
                    value = JSON.parseObject(bytes, clazz);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // A memory hit returns at once. Disk hits are not copied back into memory.
            if (value != null) {
                return value;
            }
            if (mDiskLruCache == null) {
                return null;
            }

            DiskLruCache.Snapshot snapshot = null;
            Source keepSource = null;
            Source source = null;
            try {
                // When no entry exists the snapshot is null. The exception that follows is caught
                // below, so the result is null.
                snapshot = mDiskLruCache.get(uniKey);
                keepSource = snapshot.getSource(1);

                if (keepSource != null) {
                    Buffer buffer = new Buffer();
                    int total = 0;
                    int readLenght;
                    // Each read asks only for the bytes still missing from the 8-byte timestamp,
                    // so the loop stops at exactly 8 bytes or at end of stream.
                    while ((readLenght = (int) keepSource.read(buffer, 8 - total)) != -1) {
                        total += readLenght;
                        if (total == 8) {
                            break;
                        }
                    }
                    if (total == 8) {
                        keepSource.close();
                        long time = buffer.readLong();
                        // Example with maxCacheMillis = DAY: an entry saved 86,399,999 ms ago is
                        // still used, while one saved 86,400,000 ms ago is flagged for removal.
                        if (System.currentTimeMillis() - time < maxCacheMillis) {
                            source = snapshot.getSource(0);
                        } else {
                            //已过期，需要删除
                            needRemove = true;
                        }
                    } else {
                        //时间数据不完整，需要删除
                        needRemove = true;
                    }
                    if (source != null) {
                        // readLong has already consumed the 8 timestamp bytes. clear makes sure no
                        // leftover bytes get mixed into the data.
                        buffer.clear();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        // Reads in chunks of up to 1024 bytes and drains each chunk into the
                        // output, so the whole data value is gathered before parsing.
                        while ((source.read(buffer, 1024)) != -1) {
                            buffer.writeTo(output);
                        }
                        // value is assigned only after parsing succeeds, so a parse failure caught
                        // below leaves the result null.
                        value = JSON.parseObject(new String(output.toByteArray()), clazz);
                    }
                } else {
                    //视为无效，需要删除
                    needRemove = true;
                }
            } catch (Exception e) {
            } finally {
                if (keepSource != null) {
                    try {
                        keepSource.close();
                    } catch (IOException e) {
                    }
                }
                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException e) {
                    }
                }
            }
            return value;
        } finally {
            mLock.readLock().unlock();
            if (needRemove) {
                //主线程中转到后台线程删除
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    App.getBackExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            mLock.writeLock().lock();
                            try {
                                mDiskLruCache.remove(uniKey);
                            } catch (IOException e) {
                            } finally {
                                mLock.writeLock().unlock();
                            }
                        }
                    });
                } else {
                    mLock.writeLock().lock();
                    try {
                        mDiskLruCache.remove(uniKey);
                    } catch (IOException e) {
                    } finally {
                        mLock.writeLock().unlock();
                    }
                }
            }
        }
    }

    /**
     * 计算出真正使用的key</br>
     * 长度不超过64，确保不会因为key长度而发生异常</br>
     * 本方法不做args的null检查
     */
    private final String getUniKey(String key, int type) {
        // Example: key "user/Info" with TYPE_CACHE gives realKey "cuser/Info". The result is "c",
        // then the hex hash of "cuser/Info", then "cuserinfo", cut to 64 characters.
        String realKey = onGetUniKey(key, type);
        StringBuilder builder = new StringBuilder();
        // The 64-character cap keeps the key within what DiskLruCache accepts. The type letter goes
        // first, for hasType, then the hash, so that long keys sharing a prefix still tend to
        // differ after truncation. Only the characters DiskLruCache accepts are kept.
        builder.append(realKey.charAt(0));
        builder.append(Integer.toHexString(realKey.hashCode()));
        builder.append(realKey.toLowerCase().replaceAll("[^0-9a-z_-]", ""));
        if (builder.length() > 64) {
            builder.delete(64, builder.length());
        }
        return builder.toString();
    }

    /**
     * 获取key的具体实现，key的长度本方法内不做处理
     *
     * @param key
     * @param type
     * @return
     * @see {@link #getUniKey(String, int)}
     */
    protected String onGetUniKey(String key, int type) {
        // Subclasses may override this, but the first character of the result must stay the type
        // letter, because getUniKey copies it to the front and hasType checks it.
        switch (type) {
            case TYPE_CACHE:
                return 'c' + key;
            case TYPE_API:
                return ('a' + key).toLowerCase().replaceAll("[^0-9^a-z^-^_]", "");
            default:
                throw new IllegalArgumentException("传入的type无效");
        }
    }

    /**
     * Relies on getUniKey placing the first character of onGetUniKey's result at the front, which
     * is 'c' for TYPE_CACHE and 'a' for TYPE_API.
     */
    private boolean hasType(String uniKey, int type) {
        switch (type) {
            case TYPE_CACHE:
                return uniKey != null && uniKey.startsWith("c");
            case TYPE_API:
                return uniKey != null && uniKey.startsWith("a");
            default:
                throw new IllegalArgumentException("传入的type无效");
        }
    }

    /**
     * 清空缓存
     */
    public void clear() {
        mLock.writeLock().lock();
        try {
            // The loop walks a copy taken by snapshot, so removing entries does not change the set
            // being iterated. Only 'c'-prefixed memory entries go, and storage entries stay.
            Set<String> keySet = mLruCache.snapshot().keySet();
            for (String key : keySet) {
                if (hasType(key, TYPE_CACHE)) {
                    mLruCache.remove(key);
                }
            }
            // The whole disk cache is emptied, including entries stored with TYPE_API. Only memory
            // entries are filtered by type. The cache stays open for later puts.
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.evictAll();
                } catch (IOException e) {
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 清除单一key
     *
     * @param key
     */
    public void remove(String key) {
        // Always uses TYPE_CACHE, so entries stored with TYPE_API and storage files under the same
        // key are left alone.
        String uniKey = getUniKey(key, TYPE_CACHE);
        mLock.writeLock().lock();
        try {
            mLruCache.remove(uniKey);
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.remove(uniKey);
                } catch (IOException e) {
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Lives under the files dir rather than the cache dir, so the system does not clear these
     * files as cache.
     */
    private File getStorageDir() {
        return new File(App.self().getFilesDir(), STORAGE_DIR);
    }

    private File getStorageFile(String key) {
        File directory = getStorageDir();
        // mkdir creates only this one level; its parent files dir comes from the Context. The file
        // name is the uniKey, which holds only [0-9a-z_-] characters and no path separator.
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdir();
        }
        return new File(directory, key);
    }

    /**
     * 保存数据到存储目录
     *
     * @param key
     * @param object
     */
    public void putStorage(String key, Object object) {
        // Memory is updated first, then any old file is deleted before writing. A null object
        // therefore leaves neither a memory entry nor a file.
        String uniKey = getUniKey(key, TYPE_API);
        mLock.writeLock().lock();
        try {
            byte[] bytes = object == null ? null : JSON.toJSONBytes(object);
            if (bytes == null) {
                mLruCache.remove(uniKey);
            } else {
                mLruCache.put(uniKey, bytes);
            }
            File file = getStorageFile(uniKey);
            if (file.exists()) {
                file.delete();
            }

            if (bytes != null) {
                OutputStream output = null;
                try {
                    // If the write fails, the error is swallowed and the file may be missing or
                    // partial, while memory still holds the new bytes.
                    output = new FileOutputStream(file);
                    output.write(bytes);
                    output.flush();
                } catch (IOException e) {
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 获取保存到存储目录的数据<br>
     * <font color="#CCCCCC">注意：不要在主线程中使用</font>
     *
     * @param key
     * @param clazz
     * @return
     */
    public <T> T getStorage(String key, Class<T> clazz) {
        // The memory copy is tried first. If it fails to parse or parses to null, the file is read
        // instead.
        String uniKey = getUniKey(key, TYPE_API);
        mLock.readLock().lock();
        try {
            byte[] bytes = mLruCache.get(uniKey);
            T value = null;
            if (bytes != null) {
                try {
                    value = JSON.parseObject(bytes, clazz);
                    if (value != null) {
                        return value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            InputStream input = null;
            try {
                File file = getStorageFile(uniKey);
                if (!file.exists()) {
                    return null;
                }
                input = new FileInputStream(file);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                IoUtils.copyStream(input, output, null);
                byte[] v = output.toByteArray();
                value = JSON.parseObject(v, clazz);
                // The file's bytes are put back into memory only after parsing succeeds, so later
                // calls skip the disk.
                mLruCache.put(uniKey, v);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            }
            return value;
        } catch (Exception e) {
            return null;
        } finally {
            mLock.readLock().unlock();
        }
    }

    /**
     * 清空存储目录的数据
     */
    public void clearStorage() {
        mLock.writeLock().lock();
        try {
            // Only 'a'-prefixed memory entries go. Cache entries and the disk cache stay, then the
            // whole storage directory is deleted. getStorageFile recreates it on the next use.
            Set<String> keySet = mLruCache.snapshot().keySet();
            for (String key : keySet) {
                if (hasType(key, TYPE_API)) {
                    mLruCache.remove(key);
                }
            }

            File directory = getStorageDir();
            deleteDirectory(directory);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 删除存储目录的数据
     *
     * @param key
     */
    public void removeStorage(String key) {
        // Removes both the memory copy and the file. deleteFile does nothing when the file is
        // absent.
        String uniKey = getUniKey(key, TYPE_API);
        mLock.writeLock().lock();
        try {
            mLruCache.remove(uniKey);
            File file = getStorageFile(uniKey);
            deleteFile(file);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 全部清空
     */
    public void clearAll() {
        mLock.writeLock().lock();
        try {
            // Unlike clear, every memory entry is dropped whatever its type, and both the storage
            // directory and the disk cache are emptied.
            mLruCache.evictAll();
            File directory = getStorageDir();
            deleteDirectory(directory);
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.evictAll();
                } catch (IOException e) {
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false. The directory
     * itself is removed only after all its children are gone. An absent path also returns false.
     */
    private static boolean deleteDirectory(File directory) {
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            boolean flag = true;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i]);
                    if (!flag)
                        break;
                } else {
                    flag = deleteDirectory(files[i]);
                    if (!flag)
                        break;
                }
            }
            if (!flag) {
                return false;
            } else if (directory.delete()) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    /**
     * Returns true whenever a regular file was found. The result of file.delete() is not checked.
     */
    private static boolean deleteFile(File file) {
        boolean flag = false;
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }


    /**
     * Measures entries by their byte length, so the maxSize passed in is a byte budget, not an
     * entry count.
     */
    private class MLruCache extends LruCache<String, byte[]> {
        public MLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, byte[] value) {
            // value is never null here, because LruCache refuses null keys and values on put.
            return value.length;
        }
    }

}
