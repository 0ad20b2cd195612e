/*
 * Lists saved activities so the user can pick, rename or delete one, and keeps a one-line cache
 * file summarising them. onCreate loads entries from the cache when it exists, drops an earlier
 * entry whose name repeats the last one, and rescans the per-activity .2 files when the cache is
 * short or its count no longer matches them. Labels are rebuilt when the sort spinner reports a
 * selection, and selectedIndex indexes both the sorted routes and the shown rows. Rename and
 * delete change the .zip and .2 files first; any change sets modified so onPause rewrites the
 * cache.
 */
package com.valnovia.podometrosport.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class Rutas
        extends androidx.appcompat.app.AppCompatActivity {
    //PRIVATE
    private final StringBuilder pendingData = new StringBuilder();
    /**
     * Raw list of ActivityEntry objects; its order after buildLabels is the one the rows and
     * selectedIndex refer to.
     */
    private List routes;
    private String[] routeNames;
    private ListView routeList;
    private TextView countText;
    /**
     * Index of the checked row, 0 until a row is clicked; each action checks it against routeCount
     * before use.
     */
    private int selectedIndex;
    private int routeCount;
    /**
     * Set whenever routes differ from the cache on disk; onPause writes the cache only while it is
     * set.
     */
    private boolean modified = false;
    /**
     * Lets removeDuplicateLast run its check once.
     */
    private boolean needsReload = true;
    /**
     * Name of the route passed in by the caller; that route can't be renamed, and deleting it
     * reports back to the caller.
     */
    private String fileName;
    /**
     * Labels for the nine sort modes, indexed by spinner position and also inserted into each row
     * label.
     */
    private final String[] sortLabels = new String[9];

    ///////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle inst) {
        super.onCreate(inst);
        setContentView(R.layout.activityRoutes);

        // Load routes: try cache first, then fall back to individual files
        if (com.valnovia.podometrosport.free.FileUtils.fileExists(getExternalFilesDir(null), "cache")) {
            loadFromCache();
            removeDuplicateLast();
            if (!isCacheValid()) {
                // isCacheValid has already deleted the cache; loadFromFiles sets modified when any
                // files exist, so onPause writes a fresh one.
                loadFromFiles();
            }
        } else {
            loadFromFiles();
        }

        routeList = findViewById(R.id.routeList);
        countText = findViewById(R.id.routeCountText);
        final Button selectButton = findViewById(R.id.selectButton);
        final Button renameButton = findViewById(R.id.renameButton);
        final Button deleteButton = findViewById(R.id.deleteButton);
        final Spinner sortSpinner = findViewById(R.id.sortSpinner);

        // Populate sort options
        sortLabels[0] = getString(R.string.sortOptionFirst);
        sortLabels[1] = getString(R.string.sortOptionSecond);
        sortLabels[2] = getString(R.string.sortOptionThird);
        sortLabels[3] = getString(R.string.sortOptionFourth);
        sortLabels[4] = getString(R.string.sortOptionFifth);
        sortLabels[5] = getString(R.string.sortOptionSixth);
        sortLabels[6] = getString(R.string.sortOptionSeventh);
        sortLabels[7] = getString(R.string.sortOptionEighth);
        sortLabels[8] = getString(R.string.sortOptionNinth);

        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, sortLabels);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(0);
        // Besides delete and rename, only this callback builds routeNames, so the list first fills
        // when the spinner reports its selection.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // sortMode is a static field of ActivityEntry, set before buildLabels sorts the
                // list.
                ActivityEntry.sortMode = position;
                routeNames = buildLabels();
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Get the passed file name
        fileName = getIntent().getStringExtra("nombreArchivo");

        // Set up listeners
        selectButton.setOnClickListener(this::onSelectClicked);
        renameButton.setOnClickListener(this::onRenameClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    ////////////////////////////////////////////
    private String[] buildLabels() {
        // A null list counts as zero routes and shows the no-routes alert.
        if (this.routes != null) {
            this.routeCount = routes.size();
        } else {
            this.routeCount = 0;
            showNoRoutesAlert();
        }

        String[] labels = new String[this.routeCount];

        // Sorting in place keeps label i in step with routes.get(i), which the select, rename and
        // delete handlers read through selectedIndex.
        if (this.routeCount > 0) {
            Collections.sort(this.routes);
            final int currentSortMode = ActivityEntry.sortMode;
            for (int i = 0; i < this.routeCount; i++) {
                // Mode 8 shows only the entry's own label, mode 0 puts the name line before it,
                // and other modes insert that mode's label between. Example: mode 3 gives name,
                // newline, sortLabels[3], then buildLabel().
                if (currentSortMode == 8) {
                    labels[i] = ((ActivityEntry) routes.get(i)).buildLabel();
                } else {
                    String name = ((ActivityEntry) routes.get(i)).name.concat("\n");
                    if (currentSortMode == 0) {
                        labels[i] = name.concat(((ActivityEntry) routes.get(i)).buildLabel());
                    } else {
                        labels[i] = name.concat(this.sortLabels[currentSortMode]).concat(((ActivityEntry) routes.get(i)).buildLabel());
                    }
                }
            }
        }
        countText.setText(String.format(Locale.getDefault(), getString(R.string.routeCountFormat), this.routeCount));
        return labels;
    }

    /////////////////////////////////////////////////////
    private String readFirstLine(String filename) {
        // Returns an empty string when the file can't be opened, is empty or can't be closed.
        // Splitting that on commas gives one empty field, which both loaders reject.
        String firstLine = "";
        BufferedReader reader = null;

        try {
            File file = new File(getExternalFilesDir(null), filename);
            reader = new BufferedReader(
                    new InputStreamReader(Files.newInputStream(file.toPath())));
            String line = reader.readLine();
            if (line != null) {
                firstLine = line;
            }
        } catch (IOException e) {
            // Return empty if file can't be read
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Return empty if file can't be closed
                    firstLine = "";
                }
            }
        }
        return firstLine;
    }

    ///////////////////////////////////////////////////
    private void onSelectClicked(View v) {
        returnSelectedRoute();
    }

    ///////////////////////////////////////////////////
    private void onRenameClicked(View v) {
        renameSelected();
    }

    ///////////////////////////////////////////////////
    private void onDeleteClicked(View v) {
        // Guards against an empty list and an index past its end, such as after the last row was
        // deleted while checked.
        if (this.routeCount > 0 && this.routeCount > selectedIndex) {
            showDeleteConfirm();
        } else {
            showNoRoutesAlert();
        }
    }

    ///////////////////////////////////////////////////
    public void renameSelected() {
        if (this.routeCount > 0 && this.routeCount > selectedIndex) {
            // The route passed in by the caller can't be renamed
            if (fileName.equals(((ActivityEntry) this.routes.get(selectedIndex)).name)) {
                Toast.makeText(getBaseContext(), R.string.routeInUse, Toast.LENGTH_LONG).show();
            } else {
                String oldName = ((ActivityEntry) this.routes.get(selectedIndex)).name;
                showRenameDialog(oldName);
            }
        } else {
            showNoRoutesAlert();
        }
    }

    //////////////////////////////////////////////////////////////////
    public void returnSelectedRoute() {
        if (this.routeCount > 0 && this.routeCount > selectedIndex) {
            // The starting intent is reused as the result, carrying the name under RESULTADO and
            // the distance under distancia.
            Intent result = getIntent();
            result.putExtra("RESULTADO", ((ActivityEntry) this.routes.get(selectedIndex)).name);
            result.putExtra("distancia", ((ActivityEntry) this.routes.get(selectedIndex)).distance);
            setResult(RESULT_OK, result);
            finish();
        } else {
            showNoRoutesAlert();
            // With nothing to return, the activity stays open with a canceled result.
            setResult(RESULT_CANCELED);
        }
    }

    //////////////////////////////////////////////////////////////////
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.deleteConfirmMessage));
        // Not cancelable: OK goes to deleteSelected, Cancel closes.
        builder.setCancelable(false);

        builder.setPositiveButton(
                android.R.string.ok,
                (dialog, which) -> {
                    deleteSelected(dialog, which);
                });
        builder.setNegativeButton(
                android.R.string.cancel,
                (dialog, which) -> {
                    dialog.cancel();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //////////////////////////////////////////////////////////////////
    private void showNoRoutesAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.noRoutesMessage));
        builder.setPositiveButton(android.R.string.ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //////////////////////////////////////////////////////////////////
    private void loadFromCache() {
        // The cache is one line of comma-separated fields. Field 0 is skipped, then each entry
        // takes 8 fields: name, a number that must be at least 7, distance, maxspeed,
        // duracionandando, duracioncorriendo, date and calories.
        String[] data = readFirstLine("cache").split(",");
        SimpleDateFormat dateParser = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());
        this.routes = new ArrayList<>();

        int count = data.length;
        // Seven fields or fewer hold no full entry, including the single empty field from an
        // unreadable file. The cache is deleted and the files are scanned instead.
        if (count <= 7) {
            // Cache holds no complete entry, rebuild from files
            com.valnovia.podometrosport.free.FileUtils.deleteFile(getExternalFilesDir(null), "cache");
            loadFromFiles();
        } else {
            // Example: 17 fields give entries starting at indexes 1 and 9.
            for (int i = 1; i < count; i = i + 8) {
                ActivityEntry entry = new ActivityEntry();
                // Entries whose second field is below 7 are skipped without notice.
                if (Integer.parseInt(data[i + 1]) >= 7) {
                    try {
                        entry.date = dateParser.parse(data[i + 6]);
                    } catch (ParseException pe) {
                        String sanitizedDate = data[i + 6].replace(".", "");
                        try {
                            entry.date = dateParser.parse(sanitizedDate);
                        } catch (ParseException pe2) {
                            entry.date = new Date();
                        }
                    }
                    try {
                        entry.name = data[i];
                        entry.distance = Float.parseFloat(data[i + 2]);
                        entry.maxspeed = Float.parseFloat(data[i + 3]);
                        entry.duracionandando = Integer.parseInt(data[i + 4]);
                        entry.duracioncorriendo = Integer.parseInt(data[i + 5]);
                        entry.calories = Float.parseFloat(data[i + 7]);
                        // Example: distance 1000 with durations 200 and 100 gives 1000 / 300 * 3.6
                        // = 12.0. A zero duration sum gives Infinity, or NaN when the distance is
                        // also 0.
                        entry.averageSpeed = entry.distance / (entry.duracionandando + entry.duracioncorriendo) * 3.6f;
                        this.routes.add(entry);

                    } catch (NumberFormatException ne) {
                        Toast.makeText(getBaseContext(), getString(R.string.readError),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////
    private void removeDuplicateLast() {
        // Compares the last entry's name with each earlier one and removes the first earlier
        // match, keeping the last copy. Example: names a, b, a become b, a. An empty or one-entry
        // list searches nothing.
        if (this.needsReload) {
            this.needsReload = false;
            boolean hasDuplicate = false;
            int listSize = routes.size();
            String lastName = listSize > 0 ? ((ActivityEntry) routes.get(listSize - 1)).name : "";
            int searchSize = listSize - 1;

            // Check if last entry duplicates any previous entry
            int i;
            for (i = 0; i < searchSize; i++) {
                if (((ActivityEntry) this.routes.get(i)).name.equals(lastName)) {
                    hasDuplicate = true;
                    break;
                }
            }

            if (hasDuplicate) {
                this.routes.remove(i);
                // The removal differs from the cache on disk, so onPause rewrites it.
                this.modified = true;
            }
        }
    }

    /////////////////////////////////////////////////////////////
    private boolean isCacheValid() {
        // A failed listing, a file count different from the loaded entries or an empty cache file
        // deletes the cache and returns false.
        boolean needsRebuild = false;

        int userActivityCount = 0;
        String[] allFiles = com.valnovia.podometrosport.free.FileUtils.listFiles(getExternalFilesDir(null));

        if (allFiles != null) {
            for (String f : allFiles) {
                // Counts files the same way loadFromFiles selects them: names containing .2 but
                // not temporal.2.
                if (!f.contains("temporal.2") && f.contains(".2")) {
                    userActivityCount++;
                }
            }
            if (userActivityCount != routes.size()) {
                needsRebuild = true;
            }
        } else {
            needsRebuild = true;
        }

        File cachedFile = new File(getExternalFilesDir(null), "cache");
        if (cachedFile.length() == 0) {
            needsRebuild = true;
        }

        if (needsRebuild) {
            com.valnovia.podometrosport.free.FileUtils.deleteFile(getExternalFilesDir(null), "cache");
            return false;
        }

        return true;
    }

    /////////////////////////////////////////////////////////////
    private void loadFromFiles() {
        String[] allFiles = com.valnovia.podometrosport.free.FileUtils.listFiles(getExternalFilesDir(null));

        // When the listing fails or external storage isn't mounted, no files are scanned and
        // routes ends up empty.
        if (allFiles == null || !isStorageMounted()) {
            allFiles = new String[]{};
        }

        // Rebuild cache if files exist
        if (allFiles.length > 0) {
            modified = true;
        }

        this.routes = new ArrayList<>();
        SimpleDateFormat dateParser = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());

        for (final String file : allFiles) {
            if (file.contains(".2") && !file.contains("temporal.2")) {
                String[] fields = readFirstLine(file).split(",");
                // The first line must have exactly 7 fields: a number above 4, distance, maxspeed,
                // duracionandando, duracioncorriendo, date and calories. The name comes from the
                // file name.
                if (fields.length == 7) {
                    ActivityEntry entry = new ActivityEntry();
                    if (Integer.parseInt(fields[0]) > 4) {
                        try {
                            entry.date = dateParser.parse(fields[5]);
                        } catch (final ParseException pe2) {
                            String sanitizedDate = fields[5].replace(".", "");
                            try {
                                entry.date = dateParser.parse(sanitizedDate);
                            } catch (final ParseException pe) {
                                entry.date = new Date();
                            }
                        }
                        // Drops the last two characters, so walk.2 becomes walk, the base name
                        // used for the .zip and .2 files.
                        entry.name = file.substring(0, file.length() - 2);
                        entry.distance = Float.parseFloat(fields[1]);
                        entry.maxspeed = Float.parseFloat(fields[2]);
                        entry.duracionandando = Integer.parseInt(fields[3]);
                        entry.duracioncorriendo = Integer.parseInt(fields[4]);
                        entry.calories = Float.parseFloat(fields[6]);
                        // Same average-speed formula as loadFromCache, with the same result on a
                        // zero duration sum.
                        entry.averageSpeed = entry.distance / (entry.duracionandando + entry.duracioncorriendo) * 3.6f;
                        this.routes.add(entry);
                    }
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////
    private boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //////////////////////////////////////////////////////////////////
    private void refreshList() {
        // A new adapter is built from routeNames on each call, and the checked row is restored
        // from selectedIndex.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, this.routeNames);
        routeList.setAdapter(adapter);
        routeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        routeList.setItemChecked(selectedIndex, true);
        routeList.setOnItemClickListener((parent, view, position, id) -> {
            onRouteClicked(parent, view, position, id);
        });
    }

    //////////////////////////////////////////////////////////////////
    private void onRouteClicked(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
    }

    //////////////////////////////////////////////////////////////////
    private void deleteSelected(DialogInterface dialog, int which) {
        // verifyRouteFiles reads the selected entry, so it must run before the removal below. The
        // entry stays listed when its files could not be deleted.
        if (((ActivityEntry) this.routes.get(selectedIndex)).name != null
                && verifyRouteFiles(((ActivityEntry) this.routes.get(selectedIndex)).name)) {
            // Removal shifts later entries up while selectedIndex stays, so the checked row moves
            // to the next entry or falls past the end.
            this.routes.remove(selectedIndex);
            this.modified = true;
            this.routeNames = buildLabels();
            refreshList();
        }
    }

    ////////////////////////////////////////////////
    private boolean verifyRouteFiles(String filename) {
        // Delete binary file
        boolean zipDeleted = com.valnovia.podometrosport.free.FileUtils.deleteFile(getExternalFilesDir(null), filename + ".zip");
        // Delete metadata file
        boolean datDeleted = com.valnovia.podometrosport.free.FileUtils.deleteFile(getExternalFilesDir(null), filename + ".2");

        // Success needs both files deleted; otherwise the result is set to canceled and false is
        // returned.
        if (zipDeleted && datDeleted) {
            Toast.makeText(Rutas.this, getString(R.string.routeDeleted) + ((ActivityEntry) this.routes.get(selectedIndex)).name, Toast.LENGTH_LONG).show();
            if (((ActivityEntry) this.routes.get(selectedIndex)).name.equals(fileName)) {
                Intent result = getIntent();
                // Here "RESULTADO" carries "true", whereas returnSelectedRoute puts the route
                // name in it.
                result.putExtra("RESULTADO", "true");
                setResult(RESULT_OK, result);
            }
        } else {
            Toast.makeText(Rutas.this, getResources().getString(R.string.deleteError) + filename, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
        return zipDeleted && datDeleted;
    }

    /////////////////////////////////////////////////////////////////
    private void showRenameDialog(final String originalName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialogRename, null);
        final EditText nameInput = dialogView.findViewById(R.id.nameInput);
        builder.setView(dialogView);
        builder.setTitle(getResources().getString(R.string.renameTitle));
        builder.setMessage(getResources().getString(R.string.renameMessage));
        // The field starts with the current name; Cancel goes through ignoreDialog, which does
        // nothing.
        nameInput.setText(originalName);
        builder.setPositiveButton(
                R.string.renameConfirm,
                (dialog, which) -> {
                    applyRename(nameInput, originalName, dialog, which);
                });
        builder.setNegativeButton(
                android.R.string.cancel,
                (dialog, which) -> {
                    ignoreDialog(dialog, which);
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /////////////////////////////////////////////////////////////////
    private void applyRename(EditText nameInput, String originalName, DialogInterface dialog, int which) {
        // A blank or whitespace-only name closes the dialog without any change.
        if (!nameInput.getText().toString().trim().equals("")) {
            // Each listed punctuation character becomes a hyphen, so "my run: day 1." becomes "my
            // run- day 1-", and the new name holds no commas, which separate cache fields.
            String sanitizedName = nameInput.getText().toString().trim()
                    .replaceAll("[!@#$%&*?/\"'();:,.]", "-");

            // Check if new name already exists
            if (com.valnovia.podometrosport.free.FileUtils.fileExists(getExternalFilesDir(null), sanitizedName + ".zip")) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.nameExists), Toast.LENGTH_LONG).show();
            } else {
                // Rename both metadata and binary files
                boolean binaryRenamed = com.valnovia.podometrosport.free.FileUtils.renameFile(getExternalFilesDir(null), originalName + ".zip", sanitizedName + ".zip");
                boolean metaRenamed = com.valnovia.podometrosport.free.FileUtils.renameFile(getExternalFilesDir(null), originalName + ".2", sanitizedName + ".2");

                if (binaryRenamed && metaRenamed) {
                    ((ActivityEntry) this.routes.get(selectedIndex)).name = sanitizedName;
                    this.modified = true;
                    this.routeNames = buildLabels();
                    refreshList();
                    Toast.makeText(getBaseContext(), getString(R.string.routeRenamed) + sanitizedName, Toast.LENGTH_LONG).show();
                } else {
                    // A rename that went through is undone, so the route's two files keep one name.
                    if (binaryRenamed)
                        com.valnovia.podometrosport.free.FileUtils.renameFile(getExternalFilesDir(null), sanitizedName + ".zip", originalName + ".zip");
                    if (metaRenamed)
                        com.valnovia.podometrosport.free.FileUtils.renameFile(getExternalFilesDir(null), sanitizedName + ".2", originalName + ".2");
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.renameError), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    /////////////////////////////////////////////////////////////////
    @Override
    protected void onPause() {
        super.onPause();
        // A copy of the routes is sorted in mode 0 and appended last to first into one string, so
        // the list shown keeps its order and sort mode. With no entries, nothing is written.
        if (this.modified) {
            this.modified = false;
            final int currentSortMode = ActivityEntry.sortMode;
            ActivityEntry.sortMode = 0;
            List byDate = new ArrayList<>(this.routes);
            Collections.sort(byDate);
            // The user's mode is restored right after the copy is sorted, so the spinner's choice
            // stays in effect.
            ActivityEntry.sortMode = currentSortMode;

            int entryCount = byDate.size();
            for (int j = entryCount - 1; j >= 0; j--) {
                this.pendingData.append(((ActivityEntry) byDate.get(j)).toCsv());
            }
            if (entryCount > 0) {
                com.valnovia.podometrosport.free.FileUtils.writeFile(getExternalFilesDir(null), "cache", this.pendingData.toString(), false);
            }
            // Clearing the buffer keeps later writes from repeating these entries.
            this.pendingData.setLength(0);
        }
    }
}
