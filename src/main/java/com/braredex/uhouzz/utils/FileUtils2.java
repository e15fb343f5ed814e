/*
 * File helpers built on one opener and one copy loop. open reads from the ContentResolver when a
 * Uri is given and from a FileInputStream otherwise. copy moves bytes in 8 KB chunks.
 * getPathFromUri, copyToCache and getFileSha1 all go through open, so a content Uri can be read
 * even when no file path for it is readable. Copies land in cacheDir/upload under the source's
 * name, so two sources with the same name overwrite each other.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 文件工具：Uri 转路径、读字节、复制到缓存目录、SHA-1。
 */
public class FileUtils2 {

    /**
     * file:// 直接取路径；content:// 先查 MediaStore 的 _data 列（可读时），否则把内容复制到缓存目录并返回其路径。
     * 失败返回 null。
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The _data path is used only when the file it names can be read. Otherwise the
                // display name is kept so that the cached copy gets a meaningful name.
                if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).canRead()) {
                    return c.getString(data);
                }
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = display >= 0 ? c.getString(display) : null;
            }
        } catch (Exception ignored) {
        }
        // If the query failed or gave no display name, the copy is named "file_" plus the current
        // milliseconds, with no extension.
        if (name == null) {
            name = "file_" + System.currentTimeMillis();
        }
        // new File(name) supplies only the target name; the bytes are read from uri.
        File copy = copyToCache(new File(name), uri, context);
        return copy != null ? copy.getAbsolutePath() : null;
    }

    /** 读不到返回 null */
    public static byte[] readFileBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** 路径或链接的扩展名（不含点，去掉 ?query 与 #fragment），没有时为 "" */
    public static String getFileExtension(String path) {
        String p = path.split("[?#]")[0];
        int dot = p.lastIndexOf('.');
        return dot > p.lastIndexOf('/') ? p.substring(dot + 1) : "";
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static File copyToCache(File file, Context context) {
        return copyToCache(file, null, context);
    }

    /**
     * 复制到 cacheDir/upload/同名文件；uri 不为空时从 uri 读内容（分区存储下原路径可能不可读）。失败返回 null。
     */
    public static File copyToCache(File file, Uri uri, Context context) {
        File dir = new File(context.getCacheDir(), "upload");
        File target = new File(dir, file.getName());
        if (uri == null && target.getAbsolutePath().equals(file.getAbsolutePath())) {
            // 已是缓存副本（如 getPathFromUri 复制出的文件）：复制到自身会把它清空
            return target;
        }
        // mkdirs returns false when the directory already exists, hence the isDirectory check.
        if (dir.mkdirs() || dir.isDirectory()) {
            try (InputStream in = open(file, uri, context); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
                return target;
            } catch (IOException e) {
                // A partly written target is deleted so a failed copy does not leave a truncated
                // file in the cache.
                target.delete();
            }
        }
        return null;
    }

    public static String getFileSha1(File file, Context context) {
        return getFileSha1(file, null, context);
    }

    /** 小写十六进制 SHA-1；读失败返回 null */
    public static String getFileSha1(File file, Uri uri, Context context) {
        try (InputStream in = open(file, uri, context)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream; the loop also stops on a 0 count.
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each of the 20 digest bytes becomes two lowercase hex digits, giving 40
                // characters; a negative byte such as -1 prints as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static InputStream open(File file, Uri uri, Context context) throws IOException {
        InputStream in = uri != null ? context.getContentResolver().openInputStream(uri) : new FileInputStream(file);
        // A null stream from the resolver is turned into an IOException so callers handle a single
        // failure type.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
