/*
 * File helpers that read the first line of a named file, either from this app's private files
 * directory or from the same relative path in an installed non-system app. Others write a string
 * to a private file, take a file name's extension, and Base64-encode a file descriptor's content.
 * Both read paths go through readSingleLine. The read, write and encode helpers catch exceptions
 * and log them, so callers see failure only as a null result or as no effect.
 */
package com.brareno.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class PPFileUtil {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPFileUtil.class);

    private PPFileUtil() {
    }

    /**
     * Returns null when the app has no files, when subPath does not exactly equal a top-level name
     * from fileList, or on any exception. Otherwise it returns the first line, which is null for
     * an empty file.
     */
    public static String getFileStringFromAppContext(Context context, String subPath) {
        try {
            String[] arrAppFiles = context.fileList();
            if (arrAppFiles == null || arrAppFiles.length == 0) {
                return null;
            }

            for (String filePath : arrAppFiles) {
                if (!filePath.equals(subPath)) {
                    continue;
                }

                try (InputStream in = context.openFileInput(subPath)) {
                    logger.d("got file from local app");
                    return readSingleLine(in);
                }
            }

        } catch (Exception e) {
            logger.e(e);
        }
        return null;
    }

    /**
     * Returns the first line of the file getFileFromInstallApp finds, or null when no file is
     * found or reading it throws.
     */
    public static String getFileStringFromOtherAppContext(Context context, String name) {
        File targetFile = PPFileUtil.getFileFromInstallApp(context, name);

        if (targetFile != null) {
            try (FileInputStream inputStream = new FileInputStream(targetFile)) {
                logger.d("got file from other app %s", targetFile.getAbsolutePath());
                return PPFileUtil.readSingleLine(inputStream);
            } catch (Exception e) {
                logger.e(e);
            }
        }

        return null;
    }

    /**
     * MODE_PRIVATE replaces any existing content; the value is written as UTF-8 with no trailing
     * newline, so readSingleLine returns it whole if it has no line break.
     */
    public static void writeStringToAppContextFile(Context context, String subPath, String value) {
        try (FileOutputStream fileOutputStream = context.openFileOutput(subPath, Context.MODE_PRIVATE);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
             BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter)
        ) {
            bufferedWriter.write(value);
        } catch (Exception e) {
            logger.e("failed to write content to file: %s", e);
        }
    }

    /**
     * Reads up to the first line break using the platform default charset; closing the reader also
     * closes inputStream. The IOException is logged and rethrown, and the public callers' catch
     * blocks turn it into null.
     */
    private static String readSingleLine(InputStream inputStream) throws IOException {
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader);) {
            return bufferedReader.readLine();
        } catch (IOException e) {
            logger.e("falied to read content from input stream", e);
            throw e;
        }
    }

    private static File getFileFromInstallApp(Context context, String target) {
        // Derives the files directory relative to the data directory. For example, filesDir
        // /data/user/0/com.a/files and dataDir /data/user/0/com.a give /files, which is appended
        // to each app's dataDir.
        String path = context.getFilesDir().getAbsolutePath().substring(context.getApplicationInfo().dataDir.length());
        // Packages are tried in the order the package manager returns them and the first existing
        // file wins. This app is not excluded, and apps with FLAG_SYSTEM are skipped.
        for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                File targetFile = new File(packageInfo.dataDir + path, target);
                logger.d("search file in %s", packageInfo.dataDir);
                if (targetFile.exists()) {
                    logger.d("searched file in %s", packageInfo.dataDir);
                    return targetFile;
                }
            }
        }
        return null;
    }

    /**
     * Lower-cases the text after the last dot, so "Photo.JPG" gives "jpg". With no dot lastIndexOf
     * is -1 and the whole name comes back, e.g. "README" gives "readme"; a trailing dot gives "".
     */
    public static String getFileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Reads the descriptor to its end in 1 KB chunks and returns one unwrapped Base64 line, or
     * null on IOException. Closing the FileInputStream also closes ds.
     */
    public static String fileToStringAsBase64(FileDescriptor ds) {

        try (FileInputStream inputStream = new FileInputStream(ds);
             ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream()
        ) {
            int buffersize = 1024;
            byte[] buffer = new byte[buffersize];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            return Base64.encodeToString(byteBuffer.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {

            logger.e(e);
        }
        return null;
    }

}
