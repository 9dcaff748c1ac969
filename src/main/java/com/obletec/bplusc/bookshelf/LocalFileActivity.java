package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the text books stored on the phone (the app's Books folder and the SD card's root) and
 * opens the one tapped in the local book reader.
 */
public class LocalFileActivity extends CMActivity {
    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTextFiles(new File(DeviceUtil.getBookPath()));
        if (DeviceUtil.isSdCardAvailable()) {
            addTextFiles(new File(DeviceUtil.getSdCardRoot()));
        }
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                Intent intent = new Intent(LocalFileActivity.this, LocalBookReader.class);
                intent.putExtra("CONTENT_ID_TAG", file.getPath());
                intent.putExtra("BOOKNAME_TAG", file.getName());
                startActivity(intent);
            }
        });
        setContentView(list);
    }

    private void addTextFiles(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && child.getName().toLowerCase().endsWith(".txt")) {
                    files.add(child);
                }
            }
        }
    }
}
