/*
 * Writes and reads whole strings as UTF-8 in files in the app's private storage, and a read
 * returns what the last write under that file name stored. Errors are logged, not thrown, so a
 * failed read gives "".
 */
package com.androidlibproject;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Settings kept in the app's private files.
 */
public class SettingsOnFile {

    public void WriteToFile(String data, String fileName, Context context) {
        // MODE_PRIVATE replaces the file's contents instead of appending to them.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            // The failure is only logged, so the caller is not told that the write did not happen.
            Log.e("SettingsOnFile", "Can't write " + fileName, ex);
        }
    }

    /** The file's contents, or "" when the file is missing. */
    public String ReadFromFile(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException ex) {
            return "";
        } catch (IOException ex) {
            Log.e("SettingsOnFile", "Can't read " + fileName, ex);
            return "";
        }
    }
}
