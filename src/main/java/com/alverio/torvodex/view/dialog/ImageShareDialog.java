/*
 * Abstract centred dialog that lists two action labels in a ListView fed by a plain ArrayAdapter.
 * The constructor sets the layout, then sizes the window to wrap its content and fills the list.
 * For a non-Activity context it also switches the window to a system alert type. closeDialog
 * dismisses and returns the same instance, so calls can be chained.
 */
package com.alverio.torvodex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alverio.torvodex.R;

public abstract class ImageShareDialog extends Dialog {


    private Context context;
    private ArrayAdapter<String> btnAdapter;

    public ImageShareDialog(Context context) {
        super(context, R.style.ImageShareDialog);
        this.context = context;
        setContentView(R.layout.dialog_image_share);
        createDialog();
    }


    public void createDialog(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //可以设置位置在指定位置
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        initViews();
        // A non-Activity context has no window token, so the system alert type is what lets this
        // window appear.
        if(!(context instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    public void initViews() {
        initBtnAdapter();
    }


    private void initBtnAdapter() {
        // ArrayAdapter with only a layout id needs that row layout to have a TextView at its root,
        // since each label is set on it directly.
        btnAdapter = new ArrayAdapter<>(context,R.layout.item_image_share);
        btnAdapter.add("发送给朋友");
        btnAdapter.add("保存图片");
        // Lookup works here because the constructor called setContentView before createDialog.
        ListView listView =  (ListView) findViewById(R.id.lv_dialog);
        listView.setAdapter(btnAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;

                }

            }
        });
    }


    public ImageShareDialog closeDialog() {
        dismiss();
        return this;
    }
}
