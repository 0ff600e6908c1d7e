/*
 * Serves downloaded update packages from the app's files/updates directory to other apps as
 * read-only file descriptors. Only openFile and getType do real work; query, insert, update and
 * delete return empty results and change nothing.
 */
package ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

// 설치 화면에 내려받은 업데이트 파일(files/updates)을 읽기 전용으로 넘겨 주는 제공자
public final class UpdateFileProvider extends ContentProvider {

    /**
     * Content URIs for this provider must use this authority, and it has to match the provider's
     * declaration for those URIs to resolve here.
     */
    public static final String AUTHORITY = "kr.mxs.pandalink.updates";

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; there is nothing to set up.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // 마지막 경로 조각만 파일 이름으로 쓴다
        File file = new File(new File(getContext().getFilesDir(), "updates"), uri.getLastPathSegment());
        // The mode argument is ignored, so the file is always opened read-only, and a missing file
        // makes the open throw FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as an Android package archive, whatever file it names.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
