/*
 * Screen whose button starts a background scan of external storage for audio and video files,
 * recording each match in the information string. The click handler sets finding before it calls
 * searchMusic, so later clicks start no second scan. searchMusic starts a worker thread only when
 * storage is mounted and otherwise shows a long toast. That thread runs search, which walks
 * directories recursively from the storage root.
 */
package cc.miterio.bywioi.localmusic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cc.miterio.bywioi.R;

import java.io.File;

public class FullscreenActivity extends Activity {
    /**
     * Grows by two lines per matched file, the name line then the absolute-path line, and is
     * appended to from the scan thread.
     */
    private String information = "";
    private boolean finding = false;
    private Button dummy_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        dummy_button = (Button) findViewById(R.id.dummy_button);
        dummy_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(finding)) {
                    finding = true;
                    searchMusic();
                }
            }
        });

    }

    public void searchMusic() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Thread td = new Thread(new Runnable() {
                // Matching lower-cases the path first, so "Song.MP3" matches ".mp3".
                String[] ext = {
                        ".mp3", ".wav", ".mid", ".asf",
                        ".mpg", ".avi", ".tti", ".aac", ".m4a", ".ogg", ".flac"
                };
                // Evaluated when the Runnable is built, on the calling thread, before the scan
                // thread starts.
                File file = Environment.getExternalStorageDirectory();

                @Override
                public void run() {
                    search(file, ext);
                }
            });
            td.start();

        } else {
            Toast.makeText(this, "无法读取数据", Toast.LENGTH_LONG).show();
        }
    }

    private void search(File file, String[] ext) {
        if ((file == null)) {
            return;
        }

        if (file.isDirectory()) {
            // listFiles returns null for a directory that cannot be read, so such directories are
            // skipped.
            File[] listFile = file.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    search(listFile[i], ext);
                }
            }
        } else {
            String filename = file.getAbsolutePath();
            for (int i = 0; i < ext.length; i++) {
                if (filename.toLowerCase().endsWith(ext[i])) {
                    // The name is the text after the last "/", for example "/sdcard/Music/a.mp3"
                    // gives "a.mp3".
                    String[] path = filename.split("/");
                    information += ("歌名:" + path[path.length - 1] + "\n");
                    information += ("歌曲绝对路径:" + filename + "\n");
                    // Stops at the first matching extension so each file is recorded once.
                    return;
                }
            }
        }
    }

}
