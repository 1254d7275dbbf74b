/*
 * Queries the external MediaStore for every video's path and duration, keeps the paths within the
 * limit, shows them as text rows and finishes with the tapped path. With no extra given,
 * Integer.MAX_VALUE lets every video through.
 */
package com.mellelor.video.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Video.Media;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mellelor.common.activity.AbsActivity;
import com.mellelor.main.R;

import java.util.ArrayList;

// Lists videos no longer than "videoDuration" ms; a tap returns one's "videoPath".
public class VideoChooseActivity extends AbsActivity {

    private final ArrayList<String> mPaths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_choose;
    }

    @Override
    protected void main() {
        int maxDuration = getIntent().getIntExtra("videoDuration", Integer.MAX_VALUE);
        // The projection order makes column 0 the path and column 1 the duration in ms.
        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA, Media.DURATION}, null, null, null);
        while (cursor.moveToNext()) {
            // The limit is inclusive: with 15000, durations 10000 and 15000 pass and 15001 does
            // not.
            if (cursor.getLong(1) <= maxDuration) {
                mPaths.add(cursor.getString(0));
            }
        }
        cursor.close();
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mPaths));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter shares mPaths, so the tapped position indexes the same list.
            setResult(RESULT_OK, new Intent().putExtra("videoPath", mPaths.get(position)));
            finish();
        });
    }
}
