/*
 * Copies every file in the app's database folder into a database_dump folder under the app's
 * external files directory and returns that folder.
 */
package com.drateno.chat.storage.database;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's database files to a folder on external storage.
 */
public class DatabaseExporter {

    private final Context context;

    public DatabaseExporter(Context context) {
        this.context = context;
    }

    /**
     * Returns the folder the files were copied to; throws when there is nothing to export or a copy fails.
     */
    public File exportDatabase() throws IOException {
        // A database path for any name lies inside the database folder, so its parent is the
        // folder that holds all the app's databases; listFiles gives null when that folder does
        // not exist.
        File[] databases = context.getDatabasePath("export").getParentFile().listFiles();
        if (databases == null || databases.length == 0) {
            throw new IOException("No database to export");
        }
        File folder = new File(context.getExternalFilesDir(null), "database_dump");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        byte[] buffer = new byte[8192];
        for (File database : databases) {
            // Each copy overwrites a file of the same name in the dump folder. An IOException
            // stops the export and leaves the files already copied in place.
            try (InputStream in = new FileInputStream(database);
                 OutputStream out = new FileOutputStream(new File(folder, database.getName()))) {
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        }
        return folder;
    }
}
