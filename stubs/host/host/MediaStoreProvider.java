// Stand-in for the device's media store (the provider behind MediaStore, authority "media"), for the start
// command and tests: a row per file of the shared storage's album folders, kept in SQLite. An insert makes the
// file under its RELATIVE_PATH (or at its DATA path) and tells the observers; openFile opens that file; queries
// run on the rows, each row's size, picture size and duration read from its file first.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Keeps no state but the in-memory table db, which onCreate must build before any other call;
 * insert and add write rows, query reads them after scan refreshes them from their files, and
 * update, delete, getType and openFile pick rows through where.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives only in memory, so every row is lost when the provider is created again,
        // unlike the device's media store, which keeps its database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " relative_path TEXT, media_type INTEGER, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                + " orientation INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, is_pending INTEGER DEFAULT 0, title TEXT)");
        return true;
    }

    /** The media type of content://media/VOLUME/{images|video|audio}/..., or -1 for .../file. */
    private static int mediaType(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "file";
        return kind.equals("images") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : kind.equals("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : kind.equals("audio") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : -1;
    }

    private static String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder("1");
        if (mediaType(uri) >= 0) {
            where.append(" AND media_type = ").append(mediaType(uri));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id = ").append(last);
        }
        return selection == null || selection.isEmpty() ? where.toString() : where + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int type = mediaType(uri);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String extension = mime == null ? null : android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.toLowerCase());
        if (name != null && !name.contains(".") && extension != null) {
            // as the media store does, the name gets the extension of its type
            name = name + "." + extension;
        }
        File file;
        if (values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) != null || values.getAsString(MediaStore.MediaColumns.DATA) == null) {
            String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (folder == null) {
                folder = type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? Environment.DIRECTORY_MOVIES
                        : type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_PICTURES;
            }
            file = new File(new File(Environment.getExternalStorageDirectory(), folder), name != null ? name : String.valueOf(System.currentTimeMillis()));
        } else {
            file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            if (file.isDirectory() || name != null && !file.getName().equals(name)) {
                file = new File(file, name);
            }
        }
        try {
            file.getParentFile().mkdirs();
            // A file that already exists is reused and a second row then points at it, unlike the
            // device's media store, which gives the new item a unique file name instead.
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        // Only the name, folder and MIME type from values reach the row, so an IS_PENDING of 1 is
        // dropped and the item is never pending, unlike the device's media store, which keeps it.
        return add(file, values.getAsString(MediaStore.MediaColumns.MIME_TYPE), type);
    }

    /** Adds a row for a file already in the shared storage (a picture the device took), and tells the observers. */
    Uri add(File file, String mime, int type) {
        if (mime == null) {
            mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase());
        }
        if (type < 0 && mime != null) {
            type = mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : 0;
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("title", file.getName());
        row.put("mime_type", mime);
        row.put("media_type", type);
        row.put("bucket_id", file.getParentFile().getAbsolutePath().hashCode());
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("relative_path", file.getParentFile().getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length()).replaceFirst("^/", "") + "/");
        row.put("date_added", System.currentTimeMillis() / 1000);
        row.put("datetaken", System.currentTimeMillis());
        long id = db.insert("files", null, row);
        Uri uri = ContentUris.withAppendedId(type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external"), id);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    /** Reads each matching row's size, picture size and duration from its file, as the device's scanner does. */
    private void scan(String where, String[] args) {
        try (Cursor rows = db.query("files", new String[]{"_id", "_data", "media_type"}, where, args, null, null, null)) {
            while (rows.moveToNext()) {
                File file = new File(rows.getString(1));
                ContentValues values = new ContentValues();
                values.put("_size", file.length());
                values.put("date_modified", file.lastModified() / 1000);
                if (rows.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), bounds);
                    values.put("width", bounds.outWidth);
                    values.put("height", bounds.outHeight);
                } else if (file.length() > 0) {
                    MediaDevice.Probe probe = MediaDevice.probe(file.getPath());
                    if (probe != null) {
                        values.put("width", probe.width);
                        values.put("height", probe.height);
                        values.put("duration", probe.durationMs);
                    }
                }
                db.update("files", values, "_id = ?", new String[]{rows.getString(0)});
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = where(uri, selection);
        scan(where, selectionArgs);
        Cursor cursor = db.query("files", projection, where, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, android.os.Bundle args, android.os.CancellationSignal signal) {
        if (args == null) {
            return query(uri, projection, null, null, null);
        }
        String order = args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        if (args.containsKey("android:query-arg-sql-limit")) {
            // the media store's own form: "LIMIT [OFFSET n]" as SQL text
            order = (order != null ? order : "_id") + " LIMIT " + args.getString("android:query-arg-sql-limit");
        } else if (args.containsKey(android.content.ContentResolver.QUERY_ARG_LIMIT)) {
            order = (order != null ? order : "_id") + " LIMIT " + args.getInt(android.content.ContentResolver.QUERY_ARG_LIMIT)
                    + " OFFSET " + args.getInt(android.content.ContentResolver.QUERY_ARG_OFFSET, 0);
        }
        return query(uri, projection, args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), order);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues kept = new ContentValues();
        for (String key : values.keySet()) {
            if (key.equals("is_pending") || key.equals("_display_name") || key.equals("title")) {
                kept.put(key, values.getAsString(key));
            }
        }
        // Other columns are ignored, and a new display name leaves the file's own name unchanged,
        // unlike the device's media store, where DISPLAY_NAME and RELATIVE_PATH updates rename or
        // move the file.
        return kept.size() == 0 ? 0 : db.update("files", kept, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = db.query("files", new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = db.query("files", new String[]{"mime_type"}, where(uri, null), null, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = db.query("files", new String[]{"_data"}, where(uri, null), null, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
