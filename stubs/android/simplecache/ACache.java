// Stand-in replacing the "simplecache" ACache library: a small file cache under
// getCacheDir()/ACache with optional per-entry expiry. One file per key, named by the SHA-1 of
// the key (keys may hold '/' and '@'); each file records its type, expiry time and key.
package simplecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ACache {
    private static final int MAGIC = 0x41434831; // "ACH1"
    private static final byte TYPE_STRING = 1, TYPE_OBJECT = 2, TYPE_BITMAP = 3;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /** The cache in context.getCacheDir()/ACache (one shared instance per directory). */
    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        synchronized (INSTANCES) {
            ACache cache = INSTANCES.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /** Stores a string with no expiry; a null value removes the key. */
    public void put(String key, String value) {
        putString(key, value, 0L);
    }

    /** Stores a string for saveSeconds seconds; a null value or saveSeconds <= 0 removes the key. */
    public void put(String key, String value, int saveSeconds) {
        if (saveSeconds <= 0) {
            remove(key);
            return;
        }
        putString(key, value, System.currentTimeMillis() + saveSeconds * 1000L);
    }

    /** Stores a serializable object (Java serialization) with no expiry; null removes the key. */
    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("value is not serializable: " + e, e);
        }
        write(key, TYPE_OBJECT, 0L, bytes.toByteArray());
    }

    /** Stores a bitmap losslessly (PNG) with no expiry; a null or recycled bitmap removes the key. */
    public void put(String key, Bitmap value) {
        if (value == null || value.isRecycled()) {
            remove(key);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!value.compress(Bitmap.CompressFormat.PNG, 100, bytes)) {
            remove(key);
            return;
        }
        write(key, TYPE_BITMAP, 0L, bytes.toByteArray());
    }

    /** The stored string, or null when absent, expired or not stored as a string. */
    public String getAsString(String key) {
        byte[] data = read(key, TYPE_STRING);
        return data == null ? null : new String(data, UTF8);
    }

    /** The stored bitmap, or null when absent, expired or not stored as a bitmap. */
    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key, TYPE_BITMAP);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Removes the entry; true when a stored entry was deleted. */
    public synchronized boolean remove(String key) {
        if (key == null) return false;
        File f = fileFor(key);
        return f.exists() && f.delete();
    }

    /** Removes every entry. */
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }

    private void putString(String key, String value, long expiresAt) {
        if (value == null) {
            remove(key);
            return;
        }
        write(key, TYPE_STRING, expiresAt, value.getBytes(UTF8));
    }

    /**
     * Writes never evict anything here, whereas the ACache library removes its least recently used
     * files once its total size or count limit is passed, so this cache grows without bound.
     */
    private synchronized void write(String key, byte type, long expiresAt, byte[] payload) {
        if (key == null) throw new IllegalArgumentException("key must not be null");
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) return; // like a full disk: not cached
        File target = fileFor(key);
        File tmp = new File(dir, target.getName() + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
            try {
                byte[] k = key.getBytes(UTF8);
                out.writeInt(MAGIC);
                out.writeByte(type);
                out.writeLong(expiresAt);
                out.writeInt(k.length);
                out.write(k);
                out.writeInt(payload.length);
                out.write(payload);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(target)) {
                target.delete();
                if (!tmp.renameTo(target)) throw new IOException("rename failed: " + target);
            }
        } catch (IOException e) {
            tmp.delete(); // a failed write leaves no entry rather than crashing the caller
            target.delete();
        }
    }

    /** Payload of a live entry of the given type, or null; expired entries are deleted. */
    private synchronized byte[] read(String key, byte type) {
        if (key == null) return null;
        File f = fileFor(key);
        if (!f.isFile()) return null;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                if (in.readInt() != MAGIC) return null;
                byte storedType = in.readByte();
                long expiresAt = in.readLong();
                if (expiresAt != 0L && System.currentTimeMillis() >= expiresAt) {
                    in.close();
                    f.delete();
                    return null;
                }
                byte[] k = new byte[in.readInt()];
                in.readFully(k);
                if (storedType != type || !key.equals(new String(k, UTF8))) return null;
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                return payload;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Files are named by the SHA-1 hex of the key, while the ACache library names them by
     * key.hashCode(), so entries it wrote are not found here.
     */
    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(UTF8));
            StringBuilder name = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
