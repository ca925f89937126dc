/*
 * Runnable that installs a password-protected files update, posting its UI work through
 * client.uiHandler. It clears the res directory and copies sourceFile to targetFile. It then
 * extracts every zip entry into the files directory, posting ImportRunner progress. When the
 * client has profiles, it refills the data table from the sorted res files, posting
 * ProgressUpdater progress. Success posts UpdateFinishedTask and queues DelayedAction(1). Each
 * failure hides progress, posts an ErrorDialogTask and stops, and a bad archive also wipes
 * extracted files and stores version 0.
 */
package app.vpn.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import dialogs.ErrorDialogTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import net.alrolin.openvpn.OpenVPNClient;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public final class UpdateInstaller implements Runnable {
    public final OpenVPNClient client;
    public final File sourceFile;
    public final File targetFile;
    public final String password;
    public final String version;

    @Override
    public final void run() {
        OpenVPNClient client = this.client;
        File sourceFile = this.sourceFile;
        File targetFile = this.targetFile;
        String password = this.password;
        String version = this.version;

        try {
            // Old res files are removed first. A failure here only shows a toast, and the install
            // continues.
            File[] oldFiles = client.getResFile().listFiles();
            if (oldFiles != null) {
                for (File oldFile : oldFiles) {
                    oldFile.delete();
                }
            }
        } catch (Exception e) {
            Toast.makeText(client.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Both streams close automatically. A copy failure returns before any extraction starts.
        try (FileInputStream source = new FileInputStream(sourceFile);
             FileOutputStream target = new FileOutputStream(targetFile)) {

            client.prefs.copyStream(source, target);

        } catch (IOException e) {
            client.updateHelper.hideProgress();
            e.printStackTrace();
            client.uiHandler.post(new ErrorDialogTask(client, e, 1));
            return;
        }

        try {
            ZipFile profile = new ZipFile(targetFile);
            // The archive must pass isValidZipFile; otherwise the ZipException thrown below takes
            // the cleanup path.
            if (profile.isValidZipFile()) {
                profile.setPassword(password.toCharArray());

                int totalFiles = profile.getFileHeaders().size();
                AtomicInteger number = new AtomicInteger(0);

                for (FileHeader entry : profile.getFileHeaders()) {
                    profile.extractFile(entry, client.getFilesDir().getAbsolutePath());
                    // Percent of entries extracted; for example, entry 3 of 8 gives 37.
                    int pro = (int) ((number.incrementAndGet() / (double) totalFiles) * 100);
                    // ImportRunner is posted once per entry, with that percent and the ZipFile.
                    client.uiHandler.post(new ImportRunner(client, pro, profile));
                }
            } else {
                throw new ZipException("Not a valid zip file: " + sourceFile.getName());
            }
        } catch (ZipException parseException) {

            client.updateHelper.hideProgress();
            File filesDir = client.getFilesDir();
            if (filesDir.isDirectory()) {
                String[] names = filesDir.list();
                for (int i = 0; i < names.length; i++) {
                    // text files and the client archive are kept
                    if (!names[i].contains("txt") && !names[i].contains("client.zip")) {
                        new File(filesDir, names[i]).delete();
                    }
                }
            }
            // Both copies of the archive are removed after a failed extraction.
            sourceFile.delete();
            targetFile.delete();
            Log.e("ZipException Error", parseException.getMessage());
            client.prefs.putFloat("version", 0F);
            client.uiHandler.post(new ErrorDialogTask(client, parseException, 1));
            return;
        }

        // The database refill runs only when the client has profiles, the same condition
        // UpdateFinishedTask checks before its cleanup.
        if (!client.hasNoProfiles()) {
            try {
                SQLiteDatabase db = client.dataHelper.getWritableDatabase();
                // Clearing the table and its SQLITE_SEQUENCE row makes autoincrement ids start
                // again at 1 for the new rows.
                db.execSQL("DELETE FROM data");
                db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'data'");
                db.close();

                File resDir = client.getResFile();
                File[] files = resDir.listFiles();

                if (files != null) {

                    // Sorted with FileNameComparator, so rows are inserted in that order.
                    Arrays.sort(files, new FileNameComparator());
                    int totalFiles = files.length;
                    ArrayList<ContentValues> list = new ArrayList<>();

                    for (int i = 0; i < totalFiles; i++) {
                        File file = files[i];
                        // Each file's name becomes the row title, and its text, read through
                        // prefs.readString, becomes the message.
                        FileInputStream fis = new FileInputStream(file);
                        String name_file = file.getName();
                        String value = client.prefs.readString(fis);

                        ContentValues values = new ContentValues();
                        values.put("title", name_file);
                        values.put("message", value);
                        list.add(values);

                        // Percent of files read; for example, file 5 of 20 gives 25.
                        int progress = (int) (((double) (i + 1) / totalFiles) * 100);
                        client.uiHandler.post(new ProgressUpdater(client, progress, totalFiles));
                    }

                    // All rows go in with one insertAll call, after every file has been read.
                    client.dataHelper.insertAll(list);
                } else {
                    // If the res directory can't be listed, progress is hidden and a log entry is
                    // written. The run still goes on to post UpdateFinishedTask.
                    client.updateHelper.hideProgress();
                    Log.e("storeFilesInDatabase", "No files found in directory: " + resDir.getAbsolutePath());
                }

            } catch (Exception e) {
                // Any failure here, including a read error, hides progress, posts the error dialog
                // and skips the finish task.
                client.updateHelper.hideProgress();
                e.printStackTrace();
                client.uiHandler.post(new ErrorDialogTask(client, e, 1));
                return;
            }
        }

        // UpdateFinishedTask deletes sourceFile and targetFile when profiles exist.
        client.uiHandler.post(new UpdateFinishedTask(client, version, sourceFile, targetFile));
        client.executor.execute(new DelayedAction(client, 1));
    }

    /**
     * zpath becomes sourceFile and ppath targetFile. version must parse as a float for
     * UpdateFinishedTask.
     */
    public UpdateInstaller(OpenVPNClient openVPNClient, File zpath, File ppath, String password, String version) {
        this.client = openVPNClient;
        this.sourceFile = zpath;
        this.targetFile = ppath;
        this.password = password;
        this.version = version;
    }
}
