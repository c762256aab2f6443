/*
 * File storage helpers rooted at a base directory that is chosen on first use. Bytes and JSON are
 * written and read with optional RC4 encryption by wrapping the file streams in cipher streams,
 * and cache paths are built from Base64-encoded URLs under the base directory. Writes go through
 * writeBytesWithEncryption, which prepares the parent folder first. Reads go through
 * readBytesWithDecryption, which deletes a file it fails to read. Other helpers resolve file and
 * content URIs, measure folder sizes and delete trees recursively.
 */
package com.belmelix.common.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Cached result of getBaseDir. It is set on the first call and never reset, so later changes
     * in storage state do not move it.
     */
    static String baseDir;

    /**
     * Synchronized so that concurrent first calls choose and create the folder only once. With
     * external storage mounted, the base is an app folder under the storage root; otherwise it is
     * the app's internal files directory.
     */
    public static synchronized String getBaseDir() {
        if (baseDir != null) {
            return baseDir;
        }
        baseDir = FileUtils.isExternalStorageMounted() ?
                FileUtils.getExternalStoragePath() + "/" + "ixberix" :
                AppContext.context.getFilesDir().getAbsolutePath();

        File file = new File(baseDir);

        // A regular file standing at the path is deleted so that the folder can be created in its
        // place.
        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }

        return baseDir;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean writeBytes(byte[] data, String path) {
        return writeBytesWithEncryption(data, path, false);
    }

    /**
     * Returns false on an IOException while preparing, opening or writing, and true otherwise.
     */
    public static boolean writeBytesWithEncryption(byte[] data, String path, boolean encrypt) {
        OutputStream out = null;
        try {
            ensureParentDir(path);
            out = new FileOutputStream(new File(path));
            // The cipher stream wraps the file stream after it opens, so bytes reach disk
            // encrypted. Closing it in finally also closes the file stream underneath.
            if (encrypt) {
                out = wrapEncryptStream(out);
            }
            out.write(data);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }

        return true;
    }

    public static byte[] readBytes(String path) {
        return readBytesWithDecryption(path, false);
    }

    /**
     * Any IOException, including a missing file, deletes the path and returns an empty array. An
     * unreadable file therefore looks the same to the caller as an empty one.
     */
    public static byte[] readBytesWithDecryption(String path, boolean decrypt) {
        InputStream is = null;
        try {
            File file = new File(path);
            is = new FileInputStream(file);
            if (decrypt) {
                is = wrapDecryptStream(is);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            copyStream(is, out);

            return out.toByteArray();
        } catch (IOException e) {
            new File(path).delete();

            return new byte[0];
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Deletes a path that is missing or not writable and creates its parent folders, so a
     * following FileOutputStream can create the file.
     */
    public static void ensureParentDir(String path) {
        File file = new File(path);
        if (!file.exists() || !file.canWrite()) {
            File parentDir = file.getParentFile();
            file.delete();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
        }
    }

    /**
     * Replaces anything at the path that is not a folder, such as a regular file, with a folder.
     * An existing folder is left alone.
     */
    public static void ensureDir(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void writeAsync(Object object, final String path) {
        writeAsyncWithEncryption(object, path, false);
    }

    /**
     * Runs writeObject on an AsyncTask worker thread and returns at once. An
     * IllegalArgumentException for an unsupported type is raised on that worker thread, not in the
     * caller.
     */
    public static void writeAsyncWithEncryption(Object object, final String path, final boolean encrypt) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... datas) {
                return writeAll(datas);
            }

            protected Void writeAll(Object... datas) {
                for (Object object : datas) {
                    writeObject(object, path, encrypt);
                }
                return null;
            }
        }.execute(object);
    }

    /**
     * Accepts only byte arrays and org.json objects or arrays; JSON is written as the UTF-8 bytes
     * of its toString. Any other type throws IllegalArgumentException.
     */
    public static void writeObject(Object object, String path, boolean encrypt) {
        if (object instanceof byte[]) {
            writeBytesWithEncryption((byte[]) object, path, encrypt);
        } else if (object instanceof JSONObject || object instanceof JSONArray) {
            try {
                writeBytesWithEncryption(object.toString().getBytes("UTF-8"), path, encrypt);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Get app file path for url
     */
    public static String cacheFilePath(String url) {
        return buildCachePath(url, false);
    }

    /**
     * The URL is Base64-encoded with the URL-safe alphabet and no line breaks, so the name
     * contains no '/' and stays a single path segment. With append true, the file goes into the
     * cache subfolder.
     */
    public static String buildCachePath(String url, boolean append) {
        return getBaseDir() + "/" + (append ? "cache/" : "") + base64Encode(url);
    }

    /**
     * Get app cache path
     */
    public static String getCacheDir() {
        return getBaseDir() + "/cache";
    }

    public static String base64Encode(String url) {
        try {
            url = Base64.encodeToString(url.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Copies in 8096-byte chunks until read returns -1 or 0. Neither stream is closed here.
     */
    public static void copyStream(InputStream inputStream, OutputStream out) throws IOException {
        byte[] buf = new byte[8096];
        int length;
        while ((length = inputStream.read(buf)) > 0) {
            out.write(buf, 0, length);
        }
    }

    /**
     * Builds a fresh RC4 cipher for each stream, so no two streams share one keystream position.
     * Returns null if setup fails.
     */
    private static Cipher createRc4Cipher(boolean encrypt) {
        try {
            byte[] rc4KeyBytes = "RC4_KEY_PLACEHOLDER".getBytes("ASCII");
            Cipher rc4 = Cipher.getInstance("RC4");
            rc4.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(rc4KeyBytes, "RC4"));

            return rc4;

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * If the cipher could not be created, the stream is returned unwrapped and bytes pass through
     * unchanged.
     */
    public static InputStream wrapDecryptStream(InputStream inputStream) {
        Cipher cipher = createRc4Cipher(false);
        return cipher != null ? new CipherInputStream(inputStream, cipher) : inputStream;
    }

    public static OutputStream wrapEncryptStream(OutputStream outputStream) {
        Cipher cipher = createRc4Cipher(true);
        return cipher != null ? new CipherOutputStream(outputStream, cipher) : outputStream;
    }

    /**
     * On an IOException, the input bytes are returned unchanged.
     */
    public static byte[] encryptBytes(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream encryptOut = wrapEncryptStream(out);

        try {
            encryptOut.write(bytes);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return bytes;
        }
    }

    /**
     * Encrypts the UTF-8 bytes, then Base64-encodes them with the standard alphabet on one line.
     */
    public static String encryptString(String string) {
        try {
            byte[] bytes = string.getBytes("UTF-8");
            bytes = encryptBytes(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return string;
    }

    /**
     * Always encrypts the output, and closes both streams, including the caller's input, even when
     * copying fails.
     */
    public static void writeStreamToFile(InputStream in, String outFile) throws IOException {
        OutputStream out = new FileOutputStream(new File(outFile));
        out = wrapEncryptStream(out);
        try {
            copyStream(in, out);
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }

    public static boolean touch(String path) {
        return new File(path).setLastModified(System.currentTimeMillis());
    }

    /**
     * File.lastModified is 0 for a missing path, so a missing file counts as expired for any
     * expiration below the current time in milliseconds.
     */
    public static boolean isExpired(String path, long expiration) {
        return System.currentTimeMillis() - new File(path).lastModified() > expiration;
    }

    /**
     * Returns the text after the last dot, so "a/b.png" gives "png". With no dot, lastIndexOf is
     * -1 and the whole string comes back.
     */
    public static String getFileExtension(String url) {
        return url.substring(url.lastIndexOf('.') + 1);
    }

    /**
     * Decrypts into one fixed file named by the Base64 of "decrypted.tempfile" under the base
     * directory, so each call overwrites the last result. An unreadable source gives an empty temp
     * file, because readBytesWithDecryption returns an empty array.
     */
    public static File decryptToTempFile(String path) {
        byte[] data = readBytesWithDecryption(path, true);
        File file = null;
        try {
            file = new File(cacheFilePath("decrypted.tempfile"));
            copyStream(new ByteArrayInputStream(data), new FileOutputStream(file));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Handles only file and content URIs; any other scheme gives null.
     */
    public static File uriToFile(Uri uri) {
        if (uri == null)
            return null;

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Queries _data and _display_name. For gallery3d content URIs the display name
                // column is used as the path; for all others, _data is used.
                cursor = AppContext.context.getContentResolver().query(uri, new String[]{"_data", "_display_name"}, null, null, null);
                if (cursor == null || !cursor.moveToFirst())
                    return null;

                int index;
                if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    index = cursor.getColumnIndex("_display_name");
                } else {
                    index = cursor.getColumnIndex("_data");
                }
                // A missing row, a missing column, an empty value or a SecurityException all end
                // in null. The cursor is closed in finally on every path.
                if (index == -1)
                    return null;
                String filePath = cursor.getString(index);
                if (TextUtils.isEmpty(filePath))
                    return null;
                return new File(filePath);
            } catch (SecurityException e) {
                // no permission to read the uri, fall through to null
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Paths that do not exist are dropped before sizing.
     */
    public static long totalSizeOfPaths(String... paths) {
        return totalSizeOfFiles(existingFiles(paths));
    }

    public static long totalSizeOfFiles(File... files) {
        long result = 0;
        for (File file : files) {
            result += directorySize(file);
        }
        return result;
    }

    /**
     * Recursively sums the lengths of regular files beneath dir. A missing path, or one whose
     * listFiles returns null, adds 0.
     */
    public static long directorySize(File dir) {
        long size = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                    } else {
                        size += directorySize(file);
                    }
                }
            }
        }

        return size;
    }

    public static void deleteAllPaths(String... paths) {
        deleteFiles(existingFiles(paths));
    }

    private static File[] existingFiles(String... paths) {
        ArrayList<File> files = new ArrayList<File>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                files.add(file);
            }
        }

        return files.toArray(new File[files.size()]);
    }

    public static void deleteFiles(File... files) {
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    /**
     * Deletes children before the folder, because File.delete fails on a non-empty directory. The
     * returned result reflects only the top-level delete.
     */
    private static boolean deleteRecursively(File file) {
        boolean result = true;
        if (file == null || !file.exists()) {
            return result;
        }
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
            result = file.delete();
        } else {
            result = file.delete();
        }
        return result;
    }
}
